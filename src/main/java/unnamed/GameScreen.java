/*
 * Runs one game session: runLoop reads one key value per frame, advances the timed logic of the
 * current state, paints through render, sleeps so the frame lasts at least 60 ms and flushes. The
 * state field moves from story and tutorial (11) or countdown (3) into play (2), then game over
 * (4), results (5) and the try-again prompt (6), with the pause menu (7) opened from play. Apart
 * from opening and closing that menu, screens end by raising flags that render turns into
 * transitionDone, after which changeState performs the switch and loads the next screen's sprites.
 * The actor lives in a BattleController and stages and score in a Spawner.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.AppConfig;
import com.fenvinix.title.GameView;
import com.fenvinix.title.HelpScreen;
import com.fenvinix.title.VolumeScreen;

/**
 * One instance serves one runLoop call; the constructor already loads the sounds, starts track 0
 * and picks the first state, so nothing else needs calling before runLoop.
 */
public final class GameScreen {
    private GameView canvas;
    private Graphics graphics;
    private boolean exiting;
    /**
     * Top-left corner that every sprite position in this class is offset from, copied from
     * GameView in the constructor; if the constructor's width checks match neither branch it stays
     * at 0,0.
     */
    private int originX;
    private int originY;
    /**
     * Wall-clock marks of one frame; runLoop subtracts them to find how long the frame took and
     * sleeps the rest of 60 ms.
     */
    private long frameStart = 0L;
    private long frameEnd = 0L;
    private long frameTime = 0L;
    /**
     * Counts frames and wraps from 19 back to 0.
     */
    private long frameCount;
    /**
     * Raised by render when the current screen has finished; render then calls changeState in the
     * same frame, and changeState clears it again as its last step.
     */
    private boolean transitionDone;
    private boolean fadeDone;
    /**
     * Supplies the fade helpers; render polls fadeOutShift or fadeInShift once per frame and acts
     * only when the call returns true.
     */
    private TransitionEffect transition;
    // 2 play, 3 start, 4 game over, 5 results, 6 try again, 7 menu, 11 story/tutorial
    private short state = 0;
    /**
     * Each state tests now minus these marks against its own period; a mark is refreshed only when
     * its step actually runs, so a late frame delays the step rather than running it twice.
     */
    private long now = 0L;
    private long lastLogicTime = 0L;
    private long lastAnimTime = 0L;
    private long lastTimerTime = 0L;
    private Random random = new Random();
    /**
     * Holds the integer records lastscore, topscore and playcount; the constructor reads all three
     * and changeState rewrites the scores as rounds end.
     */
    private SaveStore scoreStore = new SaveStore();
    /**
     * Drives the screen jitter and the flash overlay in render; shakeFrame counts the painted
     * frames of one shake and goes back to 0 when a shake ends.
     */
    private boolean shaking;
    private int shakeFrame;
    /**
     * Music by slot: 0 and 1 loop during play and are swapped by the lives check, 2 is the defeat
     * track played once; loadBgm fills a slot and releaseBgm or releaseSounds closes and nulls it.
     */
    private SoundPlayer[] bgmClips = new SoundPlayer[3];
    /**
     * Which of tracks 0 and 1 the play logic last started, so the lives check switches track once
     * on reaching a value instead of restarting it every tick.
     */
    private int bgmIndex;
    /**
     * Effect clips: slots 0 to 2 are the hit sounds for player modes 0 to 2, slot 3 the mode 3
     * hit, slot 4 the power-on sound also used by the countdown.
     */
    private SoundPlayer[] sfxClips = new SoundPlayer[5];
    private BattleController player;
    private AnimSprite hudAnim;
    private Spawner spawner;
    /**
     * Sessions started, stored under playcount and capped at 9999999; a stored 0 makes the first
     * session start with the story.
     */
    private int playCount;
    /**
     * Set when the countdown animation has finished; render turns it into transitionDone and
     * changeState clears it when switching to play.
     */
    private boolean countdownDone;
    private Sprite startText;
    private AnimSprite progressAnim;
    private Sprite background;
    private Sprite scoreDigits;
    private int score;
    /**
     * The value actually drawn by drawScore, which climbs toward score by 5 per render so gains
     * count up visibly.
     */
    private int displayedScore;
    /**
     * Copy of the spawner's comboCount, refreshed both by the spawn step in runLoop, where it
     * picks spawnDelay, and by updateProgress.
     */
    private int spawnTarget;
    /**
     * Follows spawnTarget by at most one step upward per render, see updateProgress.
     */
    private int progress;
    private Sprite menuSprite;
    /**
     * Delay handed to Spawner.updateItems on each spawn step; runLoop picks it from the comboCount
     * bands, and it keeps its last value when no band matches.
     */
    private int spawnDelay;
    /**
     * Constructor argument. Value 2 opens the story directly without counting the session, and
     * leaving the tutorial in that mode ends the session instead of starting a round.
     */
    private int mode;
    private AnimSprite itemAnim;
    private Sprite itemSprite;
    /**
     * Pool of pickup items filled three at a time by loadItems; updateItems starts an idle one
     * whenever the spawner reports a target, and changeState empties the pool after a defeat.
     */
    private Vector items = new Vector();
    private Sprite powerIcon;
    /**
     * Shared tick counter for the power icon blink; its cycle length depends on whether the actor
     * is enraged or merely charged.
     */
    private int blinkStep;
    /**
     * Story page being shown, 0 to 2; 3 means all pages were dismissed and tutorial play runs
     * under the story layer.
     */
    private int storyStep;
    /**
     * Per story step, whether the page counts as fully revealed; only indices 0 to 2 are ever set,
     * and changeState clears all of them when the tutorial is left.
     */
    private boolean[] storyShown = new boolean[8];
    /**
     * Black bars stacked over the story page; slideBlackBars moves them left to reveal it and
     * advanceStory puts them back for the next page.
     */
    private Sprite[] blackBars;
    /**
     * Cycles 0 to 10 on each story logic tick; the cursor blink reads it.
     */
    private int frameIndex;
    /**
     * Set once the tutorial's closing sequence has run 70 ticks; render then fades out and
     * changeState leaves state 11.
     */
    private boolean endReached;
    private Sprite[] storyPages;
    private Sprite cursor;
    private AnimSprite lifeAnim;
    /**
     * counter and animPending hold the current lifeAnim sequence for a number of ticks before
     * updateLifeAnim may pick another.
     */
    private int counter;
    private boolean animPending;
    /**
     * Story logic ticks since gameOver was set; it drives the closing blink of lifeAnim and, at
     * 70, sets endReached.
     */
    private int counter2;
    /**
     * Used only in the tutorial: set by the exit key once all pages are dismissed, it stops
     * tutorial spawning and starts the closing sequence; it is unrelated to player.defeated.
     */
    private boolean gameOver;
    private Sprite exitBack;
    private Sprite exitText;
    /**
     * Set after the game-over banner has rested in place for 20 logic ticks; render then starts
     * the fade to the results screen.
     */
    private boolean bannerDone;
    private Sprite gameOverText;
    /**
     * Set by the second key press on the results screen; render fades out and changeState opens
     * the try-again prompt.
     */
    private boolean askPending;
    /**
     * On the results screen, true once the counted values are final; a key press sets it early,
     * and the slide methods then jump straight to their targets.
     */
    private boolean resultShown;
    private Sprite lastScoreDigits;
    private int lastScore;
    /**
     * The three slide values are what the results screen draws while counting up toward lastScore,
     * topScore and score; changeState resets them to 0 for the next round.
     */
    private int lastScoreSlide;
    private Sprite topScoreDigits;
    private int topScore;
    private int topScoreSlide;
    private Sprite scoreSlideDigits;
    private int scoreSlide;
    private Sprite newRecord;
    /**
     * Shows the new-record badge on the results screen; set when the counted score equals the
     * stored best.
     */
    private boolean newRecordShown;
    private Sprite settlHead;
    /**
     * Spawner level captured at defeat; on the results screen rows 0 to this index draw their own
     * head frame and the rest draw frame 5.
     */
    private int settlIndex;
    private Sprite pressAnyKey;
    private int pressAnyFrame;
    private Sprite windLeft;
    private Sprite settlRight;
    private Sprite settlHighlight;
    /**
     * Set when a choice is confirmed on the try-again prompt; render then fades out and
     * changeState acts on askYesSelected.
     */
    private boolean askReady;
    private Sprite tryAgain;
    private Sprite askYes;
    private Sprite askNo;
    private int askFrame;
    /**
     * The prompt starts on askYes and changeState does not reset it, so the next prompt opens on
     * whichever entry was confirmed last.
     */
    private boolean askYesSelected = true;
    private Sprite windRight;
    /**
     * Set once the prompt text and wind have slid into place; only then are the two choices drawn.
     */
    private boolean askShown;
    /**
     * Selected pause-menu entry, 0 to 3 and wrapping both ways: 0 resumes, 1 runs HelpScreen, 2
     * runs VolumeScreen, 3 ends the session.
     */
    private int menuIndex;
    private Sprite menuBack;
    private Sprite menuText;
    /**
     * Blink counter of the selected menu entry, cycling 0 to 11 once per render of the menu.
     */
    private int menuFrame;
    private boolean paused = false;
    /**
     * Blink counter of the tutorial's exit label, cycling 0 to 10 per story logic tick.
     */
    private int exitFrame;
    /**
     * Counts tutorial play frames; from the 50th on, updateLifeAnim runs every frame while
     * gameOver is unset.
     */
    private int animTimer;
    /**
     * Logic ticks the game-over banner has spent at its target; reaching 20 sets bannerDone, and
     * changeState resets it.
     */
    private int bannerTimer;

    /**
     * Loads all sounds, reads the three stored counters and prepares the first screen, so the
     * object is ready for runLoop once this returns. Mode 2 goes to the story without touching the
     * stored count. Otherwise a stored count of 0 is raised to 1, written back, and also leads to
     * the story; a positive count is raised, written back, and leads to the countdown with the
     * start text and countdown animation loaded.
     */
    public GameScreen(GameView canvas, Graphics graphics, int mode) {
        this.mode = mode;
        this.canvas = canvas;
        this.graphics = graphics;
        // Full-screen mode is switched on before the clip is set so getWidth and getHeight already
        // report the full-screen size.
        this.canvas.setFullScreenMode(true);
        graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        // Both branches copy the same GameView offsets; a width from 177 to 239 matches neither
        // and keeps the origin at 0,0.
        if (GameView.screenWidth >= 240) {
            this.originX = GameView.offsetX;
            this.originY = GameView.offsetY;
        } else if (GameView.screenWidth <= 176) {
            this.originX = GameView.offsetX;
            this.originY = GameView.offsetY;
        }

        this.transition = new TransitionEffect(this.canvas, this.graphics);
        // On a new instance every slot is still null, so this and releaseSfx below close nothing;
        // they share the loop used on restart.
        this.releaseBgm();

        int i;
        for(i = 0; i < this.bgmClips.length; ++i) {
            this.loadBgm(i);
        }

        this.releaseSfx();

        // Each index gets its own clip, all non-looping and set to the current GameView volume;
        // the volume is applied again only after the volume screen.
        for(i = 0; i < this.sfxClips.length; ++i) {
            if (i == 0) {
                this.sfxClips[0] = new SoundPlayer("/sounds/effect/normalattack1.wav", "audio/x-wav");
                this.sfxClips[0].setLooping(false);
                this.sfxClips[0].setVolume(GameView.getVolume());
            } else if (i == 1) {
                this.sfxClips[1] = new SoundPlayer("/sounds/effect/normalattack2.wav", "audio/x-wav");
                this.sfxClips[1].setLooping(false);
                this.sfxClips[1].setVolume(GameView.getVolume());
            } else if (i == 2) {
                this.sfxClips[2] = new SoundPlayer("/sounds/effect/normalattack3.wav", "audio/x-wav");
                this.sfxClips[2].setLooping(false);
                this.sfxClips[2].setVolume(GameView.getVolume());
            } else if (i == 3) {
                this.sfxClips[3] = new SoundPlayer("/sounds/effect/specialattack.wav", "audio/x-wav");
                this.sfxClips[3].setLooping(false);
                this.sfxClips[3].setVolume(GameView.getVolume());
            } else if (i == 4) {
                this.sfxClips[4] = new SoundPlayer("/sounds/effect/poweron.wav", "audio/x-wav");
                this.sfxClips[4].setLooping(false);
                this.sfxClips[4].setVolume(GameView.getVolume());
            }
        }

        // The stored last and best scores are shown on the results screen; topScore is also what a
        // new score has to reach to be written back.
        this.lastScore = this.scoreStore.readIntRecord("lastscore");
        this.topScore = this.scoreStore.readIntRecord("topscore");
        this.playCount = this.scoreStore.readIntRecord("playcount");
        // All three starting paths load the play assets and start track 0 once; they differ only
        // in the extra sprites loaded and the first state.
        if (this.mode == 2) {
            this.loadAssets();
            this.bgmClips[0].restart(1);
            this.loadStoryPages();
            this.loadCursor();
            this.loadBlackBars();
            this.loadLifeAnim();
            this.loadExitBack();
            this.loadExitText();
            this.state = 11;
        } else {
            // The first session is counted and also shown the story, so a new player sees the
            // tutorial once; later sessions go straight to the countdown.
            if (this.playCount == 0) {
                ++this.playCount;
                // The cap keeps the stored count at seven digits: a stored 9999999 is raised to
                // 10000000 and clamped straight back.
                if (this.playCount > 9999999) {
                    this.playCount = 9999999;
                }

                this.scoreStore.writeIntRecord(this.playCount, "playcount");
                this.loadAssets();
                this.bgmClips[0].restart(1);
                this.loadStoryPages();
                this.loadCursor();
                this.loadBlackBars();
                this.loadLifeAnim();
                this.loadExitBack();
                this.loadExitText();
                this.state = 11;
            } else if (this.playCount > 0) {
                ++this.playCount;
                if (this.playCount > 9999999) {
                    this.playCount = 9999999;
                }

                this.scoreStore.writeIntRecord(this.playCount, "playcount");
                this.loadAssets();
                this.bgmClips[0].restart(1);
                this.loadStartText();
                this.initProgress();
                this.state = 3;
            }

        }
    }

