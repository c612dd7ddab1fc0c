/*
 * Runs one fighter's side of a battle: it loads the animated body and the HUD sprites, tracks
 * lives, power charge, attack mode and combo count, and resolves attacks against the monsters held
 * by a Spawner. Callers raise public one-shot flags (hurtRequested with lastDamage, missType,
 * angerRequested, comboRequested), and update consumes them on its next call. Each update call
 * also steps every timed effect and reports when the body's animation has finished. The paint
 * methods then only read the positions, frames and visibility that update has set. startAttack
 * chooses a state through setState, which maps it to an animation sequence. applyHits reads
 * weaponType, attackRange and attackType, writes damage into the monsters and adds to charge,
 * which update turns into the power-bar length.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import com.fenvinix.title.GameView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BattleController
{
    /**
     * The popup vector is created first because loadSprites fills it. baseX and baseY are set
     * before loadSprites because it places the combo label from them. Widths from 177 to 239 match
     * neither branch and leave both at 0. Sprites are loaded for stage 0 whatever stageOverride
     * holds. reset runs last because it sets the actor's sequence, so the actor must already
     * exist.
     */
    public BattleController(int stageOverride, AnimSprite backBody)
    {
        damagePopups = new Vector();
        
        if(GameView.screenWidth >= 240)
        {
            baseX = GameView.offsetX;
            baseY = GameView.offsetY;
        }
        else
        if(GameView.screenWidth <= 176)
        {
            baseX = GameView.offsetX;
            baseY = GameView.offsetY;
        }
        
        loadSprites(0, backBody);
        reset();
    }

    /**
     * Loads the actor body and each HUD image from the jar. Every image load catches IOException
     * and carries on, so a missing image leaves its field null. Frame sizes come from dividing the
     * strip by a fixed count: powerbar.png is cut into 54 columns, and hurtnum2.png, combonum.png
     * and combonum2.png into 10 rows each.
     */
    private void loadSprites(int stage, AnimSprite backBody)
    {
        String s1 = "/newsprite/";
        // Only stage 0 assigns actor; any other stage leaves the field as it was.
        if(stage == 0)
            actor = AnimSprite.loadSprite("257", s1);
            
        try
        {
            Image image = Image.createImage("/images/bloodbar.png");
            new Sprite(image, image.getWidth(), image.getHeight() / 91);
        }
        catch(IOException _ex) { }
        try
        {
            Image image1 = Image.createImage("/images/powerbar.png");
            powerBar = new Sprite(image1, image1.getWidth() / 54, image1.getHeight());
        }
        catch(IOException _ex) { }
        try
        {
            Image image2 = Image.createImage("/images/underbar.png");
            barBackground = new Sprite(image2);
        }
        catch(IOException _ex) { }
        // The background anchors the power bar and the fire sprite, which take their positions
        // from it.
        barBackground.setPosition(37, 34);
        try
        {
            Image image3 = Image.createImage("/images/hurtnum2.png");
            // Ten rows, one per decimal digit, so a frame index equals the digit shown.
            hurtNumber = new Sprite(image3, image3.getWidth(), image3.getHeight() / 10);
        }
        catch(IOException _ex) { }
        hurtNumber.setVisible(false);
        try
        {
            Image image4 = Image.createImage("/images/miss.png");
            missSprite = new Sprite(image4, image4.getWidth(), image4.getHeight());
        }
        catch(IOException _ex) { }
        missSprite.setVisible(false);
        try
        {
            Image image5 = Image.createImage("/images/angermove.png");
            angerSprite = new Sprite(image5, image5.getWidth(), image5.getHeight() / 5);
        }
        catch(IOException _ex) { }
        angerSprite.setVisible(false);
        try
        {
            Image image6 = Image.createImage("/images/life.png");
            lifeIcon = new Sprite(image6);
        }
        catch(IOException _ex) { }
        try
        {
            Image image7 = Image.createImage("/images/apfire.png");
            fireSprite = new Sprite(image7, image7.getWidth(), image7.getHeight() / 3);
        }
        catch(IOException _ex) { }
        // With the background at (37, 34), the fire sits at (32, 30).
        fireSprite.setPosition(barBackground.getX() - 5, barBackground.getY() - 4);
        try
        {
            Image image8 = Image.createImage("/images/combonum.png");
            // setFrame(d) on this strip shows digit d, which paintCombo relies on.
            comboDigits = new Sprite(image8, image8.getWidth(), image8.getHeight() / 10);
        }
        catch(IOException _ex) { }
        comboDigits.setVisible(false);
        try
        {
            Image image9 = Image.createImage("/images/combonum2.png");
            comboDigitsAlt = new Sprite(image9, image9.getWidth(), image9.getHeight() / 10);
        }
        catch(IOException _ex) { }
        comboDigitsAlt.setVisible(false);
        try
        {
            Image image10 = Image.createImage("/images/combo.png");
            comboLabel = new Sprite(image10);
        }
        catch(IOException _ex) { }
        comboLabel.setVisible(false);
        // This starting point is replaced on each draw, because paintCombo places the label from
        // comboX and comboY.
        comboLabel.setPosition(baseX + 20, baseY + 140);
        effect = AnimSprite.loadSprite("267", s1);
        effect.visible = false;
        // Three popups cap how many damage numbers can be on screen at once, because update only
        // hands a new number to an idle one.
        for(int i = 0; i < 3; i++)
            damagePopups.addElement(new ScoreView(0, backBody));

    }

    /**
     * reset assigns state and the sequence directly, because setState(0) would do nothing when
     * state is already 0. lives 60 is the three-icon value that paintLife draws. weaponType 1 with
     * attackType 2 is the single-target damaging path in applyHits, and attackRange 3 gives the 10
     * px reach.
     */
    public final void reset()
    {
        state = 0;
        actor.setSequence(0);
        lives = 60;
        charge = 0;
        attackPoint = 10;
        hitIndex = 0;
        weaponType = 1;
        attackRange = 3;
        attackType = 2;
        mode = 0;
        comboCount = 0;
        enraged = false;
        defeated = false;
        hurtRequested = false;
    }

    /**
     * Either phase draws the effect, so it is drawn on every call while iconAnim cycles through 0,
     * 1 and 2.
     */
    public final void paintEffect(Graphics g)
    {
        iconAnim++;
        if(iconAnim >= 3)
            iconAnim = 0;
        if(iconAnim >= 0 && iconAnim <= 1)
        {
            effect.draw(g);
        } else
        if(iconAnim >= 2 && iconAnim <= 3)
        {
            effect.draw(g);
        }
    }

    /**
     * comboCount is split into five decimal digits, so 347 gives 0,0,3,4,7. Only values from 1 to 999
     * are drawn. Each later digit sits 25 px lower and is offset by a larger share of moveCombo.
     * Example: 47 with moveCombo 2 puts the 4 at comboX+1 and the 7 at comboX+2, 25 px lower.
     */
    public final void paintCombo(Graphics g)
    {
        // The digits are taken most significant first, so ai[4] is always the ones digit and ai[2]
        // the hundreds.
        int ai[] = new int[5];
        ai[0] = comboCount / 10000;
        ai[1] = comboCount % 10000 / 1000;
        ai[2] = comboCount % 10000 % 1000 / 100;
        ai[3] = comboCount % 10000 % 1000 % 100 / 10;
        ai[4] = comboCount % 10000 % 1000 % 100 % 10;
        if(comboCount < 10 && comboCount > 0)
        {
            comboDigits.setFrame(ai[4]);
            comboDigits.setPosition(comboX + moveCombo / 2, comboY + comboLabel.getHeight());
            comboDigits.paint(g);
            // The second digit set is drawn in the same place over the first. update hides it from
            // the fourth combo tick on, and Sprite.paint skips hidden sprites.
            comboDigitsAlt.setFrame(ai[4]);
            comboDigitsAlt.setPosition(comboX + moveCombo / 2, comboY + comboLabel.getHeight());
            comboDigitsAlt.paint(g);
            // A single digit puts the label at half the slide offset; the two- and three-digit
            // cases put it at the full offset.
            comboLabel.setPosition(comboX + moveCombo / 2, comboY);
            comboLabel.paint(g);
        } else
        if(comboCount < 100 && comboCount > 0)
        {
            comboDigits.setFrame(ai[3]);
            comboDigits.setPosition(comboX + moveCombo / 2, comboY + comboLabel.getHeight());
            comboDigits.paint(g);
            comboDigits.setFrame(ai[4]);
            comboDigits.setPosition(comboX + moveCombo, (comboY + comboLabel.getHeight()) + 25);
            comboDigits.paint(g);
            comboDigitsAlt.setFrame(ai[3]);
            comboDigitsAlt.setPosition(comboX + moveCombo / 2, comboY + comboLabel.getHeight());
            comboDigitsAlt.paint(g);
            comboDigitsAlt.setFrame(ai[4]);
            comboDigitsAlt.setPosition(comboX + moveCombo, (comboY + comboLabel.getHeight()) + 25);
            comboDigitsAlt.paint(g);
            comboLabel.setPosition(comboX + moveCombo, comboY);
            comboLabel.paint(g);
        } else
        if(comboCount < 1000 && comboCount > 0)
        {
            comboDigits.setFrame(ai[2]);
            comboDigits.setPosition(comboX + moveCombo / 3, comboY + comboLabel.getHeight());
            comboDigits.paint(g);
            comboDigits.setFrame(ai[3]);
            comboDigits.setPosition(comboX + moveCombo / 2, (comboY + comboLabel.getHeight()) + 25);
            comboDigits.paint(g);
            comboDigits.setFrame(ai[4]);
            comboDigits.setPosition(comboX + moveCombo, (comboY + comboLabel.getHeight()) + 50);
            comboDigits.paint(g);
            comboDigitsAlt.setFrame(ai[2]);
            comboDigitsAlt.setPosition(comboX + moveCombo / 3, comboY + comboLabel.getHeight());
            comboDigitsAlt.paint(g);
            comboDigitsAlt.setFrame(ai[3]);
            comboDigitsAlt.setPosition(comboX + moveCombo / 2, (comboY + comboLabel.getHeight()) + 25);
            comboDigitsAlt.paint(g);
            comboDigitsAlt.setFrame(ai[4]);
            comboDigitsAlt.setPosition(comboX + moveCombo, (comboY + comboLabel.getHeight()) + 50);
            comboDigitsAlt.paint(g);
            comboLabel.setPosition(comboX + moveCombo, comboY);
            comboLabel.paint(g);
        }
    }

    public final void paintFire(Graphics g)
    {
        fireSprite.paint(g);
    }

    /**
     * Only the exact values 60, 40 and 20 draw anything. The icons stack at x 214 with y 24, 50
     * and 76, 26 px apart. Any other lives value, 0 included, draws no icon.
     */
    public final void paintLife(Graphics g)
    {
        if(lives == 60)
        {
            // Visibility is forced back on because the 20-life blink may have left the icon
            // hidden.
            lifeIcon.setVisible(true);
            lifeIcon.setPosition(214, 24);
            lifeIcon.paint(g);
            lifeIcon.setPosition(214, 50);
            lifeIcon.paint(g);
            lifeIcon.setPosition(214, 76);
            lifeIcon.paint(g);
        } else
        if(lives == 40)
        {
            lifeIcon.setVisible(true);
            lifeIcon.setPosition(214, 24);
            lifeIcon.paint(g);
            lifeIcon.setPosition(214, 50);
            lifeIcon.paint(g);
        } else
        if(lives == 20)
        {
            // lifeAnim runs 0 to 5, so the last icon is shown for three calls and hidden for
            // three.
            lifeAnim++;
            if(lifeAnim >= 6)
                lifeAnim = 0;
            if(lifeAnim >= 0 && lifeAnim <= 2)
                lifeIcon.setVisible(true);
            else
            if(lifeAnim >= 3 && lifeAnim <= 5)
                lifeIcon.setVisible(false);
            lifeIcon.setPosition(214, 24);
            lifeIcon.paint(g);
        }
    }

    /**
     * update fixes angerX and angerY at (26, 20) when an anger effect starts.
     */
    public final void paintAnger(Graphics g)
    {
        angerSprite.setPosition(angerX, angerY);
        angerSprite.paint(g);
    }

    /**
     * nextx grows by one on each update, so the miss marker drifts right from missX until update
     * hides it.
     */
    public final void paintMiss(Graphics g)
    {
        missSprite.setPosition(missX + nextx, missY);
        missSprite.paint(g);
    }

    public final void paintBarBackground(Graphics g)
    {
        barBackground.paint(g);
    }

    /**
     * powerbar.png holds 54 frames, so nextnum is capped at 53. Frames 0..nextnum are drawn one
     * pixel apart, starting 12 px right of the background. Example: with nextnum 20 and the
     * background at x 37, 21 slices cover x 49 to 69. While enraged the bar blinks, two calls on
     * and two off.
     */
    public final void paintPowerBar(Graphics g)
    {
        // The clamp changes the field itself, but update recomputes nextnum from charge on its
        // next call.
        if(nextnum >= 54)
            nextnum = 53;
        if(!enraged)
        {
            powerBar.setVisible(true);
        } else
        {
            // While enraged, missAnim runs 0 to 3 and is used only for this blink.
            missAnim++;
            if(missAnim >= 4)
                missAnim = 0;
            if(missAnim >= 0 && missAnim <= 1)
                powerBar.setVisible(true);
            else
            if(missAnim >= 2 && missAnim <= 3)
                powerBar.setVisible(false);
        }
        for(int i = 0; i <= nextnum; i++)
        {
            powerBar.setFrame(i);
            powerBar.setPosition(barBackground.getX() + 12 + i, barBackground.getY() + 3);
            powerBar.paint(g);
        }

    }

    /**
     * Setting the current state again does nothing, so a running animation is not restarted.
     * States 0 to 9 use the sequence of the same number. State 10 uses 11, 11 uses 12, 12 and 13
     * use 10, 14 uses 16, 15 uses 15, 16 uses 13 and 17 uses 14. A value outside 0 to 17 is stored
     * but leaves the sequence unchanged.
     */
    public final void setState(int i)
    {
        if(i != state)
        {
            state = i;
            switch(state)
            {
            case 0:
                actor.setSequence(0);
                break;

            case 1:
                actor.setSequence(1);
                break;

            case 2:
                actor.setSequence(2);
                break;

            case 3:
                actor.setSequence(3);
                break;

            case 4:
                actor.setSequence(4);
                break;

            case 5:
                actor.setSequence(5);
                break;

            case 6:
                actor.setSequence(6);
                break;

            case 7:
                actor.setSequence(7);
                break;

            case 8:
                actor.setSequence(8);
                break;

            case 9:
                actor.setSequence(9);
                break;

            case 11:
                actor.setSequence(12);
                break;

            case 10:
                actor.setSequence(11);
                break;

            case 13:
                actor.setSequence(10);
                break;

            case 12:
                actor.setSequence(10);
                break;

            case 16:
                actor.setSequence(13);
                break;

            case 17:
                actor.setSequence(14);
                break;

            case 15:
                actor.setSequence(15);
                break;

            case 14:
                actor.setSequence(16);
                break;
            }
        }
    }

    // Returns the state whose animation has just finished, or 100 while it is still playing
    public final int update()
    {
        // missType is a one-shot request: it sets the marker position from the actor's current
        // offset, starts a 15-tick run and is cleared here.
        if(missType != 0)
        {
            if(missType == 1)
            {
                // missType 1 places the marker 60 px above centre and 2 places it 30 px below.
                missX = actor.offsetX + actor.getWidth();
                missY = ((actor.offsetY + actor.getHeight() / 2) - hurtNumber.getHeight() / 2) - 60;
            } else
            if(missType == 2)
            {
                missX = actor.offsetX + actor.getWidth();
                missY = (actor.offsetY + actor.getHeight() / 2) - hurtNumber.getHeight() / 2 + 30;
            }
            missLoop = 0;
            missAdd = true;
            nextx = 0;
            missSprite.setVisible(true);
            missType = 0;

        }
        // The marker moves one pixel right per tick and is hidden when missLoop reaches 15. When
        // paint follows update, it is shown at offsets 1 to 14.
        if(missAdd)
        {
            missLoop++;
            nextx++;
            if(nextx >= 25)
                nextx = 25;
            if(missLoop >= 15)
            {
                missLoop = 0;
                nextx = 0;
                missAdd = false;
                missSprite.setVisible(false);

            }
        }
        
                // lastDamage must be set before hurtRequested is raised. If all three popups are
                // running, the damage number for this hit is not shown.
                if(hurtRequested)
                {
                    numLoop = 0;
                    numAdd = true;
                    nexty = 0;
                    hurtNumber.setVisible(true);
                    hurtRequested = false;
                    for(int j = 0; j < damagePopups.size(); j++)
                    {
                        ScoreView scoreview;
                        if(!(scoreview = (ScoreView)damagePopups.elementAt(j)).running)
                        {
                            scoreview.running = true;
                            scoreview.score = lastDamage;
                            scoreview.sprite.setSequence(0);
                            scoreview.sprite.frameIndex = 0;
                            scoreview.sprite.visible = true;
                            scoreview.x = actor.offsetX + 20;
                            // random.nextInt() % 10 keeps the sign of nextInt, so the popup is
                            // jittered by -9 to 9 px around the actor's vertical centre.
                            scoreview.y = actor.offsetY + actor.getHeight() / 2 - scoreview.sprite.getHeight() / 2 + random.nextInt() % 10;
                            break;
                        }
                    }

                }
        // Each popup's own update runs on every tick, whether it is running or idle.
        for(int k = 0; k < damagePopups.size(); k++)
        {
            ((ScoreView)damagePopups.elementAt(k)).update();
        }

        // The hurt number is hidden after 15 ticks. nexty climbs by 10 each tick and is reset to 0
        // together with the counter.
        if(numAdd)
        {
            numLoop++;
            nexty += 10;
            if(numLoop >= 15)
            {
                numLoop = 0;
                nexty = 0;
                numAdd = false;
                hurtNumber.setVisible(false);

            }
        }
        // nextnum is re-read from charge on every tick and then moved one step toward
        // targetUnderLine. So it never differs from charge by more than one.
        nextnum = charge;
        if(targetUnderLine > nextnum)
            nextnum++;
        else
        if(targetUnderLine < nextnum)
            nextnum--;
        // angerRequested is one-shot: it restarts the anger sprite at frame 0 at (26, 20) and is
        // cleared.
        if(angerRequested)
        {
            angerX = 26;
            angerY = 20;
            angerLoop = 0;
            angerAdd = true;
            nextby = 0;
            angerSprite.setFrame(0);
            angerSprite.setVisible(true);
            angerRequested = false;
        }
        // Both branches hide the sprite at the strip's last frame, and Sprite.nextFrame wraps to
        // 0. At power 10 or less it hides when already on the last frame, so with 5 frames frame 4
        // is shown for one tick. At 11 or more it advances first and hides the moment frame 4 is
        // reached. After 10 ticks it is hidden in any case.
        if(angerAdd)
        {
            angerLoop++;
            nextby += 2;
            if(nextnum <= 10)
            {
                if(angerSprite.getFrame() == angerSprite.getFrameSequenceLength() - 1)
                    angerSprite.setVisible(false);
                angerSprite.nextFrame();
            } else
            if(nextnum >= 11)
            {
                angerSprite.nextFrame();
                if(angerSprite.getFrame() == angerSprite.getFrameSequenceLength() - 1)
                    angerSprite.setVisible(false);
            }
            if(angerLoop >= 10)
            {
                angerLoop = 0;
                nextby = 0;
                angerAdd = false;
                angerSprite.setVisible(false);

            }
        }
        // Below 50 power the fire shows frame 0. At 50 or more it alternates frames 2 and 1 every
        // three ticks. While enraged it alternates on every tick, whatever the power.
        if(!enraged && nextnum < 50)
            fireSprite.setFrame(0);
        else
        if(!enraged && nextnum >= 50)
        {
            fireAnim++;
            if(fireAnim >= 6)
                fireAnim = 0;
            if(fireAnim >= 0 && fireAnim <= 2)
                fireSprite.setFrame(2);
            else
            if(fireAnim >= 3 && fireAnim <= 5)
                fireSprite.setFrame(1);
        } else
        {
            fireAnim++;
            if(fireAnim >= 2)
                fireAnim = 0;
            if(fireAnim == 0)
                fireSprite.setFrame(2);
            else
            if(fireAnim == 1)
                fireSprite.setFrame(1);
        }
        // comboRequested starts the combo display at (170, 102) for 40 ticks. The second digit set is
        // shown only for the first three ticks. During those ticks moveCombo counts 1 to 3, giving
        // the slide-in, and from tick 4 it stays 0.
        if(comboRequested)
        {
            comboX = 170;
            comboY = 102;
            comboLoop = 0;
            comboAdd = true;
            comboOffset = 0;
            moveCombo = 0;
            comboLabel.setVisible(true);
            comboDigits.setVisible(true);
            comboDigitsAlt.setVisible(true);
            comboRequested = false;
        }
        if(comboAdd)
        {
            comboLoop++;
            comboOffset += 2;
            // moveCombo reaches 1, 2 and 3 on the first three ticks and is zeroed from the fourth,
            // which gives the digits their brief slide.
            moveCombo++;
            // After 40 ticks the label and the first digit set are hidden; comboCount itself is
            // left unchanged.
            if(comboLoop >= 40)
            {
                comboLoop = 0;
                comboOffset = 0;
                comboAdd = false;
                comboLabel.setVisible(false);
                comboDigits.setVisible(false);
            } else
            if(comboLoop >= 4)
            {
                comboDigitsAlt.setVisible(false);
                moveCombo = 0;
            }
        }
        // While enraged the effect shows a random frame on every tick, centred on the actor.
        if(enraged)
        {
            effect.visible = true;
            // frameData.length / 4 is used as the frame count here and in the end-of-animation
            // checks below, so nextInt can pick any frame index.
            effect.frameIndex = random.nextInt(effect.frameData.length / 4);
            effect.setOffset((actor.offsetX + actor.getWidth() / 2) - effect.getWidth() / 2, (actor.offsetY + actor.getHeight() / 2) - effect.getHeight() / 2);
        } else
        {
            effect.visible = false;
        }
        // Each branch reports a state only when the actor sits on its last frame. It then restarts
        // that state's sequence, using the same mapping as setState, and returns before
        // advanceTime, so that tick adds no time.
        if(state == 0)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(0);
                return 0;
            }
        } else
        if(state == 1)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(1);
                return 1;
            }
        } else
        if(state == 2)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(2);
                return 2;
            }
        } else
        if(state == 3)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(3);
                return 3;
            }
        } else
        if(state == 4)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(4);
                return 4;
            }
        } else
        if(state == 5)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(5);
                return 5;
            }
        } else
        if(state == 6)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(6);
                return 6;
            }
        } else
        if(state == 7)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(7);
                return 7;
            }
        } else
        if(state == 8)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(8);
                return 8;
            }
        } else
        if(state == 9)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(9);
                return 9;
            }
        } else
        if(state == 10)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(11);
                return 10;
            }
        } else
        if(state == 11)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(12);
                return 11;
            }
        } else
        if(state == 12)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(10);
                return 12;
            }
        } else
        if(state == 13)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(10);
                return 13;
            }
        } else
        if(state == 14)
        {
            // States 14 and 15 keep their sequence. Once on the last frame they return on every
            // call until a different state is set.
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
                return 14;
        } else
        if(state == 15)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
                return 15;
        } else
        if(state == 16)
        {
            if(actor.frameIndex == actor.frameData.length / 4 - 1)
            {
                actor.setSequence(13);
                return 16;
            }
        } else
        if(state == 17 && actor.frameIndex == actor.frameData.length / 4 - 1)
        {
            actor.setSequence(14);
            return 17;
        }
        // Time is scaled per state. With a frame duration of 100, states 16 and 17 pass 20, states
        // 14 and 15 pass 33, states 6 and 7 pass 10000, and all others pass 100. Integer division
        // passes 0 for states 16 and 17 when the duration is below 5.
        if(state == 16 || state == 17)
            actor.advanceTime(actor.getFrame().duration / 5);
        else
        if(state == 6 || state == 7)
            actor.advanceTime(actor.getFrame().duration * 100);
        else
        if(state == 14 || state == 15)
            actor.advanceTime(actor.getFrame().duration / 3);
        else
            actor.advanceTime(actor.getFrame().duration);
        return 100;
    }

    /**
     * The actor's offset and size are also what update uses to place the miss marker, the popups
     * and the enraged effect.
     */
    public final int getActorX()
    {
        return actor.offsetX;
    }

    public final int getActorY()
    {
        return actor.offsetY;
    }

    public final int getActorWidth()
    {
        return actor.getWidth();
    }

    public final int getActorHeight()
    {
        return actor.getHeight();
    }

    /**
     * Moves only the actor. The marker, popups and effect pick up the new offset when update next
     * positions them.
     */
    public final void setActorPosition(int i, int j)
    {
        actor.setOffset(i, j);
    }

    /**
     * Popups are drawn after the actor so damage numbers appear on top of the body.
     */
    public final void paintActor(Graphics g)
    {
        actor.draw(g);
        for(int i = 0; i < damagePopups.size(); i++)
        {
            ((ScoreView)damagePopups.elementAt(i)).render(g);
        }

    }

    /**
     * i chooses one of two attack sets, and mode (0 to 3) chooses the stage in the chain. Mode 3
     * picks randomly among three states. A mode outside 0 to 3 leaves the state unchanged.
     */
    public final void startAttack(int i)
    {
        if(i == 0)
        {
            // With i 0, modes 0, 1 and 2 pick states 3, 5 and 7.
            if(mode == 0)
                setState(3);
            else
            if(mode == 1)
                setState(5);
            else
            if(mode == 2)
                setState(7);
            else
            if(mode == 3)
            {
                int j;
                // States 9, 3 and 5 each have a one-in-three chance.
                if((j = random.nextInt(3)) == 0)
                    setState(9);
                else
                if(j == 1)
                    setState(3);
                else
                if(j == 2)
                    setState(5);
            }
        } else
        if(i == 1)
        {
            // With i 1, modes 0 and 1 pick states 2 and 4, then fall through to the mode-3 check,
            // which they cannot match.
            if(mode == 0)
                setState(2);
            else
            if(mode == 1)
                setState(4);
            else
            if(mode == 2)
            {
                // Mode 2 returns at once after choosing state 6.
                setState(6);
                return;
            }
            if(mode == 3)
            {
                int k;
                // States 2, 4 and 8 each have a one-in-three chance.
                if((k = random.nextInt(3)) == 0)
                    setState(2);
                else
                if(k == 1)
                    setState(4);
                else
                if(k == 2)
                    setState(8);
            }
        }
    }

    /**
     * Resolves one attack against the Spawner's enemies and returns true if any living monster was
     * in range, even if no damage was applied. With j == 0 it looks at state-1 monsters; distance
     * is then the gap from the actor's bottom edge to the monster's top. With j == 1 it looks at
     * state-0 monsters; distance is then the gap from the monster's bottom edge to the actor's
     * top. A negative gap means overlap, which always counts as in range.
     */
    public final boolean applyHits(int j, Spawner monsterManager)
    {
        
                // Collects each living monster facing the matching direction whose gap is under
                // the threshold. attackRange 3, 4 and 5 allow gaps below 10, 40 and 50; any other
                // attackRange collects nothing. distance is stored on every checked monster, in
                // range or not.
                Vector vector = new Vector();
                int l = weaponType;
                for(int i1 = 0; i1 < monsterManager.items.size(); i1++)
                {
                    Stage monster;
                    if((monster = (Stage)monsterManager.items.elementAt(i1)).lifePoints > 0 && j == 0)
                    {
                        if(monster.direction == 1)
                        {
                            // Actor bottom to monster top: an actor at y 100 that is 60 tall and a
                            // monster at y 165 give a gap of 5.
                            monster.distance = monster.getY() - actor.offsetY - actor.getHeight();
                            if(attackRange == 3)
                            {
                                if(monster.distance < 10)
                                    vector.addElement(monster);
                            } else
                            if(attackRange == 4)
                            {
                                if(monster.distance < 40)
                                    vector.addElement(monster);
                            } else
                            if(attackRange == 5)
                                if(monster.distance < 50)
                                    vector.addElement(monster);
                        }
                    } else
                    if(monster.lifePoints > 0 && j == 1 && monster.direction == 0)
                    {
                        // Monster bottom to actor top: a monster at y 30 that is 60 tall and the
                        // actor at y 95 give a gap of 5.
                        monster.distance = actor.offsetY - (monster.getY() + monster.getHeight());
                        if(attackRange == 3)
                        {
                            if(monster.distance < 10)
                                vector.addElement(monster);
                        } else
                        if(attackRange == 4)
                        {
                            if(monster.distance < 40)
                                vector.addElement(monster);
                        } else
                        if(attackRange == 5)
                            if(monster.distance < 50)
                                vector.addElement(monster);
                    }
                }

                boolean flag = false;
                if(vector.size() != 0)
                {
                    // Sort the targets by distance, nearest first
                    Vector vr = new Vector();
                    // A bubble sort on distance puts the nearest target first. The weapon limits
                    // below then cut off the farthest targets. Swaps only happen on a strictly
                    // larger gap, so equal gaps keep their order.
                    for(int i1 = 0; i1 < vector.size() - 1; i1++)
                    {
                        for(int j1 = 0; j1 < (vector.size() - 1) - i1; j1++)
                        {
                            // Example: gaps 8, -2 and 5 become -2, 8, 5 and then -2, 5, 8 within
                            // the first pass.
                            Stage monster = (Stage)vector.elementAt(j1);
                            Stage monster1 = (Stage)vector.elementAt(j1 + 1);
                            if(monster.distance > monster1.distance)
                            {
                                // vr holds the moved element only for the length of one swap and
                                // is emptied right after.
                                vr.addElement(vector.elementAt(j1));
                                vector.removeElementAt(j1);
                                vector.insertElementAt(vr.firstElement(), j1 + 1);
                                vr.removeAllElements();
                            }
                        }

                    }

                    System.gc();
                    // weaponType sets how many of the nearest targets are handled: 1 stops after
                    // the first, 2 after the second, 3 after the third and 5 after the fifth. Any
                    // other value touches no monster, yet the method still returns true.
                    for(int k1 = 0; k1 < vector.size(); k1++)
                    {
                        Stage monster = (Stage)vector.elementAt(k1);
                        if(l == 1)
                        {
                            // Each handled target gets mode 2 or 3 from its direction before any
                            // damage. This happens even when attackType leaves the damage out.
                            if(monster.direction == 0)
                                monster.setMode(2);
                            else
                            if(monster.direction == 1)
                                monster.setMode(3);
                            if(attackType == 2)
                            {
                                monster.hitPending = true;
                                // Gaps from 3 to 10 are close hits with a 5-point bonus and a
                                // charge gain of 5. Smaller gaps, overlap included, and gaps above
                                // 10 take the plain branch and gain 1.
                                if(monster.distance >= 3 && monster.distance <= 10)
                                {
                                    monster.closeHit = true;
                                    // The power bar only fills while not enraged.
                                    if(!enraged)
                                    {
                                        powerGain = 5;
                                        charge += powerGain;
                                    }
                                    // Example: attackPoint 10, a roll of 3 and difficulty 4 give
                                    // 14 on a close hit and 9 otherwise. A result below 0 is
                                    // raised to 0. lifePoints is not clamped, so it can drop below
                                    // 0.
                                    monster.lastDamage = (random.nextInt(6) + attackPoint + 5) - monster.difficulty;
                                    if(monster.lastDamage < 0)
                                        monster.lastDamage = 0;
                                    monster.lifePoints -= monster.lastDamage;
                                } else
                                {
                                    monster.closeHit = false;
                                    if(!enraged)
                                    {
                                        powerGain = 1;
                                        charge += powerGain;
                                    }
                                    monster.lastDamage = random.nextInt(6) + attackPoint - monster.difficulty;
                                    if(monster.lastDamage < 0)
                                        monster.lastDamage = 0;
                                    monster.lifePoints -= monster.lastDamage;
                                }
                            }
                            break;
                        }
                        // Weapons 2 and 3 use the same damage rule as weapon 1; only the number of
                        // targets differs.
                        if(l == 2)
                        {
                            if(monster.direction == 0)
                                monster.setMode(2);
                            else
                            if(monster.direction == 1)
                                monster.setMode(3);
                            if(attackType == 2)
                            {
                                monster.hitPending = true;
                                if(monster.distance >= 3 && monster.distance <= 10)
                                {
                                    monster.closeHit = true;
                                    if(!enraged)
                                    {
                                        powerGain = 5;
                                        charge += powerGain;
                                    }
                                    monster.lastDamage = (random.nextInt(6) + attackPoint + 5) - monster.difficulty;
                                    if(monster.lastDamage < 0)
                                        monster.lastDamage = 0;
                                    monster.lifePoints -= monster.lastDamage;
                                } else
                                {
                                    monster.closeHit = false;
                                    if(!enraged)
                                    {
                                        powerGain = 1;
                                        charge += powerGain;
                                    }
                                    monster.lastDamage = random.nextInt(6) + attackPoint - monster.difficulty;
                                    if(monster.lastDamage < 0)
                                        monster.lastDamage = 0;
                                    monster.lifePoints -= monster.lastDamage;
                                }
                            }
                            if(k1 == 1)
                                break;
                        } else
                        if(l == 3)
                        {
                            if(monster.direction == 0)
                                monster.setMode(2);
                            else
                            if(monster.direction == 1)
                                monster.setMode(3);
                            if(attackType == 2)
                            {
                                monster.hitPending = true;
                                if(monster.distance >= 3 && monster.distance <= 10)
                                {
                                    monster.closeHit = true;
                                    if(!enraged)
                                    {
                                        powerGain = 5;
                                        charge += powerGain;
                                    }
                                    monster.lastDamage = (random.nextInt(6) + attackPoint + 5) - monster.difficulty;
                                    if(monster.lastDamage < 0)
                                        monster.lastDamage = 0;
                                    monster.lifePoints -= monster.lastDamage;
                                } else
                                {
                                    monster.closeHit = false;
                                    if(!enraged)
                                    {
                                        powerGain = 1;
                                        charge += powerGain;
                                    }
                                    monster.lastDamage = random.nextInt(6) + attackPoint - monster.difficulty;
                                    if(monster.lastDamage < 0)
                                        monster.lastDamage = 0;
                                    monster.lifePoints -= monster.lastDamage;
                                }
                            }
                            if(k1 == 2)
                                break;
                        } else
                        if(l == 5)
                        {
                            if(monster.direction == 0)
                                monster.setMode(2);
                            else
                            if(monster.direction == 1)
                                monster.setMode(3);
                            // Weapon 5 deals damage only with attackType 5. It always counts as a
                            // close hit with the 5-point bonus and adds no charge.
                            if(attackType == 5)
                            {
                                monster.closeHit = true;
                                monster.hitPending = true;
                                monster.lastDamage = (random.nextInt(6) + attackPoint + 5) - monster.difficulty;
                                if(monster.lastDamage < 0)
                                    monster.lastDamage = 0;
                                monster.lifePoints -= monster.lastDamage;
                            }
                            if(k1 == 4)
                                break;
                        }
                 
                    }

                    vector.removeAllElements();
                    System.gc();
                    flag = true;
                }
                return flag;
            
        
    }

    /**
     * Shared source for damage rolls, popup jitter, random attack choices and the enraged effect's
     * frames.
     */
    private Random random = new Random();
    public int logicInterval = 0;
    public int rageTicks = 0;
    private int baseX;
    private int baseY;
    public boolean defeated;
    /**
     * paintLife draws icons only for 60, 40 or 20.
     */
    public int lives;
    /**
     * Power added by applyHits, 5 per close hit and 1 per other hit, and only while not enraged.
     * update copies it into nextnum on every tick.
     */
    public int charge;
    public int spawnInterval;
    /**
     * Power-bar length in frames, derived from charge and capped at 53 when painted.
     */
    private int nextnum;
    private int targetUnderLine;
    /**
     * Base damage, before the random roll of 0 to 5 is added and the monster's difficulty is
     * subtracted.
     */
    public int attackPoint;
    /**
     * Number of nearest targets applyHits handles: 1, 2, 3 or 5.
     */
    public int weaponType;
    /**
     * Reach choice for applyHits: 3, 4 or 5 give gap limits of 10, 40 or 50.
     */
    private int attackRange;
    /**
     * 2 lets weapons 1 to 3 deal damage; 5 lets weapon 5 deal damage.
     */
    public int attackType;
    public int hitIndex;
    /**
     * Current state from 0 to 17; update reports it when its animation ends.
     */
    public int state;
    /**
     * Chain stage from 0 to 3, read by startAttack.
     */
    public int mode;
    public int comboCount;
    private Sprite comboLabel;
    private Sprite comboDigits;
    private Sprite comboDigitsAlt;
    /**
     * Slide offset for the combo digits: 1 to 3 on the first combo ticks, 0 afterwards.
     */
    private int moveCombo;
    private boolean comboAdd;
    /**
     * One-shot flag that update consumes to restart the 40-tick combo display.
     */
    public boolean comboRequested;
    private int comboLoop;
    private int comboOffset;
    private int comboX;
    private int comboY;
    public boolean paused = false;
    /**
     * One-shot flag that update consumes, handing lastDamage to a free popup; lastDamage must be
     * set first.
     */
    public boolean hurtRequested;
    /**
     * While true, charge does not grow, the power bar blinks, the fire alternates every tick and
     * the random-frame effect follows the actor.
     */
    public boolean enraged;
    private AnimSprite actor;
    private Sprite powerBar;
    private int missAnim;
    private Sprite barBackground;
    private Sprite hurtNumber;
    private boolean numAdd;
    private int numLoop;
    private int nexty;
    /**
     * Damage value copied into the next idle popup.
     */
    public int lastDamage;
    private Sprite missSprite;
    private boolean missAdd;
    private int missLoop;
    private int missX;
    private int missY;
    private int nextx;
    /**
     * 1 places a miss marker above the actor's centre and 2 places it below; update clears it back
     * to 0.
     */
    public int missType;
    /**
     * The last charge increment applyHits applied, 5 or 1.
     */
    public int powerGain;
    private Sprite angerSprite;
    private boolean angerAdd;
    /**
     * One-shot flag that update consumes to restart the anger sprite.
     */
    public boolean angerRequested;
    private int angerLoop;
    private int angerX;
    private int angerY;
    private int nextby;
    private Sprite lifeIcon;
    private int lifeAnim;
    private Sprite fireSprite;
    private int fireAnim;
    private AnimSprite effect;
    private int iconAnim;
    /**
     * Holds the three damage-number ScoreView objects created in loadSprites.
     * update reuses the first idle one for each new damage number.
     */
    private Vector damagePopups;

}