    /**
     * Loads the play sprites and creates the actor and spawner. Only the constructor calls it, so
     * a restart keeps these objects and resets them through player.reset and spawner.reset instead
     * of reloading.
     */
    private void loadAssets() {
        System.out.println("testLoad 0%");
        this.hudAnim = AnimSprite.loadSprite("100", "/newsprite/");
        // The actor's play position is x 57, y 101 from the origin; the spawner shares the x
        // value, and the try-again prompt moves the actor to x 20 until a restart puts it back.
        this.player = new BattleController(0, this.hudAnim);
        this.player.setActorPosition(this.originX + 57, this.originY + 101);
        this.spawner = new Spawner(this.originX + 57, this.originY);

        try {
            Image image = Image.createImage("/images/test240320.png");
            this.background = new Sprite(image, image.getWidth(), image.getHeight());
        } catch (IOException e) {
        }

        // The background rests 24 pixels above the origin; render jitters it around this point
        // during a shake and puts it back here afterwards.
        this.background.setPosition(this.originX, this.originY - 24);

        try {
            Image image = Image.createImage("/images/num.png");
            // The digit strip is cut into ten frames stacked vertically, one per digit, which
            // drawNumber selects.
            this.scoreDigits = new Sprite(image, image.getWidth(), image.getHeight() / 10);
        } catch (IOException e) {
        }

        try {
            Image image = Image.createImage("/images/settnumb.png");
            new Sprite(image, image.getWidth(), image.getHeight() / 10);
        } catch (IOException e) {
        }

        try {
            Image image = Image.createImage("/images/menu.png");
            // Two frames: 0 during play and 1 while the pause menu is open; the menu key and
            // resume switch between them.
            this.menuSprite = new Sprite(image, image.getWidth(), image.getHeight() / 2);
        } catch (IOException e) {
        }

        this.menuSprite.setFrame(0);
        this.menuSprite.setPosition(this.originX + 7, this.originY + 237);
        this.loadItems();

        try {
            Image image = Image.createImage("/images/powerON.png");
            // Two frames: animatePowerIcon chooses between them each logic tick from the actor's
            // rage and charge.
            this.powerIcon = new Sprite(image, image.getWidth(), image.getHeight() / 2);
        } catch (IOException e) {
        }

        this.powerIcon.setFrame(0);
        this.powerIcon.setPosition(this.originX + 193, this.originY + 227);

        try {
            Image image = Image.createImage("/images/menuback.png");
            this.menuBack = new Sprite(image);
        } catch (IOException e) {
        }

        // The menu panel waits 10 pixels below the bottom edge; render slides it up to y 137 while
        // the menu is open and resume puts it back here.
        this.menuBack.setPosition(this.originX + 6, this.originY + this.canvas.getHeight() + 10);

        try {
            Image image = Image.createImage("/images/menutex.png");
            // Four columns by two rows, so frames 0 to 3 are the entry labels drawn normally and
            // frames 4 to 7 the forms the selected entry blinks to.
            this.menuText = new Sprite(image, image.getWidth() / 4, image.getHeight() / 2);
        } catch (IOException e) {
        }

        System.out.println("testLoad 60%");
        this.random.nextInt(10);
        System.out.println("testLoad 100%");
    }

    /**
     * Picks the power icon frame once per logic tick. Enraged, blinkStep alternates and the icon
     * flips every tick; with charge below 50 it stays on frame 0; charged but not enraged,
     * blinkStep runs 0 to 6 and frame 1 shows only at 6, one flash every seventh tick. blinkStep
     * is shared by both cycles, so a change of mode continues from its current value: at 5 a
     * switch to rage goes 6, which is at least 2, so 0.
     */
    private void animatePowerIcon() {
        if (this.player.enraged) {
            ++this.blinkStep;
            if (this.blinkStep >= 2) {
                this.blinkStep = 0;
            }

            if (this.blinkStep == 0) {
                this.powerIcon.setFrame(1);
            } else if (this.blinkStep == 1) {
                this.powerIcon.setFrame(0);
            }
        } else if (this.player.charge < 50) {
            this.powerIcon.setFrame(0);
        } else {
            ++this.blinkStep;
            if (this.blinkStep >= 7) {
                this.blinkStep = 0;
            }

            if (this.blinkStep >= 0 && this.blinkStep <= 5) {
                this.powerIcon.setFrame(0);
            } else if (this.blinkStep == 6) {
                this.powerIcon.setFrame(1);
            }
        }

    }

    /**
     * Adds three items, each built with the same itemSprite and itemAnim. The constructor's
     * loadAssets fills the pool once; after a defeat changeState empties it and a confirmed
     * restart calls this again, which brings it back to three.
     */
    private void loadItems() {
        try {
            Image image = Image.createImage("/images/item.png");
            this.itemSprite = new Sprite(image);
            this.itemAnim = AnimSprite.loadSprite("0000", "/newsprite/");
        } catch (IOException e) {
        }

        // A failed image load still adds the three items, with whatever the two references hold.
        for(int i = 0; i < 3; ++i) {
            this.items.addElement(new Item(0, this.itemSprite, this.itemAnim));
        }

    }

    /**
     * Steps each pickup item once per spawn tick through idle, active, landed, blinking and
     * landing (the pickup animation), then back to idle. A spawner target starts the first idle
     * item at the target point; finishing the pickup animation grants 20 lives, capped at 60.
     */
    private void updateItems() {
        // Only one idle item starts per target; if all three are busy the target is still cleared
        // below and is lost.
        if (this.spawner.hasTarget) {
            for(int i = 0; i < this.items.size(); ++i) {
                Item item = (Item)this.items.elementAt(i);
                if (!item.active && !item.landed && !item.blinking && !item.landing) {
                    item.active = true;
                    item.sprite.setVisible(true);
                    item.posX = this.spawner.targetX;
                    item.posY = this.spawner.targetY;
                    item.sprite.setPosition(item.posX, item.posY);
                    break;
                }
            }

            // Clearing the flag here is what makes each target start at most one item; the spawner
            // sets it again for the next one.
            this.spawner.hasTarget = false;
        }

        for(int i = 0; i < this.items.size(); ++i) {
            Item item = (Item)this.items.elementAt(i);
            int actorX = this.player.getActorX();
            int actorY = this.player.getActorY();
            boolean collected = false;
            // Active items slide right with growing steps: moveStep 1 to 5 gives moves of 6, 7, 8,
            // 9 and 10 pixels, 40 in all, after which the item is marked landed and moveStep
            // returns to 0.
            if (item.active) {
                ++item.moveStep;
                item.sprite.move(5 + item.moveStep, 0);
                if (item.moveStep >= 5) {
                    item.active = false;
                    item.landed = true;
                    item.blinking = false;
                    item.landing = false;
                    item.moveStep = 0;
                }
            } else if (item.landed) {
                item.landing = false;
                item.active = false;
                item.landed = false;
                item.blinking = true;
            } else if (item.blinking) {
                // blinkTick 1 to 16 toggles visibility in runs of three: 1 to 2 shown, 3 to 5
                // hidden, 6 to 8 shown, 9 to 11 hidden, 12 to 14 shown, 15 to 16 hidden; at 17 the
                // item is left hidden, the counter resets and the pickup animation starts.
                ++item.blinkTick;
                if (item.blinkTick >= 17) {
                    item.blinkTick = 0;
                    item.active = false;
                    item.landed = false;
                    item.blinking = false;
                    item.landing = true;
                } else if (item.blinkTick >= 0 && item.blinkTick <= 2) {
                    item.sprite.setVisible(true);
                } else if (item.blinkTick >= 3 && item.blinkTick <= 5) {
                    item.sprite.setVisible(false);
                } else if (item.blinkTick >= 6 && item.blinkTick <= 8) {
                    item.sprite.setVisible(true);
                } else if (item.blinkTick >= 9 && item.blinkTick <= 11) {
                    item.sprite.setVisible(false);
                } else if (item.blinkTick >= 12 && item.blinkTick <= 14) {
                    item.sprite.setVisible(true);
                } else if (item.blinkTick >= 15 && item.blinkTick <= 17) {
                    item.sprite.setVisible(false);
                }
            } else if (item.landing) {
                // the pickup animation plays at the player's position
                item.anim.setOffset(actorX, actorY);
                item.anim.visible = true;
                // The animation is advanced by its current frame's duration each tick; once
                // advanceToEnd returns true it is reset to sequence 0, hidden, and the item is
                // idle again with collected set.
                if (item.anim.advanceToEnd(item.anim.getFrame().duration)) {
                    item.active = false;
                    item.landed = false;
                    item.blinking = false;
                    item.landing = false;
                    item.anim.setSequence(0);
                    item.anim.visible = false;
                    collected = true;
                }
            }

            // Example: 50 lives plus 20 gives 70, clamped to 60, which is also the exact value at
            // which play switches the music back to track 0.
            if (collected) {
                this.player.lives += 20;
                if (this.player.lives >= 60) {
                    this.player.lives = 60;
                }
            }
        }

    }

    /**
     * Creates the countdown animation drawn during state 3; each countdown builds a fresh one
     * rather than rewinding the old one.
     */
    private void initProgress() {
        this.progressAnim = AnimSprite.loadSprite("270", "/newsprite/");
        this.progressAnim.setOffset(this.originX + 7, this.originY + 5);
    }

    /**
     * Depends on exitBack being loaded first, because the label is placed 7 and 13 pixels inside
     * the panel; the constructor loads them in that order.
     */
    private void loadExitText() {
        try {
            Image image = Image.createImage("/images/exitstudy.png");
            this.exitText = new Sprite(image, image.getWidth(), image.getHeight() / 2);
        } catch (IOException e) {
        }

        this.exitText.setPosition(this.exitBack.getX() + 7, this.exitBack.getY() + 13);
    }

    /**
     * exitFrame runs 1 to 10 and then 0; label frame 0 shows for 0 to 4 and frame 1 for 5 to 10,
     * an 11-tick blink.
     */
    private void animateExit() {
        ++this.exitFrame;
        if (this.exitFrame >= 11) {
            this.exitFrame = 0;
        }

        if (this.exitFrame >= 0 && this.exitFrame <= 4) {
            this.exitText.setFrame(0);
        } else if (this.exitFrame >= 5 && this.exitFrame <= 11) {
            this.exitText.setFrame(1);
        }

    }

    /**
     * Panel at y 183 behind the exit hint, drawn during tutorial play until the exit key sets
     * gameOver.
     */
    private void loadExitBack() {
        try {
            Image image = Image.createImage("/images/exitstudyback.png");
            this.exitBack = new Sprite(image);
        } catch (IOException e) {
        }

        this.exitBack.setPosition(this.originX, this.originY + 183);
    }

    /**
     * Starts on sequence 3; updateLifeAnim and the tutorial's closing sequence change it later.
     */
    private void loadLifeAnim() {
        this.lifeAnim = AnimSprite.loadSprite("263", "/newsprite/");
        this.lifeAnim.setSequence(3);
        this.lifeAnim.setOffset(this.originX, this.originY);
    }

    /**
     * Picks and holds a reaction sequence on lifeAnim during tutorial play. With nothing pending
     * it tries, in order: enraged 9, charge 50 or more 8, actor state 0 or 1 gives 4, states 2 to
     * 7 give 5 for weapon type 1 or 7 for weapon type 5, states 16 and 17 give 6. A chosen
     * sequence is held 15 ticks while the actor is in state 0 or 1, otherwise 10; when nothing
     * matches, the old sequence stays and nothing is pending.
     */
    private void updateLifeAnim() {
        if (this.animPending) {
            ++this.counter;
            // The hold length follows the actor's state on each tick, not the state when the
            // sequence was chosen: a hold started idle ends after 10 ticks if the actor is busy by
            // then.
            if (this.player.state != 0 && this.player.state != 1) {
                if (this.counter >= 10) {
                    this.animPending = false;
                    this.counter = 0;
                }
                return;
            }

            if (this.counter >= 15) {
                this.animPending = false;
                this.counter = 0;
            }

        } else {
            if (this.player.enraged) {
                this.lifeAnim.setSequence(9);
                this.animPending = true;
            } else if (!this.player.enraged) {
                if (this.player.charge >= 50) {
                    this.lifeAnim.setSequence(8);
                    this.animPending = true;
                } else if (this.player.state == 0 || this.player.state == 1) {
                    this.lifeAnim.setSequence(4);
                    this.animPending = true;
                } else if (this.player.state >= 2 && this.player.state <= 7) {
                    // In states 2 to 7 any other weapon type picks nothing, so no hold starts and
                    // the next tick tries again.
                    if (this.player.weaponType == 1) {
                        this.lifeAnim.setSequence(5);
                        this.animPending = true;
                    } else if (this.player.weaponType == 5) {
                        this.lifeAnim.setSequence(7);
                        this.animPending = true;
                    }
                } else if (this.player.state == 16 || this.player.state == 17) {
                    this.lifeAnim.setSequence(6);
                    this.animPending = true;
                }
            }

        }
    }

    /**
     * Nine copies of black.png stacked upward from y 206, each one bar height above the previous,
     * all with their left edge at x 41 where the story pages begin; bar 0 is the lowest.
     */
    private void loadBlackBars() {
        this.blackBars = new Sprite[9];

        try {
            Image image = Image.createImage("/images/black.png");

            for(int i = 0; i < this.blackBars.length; ++i) {
                this.blackBars[i] = new Sprite(image);
                this.blackBars[i].setPosition(this.originX + 41, this.originY + 206 - i * this.blackBars[i].getHeight());
            }
        } catch (IOException e) {
        }

    }

    /**
     * Reveals the story page by sliding the bars left past x 41, from bar 0 at the bottom upward,
     * and returns true once bar lastBar has its right edge at or left of x 41. Pages 0 and 1 pass
     * 8, covering all nine bars; page 2 passes 6, so bars 7 and 8 stay in place until the page
     * counts as shown.
     */
    private boolean slideBlackBars(int lastBar) {
        boolean done = false;
        int i;
        // Once the current page counts as shown, by a key press or an earlier finished slide,
        // every bar is set just left of x 41, revealing the whole page at once.
        if (this.storyStep == 0) {
            if (this.storyShown[0]) {
                for(i = 0; i < this.blackBars.length; ++i) {
                    this.blackBars[i].setPosition(this.originX + 41 - this.blackBars[i].getWidth(), this.originY + 206 - i * this.blackBars[i].getHeight());
                }
            }
        } else if (this.storyStep == 1) {
            if (this.storyShown[1]) {
                for(i = 0; i < this.blackBars.length; ++i) {
                    this.blackBars[i].setPosition(this.originX + 41 - this.blackBars[i].getWidth(), this.originY + 206 - i * this.blackBars[i].getHeight());
                }
            }
        } else if (this.storyStep == 2 && this.storyShown[2]) {
            for(i = 0; i < this.blackBars.length; ++i) {
                this.blackBars[i].setPosition(this.originX + 41 - this.blackBars[i].getWidth(), this.originY + 206 - i * this.blackBars[i].getHeight());
            }
        }

        // The walk moves the first bar still overlapping x 41 by 10 pixels and stops. Each cleared
        // bar before it also pushes the next one 10 pixels, so bar 0 moves 10 per call, every
        // later bar 20 per call, and cleared bars keep drifting further left.
        for(i = 0; i < lastBar; ++i) {
            if (this.blackBars[i].getX() + this.blackBars[i].getWidth() > this.originX + 41) {
                this.blackBars[i].move(-10, 0);
                break;
            }

            this.blackBars[i + 1].move(-10, 0);
        }

        // Checked after the moves, so the call that clears bar lastBar already returns true.
        if (this.blackBars[lastBar].getX() + this.blackBars[lastBar].getWidth() <= this.originX + 41) {
            done = true;
        }

        return done;
    }

    private void loadCursor() {
        try {
            Image image = Image.createImage("/images/cursor.png");
            this.cursor = new Sprite(image);
        } catch (IOException e) {
        }

        this.cursor.setVisible(false);
        this.cursor.setPosition(this.originX + 35, this.originY + 30);
    }

    /**
     * Blinks the cursor from frameIndex: visible for 0 to 4, hidden for 5 to 10. It runs only
     * after the page is revealed, and render paints the cursor only then too.
     */
    private void animateCursor() {
        if (this.frameIndex >= 0 && this.frameIndex <= 4) {
            this.cursor.setVisible(true);
        } else if (this.frameIndex >= 5 && this.frameIndex <= 11) {
            this.cursor.setVisible(false);
        }

    }

    /**
     * Three story pages, one per storyStep; render draws only the page of the current step,
     * beneath the bars.
     */
    private void loadStoryPages() {
        this.storyPages = new Sprite[3];

        try {
            Image page1 = Image.createImage("/images/story01.png");
            Image page2 = Image.createImage("/images/story02.png");
            Image page3 = Image.createImage("/images/story03.png");
            this.storyPages[0] = new Sprite(page1);
            this.storyPages[1] = new Sprite(page2);
            this.storyPages[2] = new Sprite(page3);
        } catch (IOException e) {
        }

        // Page 2 sits lower and 5 pixels further right than the others, so only bars 0 to 6 are
        // slid over it.
        this.storyPages[0].setPosition(this.originX + 41, this.originY + 48);
        this.storyPages[1].setPosition(this.originX + 41, this.originY + 68);
        this.storyPages[2].setPosition(this.originX + 46, this.originY + 128);
    }

    /**
     * Places the start banner just off the right side, at x 240 from the origin, vertically
     * centred on y 136; changeState puts it back there when a countdown ends.
     */
    private void loadStartText() {
        try {
            Image image = Image.createImage("/images/gamestart.png");
            this.startText = new Sprite(image, image.getWidth(), image.getHeight());
        } catch (IOException e) {
        }

        this.startText.setPosition(this.originX + 240, this.originY + 136 - this.startText.getHeight() / 2);
    }

    /**
     * Slides the try-again text left to x 146 and the wind sprite right to x 27, returning true
     * only when both sit exactly on target. Steps shrink as the distance does, and a sprite within
     * 5 pixels, or past its target, is snapped onto it.
     */
    private boolean slideTryAgain() {
        boolean done = false;
        int textDistance = this.tryAgain.getX() - (this.originX + 146);
        int windDistance = this.originX + 27 - this.windRight.getX();
        // Example with a 240-wide canvas: the text starts 94 away; six steps of 10 leave 34, then
        // steps of 8, 6, 6, 5 and 5 leave 4, and the next call snaps it to x 146.
        if (textDistance <= 5) {
            this.tryAgain.setPosition(this.originX + 146, this.originY + 70);
        } else if (textDistance >= 40) {
            this.tryAgain.move(-10, 0);
        } else if (textDistance >= 30 && textDistance <= 39) {
            this.tryAgain.move(-8, 0);
        } else if (textDistance >= 20 && textDistance <= 29) {
            this.tryAgain.move(-6, 0);
        } else if (textDistance <= 19) {
            this.tryAgain.move(-5, 0);
        }

        // The wind starts one wind width left of the origin, so the distance is 27 plus that
        // width; steps of 20, 10, 8 and 5 mirror the text's easing.
        if (windDistance <= 5) {
            this.windRight.setPosition(this.originX + 27, this.originY + 22);
        } else if (windDistance >= 40) {
            this.windRight.move(20, 0);
        } else if (windDistance >= 30 && windDistance <= 39) {
            this.windRight.move(10, 0);
        } else if (windDistance >= 20 && windDistance <= 29) {
            this.windRight.move(8, 0);
        } else if (windDistance <= 19) {
            this.windRight.move(5, 0);
        }

        // Exact equality is reached only through the snap branches, so this is true from the call
        // that snaps the later of the two sprites.
        if (this.windRight.getX() == this.originX + 27 && this.tryAgain.getX() == this.originX + 146) {
            done = true;
        }

        return done;
    }

    /**
     * Shown only once the results are final; pressAnyFrame cycles 1 to 10 and then 0, with frame 0
     * for 0 to 5 and frame 1 for 6 to 10.
     */
    private void animatePressAny() {
        if (this.resultShown) {
            this.pressAnyKey.setVisible(true);
            ++this.pressAnyFrame;
            if (this.pressAnyFrame >= 11) {
                this.pressAnyFrame = 0;
            }

            if (this.pressAnyFrame >= 0 && this.pressAnyFrame <= 5) {
                this.pressAnyKey.setFrame(0);
            } else if (this.pressAnyFrame >= 6 && this.pressAnyFrame <= 11) {
                this.pressAnyKey.setFrame(1);
            }
        }

    }

    /**
     * Counts lastScoreSlide up toward lastScore by 50 per call and returns true only on a call
     * that starts at or above the target. Example for 120 from 0: 50, 100, then 20 remain, so it
     * jumps to 120 and still returns false; the fourth call returns true.
     */
    private boolean slideLastScore() {
        if (!this.lastScoreDigits.isVisible()) {
            this.lastScoreDigits.setVisible(true);
        }

        boolean done = false;
        // A key press on the results screen sets resultShown, so the next call jumps to the target
        // and reports done.
        if (this.resultShown) {
            this.lastScoreSlide = this.lastScore;
        }

        // A slide value above the target, such as a stored score lower than before, is pulled down
        // to it in one call.
        int remaining = this.lastScore - this.lastScoreSlide;
        if (this.lastScoreSlide < this.lastScore) {
            if (remaining <= 50) {
                this.lastScoreSlide = this.lastScore;
            } else {
                this.lastScoreSlide += 50;
            }

            done = false;
        } else if (this.lastScoreSlide >= this.lastScore) {
            this.lastScoreSlide = this.lastScore;
            done = true;
        }

        return done;
    }

    /**
     * Same count-up as slideLastScore, applied to the stored best score.
     */
    private boolean slideTopScore() {
        if (!this.topScoreDigits.isVisible()) {
            this.topScoreDigits.setVisible(true);
        }

        boolean done = false;
        if (this.resultShown) {
            this.topScoreSlide = this.topScore;
        }

        int remaining = this.topScore - this.topScoreSlide;
        if (this.topScoreSlide < this.topScore) {
            if (remaining <= 50) {
                this.topScoreSlide = this.topScore;
            } else {
                this.topScoreSlide += 50;
            }

            done = false;
        } else if (this.topScoreSlide >= this.topScore) {
            this.topScoreSlide = this.topScore;
            done = true;
        }

        return done;
    }

    /**
     * Same count-up, applied to the score of the round just lost.
     */
    private boolean slideScore() {
        if (!this.scoreSlideDigits.isVisible()) {
            this.scoreSlideDigits.setVisible(true);
        }

        boolean done = false;
        if (this.resultShown) {
            this.scoreSlide = this.score;
        }

        int remaining = this.score - this.scoreSlide;
        if (this.scoreSlide < this.score) {
            if (remaining <= 50) {
                this.scoreSlide = this.score;
            } else {
                this.scoreSlide += 50;
            }

            done = false;
        } else if (this.scoreSlide >= this.score) {
            this.scoreSlide = this.score;
            done = true;
        }

        return done;
    }

    /**
     * The banner starts 340 pixels right of the origin, off screen; state 4 eases it to x 90 and
     * changeState returns it to x 240 for the next round.
     */
    private void loadGameOverText() {
        try {
            Image image = Image.createImage("/images/gameover.png");
            this.gameOverText = new Sprite(image);
        } catch (IOException e) {
        }

        this.gameOverText.setPosition(this.originX + 340, this.originY + 136 - this.gameOverText.getHeight() / 2);
    }

    /**
     * Moves progress toward the spawner's comboCount: up by 1 per call but down at once. Example:
     * from 3 with a combo of 6 it reads 4, 5 and 6 over three renders; a combo reset to 0 drops it
     * to 0 immediately.
     */
    private void updateProgress() {
        this.spawnTarget = this.spawner.comboCount;
        if (this.progress < this.spawnTarget) {
            ++this.progress;
        } else if (this.progress >= this.spawnTarget) {
            this.progress = this.spawnTarget;
        }

    }

    /**
     * Copies the spawner's total into score, advances displayedScore toward it and draws the
     * result at 5,5 from the origin. Example: shown 10 with a score of 23 reads 15, 20 and then
     * 23, since the last gap of 3 is at most 5.
     */
    private void drawScore() {
        this.score = this.spawner.totalValue;
        // The tutorial always shows 9999 and sets both values so there is nothing to count up.
        if (this.state == 11) {
            this.score = 9999;
            this.displayedScore = 9999;
        }

        int remaining = this.score - this.displayedScore;
        // On the game-over screen the count-up is skipped and the final score shows at once.
        if (this.state == 4) {
            this.displayedScore = this.score;
        }

        // A lower score, such as after a spawner reset, is shown at once rather than counted down.
        if (this.displayedScore < this.score) {
            if (remaining <= 5) {
                this.displayedScore = this.score;
            } else {
                this.displayedScore += 5;
            }
        } else if (this.displayedScore >= this.score) {
            this.displayedScore = this.score;
        }

        // The digit spacing passed is the digit frame height less 7.
        this.canvas.drawNumber(this.scoreDigits, this.displayedScore, this.originX + 5, this.originY + 5, this.scoreDigits.getHeight() - 7, 0);
    }

    /**
     * Runs frames until exiting is set: handles the key reported for this frame, runs the current
     * state's timed steps, renders, then sleeps so a frame lasts at least 60 ms before flushing.
     * The help and volume screens run their own loops inside handleMenuSelect, which holds this
     * loop until they return.
     */
    public final void runLoop() {
        while(!this.exiting) {
            this.frameStart = System.currentTimeMillis();
            // One key value is handled per frame. Every listed case ends with advanceStory, so
            // each of these keys also advances the story and results screens; values not listed do
            // nothing.
            switch(this.canvas.getKeyStates()) {
                case -7:
                    if (this.state == 2) {
                        // Power-on needs a charge of at least 50, no rage or defeat, and no
                        // damage number pending. Charge is set to 49, not cleared,
                        // because the drain in the logic tick runs only while enraged with charge
                        // below 50. At 1 point every 3 ticks, 49 points keep the rage up for 147
                        // logic ticks before it ends at 0.
                        if (this.player.charge >= 50 && !this.player.enraged && !this.player.defeated && !this.player.hurtRequested) {
                            if (AppConfig.soundEnabled) {
                                this.sfxClips[4].restart(1);
                            }

                            this.player.charge = 49;
                            this.player.enraged = true;
                            this.shaking = true;
                            this.player.mode = 3;
                            this.player.attackPoint = 30;
                            this.player.weaponType = 5;
                            this.player.hitIndex = 0;
                            this.player.attackType = 5;
                            this.player.logicInterval = 0;
                            this.player.spawnInterval = 0;
                            this.player.paused = false;
                            this.player.setState(12);
                        }
                    } else if (this.state == 11 && this.player.charge >= 50 && !this.player.enraged && !this.player.defeated && !this.player.hurtRequested) {
                        if (AppConfig.soundEnabled) {
                            this.sfxClips[4].restart(1);
                        }

                        this.player.charge = 49;
                        this.player.enraged = true;
                        this.player.mode = 3;
                        this.player.attackPoint = 30;
                        this.player.weaponType = 5;
                        this.player.hitIndex = 0;
                        this.player.attackType = 5;
                        this.player.logicInterval = 0;
                        this.player.spawnInterval = 0;
                        this.player.paused = false;
                        this.player.setState(12);
                    }

                    this.advanceStory();
                    break;
                // In play this opens the pause menu at once, bypassing transitionDone; the panel
                // slides in from render.
                case -6:
                    if (this.state == 2) {
                        this.menuSprite.setFrame(1);
                        this.state = 7;
                    } else if (this.state == 11 && !this.gameOver && this.storyStep >= 3) {
                        this.gameOver = true;
                    }

                    this.advanceStory();
                    break;
                // This and code 53 are the confirm keys for the try-again prompt and the pause
                // menu.
                case -5:
                    this.handleMenuSelect();
                    this.advanceStory();
                    break;
                // This and the next case step menuIndex back and forward with wrap-around: 0 minus
                // one gives 3 and 3 plus one gives 0. Outside the menu they only advance the story
                // and results.
                case -4:
                    if (this.state == 7) {
                        --this.menuIndex;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 3;
                        }
                    }

                    this.advanceStory();
                    break;
                case -3:
                    if (this.state == 7) {
                        ++this.menuIndex;
                        if (this.menuIndex > 3) {
                            this.menuIndex = 0;
                        }
                    }

                    this.advanceStory();
                    break;
                case -2:
                    if (this.state == 2) {
                        // Attack on side 0. A hit plays the clip for the current mode, extends the
                        // combo and starts the attack. A miss while not enraged resets the combo,
                        // pauses the actor in state 17 and records missType 2. Presses count only in
                        // actor states 0 to 11, so none start an attack during power-on or a miss
                        // (12, 16, 17), and one made while still paused is a miss. When enraged,
                        // the attack starts even without a hit and nothing is paused.
                        if ((this.player.state >= 0 && this.player.state <= 11) && this.player.lives > 0) {
                            if (!this.player.paused) {
                                if (this.player.applyHits(0, this.spawner)) {
                                    if (AppConfig.soundEnabled) {
                                        if (this.player.mode == 0) {
                                            this.sfxClips[0].restart(1);
                                        } else if (this.player.mode == 1) {
                                            this.sfxClips[1].restart(1);
                                        } else if (this.player.mode == 2) {
                                            this.sfxClips[2].restart(1);
                                        } else if (this.player.mode == 3) {
                                            this.sfxClips[3].restart(1);
                                        }
                                    }

                                    ++this.player.comboCount;
                                    this.player.comboRequested = true;
                                    this.player.startAttack(0);
                                    this.player.paused = false;
                                    this.player.missType = 0;
                                } else if (!this.player.enraged) {
                                    this.player.comboCount = 0;
                                    this.player.setState(17);
                                    this.player.paused = true;
                                    this.player.missType = 2;
                                } else {
                                    this.player.startAttack(0);
                                }
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(17);
                                this.player.paused = true;
                                this.player.missType = 2;
                            } else {
                                this.player.startAttack(0);
                            }
                        }
                    } else if (this.state == 6) {
                        if (this.askYesSelected) {
                            this.askYesSelected = false;
                        }
                    } else if (this.state == 11 && !this.gameOver && (this.player.state >= 0 && this.player.state <= 11) && this.player.lives > 0) {
                        if (!this.player.paused) {
                            if (this.player.applyHits(0, this.spawner)) {
                                if (AppConfig.soundEnabled) {
                                    if (this.player.mode == 0) {
                                        this.sfxClips[0].restart(1);
                                    } else if (this.player.mode == 1) {
                                        this.sfxClips[1].restart(1);
                                    } else if (this.player.mode == 2) {
                                        this.sfxClips[2].restart(1);
                                    } else if (this.player.mode == 3) {
                                        this.sfxClips[3].restart(1);
                                    }
                                }

                                ++this.player.comboCount;
                                this.player.comboRequested = true;
                                this.player.startAttack(0);
                                this.player.paused = false;
                                this.player.missType = 0;
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(17);
                                this.player.paused = true;
                                this.player.missType = 2;
                            } else {
                                this.player.startAttack(0);
                            }
                        } else if (!this.player.enraged) {
                            this.player.comboCount = 0;
                            this.player.setState(17);
                            this.player.paused = true;
                            this.player.missType = 2;
                        } else {
                            this.player.startAttack(0);
                        }
                    }

                    this.advanceStory();
                    break;
                // Side 1 attack, the mirror of side 0: a miss puts the actor in state 16 with
                // missType 1 instead of 17 and 2. On the try-again prompt this key selects askYes.
                case -1:
                    if (this.state == 2) {
                        if ((this.player.state >= 0 && this.player.state <= 11) && this.player.lives > 0) {
                            if (!this.player.paused) {
                                if (this.player.applyHits(1, this.spawner)) {
                                    if (AppConfig.soundEnabled) {
                                        if (this.player.mode == 0) {
                                            this.sfxClips[0].restart(1);
                                        } else if (this.player.mode == 1) {
                                            this.sfxClips[1].restart(1);
                                        } else if (this.player.mode == 2) {
                                            this.sfxClips[2].restart(1);
                                        } else if (this.player.mode == 3) {
                                            this.sfxClips[3].restart(1);
                                        }
                                    }

                                    ++this.player.comboCount;
                                    this.player.comboRequested = true;
                                    this.player.startAttack(1);
                                    this.player.paused = false;
                                    this.player.missType = 0;
                                } else if (!this.player.enraged) {
                                    this.player.comboCount = 0;
                                    this.player.setState(16);
                                    this.player.paused = true;
                                    this.player.missType = 1;
                                } else {
                                    this.player.startAttack(1);
                                }
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(16);
                                this.player.paused = true;
                                this.player.missType = 1;
                            } else {
                                this.player.startAttack(1);
                            }
                        }
                    } else if (this.state == 6) {
                        if (!this.askYesSelected) {
                            this.askYesSelected = true;
                        }
                    } else if (this.state == 11 && !this.gameOver && (this.player.state >= 0 && this.player.state <= 11) && this.player.lives > 0) {
                        if (!this.player.paused) {
                            if (this.player.applyHits(1, this.spawner)) {
                                if (AppConfig.soundEnabled) {
                                    if (this.player.mode == 0) {
                                        this.sfxClips[0].restart(1);
                                    } else if (this.player.mode == 1) {
                                        this.sfxClips[1].restart(1);
                                    } else if (this.player.mode == 2) {
                                        this.sfxClips[2].restart(1);
                                    } else if (this.player.mode == 3) {
                                        this.sfxClips[3].restart(1);
                                    }
                                }

                                ++this.player.comboCount;
                                this.player.comboRequested = true;
                                this.player.startAttack(1);
                                this.player.paused = false;
                                this.player.missType = 0;
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(16);
                                this.player.paused = true;
                                this.player.missType = 1;
                            } else {
                                this.player.startAttack(1);
                            }
                        } else if (!this.player.enraged) {
                            this.player.comboCount = 0;
                            this.player.setState(16);
                            this.player.paused = true;
                            this.player.missType = 1;
                        } else {
                            this.player.startAttack(1);
                        }
                    }

                    this.advanceStory();
                    break;
                // This and the other number-key cases that only call advanceStory move the story
                // and results screens along.
                case 35:
                    this.advanceStory();
                    break;
                case 42:
                    this.advanceStory();
                    break;
                // Side 0 attack with a narrower gate: only actor states 0, 1, 10 and 11 accept it,
                // and lives are not checked.
                case 48:
                    if (this.state == 2) {
                        if (this.player.state == 0 || this.player.state == 1 || this.player.state == 10 || this.player.state == 11) {
                            if (!this.player.paused) {
                                if (this.player.applyHits(0, this.spawner)) {
                                    if (AppConfig.soundEnabled) {
                                        if (this.player.mode == 0) {
                                            this.sfxClips[0].restart(1);
                                        } else if (this.player.mode == 1) {
                                            this.sfxClips[1].restart(1);
                                        } else if (this.player.mode == 2) {
                                            this.sfxClips[2].restart(1);
                                        } else if (this.player.mode == 3) {
                                            this.sfxClips[3].restart(1);
                                        }
                                    }

                                    ++this.player.comboCount;
                                    this.player.comboRequested = true;
                                    this.player.startAttack(0);
                                    this.player.paused = false;
                                    this.player.missType = 0;
                                } else if (!this.player.enraged) {
                                    this.player.comboCount = 0;
                                    this.player.setState(17);
                                    this.player.paused = true;
                                    this.player.missType = 2;
                                } else {
                                    this.player.startAttack(0);
                                }
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(17);
                                this.player.paused = true;
                                this.player.missType = 2;
                            } else {
                                this.player.startAttack(0);
                            }
                        }
                    } else if (this.state == 11 && !this.gameOver && (this.player.state == 0 || this.player.state == 1 || this.player.state == 10 || this.player.state == 11)) {
                        if (!this.player.paused) {
                            if (this.player.applyHits(0, this.spawner)) {
                                if (AppConfig.soundEnabled) {
                                    if (this.player.mode == 0) {
                                        this.sfxClips[0].restart(1);
                                    } else if (this.player.mode == 1) {
                                        this.sfxClips[1].restart(1);
                                    } else if (this.player.mode == 2) {
                                        this.sfxClips[2].restart(1);
                                    } else if (this.player.mode == 3) {
                                        this.sfxClips[3].restart(1);
                                    }
                                }

                                ++this.player.comboCount;
                                this.player.comboRequested = true;
                                this.player.startAttack(0);
                                this.player.paused = false;
                                this.player.missType = 0;
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(17);
                                this.player.paused = true;
                                this.player.missType = 2;
                            } else {
                                this.player.startAttack(0);
                            }
                        } else if (!this.player.enraged) {
                            this.player.comboCount = 0;
                            this.player.setState(17);
                            this.player.paused = true;
                            this.player.missType = 2;
                        } else {
                            this.player.startAttack(0);
                        }
                    }

                    this.advanceStory();
                    break;
                case 49:
                    this.advanceStory();
                    break;
                // Side 1 attack with the same narrow gate as code 48; on the try-again prompt it
                // selects askYes.
                case 50:
                    if (this.state == 2) {
                        if (this.player.state == 0 || this.player.state == 1 || this.player.state == 10 || this.player.state == 11) {
                            if (!this.player.paused) {
                                if (this.player.applyHits(1, this.spawner)) {
                                    if (AppConfig.soundEnabled) {
                                        if (this.player.mode == 0) {
                                            this.sfxClips[0].restart(1);
                                        } else if (this.player.mode == 1) {
                                            this.sfxClips[1].restart(1);
                                        } else if (this.player.mode == 2) {
                                            this.sfxClips[2].restart(1);
                                        } else if (this.player.mode == 3) {
                                            this.sfxClips[3].restart(1);
                                        }
                                    }

                                    ++this.player.comboCount;
                                    this.player.comboRequested = true;
                                    this.player.startAttack(1);
                                    this.player.paused = false;
                                    this.player.missType = 0;
                                } else if (!this.player.enraged) {
                                    this.player.comboCount = 0;
                                    this.player.setState(16);
                                    this.player.paused = true;
                                    this.player.missType = 1;
                                } else {
                                    this.player.startAttack(1);
                                }
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(16);
                                this.player.paused = true;
                                this.player.missType = 1;
                            } else {
                                this.player.startAttack(1);
                            }
                        }
                    } else if (this.state == 6) {
                        if (!this.askYesSelected) {
                            this.askYesSelected = true;
                        }
                    } else if (this.state == 11 && !this.gameOver && (this.player.state == 0 || this.player.state == 1 || this.player.state == 10 || this.player.state == 11)) {
                        if (!this.player.paused) {
                            if (this.player.applyHits(1, this.spawner)) {
                                if (AppConfig.soundEnabled) {
                                    if (this.player.mode == 0) {
                                        this.sfxClips[0].restart(1);
                                    } else if (this.player.mode == 1) {
                                        this.sfxClips[1].restart(1);
                                    } else if (this.player.mode == 2) {
                                        this.sfxClips[2].restart(1);
                                    } else if (this.player.mode == 3) {
                                        this.sfxClips[3].restart(1);
                                    }
                                }

                                ++this.player.comboCount;
                                this.player.comboRequested = true;
                                this.player.startAttack(1);
                                this.player.paused = false;
                                this.player.missType = 0;
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(16);
                                this.player.paused = true;
                                this.player.missType = 1;
                            } else {
                                this.player.startAttack(1);
                            }
                        } else if (!this.player.enraged) {
                            this.player.comboCount = 0;
                            this.player.setState(16);
                            this.player.paused = true;
                            this.player.missType = 1;
                        } else {
                            this.player.startAttack(1);
                        }
                    }

                    this.advanceStory();
                    break;
                case 51:
                    this.advanceStory();
                    break;
                case 52:
                    this.advanceStory();
                    break;
                // Second confirm key, handled exactly like -5.
                case 53:
                    this.handleMenuSelect();
                    this.advanceStory();
                    break;
                case 54:
                    this.advanceStory();
                    break;
                case 55:
                    this.advanceStory();
                    break;
                // Side 0 attack with the narrow gate; on the try-again prompt it selects askNo.
                case 56:
                    if (this.state == 2) {
                        if (this.player.state == 0 || this.player.state == 1 || this.player.state == 10 || this.player.state == 11) {
                            if (!this.player.paused) {
                                if (this.player.applyHits(0, this.spawner)) {
                                    if (AppConfig.soundEnabled) {
                                        if (this.player.mode == 0) {
                                            this.sfxClips[0].restart(1);
                                        } else if (this.player.mode == 1) {
                                            this.sfxClips[1].restart(1);
                                        } else if (this.player.mode == 2) {
                                            this.sfxClips[2].restart(1);
                                        } else if (this.player.mode == 3) {
                                            this.sfxClips[3].restart(1);
                                        }
                                    }

                                    ++this.player.comboCount;
                                    this.player.comboRequested = true;
                                    this.player.startAttack(0);
                                    this.player.paused = false;
                                    this.player.missType = 0;
                                } else if (!this.player.enraged) {
                                    this.player.comboCount = 0;
                                    this.player.setState(17);
                                    this.player.paused = true;
                                    this.player.missType = 2;
                                } else {
                                    this.player.startAttack(0);
                                }
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(17);
                                this.player.paused = true;
                                this.player.missType = 2;
                            } else {
                                this.player.startAttack(0);
                            }
                        }
                    } else if (this.state == 6) {
                        if (this.askYesSelected) {
                            this.askYesSelected = false;
                        }
                    } else if (this.state == 11 && !this.gameOver && (this.player.state == 0 || this.player.state == 1 || this.player.state == 10 || this.player.state == 11)) {
                        if (!this.player.paused) {
                            if (this.player.applyHits(0, this.spawner)) {
                                if (AppConfig.soundEnabled) {
                                    if (this.player.mode == 0) {
                                        this.sfxClips[0].restart(1);
                                    } else if (this.player.mode == 1) {
                                        this.sfxClips[1].restart(1);
                                    } else if (this.player.mode == 2) {
                                        this.sfxClips[2].restart(1);
                                    } else if (this.player.mode == 3) {
                                        this.sfxClips[3].restart(1);
                                    }
                                }

                                ++this.player.comboCount;
                                this.player.comboRequested = true;
                                this.player.startAttack(0);
                                this.player.paused = false;
                                this.player.missType = 0;
                            } else if (!this.player.enraged) {
                                this.player.comboCount = 0;
                                this.player.setState(17);
                                this.player.paused = true;
                                this.player.missType = 2;
                            } else {
                                this.player.startAttack(0);
                            }
                        } else if (!this.player.enraged) {
                            this.player.comboCount = 0;
                            this.player.setState(17);
                            this.player.paused = true;
                            this.player.missType = 2;
                        } else {
                            this.player.startAttack(0);
                        }
                    }

                    this.advanceStory();
                    break;
                case 57:
                    this.advanceStory();
                    break;
            }

            // now is read once after input, so every timing test below in this frame compares
            // against the same instant.
            this.now = System.currentTimeMillis();
            // State 1 only refreshes its marks here; its fade and the switch to play run in
            // render.
            if (this.state == 1) {
                if (this.now - this.lastLogicTime > 60L) {
                    this.lastLogicTime = System.currentTimeMillis();
                } else if (this.now - this.lastAnimTime > 100L) {
                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 2) {
                // The logic period is player.logicInterval milliseconds, not a fixed one. The
                // tiers below set it to 0 during play, so with frames of at least 60 ms this
                // branch runs once per frame.
                if (this.now - this.lastLogicTime > this.player.logicInterval) {
                    // switch background music with the remaining lives
                    if (this.player.lives == 60) {
                        // Only the exact values 60 and 20 switch: 60 restores track 0 when track 1
                        // is playing, 20 starts track 1 when track 0 is playing, and any other
                        // value keeps the current track.
                        if (this.bgmIndex == 1) {
                            this.bgmClips[1].stop();
                            this.bgmClips[2].stop();
                            this.bgmClips[0].setLooping(true);
                            this.bgmClips[0].restart(1);
                            this.bgmIndex = 0;
                        }
                    } else if (this.player.lives == 20 && this.bgmIndex == 0) {
                        this.bgmClips[0].stop();
                        this.bgmClips[2].stop();
                        this.bgmClips[1].setLooping(true);
                        this.bgmClips[1].restart(1);
                        this.bgmIndex = 1;
                    }

                    // Tiers are reapplied on every logic tick, so the attack mode follows
                    // comboCount with no separate state. Below 5 gives mode 0 with power 10, 5 to
                    // 9 gives mode 1 with power 15, and 10 or more gives mode 2 with power 20.
                    // While enraged none match, so mode 3 from power-on stays in force. Setting
                    // logicInterval and spawnInterval to 0 here lets both play timers fire on every
                    // frame.
                    if (this.player.comboCount < 5 && !this.player.enraged) {
                        this.player.mode = 0;
                        this.player.attackPoint = 10;
                        this.player.weaponType = 3;
                        this.player.hitIndex = 0;
                        this.player.attackType = 2;
                        this.player.logicInterval = 0;
                        this.player.spawnInterval = 0;
                    } else if (this.player.comboCount >= 5 && this.player.comboCount <= 9 && !this.player.enraged) {
                        this.player.mode = 1;
                        this.player.attackPoint = 15;
                        this.player.weaponType = 3;
                        this.player.hitIndex = 0;
                        this.player.attackType = 2;
                        this.player.logicInterval = 0;
                        this.player.spawnInterval = 0;
                    } else if (this.player.comboCount >= 10 && !this.player.enraged) {
                        this.player.mode = 2;
                        this.player.attackPoint = 20;
                        this.player.weaponType = 3;
                        this.player.hitIndex = 0;
                        this.player.attackType = 2;
                        this.player.logicInterval = 0;
                        this.player.spawnInterval = 0;
                    }

                    // Rage drain: rageTicks counts logic ticks, and every third tick costs one
                    // point of charge. Reaching 0 clears enraged, and the next pass through the
                    // tiers above picks the combo mode again.
                    if (this.player.charge < 50 && this.player.enraged) {
                        this.player.rageTicks++;
                        if (this.player.rageTicks >= 3) {
                            this.player.rageTicks = 0;
                            this.player.charge--;
                        }

                        if (this.player.charge <= 0) {
                            this.player.charge = 0;
                            this.player.enraged = false;
                        }
                    }

                    int result = this.player.update();
                    this.animatePowerIcon();
                    // The code returned by player.update sets the actor's next state: 100 changes
                    // nothing, codes 1, 3, 5, 7, 9, 11 and 12 set state 1, codes 0, 2, 4, 6, 8, 10
                    // and 13 set state 0, 17 and 16 also clear paused before setting 1 or 0, and
                    // 14 and 15 end the round.
                    if (result != 100) {
                        if (result == 1 || result == 3 || result == 5 || result == 7 || result == 9 || result == 11 || result == 12) {
                            this.player.setState(1);
                        } else if (result == 0 || result == 2 || result == 4 || result == 6 || result == 8 || result == 10 || result == 13) {
                            this.player.setState(0);
                        } else if (result == 17) {
                            this.player.paused = false;
                            this.player.setState(1);
                        } else if (result == 16) {
                            this.player.paused = false;
                            this.player.setState(0);
                        } else if (result == 14) {
                            // Setting defeated blocks the power-on key from now on. settlIndex
                            // freezes the spawner level for the results screen, where rows
                            // 0..settlIndex get their own head frame.
                            this.player.defeated = true;
                            this.settlIndex = this.spawner.level;
                            System.out.println("testLoad 30%");
                            this.loadGameOverText();
                            this.state = 4;
                            // Both play tracks are stopped because either may be running; the
                            // defeat track is set to play once.
                            this.bgmClips[0].stop();
                            this.bgmClips[1].stop();
                            this.bgmClips[2].setLooping(false);
                            this.bgmClips[2].restart(1);
                        } else if (result == 15) {
                            this.player.defeated = true;
                            this.settlIndex = this.spawner.level;
                            System.out.println("testLoad 30%");
                            this.loadGameOverText();
                            this.state = 4;
                            this.bgmClips[0].stop();
                            this.bgmClips[1].stop();
                            this.bgmClips[2].setLooping(false);
                            this.bgmClips[2].restart(1);
                        }
                    }

                    // The mark is taken after the step, so time spent in update pushes the next
                    // tick later.
                    this.lastLogicTime = System.currentTimeMillis();
                }

                // player.spawnInterval is in milliseconds, and the play tiers also set it to 0.
                if (this.now - this.lastAnimTime > this.player.spawnInterval) {
                    // The spawn step also feeds the item pool, so pickups advance only as often as
                    // spawns do.
                    this.spawnTarget = this.spawner.comboCount;
                    // The spawn delay shrinks as comboCount grows: 20 up to 5, 15 up to 30, 12 up
                    // to 75, 10 up to 125, 8 up to 200, 5 up to 250, then 2. A negative target
                    // matches no band and keeps the previous delay, which starts at 0.
                    if (this.spawnTarget >= 0 && this.spawnTarget <= 5) {
                        this.spawnDelay = 20;
                    } else if (this.spawnTarget >= 6 && this.spawnTarget <= 15) {
                        this.spawnDelay = 15;
                    } else if (this.spawnTarget >= 16 && this.spawnTarget <= 30) {
                        this.spawnDelay = 15;
                    } else if (this.spawnTarget >= 31 && this.spawnTarget <= 50) {
                        this.spawnDelay = 12;
                    } else if (this.spawnTarget >= 51 && this.spawnTarget <= 75) {
                        this.spawnDelay = 12;
                    } else if (this.spawnTarget >= 76 && this.spawnTarget <= 100) {
                        this.spawnDelay = 10;
                    } else if (this.spawnTarget >= 101 && this.spawnTarget <= 125) {
                        this.spawnDelay = 10;
                    } else if (this.spawnTarget >= 126 && this.spawnTarget <= 175) {
                        this.spawnDelay = 8;
                    } else if (this.spawnTarget >= 176 && this.spawnTarget <= 200) {
                        this.spawnDelay = 8;
                    } else if (this.spawnTarget >= 201 && this.spawnTarget <= 250) {
                        this.spawnDelay = 5;
                    } else if (this.spawnTarget >= 251) {
                        this.spawnDelay = 2;
                    }

                    // updateItems consumes and clears spawner.hasTarget, so it runs after the
                    // spawner has had this tick's update.
                    this.spawner.updateItems(this.spawnDelay, this.player, false);
                    this.updateItems();
                    this.lastAnimTime = System.currentTimeMillis();
                }

                if (this.now - this.lastTimerTime > 1000L) {
                    this.lastTimerTime = System.currentTimeMillis();
                }
            } else if (this.state == 3) {
                if (this.now - this.lastLogicTime > 0L) {
                    boolean finished = this.progressAnim.advanceToEnd(this.progressAnim.getFrame().duration);
                    // On animation frame 3 the power-on clip plays and shaking turns on, which
                    // render shows as a full white flash; frame 4 and later turn it off.
                    if (this.progressAnim.frameIndex == 3) {
                        if (AppConfig.soundEnabled) {
                            this.sfxClips[4].restart(1);
                        }

                        this.shaking = true;
                    } else if (this.progressAnim.frameIndex >= 4) {
                        this.shaking = false;
                    }

                    // countdownDone is read by render, which sets transitionDone so changeState
                    // can start play.
                    if (finished) {
                        this.countdownDone = true;
                    }

                    this.lastLogicTime = System.currentTimeMillis();
                } else if (this.now - this.lastAnimTime > 100L) {
                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 4) {
                if (this.now - this.lastLogicTime > 60L) {
                    boolean arrived = false;
                    int distance;
                    if ((distance = this.gameOverText.getX() - (this.originX + 90)) <= 2) {
                        this.gameOverText.setPosition(this.originX + 90, this.originY + 136 - this.gameOverText.getHeight() / 2);
                    } else {
                        if (distance >= 40) {
                            this.gameOverText.move(-8, 0);
                        } else if (distance >= 30 && distance <= 39) {
                            this.gameOverText.move(-4, 0);
                        } else if (distance >= 20 && distance <= 29) {
                            this.gameOverText.move(-3, 0);
                        } else if (distance <= 19) {
                            this.gameOverText.move(-2, 0);
                        }

                        arrived = false;
                    }

                    if (this.gameOverText.getX() == this.originX + 90) {
                        arrived = true;
                    }

                    // Once in place the banner rests 20 logic ticks, over 1.2 seconds given the 60
                    // ms test, before bannerDone lets render fade out.
                    if (arrived) {
                        ++this.bannerTimer;
                        if (this.bannerTimer >= 20) {
                            this.bannerDone = true;
                        }
                    }

                    this.lastLogicTime = System.currentTimeMillis();
                } else if (this.now - this.lastAnimTime > 100L) {
                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 5) {
                if (this.now - this.lastLogicTime > 60L) {
                    boolean arrived = false;
                    int settlDistance = this.settlRight.getX() - (this.originX + 170);
                    int windDistance = this.originX + 33 - this.windLeft.getX();
                    if (settlDistance <= 5) {
                        this.settlRight.setPosition(this.originX + 170, this.originY + 75);
                    } else if (settlDistance >= 40) {
                        this.settlRight.move(-10, 0);
                    } else if (settlDistance >= 30 && settlDistance <= 39) {
                        this.settlRight.move(-8, 0);
                    } else if (settlDistance >= 20 && settlDistance <= 29) {
                        this.settlRight.move(-6, 0);
                    } else if (settlDistance <= 19) {
                        this.settlRight.move(-5, 0);
                    }

                    if (windDistance <= 5) {
                        this.windLeft.setPosition(this.originX + 33, this.originY + 23);
                    } else if (windDistance >= 40) {
                        this.windLeft.move(20, 0);
                    } else if (windDistance >= 30 && windDistance <= 39) {
                        this.windLeft.move(10, 0);
                    } else if (windDistance >= 20 && windDistance <= 29) {
                        this.windLeft.move(8, 0);
                    } else if (windDistance <= 19) {
                        this.windLeft.move(5, 0);
                    }

                    if (this.windLeft.getX() == this.originX + 33 && this.settlRight.getX() == this.originX + 170) {
                        arrived = true;
                    }

                    // After both arrive, the last score counts up on its own, and because && stops
                    // at the first false, the round's score starts counting only after the best
                    // score has finished.
                    if (arrived) {
                        this.settlHighlight.setVisible(true);
                        this.slideLastScore();
                        if (this.slideTopScore() && this.slideScore()) {
                            // changeState has already raised topScore to any score that equals or
                            // beats it, so equality here means this round set or tied the best;
                            // two zeros also match.
                            if (this.topScore == this.score) {
                                this.newRecordShown = true;
                            }

                            this.resultShown = true;
                        }
                    }

                    this.animatePressAny();
                    this.lastLogicTime = System.currentTimeMillis();
                }

                // The spawner keeps being moved on every frame behind the results, using the level
                // frozen at defeat.
                if (this.now - this.lastAnimTime > 0L) {
                    this.spawner.moveItems(this.settlIndex, this.player);
                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 6) {
                if (this.now - this.lastLogicTime > 60L) {
                    if (this.slideTryAgain()) {
                        this.askShown = true;
                    }

                    this.lastLogicTime = System.currentTimeMillis();
                } else if (this.now - this.lastAnimTime > 100L) {
                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 7) {
                if (this.now - this.lastLogicTime > 60L) {
                    this.lastLogicTime = System.currentTimeMillis();
                } else if (this.now - this.lastAnimTime > 100L) {
                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 11) {
                if (this.now - this.lastLogicTime > 60L) {
                    this.animateExit();
                    // lifeAnim is advanced by its current frame's duration once per tick, whatever
                    // sequence is set.
                    this.lifeAnim.advanceTime(this.lifeAnim.getFrame().duration);
                    ++this.frameIndex;
                    if (this.frameIndex >= 11) {
                        this.frameIndex = 0;
                    }

                    // The current page is revealed step by step; once the slide reports done the
                    // page counts as shown and the cursor starts blinking.
                    if (this.storyStep == 0) {
                        if (this.slideBlackBars(8)) {
                            this.animateCursor();
                            this.storyShown[0] = true;
                        }
                    } else if (this.storyStep == 1) {
                        if (this.slideBlackBars(8)) {
                            this.animateCursor();
                            this.storyShown[1] = true;
                        }
                    } else if (this.storyStep == 2 && this.slideBlackBars(6)) {
                        this.animateCursor();
                        this.storyShown[2] = true;
                    }

                    // The closing sequence runs only after the exit key; counter2 counts its
                    // ticks.
                    if (this.gameOver) {
                        ++this.counter2;
                        if (this.counter2 >= 70) {
                            this.endReached = true;
                        }

                        // counter2 is already 1 on the first pass: sequence 10 shows for 1 to 4,
                        // is hidden from 5 to 11 and shown again from 12; from 51 sequence 11
                        // plays, and 70 sets endReached.
                        if (this.counter2 >= 0 && this.counter2 <= 4) {
                            this.lifeAnim.setSequence(10);
                            this.lifeAnim.visible = true;
                        } else if (this.counter2 >= 5 && this.counter2 <= 11) {
                            this.lifeAnim.setVisible(false);
                        } else if (this.counter2 >= 12 && this.counter2 <= 16) {
                            this.lifeAnim.setVisible(true);
                        } else if (this.counter2 >= 17 && this.counter2 <= 21) {
                            this.lifeAnim.setVisible(true);
                        } else if (this.counter2 >= 22 && this.counter2 <= 26) {
                            this.lifeAnim.setVisible(true);
                        } else if (this.counter2 >= 26 && this.counter2 <= 30) {
                            this.lifeAnim.setVisible(true);
                        } else if (this.counter2 >= 51) {
                            this.lifeAnim.setVisible(true);
                            this.lifeAnim.setSequence(11);
                        }
                    }

                    this.lastLogicTime = System.currentTimeMillis();
                }

                // Tutorial play runs on every frame rather than every 60 ms tick.
                if (this.now - this.lastAnimTime > 0L) {
                    if (this.storyStep >= 3) {
                        // Unlike play, the tutorial draws attack power at random on every frame
                        // within its band, 10 to 14, 15 to 18 and 18 to 25, and uses weapon types
                        // 1, 2 and 3; the 60 ms intervals set here are not read by the state 11
                        // timing.
                        if (this.player.comboCount < 5 && !this.player.enraged) {
                            this.player.mode = 0;
                            this.player.attackPoint = this.random.nextInt(5) + 10;
                            this.player.weaponType = 1;
                            this.player.hitIndex = 0;
                            this.player.attackType = 2;
                            this.player.logicInterval = 60;
                            this.player.spawnInterval = 60;
                        } else if (this.player.comboCount >= 5 && this.player.comboCount <= 9 && !this.player.enraged) {
                            this.player.mode = 1;
                            this.player.attackPoint = this.random.nextInt(4) + 15;
                            this.player.weaponType = 2;
                            this.player.hitIndex = 0;
                            this.player.attackType = 2;
                            this.player.logicInterval = 60;
                            this.player.spawnInterval = 60;
                        } else if (this.player.comboCount >= 10 && !this.player.enraged) {
                            this.player.mode = 2;
                            this.player.attackPoint = this.random.nextInt(8) + 18;
                            this.player.weaponType = 3;
                            this.player.hitIndex = 0;
                            this.player.attackType = 2;
                            this.player.logicInterval = 60;
                            this.player.spawnInterval = 60;
                        }

                        if (this.player.charge < 50 && this.player.enraged) {
                            this.player.rageTicks++;
                            if (this.player.rageTicks >= 3) {
                                this.player.rageTicks = 0;
                                this.player.charge--;
                            }

                            if (this.player.charge <= 0) {
                                this.player.charge = 0;
                                this.player.enraged = false;
                            }
                        }

                        // Result codes map exactly as in play, so a defeat in the tutorial also
                        // leads to the game-over and results screens.
                        int result = this.player.update();
                        this.animatePowerIcon();
                        if (result != 100) {
                            if (result == 1 || result == 3 || result == 5 || result == 7 || result == 9 || result == 11 || result == 12) {
                                this.player.setState(1);
                            } else if (result == 0 || result == 2 || result == 4 || result == 6 || result == 8 || result == 10 || result == 13) {
                                this.player.setState(0);
                            } else if (result == 17) {
                                this.player.paused = false;
                                this.player.setState(1);
                            } else if (result == 16) {
                                this.player.paused = false;
                                this.player.setState(0);
                            } else if (result == 14) {
                                this.player.defeated = true;
                                this.settlIndex = this.spawner.level;
                                this.loadGameOverText();
                                this.state = 4;
                                this.bgmClips[0].stop();
                                this.bgmClips[1].stop();
                                this.bgmClips[2].setLooping(false);
                                this.bgmClips[2].restart(1);
                            } else if (result == 15) {
                                this.player.defeated = true;
                                this.settlIndex = this.spawner.level;
                                this.loadGameOverText();
                                this.state = 4;
                                this.bgmClips[0].stop();
                                this.bgmClips[1].stop();
                                this.bgmClips[2].setLooping(false);
                                this.bgmClips[2].restart(1);
                            }
                        }

                        // updateLifeAnim starts on the 50th frame and then runs every frame while
                        // gameOver is unset.
                        ++this.animTimer;
                        if (this.animTimer >= 50) {
                            if (!this.gameOver) {
                                this.updateLifeAnim();
                            }
                        } else if (this.animTimer >= 100) {
                            this.animTimer = 60;
                        }

                        // Spawning stops once the exit key sets gameOver, leaving the scene still
                        // for the closing blink.
                        if (!this.gameOver) {
                            this.spawner.updateItemsSimple(20, this.player, true);
                        }
                    }

                    this.lastAnimTime = System.currentTimeMillis();
                }
            }

            // Rendering comes after the logic step so the frame shows this tick's result, and
            // render may switch the state itself.
            this.render(this.graphics);
            this.frameEnd = System.currentTimeMillis();
            this.frameTime = this.frameEnd - this.frameStart;
            ++this.frameCount;
            if (this.frameCount >= 20L) {
                this.frameCount = 0L;
            }

            // keep each frame at least 60 ms long
            try {
                // Only the remainder is slept: a frame that took 25 ms sleeps 35, while one of 60
                // ms or more does not sleep.
                if (this.frameTime < 60L) {
                    Thread.sleep((int)(60L - this.frameTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Flushing after the sleep shows the frame at a steady pace rather than as soon as it
            // is drawn.
            this.canvas.flushGraphics();
        }

    }

    /**
     * Confirms the current choice. On the prompt it sets askReady, which starts the fade, and with
     * askYes selected puts the actor in state 12. In the menu, entry 0 resumes play at once,
     * entries 1 and 2 run their screens to completion inside this call, and entry 3 ends the
     * session.
     */
    private void handleMenuSelect() {
        if (this.state == 6) {
            this.askReady = true;
            if (this.askYesSelected) {
                this.player.setState(12);
            }
        } else if (this.state == 7) {
            // Resuming restores the play frame of the menu sprite and returns the panel below the
            // screen so the next opening slides in again.
            if (this.menuIndex == 0) {
                this.menuSprite.setFrame(0);
                this.state = 2;
                this.menuBack.setPosition(this.originX + 6, this.originY + this.canvas.getHeight() + 10);
            } else if (this.menuIndex == 1) {
                // exiting is set only while the nested screen runs and cleared before this loop
                // tests it again, so the loop continues afterwards.
                this.exiting = true;
                new HelpScreen(this.canvas, this.graphics).runLoop();
                this.exiting = false;
            } else if (this.menuIndex == 2) {
                this.exiting = true;
                new VolumeScreen(this.canvas, this.graphics, this.bgmClips[0]).runLoop();
                this.exiting = false;

                int i;
                // The volume screen may have changed the level, so every music clip takes the
                // current value; effect clips are updated only when sound is enabled.
                for(i = 0; i < this.bgmClips.length; ++i) {
                    this.bgmClips[i].setVolume(GameView.getVolume());
                }

                if (AppConfig.soundEnabled) {
                    for(i = 0; i < this.sfxClips.length; ++i) {
                        this.sfxClips[i].setVolume(GameView.getVolume());
                    }
                }
            } else if (this.menuIndex == 3) {
                this.releaseSounds();
            }
        }

    }

    /**
     * Handles a key press on the results screen and on the story pages; in other states it does
     * nothing. On results the first press ends the count-up and the second requests the fade to
     * the prompt. On a story page the first press reveals it at once and the next moves on,
     * putting every bar back over the new page; the press after page 2 sets storyStep 3 and
     * tutorial play begins.
     */
    private void advanceStory() {
        if (this.state == 5) {
            if (this.resultShown) {
                this.askPending = true;
            } else {
                this.resultShown = true;
            }
        } else if (this.state == 11) {
            // A page already revealed by its slide moves on with the first press.
            if (this.storyStep == 0) {
                if (this.storyShown[0]) {
                    this.storyStep = 1;

                    for(int i = 0; i < this.blackBars.length; ++i) {
                        this.blackBars[i].setPosition(this.originX + 41, this.originY + 206 - i * this.blackBars[i].getHeight());
                    }
                } else {
                    this.storyShown[0] = true;
                }
            } else if (this.storyStep == 1) {
                if (this.storyShown[1]) {
                    this.storyStep = 2;

                    for(int i = 0; i < this.blackBars.length; ++i) {
                        this.blackBars[i].setPosition(this.originX + 41, this.originY + 206 - i * this.blackBars[i].getHeight());
                    }
                } else {
                    this.storyShown[1] = true;
                }
            } else if (this.storyStep == 2) {
                if (this.storyShown[2]) {
                    this.storyStep = 3;

                    for(int i = 0; i < this.blackBars.length; ++i) {
                        this.blackBars[i].setPosition(this.originX + 41, this.originY + 206 - i * this.blackBars[i].getHeight());
                    }
                } else {
                    this.storyShown[2] = true;
                }
            }
        }

    }

    /**
     * Clears the screen to black and draws the current state in layers, then switches screens
     * through changeState once transitionDone is set. Some states also change values here, such as
     * progress, the shake counter and the blink counters, so render runs once per frame and only
     * from runLoop.
     */
    private void render(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        // The fade ends in play with keys cleared.
        if (this.state == 1) {
            if (this.transition.fadeOutShift(6)) {
                this.fadeDone = true;
            }

            if (this.fadeDone) {
                this.canvas.clearKeys();
                if (this.state == 1) {
                    this.state = 2;
                    this.fadeDone = false;
                }
            }
        } else {
            if (this.state == 2) {
                // The first 16 frames of a shake jitter the background by -20 to 19 pixels across
                // and -5 to 4 down; later frames, reachable only while enraged, use -10 to 9
                // across.
                if (this.shaking) {
                    if (this.shakeFrame <= 15) {
                        this.background.setPosition(this.originX + this.random.nextInt(40) - 20, this.originY - 24 + this.random.nextInt(10) - 5);
                        this.background.paint(g);
                    } else {
                        this.background.setPosition(this.originX + this.random.nextInt(20) - 10, this.originY - 24 + this.random.nextInt(10) - 5);
                        this.background.paint(g);
                    }
                } else {
                    this.background.setPosition(this.originX, this.originY - 24);
                    this.background.paint(g);
                }

                // Stages are painted from the last to the first, so earlier entries end up on top.
                for(int i = this.spawner.items.size() - 1; i >= 0; --i) {
                    Stage stage = (Stage)this.spawner.items.elementAt(i);
                    stage.paint(g);
                }

                this.drawScore();
                // During a shake the actor is painted only by the overlay below, on the frames
                // that show it.
                if (!this.shaking) {
                    this.player.paintEffect(g);
                    this.player.paintActor(g);
                }

                this.player.paintBarBackground(g);
                this.player.paintLife(g);
                this.player.paintPowerBar(g);

                for(int i = 0; i < this.spawner.items.size(); ++i) {
                    Stage stage = (Stage)this.spawner.items.elementAt(i);
                    stage.paintEnemies(g);
                }

                this.player.paintFire(g);
                this.player.paintCombo(g);
                this.player.paintMiss(g);
                // progress advances once per render of the play screen.
                this.updateProgress();
                this.player.paintAnger(g);
                this.menuSprite.paint(g);
                this.powerIcon.paint(g);
                if (this.shaking) {
                    // The counter is raised before the overlay is chosen: 1 black, 2 white, 3
                    // black, 4 white, 5 black, 6 no actor, 7 black, 8 actor, 9 black, 10 actor, 11
                    // black, 12 to 14 actor. At 15 a shake without rage resets to 0, draws one
                    // last white flash and ends; while enraged it keeps counting, with a white
                    // flash at each multiple of 20.
                    ++this.shakeFrame;
                    if (this.shakeFrame >= 15 && !this.player.enraged) {
                        this.shakeFrame = 0;
                        this.shaking = false;
                    }

                    // flash white, then black, then let the actor flicker
                    if (this.shakeFrame != 0 && this.shakeFrame != 2 && this.shakeFrame != 4 && this.shakeFrame % 20 != 0) {
                        if (this.shakeFrame != 1 && this.shakeFrame != 3 && this.shakeFrame != 5 && this.shakeFrame != 7 && this.shakeFrame != 9 && this.shakeFrame != 11) {
                            if (this.shakeFrame > 6) {
                                if (this.shakeFrame / 2 != 0) {
                                    this.player.paintEffect(g);
                                }

                                this.player.paintActor(g);
                            }
                        } else {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                            this.player.paintEffect(g);
                            this.player.paintActor(g);
                        }
                    } else {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                        this.player.paintActor(g);
                    }
                }

                // Items are painted last so pickups stay visible above the flash overlays.
                for(int i = 0; i < this.items.size(); ++i) {
                    Item item = (Item)this.items.elementAt(i);
                    item.sprite.paint(g);
                    item.anim.draw(g);
                }

                // The switch happens after this frame's drawing, so the next frame already runs
                // the new state.
                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            } else if (this.state == 3) {
                this.background.paint(g);
                this.drawScore();
                this.player.paintActor(g);

                for(int i = 0; i < this.spawner.items.size(); ++i) {
                    Stage stage = (Stage)this.spawner.items.elementAt(i);
                    stage.paint(g);
                }

                this.updateProgress();
                this.player.paintAnger(g);
                // The white fill covers the scene on countdown frame 3, leaving only the countdown
                // animation visible.
                if (this.shaking) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                }

                this.progressAnim.draw(g);
                if (this.countdownDone) {
                    this.transitionDone = true;
                }

                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            } else if (this.state == 4) {
                this.background.paint(g);
                this.drawScore();
                this.player.paintActor(g);
                this.player.paintBarBackground(g);
                this.player.paintPowerBar(g);
                this.player.paintMiss(g);

                for(int i = 0; i < this.spawner.items.size(); ++i) {
                    Stage stage = (Stage)this.spawner.items.elementAt(i);
                    stage.paint(g);
                }

                this.player.paintFire(g);
                this.updateProgress();
                this.player.paintAnger(g);
                this.gameOverText.paint(g);
                // The fade starts only after the banner has rested 20 ticks, and the switch waits
                // for it to finish.
                if (this.bannerDone && this.transition.fadeInShift(6, false)) {
                    this.transitionDone = true;
                }

                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            } else if (this.state == 5) {
                this.background.paint(g);

                for(int i = 0; i < this.spawner.items.size(); ++i) {
                    Stage stage = (Stage)this.spawner.items.elementAt(i);
                    stage.paint(g);
                }

                this.windLeft.paint(g);
                this.settlRight.paint(g);
                if (this.newRecordShown) {
                    this.newRecord.paint(g);
                }

                this.settlHighlight.paint(g);
                this.canvas.drawNumber(this.lastScoreDigits, this.lastScoreSlide, this.originX + 150, this.originY + 143, 15, 0);
                this.canvas.drawNumber(this.topScoreDigits, this.topScoreSlide, this.originX + 130, this.originY + 143, 15, 0);
                this.canvas.drawNumber(this.scoreSlideDigits, this.scoreSlide, this.originX + 111, this.originY + 143, 15, 0);
                // Five head rows, 33 pixels apart from y 60; with settlIndex 2, rows 0 to 2 draw
                // frames 0 to 2 and rows 3 and 4 draw frame 5.
                if (this.resultShown) {
                    for(int i = 0; i < 5; ++i) {
                        if (i <= this.settlIndex) {
                            this.settlHead.setFrame(i);
                            this.settlHead.setPosition(this.originX + 73, this.originY + 60 + i * 33);
                            this.settlHead.paint(this.graphics);
                        } else {
                            this.settlHead.setFrame(5);
                            this.settlHead.setPosition(this.originX + 73, this.originY + 60 + i * 33);
                            this.settlHead.paint(this.graphics);
                        }
                    }
                }

                this.pressAnyKey.paint(g);
                // The second key press starts the fade, and the prompt opens when it completes.
                if (this.askPending && this.transition.fadeInShift(6, false)) {
                    this.transitionDone = true;
                }

                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            } else if (this.state == 6) {
                this.background.paint(g);
                this.windRight.paint(g);
                this.tryAgain.paint(g);
                if (this.askShown) {
                    // The selected choice blinks on an 11-frame cycle, frame 0 for 0 to 5 and
                    // frame 1 for 6 to 10, while the other stays on frame 0.
                    if (this.askYesSelected) {
                        ++this.askFrame;
                        if (this.askFrame >= 11) {
                            this.askFrame = 0;
                        }

                        if (this.askFrame >= 0 && this.askFrame <= 5) {
                            this.askYes.setFrame(0);
                            this.askYes.setPosition(this.originX + 99, this.originY + 76);
                            this.askYes.paint(this.graphics);
                        } else if (this.askFrame >= 6 && this.askFrame <= 11) {
                            this.askYes.setFrame(1);
                            this.askYes.setPosition(this.originX + 99, this.originY + 76);
                            this.askYes.paint(this.graphics);
                        }

                        this.askNo.setFrame(0);
                        this.askNo.setPosition(this.originX + 99, this.originY + 155);
                        this.askNo.paint(this.graphics);
                    } else {
                        ++this.askFrame;
                        if (this.askFrame >= 11) {
                            this.askFrame = 0;
                        }

                        if (this.askFrame >= 0 && this.askFrame <= 5) {
                            this.askNo.setFrame(0);
                            this.askNo.setPosition(this.originX + 99, this.originY + 155);
                            this.askNo.paint(this.graphics);
                        } else if (this.askFrame >= 6 && this.askFrame <= 11) {
                            this.askNo.setFrame(1);
                            this.askNo.setPosition(this.originX + 99, this.originY + 155);
                            this.askNo.paint(this.graphics);
                        }

                        this.askYes.setFrame(0);
                        this.askYes.setPosition(this.originX + 99, this.originY + 76);
                        this.askYes.paint(this.graphics);
                    }
                }

                // The actor stands at x 20 while the prompt is up; a restart moves it back to x
                // 57.
                this.player.setActorPosition(this.originX + 20, this.originY + 101);
                this.player.paintActor(g);
                // This fade passes true as its second argument, unlike the other screens' fades.
                if (this.askReady && this.transition.fadeInShift(6, true)) {
                    this.transitionDone = true;
                }

                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            } else if (this.state == 7) {
                this.background.paint(g);
                this.drawScore();
                this.player.paintActor(g);
                this.player.paintBarBackground(g);
                this.player.paintLife(g);
                this.player.paintPowerBar(g);
                this.player.paintFire(g);
                this.player.paintMiss(g);

                for(int i = 0; i < this.spawner.items.size(); ++i) {
                    Stage stage = (Stage)this.spawner.items.elementAt(i);
                    stage.paint(g);
                }

                this.updateProgress();
                this.player.paintAnger(g);
                this.menuSprite.paint(g);
                this.menuBack.paint(g);
                boolean arrived = false;
                int distance;
                if ((distance = this.menuBack.getY() - (this.originY + 137)) <= 2) {
                    this.menuBack.setPosition(this.originX + 6, this.originY + 137);
                } else if (distance >= 40) {
                    this.menuBack.move(0, -10);
                } else if (distance >= 30 && distance <= 39) {
                    this.menuBack.move(0, -4);
                } else if (distance >= 20 && distance <= 29) {
                    this.menuBack.move(0, -3);
                } else if (distance <= 19) {
                    this.menuBack.move(0, -2);
                }

                if (this.menuBack.getY() == this.originY + 137) {
                    arrived = true;
                }

                // Entries are drawn only once the panel rests. Entry i sits at x 71 minus 18 times
                // i and uses frame 3 minus i, blinking to frame 7 minus i when selected: entry 0
                // at x 71 with frames 3 and 7, entry 3 at x 17 with frames 0 and 4.
                if (arrived) {
                    this.menuText.setPosition(this.originX + 71, this.originY + 163);
                    this.menuText.setFrame(3);
                    this.menuText.paint(this.graphics);
                    this.menuText.setPosition(this.originX + 53, this.originY + 163);
                    this.menuText.setFrame(2);
                    this.menuText.paint(this.graphics);
                    this.menuText.setPosition(this.originX + 35, this.originY + 163);
                    this.menuText.setFrame(1);
                    this.menuText.paint(this.graphics);
                    this.menuText.setPosition(this.originX + 17, this.originY + 163);
                    this.menuText.setFrame(0);
                    this.menuText.paint(this.graphics);
                    ++this.menuFrame;
                    if (this.menuFrame >= 12) {
                        this.menuFrame = 0;
                    }

                    // the selected entry blinks between its highlighted and normal frame
                    if (this.menuIndex == 0) {
                        if (this.menuFrame >= 0 && this.menuFrame <= 5) {
                            this.menuText.setPosition(this.originX + 71, this.originY + 163);
                            this.menuText.setFrame(7);
                            this.menuText.paint(this.graphics);
                        } else if (this.menuFrame >= 6 && this.menuFrame <= 11) {
                            this.menuText.setPosition(this.originX + 71, this.originY + 163);
                            this.menuText.setFrame(3);
                            this.menuText.paint(this.graphics);
                        }
                    } else if (this.menuIndex == 1) {
                        if (this.menuFrame >= 0 && this.menuFrame <= 5) {
                            this.menuText.setPosition(this.originX + 53, this.originY + 163);
                            this.menuText.setFrame(6);
                            this.menuText.paint(this.graphics);
                        } else if (this.menuFrame >= 6 && this.menuFrame <= 11) {
                            this.menuText.setPosition(this.originX + 53, this.originY + 163);
                            this.menuText.setFrame(2);
                            this.menuText.paint(this.graphics);
                        }
                    } else if (this.menuIndex == 2) {
                        if (this.menuFrame >= 0 && this.menuFrame <= 5) {
                            this.menuText.setPosition(this.originX + 35, this.originY + 163);
                            this.menuText.setFrame(5);
                            this.menuText.paint(this.graphics);
                        } else if (this.menuFrame >= 6 && this.menuFrame <= 11) {
                            this.menuText.setPosition(this.originX + 35, this.originY + 163);
                            this.menuText.setFrame(1);
                            this.menuText.paint(this.graphics);
                        }
                    } else if (this.menuIndex == 3) {
                        if (this.menuFrame >= 0 && this.menuFrame <= 5) {
                            this.menuText.setPosition(this.originX + 17, this.originY + 163);
                            this.menuText.setFrame(4);
                            this.menuText.paint(this.graphics);
                        } else if (this.menuFrame >= 6 && this.menuFrame <= 11) {
                            this.menuText.setPosition(this.originX + 17, this.originY + 163);
                            this.menuText.setFrame(0);
                            this.menuText.paint(this.graphics);
                        }
                    }
                }

                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            } else if (this.state == 11) {
                // The tutorial scene is drawn only after all pages are dismissed; before that only
                // the story layer shows.
                if (this.storyStep >= 3) {
                    this.background.paint(g);
                    this.player.paintLife(g);
                    this.lifeAnim.draw(g);
                    if (!this.gameOver) {
                        for(int i = this.spawner.items.size() - 1; i >= 0; --i) {
                            Stage stage = (Stage)this.spawner.items.elementAt(i);
                            stage.paint(g);
                        }
                    }

                    this.drawScore();
                    this.player.paintEffect(g);
                    this.player.paintActor(g);
                    this.player.paintBarBackground(g);
                    this.player.paintPowerBar(g);

                    for(int i = 0; i < this.spawner.items.size(); ++i) {
                        Stage stage = (Stage)this.spawner.items.elementAt(i);
                        stage.paintEnemies(g);
                    }

                    this.player.paintFire(g);
                    this.player.paintMiss(g);
                    this.updateProgress();
                    this.player.paintAnger(g);
                    // The exit hint shows until the exit key is pressed, after which the menu
                    // sprite takes its place.
                    if (!this.gameOver) {
                        this.exitBack.paint(g);
                        this.exitText.paint(g);
                    } else {
                        this.menuSprite.paint(g);
                    }

                    this.powerIcon.paint(g);
                }

                // The story page, its cursor and the bars are drawn over anything beneath, one
                // page per step.
                if (this.storyStep == 0) {
                    this.storyPages[0].paint(g);
                    if (this.storyShown[0]) {
                        this.cursor.paint(g);
                    }

                    for(int i = 0; i < this.blackBars.length; ++i) {
                        this.blackBars[i].paint(g);
                    }
                } else if (this.storyStep == 1) {
                    this.storyPages[1].paint(g);
                    if (this.storyShown[1]) {
                        this.cursor.paint(g);
                    }

                    for(int i = 0; i < this.blackBars.length; ++i) {
                        this.blackBars[i].paint(g);
                    }
                } else if (this.storyStep == 2) {
                    this.storyPages[2].paint(g);
                    if (this.storyShown[2]) {
                        this.cursor.paint(g);
                    }

                    for(int i = 0; i < this.blackBars.length; ++i) {
                        this.blackBars[i].paint(g);
                    }
                }

                // The fade starts once the closing sequence reaches 70 ticks, and changeState
                // leaves the tutorial when it completes.
                if (this.endReached && this.transition.fadeInShift(6, false)) {
                    this.transitionDone = true;
                }

                if (this.transitionDone) {
                    this.changeState();
                    return;
                }
            }
        }

    }

    /**
     * Performs the switch flagged through transitionDone, chosen by the state being left:
     * countdown to play, game over to results, results to the prompt, prompt to a new countdown or
     * to the end of the session, tutorial to countdown, menu or end. Leaving play or the menu
     * changes no state. Keys are cleared on every switch and transitionDone is reset last.
     */
    private void changeState() {
        // The countdown hands over to play without a black frame; every other switch blanks the
        // screen first.
        if (this.state != 3) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        }

        this.canvas.clearKeys();
        if (this.state != 2) {
            if (this.state == 3) {
                this.state = 2;
                this.countdownDone = false;
                this.startText.setPosition(this.originX + 240, this.originY + 136 - this.startText.getHeight() / 2);
            } else if (this.state == 4) {
                // A tie also rewrites topscore, which the results screen relies on when it
                // compares topScore with score.
                if (this.score >= this.topScore) {
                    this.topScore = this.score;
                    this.scoreStore.writeIntRecord(this.topScore, "topscore");
                }

                // The spawner is reset and the items emptied before results; the pool is refilled
                // only if the player confirms a restart.
                this.spawner.reset();
                this.items.removeAllElements();

                try {
                    Image image = Image.createImage("/images/wind.png");
                    this.windLeft = new Sprite(image);
                } catch (IOException e) {
                }

                // The wind starts fully left of the origin and the results panel at the canvas
                // width, so both slide in from off screen.
                this.windLeft.setPosition(this.originX - this.windLeft.getWidth(), this.originY + 23);

                try {
                    Image image = Image.createImage("/images/settl.png");
                    this.settlRight = new Sprite(image);
                } catch (IOException e) {
                }

                this.settlRight.setPosition(this.originX + this.canvas.getWidth(), this.originY + 75);

                try {
                    Image image = Image.createImage("/images/settl_0.png");
                    this.settlHighlight = new Sprite(image);
                } catch (IOException e) {
                }

                // The highlight appears only once both panels have arrived.
                this.settlHighlight.setVisible(false);
                this.settlHighlight.setPosition(this.originX + 112, this.originY + 77);

                try {
                    Image image = Image.createImage("/images/settnumb.png");
                    this.lastScoreDigits = new Sprite(image, image.getWidth(), image.getHeight() / 10);
                } catch (IOException e) {
                }

                // The digit sprites stay hidden until the count-up starts; each slide method makes
                // its own visible.
                this.lastScoreDigits.setVisible(false);

                try {
                    Image image = Image.createImage("/images/settnumb.png");
                    this.topScoreDigits = new Sprite(image, image.getWidth(), image.getHeight() / 10);
                } catch (IOException e) {
                }

                this.topScoreDigits.setVisible(false);

                try {
                    Image image = Image.createImage("/images/settnumb.png");
                    this.scoreSlideDigits = new Sprite(image, image.getWidth(), image.getHeight() / 10);
                } catch (IOException e) {
                }

                this.scoreSlideDigits.setVisible(false);

                try {
                    Image image = Image.createImage("/images/newrecord.png");
                    this.newRecord = new Sprite(image);
                } catch (IOException e) {
                }

                this.newRecord.setPosition(this.originX + 45, this.originY + 193);

                try {
                    Image image = Image.createImage("/images/settlhead.png");
                    // Six frames stacked vertically: frames 0 to 4 belong to the five rows and
                    // frame 5 is drawn for rows above settlIndex.
                    this.settlHead = new Sprite(image, image.getWidth(), image.getHeight() / 6);
                } catch (IOException e) {
                }

                try {
                    Image image = Image.createImage("/images/pressanykey.png");
                    this.pressAnyKey = new Sprite(image, image.getWidth(), image.getHeight() / 2);
                } catch (IOException e) {
                }

                this.pressAnyKey.setVisible(false);
                this.pressAnyKey.setFrame(0);
                this.pressAnyKey.setPosition(this.originX + 35, this.originY + 110);
                // The banner timer and flag are reset and the banner moved back off screen, ready
                // for the next defeat.
                this.state = 5;
                this.bannerTimer = 0;
                this.bannerDone = false;
                this.gameOverText.setPosition(this.originX + 240, this.originY + 136 - this.gameOverText.getHeight() / 2);
            } else if (this.state == 5) {
                // The score is stored as lastscore only when the results screen closes, so that
                // screen still shows the previous round's value.
                this.lastScore = this.score;
                this.scoreStore.writeIntRecord(this.lastScore, "lastscore");

                try {
                    Image image = Image.createImage("/images/tryagain.png");
                    this.tryAgain = new Sprite(image);
                } catch (IOException e) {
                }

                this.tryAgain.setPosition(this.originX + this.canvas.getWidth(), this.originY + 70);

                try {
                    Image image = Image.createImage("/images/askyas.png");
                    this.askYes = new Sprite(image, image.getWidth(), image.getHeight() / 2);
                } catch (IOException e) {
                }

                try {
                    Image image = Image.createImage("/images/askno.png");
                    this.askNo = new Sprite(image, image.getWidth(), image.getHeight() / 2);
                } catch (IOException e) {
                }

                try {
                    Image image = Image.createImage("/images/wind.png");
                    this.windRight = new Sprite(image);
                } catch (IOException e) {
                }

                // windRight uses windLeft's width, which is the same image, so it also starts
                // fully off the left edge.
                this.windRight.setPosition(this.originX - this.windLeft.getWidth(), this.originY + 22);
                this.state = 6;
                this.pressAnyKey.setVisible(false);
                this.lastScoreDigits.setVisible(false);
                this.topScoreDigits.setVisible(false);
                this.scoreSlideDigits.setVisible(false);
                this.settlHighlight.setVisible(false);
                this.windLeft.setPosition(this.originX - this.windLeft.getWidth(), this.originY + 23);
                this.settlRight.setPosition(this.originX + this.canvas.getWidth(), this.originY + 75);
                // The results flags and slide values return to 0 so the next results screen counts
                // up from the start.
                this.askPending = false;
                this.resultShown = false;
                this.newRecordShown = false;
                this.lastScoreSlide = 0;
                this.topScoreSlide = 0;
                this.scoreSlide = 0;
            } else if (this.state == 6) {
                // Yes refills the item pool, closes the music clips, reloads them, and restarts the
                // round at the countdown with track 0. No ends the session through releaseSounds.
                if (this.askYesSelected) {
                    // Yes restarts in place: actor and spawner are reset rather than recreated,
                    // and the stored play count is not raised.
                    this.player.setActorPosition(this.originX + 57, this.originY + 101);
                    this.player.reset();
                    this.spawner.reset();
                    this.loadItems();
                    // The music clips are closed and reloaded so track 0 starts cleanly and the
                    // defeat track is ready again.
                    this.releaseBgm();

                    for(int i = 0; i < this.bgmClips.length; ++i) {
                        this.loadBgm(i);
                    }

                    this.bgmClips[0].setLooping(true);
                    this.bgmClips[0].restart(1);
                    this.bgmIndex = 0;
                    this.loadStartText();
                    this.initProgress();
                    this.state = 3;
                } else {
                    this.releaseSounds();
                }

                // The prompt sprites go back off screen for the next time, also after choosing No.
                this.windRight.setPosition(this.originX - this.windLeft.getWidth(), this.originY + 22);
                this.tryAgain.setPosition(this.originX + this.canvas.getWidth(), this.originY + 70);
                this.askShown = false;
                this.askReady = false;
            } else if (this.state != 7) {
                // Leaving the tutorial ends the session in mode 2; otherwise the story is reset
                // for a later visit and the actor and spawner are reset for play.
                if (this.state == 11) {
                    if (this.mode == 2) {
                        this.releaseSounds();
                    } else {
                        this.endReached = false;
                        this.storyStep = 0;
                        this.gameOver = false;
                        this.counter2 = 0;

                        int i;
                        for(i = 0; i < this.storyShown.length; ++i) {
                            this.storyShown[i] = false;
                        }

                        for(i = 0; i < this.blackBars.length; ++i) {
                            this.blackBars[i].setPosition(this.originX + 41, this.originY + 206 - i * this.blackBars[i].getHeight());
                        }

                        this.player.reset();
                        this.spawner.reset();
                        // With menuIndex 1 the tutorial leads into the pause menu instead of a
                        // countdown.
                        if (this.menuIndex == 1) {
                            this.state = 7;
                        } else {
                            this.loadStartText();
                            this.initProgress();
                            this.state = 3;
                        }
                    }
                }
            }
        }

        // Cleared last so render does not run another switch on the next frame.
        this.transitionDone = false;
    }

    /**
     * Closes the music and effect clips and nulls their slots, so a later release skips them. The
     * loop ends once the current frame finishes, and AppConfig.exitCode is set to 11.
     */
    private void releaseSounds() {
        // The music slots are closed here directly; releaseSfx handles the effect slots with its
        // own loop.
        for(int i = 0; i < this.bgmClips.length; ++i) {
            if (this.bgmClips[i] != null) {
                this.bgmClips[i].close();
                this.bgmClips[i] = null;
            }
        }

        this.releaseSfx();
        this.exiting = true;
        AppConfig.exitCode = 11;
        System.gc();
    }

    /**
     * Creates the clip for one slot at the current GameView volume: 0 and 1 loop, 2 plays once. An
     * index outside 0 to 2 leaves the array unchanged.
     */
    private void loadBgm(int index) {
        if (index == 0) {
            this.bgmClips[0] = new SoundPlayer("/sounds/back1.mid", "audio/midi");
            this.bgmClips[0].setLooping(true);
            this.bgmClips[0].setVolume(GameView.getVolume());
        } else if (index == 1) {
            this.bgmClips[1] = new SoundPlayer("/sounds/back2.mid", "audio/midi");
            this.bgmClips[1].setLooping(true);
            this.bgmClips[1].setVolume(GameView.getVolume());
        } else if (index == 2) {
            this.bgmClips[2] = new SoundPlayer("/sounds/over.mid", "audio/midi");
            this.bgmClips[2].setLooping(false);
            this.bgmClips[2].setVolume(GameView.getVolume());
        }

    }

    /**
     * Closes and nulls every loaded music clip, requesting a collection after each one; null slots
     * are skipped, so a second call does nothing.
     */
    private void releaseBgm() {
        for(int i = 0; i < this.bgmClips.length; ++i) {
            if (this.bgmClips[i] != null) {
                this.bgmClips[i].close();
                this.bgmClips[i] = null;
                System.gc();
            }
        }

    }

    /**
     * Closes and nulls every loaded effect clip the same way; null slots are skipped, so a second
     * call does nothing.
     */
    private void releaseSfx() {
        for(int i = 0; i < this.sfxClips.length; ++i) {
            if (this.sfxClips[i] != null) {
                this.sfxClips[i].close();
                this.sfxClips[i] = null;
                System.gc();
            }
        }

    }
}
