/*
 * Runs the title menu as a blocking loop on the caller's thread. The constructor loads the
 * sprites, sets up a six-entry button bar, starts looping title music and enters state 2, the
 * menu. State 1 is a blinking press-any-key screen that any handled key leaves for state 2. Each
 * pass of runLoop reads keys, advances the timed animations and repaints. When a transition is
 * flagged it calls finishTransition, which may end the loop through quit or exit the app. The
 * volume and help screens run inside the key handler, and the menu resumes when they return.
 */
package unnamed;

import com.fenvinix.title.AppConfig;
import com.fenvinix.title.ButtonBar;
import com.fenvinix.title.GameMidlet;
import com.fenvinix.title.GameView;
import com.fenvinix.title.HelpScreen;
import com.fenvinix.title.VolumeScreen;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TitleScreen {

    private GameView canvas;

    private Graphics graphics;

    /**
     * Loop condition of runLoop; quit sets it to end the menu.
     */
    private boolean finished;

    /**
     * Top-left corner of the layout; it stays 0,0 unless the screen is at least 240 wide, when it
     * takes the view's offsets.
     */
    private int originX, originY;

    private long frameStartTime = 0;
    private long frameEndTime = 0;
    private long frameTime = 0;

    private boolean transitionPending;
    /**
     * Polled once per frame through fadeInShift while an action other than button 5 is pending; a
     * true result lets the transition go ahead.
     */
    private TransitionEffect menuHandler;

    /**
     * 1 is the press-key screen and 2 the menu.
     */
    private short state = 0;

    private long currentTime = 0;
    private long lastBlinkTime = 0;
    private long lastAnimTime = 0;
    private Random random = new Random();

    private SoundPlayer titleMusic;

    private SoundPlayer effectSound;
    private Sprite titleSprite;
    private Sprite pressKeySprite;
    /**
     * Counts 30 ms ticks from 0 to 39 to time the press-key blink.
     */
    private int blinkFrame;
    /**
     * Set by any handled key in state 1 and turned into a transition during painting.
     */
    private boolean pendingSelect;
    private ButtonBar buttonBar;
    /**
     * Marks that the chosen action should run, either at once or after the shake; finishTransition
     * clears it.
     */
    private boolean actionPending;
    /**
     * Counts ticks of the shake; at 10 it ends pressing and sets actionPending.
     */
    private int pulseCounter;
    private Sprite highlightSprite;
    private Sprite selectUnderSprite;
    private Sprite arrowLeftSprite;
    private Sprite arrowRightSprite;
    /**
     * Steps 0 to 10 for the bobbing arrows.
     */
    private int arrowFrame;
    /**
     * While true, the title shakes; set by choosing button 0.
     */
    private boolean pressing;

    public TitleScreen(GameView canvas, Graphics graphics) {
        this.canvas = canvas;
        Graphics g = this.graphics = graphics;
        this.canvas.setFullScreenMode(true);

        // The clip covers the whole canvas, so each frame's black fill clears everything.
        g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

        if (GameView.screenWidth >= 240) {
            this.originX = GameView.offsetX;
            this.originY = GameView.offsetY;

        }

        this.menuHandler = new TransitionEffect(this.canvas, this.graphics);
        loadTitleSprite();
        loadPressKey();
        this.buttonBar = new ButtonBar();
        this.buttonBar.init(this.originX + 25, this.originY + 95, "/images/title/button0.png", 1, 6);
        // Holds 0 to 5 in sequence; index 0 relies on the array's default 0.
        byte[] order = new byte[6];
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        this.buttonBar.setOrder(order);
        this.buttonBar.setVisible(false);
        this.buttonBar.setBounds(this.originX + 25, this.originY + 95, 14, 73);

        // loadHighlight and loadSelectUnder read the button bar's position, so they must run after
        // the bar is set up.
        loadHighlight();

        if (this.titleMusic != null) {
            this.titleMusic.close();
            this.titleMusic = null;
            System.gc();
        }

        this.titleMusic = new SoundPlayer("/sounds/title.mid", "audio/midi");
        this.titleMusic.setLooping(true);
        this.titleMusic.setVolume(GameView.getVolume());
        this.titleMusic.play(1);
        loadSelectUnder();
        loadArrows();
        // Starts in the menu, skipping the press-key screen.
        this.state = 2;
    }

    private void loadSelectUnder() {
        try {
            Image image = Image.createImage("/images/title/selectUnder.png");
            this.selectUnderSprite = new Sprite(image);
        } catch (IOException e) {
        }
        // Sits 8 px left of and 5 px above the button bar.
        this.selectUnderSprite.setPosition(this.buttonBar.getX() - 8, this.buttonBar.getY() - 5);
    }

    private void loadArrows() {
        try {
            Image image = Image.createImage("/images/title/arrow.png");
            this.arrowLeftSprite = new Sprite(image);
            this.arrowRightSprite = new Sprite(image);
            // TRANS_MIRROR_ROT180 flips the image vertically, so the second copy points the other
            // way.
            this.arrowRightSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
        } catch (IOException e) {
        }
    }

    private void loadHighlight() {
        try {
            Image image = Image.createImage("/images/title/button1.png");
            // Six equal frames stacked vertically, one per button; runLoop shows the frame whose
            // index matches the selected button.
            this.highlightSprite = new Sprite(image, image.getWidth(), image.getHeight() / 6);
        } catch (IOException e) {
        }
        this.highlightSprite.setVisible(false);
        this.highlightSprite.setPosition(this.buttonBar.getX(), this.buttonBar.getY());
    }

    private void loadTitleSprite() {
        try {
            Image image = Image.createImage("/images/title.png");
            this.titleSprite = new Sprite(image);
        } catch (IOException e) {
        }
        this.titleSprite.setPosition(this.originX, this.originY - 24);
    }

    private void loadPressKey() {
        try {
            Image image = Image.createImage("/images/pressanykey.png");
            // Two stacked frames that the blink alternates between.
            this.pressKeySprite = new Sprite(image, image.getWidth(), image.getHeight() / 2);
        } catch (IOException e) {
        }
        this.pressKeySprite.setPosition(this.originX + 30, this.originY + 55);
    }

    public final void runLoop() {
        while (!this.finished) {
            this.frameStartTime = System.currentTimeMillis();
            // Raw key codes; every handled key also counts as "any key" on the press-key screen
            switch (this.canvas.getKeyStates()) {
                case -7:
                    requestSelect();
                    break;
                case -6:
                    requestSelect();
                    break;
                // -5 and 53 choose the current item, -2 and 56 move down, and -1 and 50 move up.
                // selectMenuItem can run a whole nested screen before requestSelect is reached.
                case -5:
                    selectMenuItem();
                    requestSelect();
                    break;
                case -4:
                    requestSelect();
                    break;
                case -3:
                    requestSelect();
                    break;
                case -2:
                    moveSelectionDown();
                    requestSelect();
                    break;
                case -1:
                    moveSelectionUp();
                    requestSelect();
                    break;
                case 35:
                    requestSelect();
                    break;
                case 42:
                    requestSelect();
                    break;
                case 48:
                    requestSelect();
                    break;
                case 49:
                    requestSelect();
                    break;
                case 50:
                    moveSelectionUp();
                    requestSelect();
                    break;
                case 51:
                    requestSelect();
                    break;
                case 52:
                    requestSelect();
                    break;
                case 53:
                    selectMenuItem();
                    requestSelect();
                    break;
                case 54:
                    requestSelect();
                    break;
                case 55:
                    requestSelect();
                    break;
                case 56:
                    moveSelectionDown();
                    requestSelect();
                    break;
                case 57:
                    requestSelect();
                    break;
            }

            this.currentTime = System.currentTimeMillis();

            if (this.state == 1) {
                // Each tick over 30 ms advances blinkFrame. Values 0 to 20 show frame 0 and 21 to
                // 39 show frame 1, so in a 40-tick cycle frame 0 shows for 21 ticks and frame 1
                // for 19.
                if (this.currentTime - this.lastBlinkTime > 30) {
                    this.blinkFrame += 1;
                    if (this.blinkFrame >= 40) {
                        this.blinkFrame = 0;
                    }
                    if ((this.blinkFrame >= 0) && (this.blinkFrame <= 20)) {
                        this.pressKeySprite.setFrame(0);
                    } else if ((this.blinkFrame >= 21) && (this.blinkFrame <= 40)) {
                        this.pressKeySprite.setFrame(1);
                    }
                    this.lastBlinkTime = System.currentTimeMillis();
                } else if (this.currentTime - this.lastAnimTime > 100) {

                    this.lastAnimTime = System.currentTimeMillis();
                }
            } else if (this.state == 2) {
                if (this.currentTime - this.lastBlinkTime > 30) {
                    // The highlight is hidden whenever the bar is inactive, whatever set it
                    // visible.
                    if (!this.buttonBar.isActive()) {
                        this.highlightSprite.setVisible(false);
                    }
                    this.highlightSprite.setFrame(this.buttonBar.getSelected());
                    this.arrowFrame += 1;
                    if (this.arrowFrame >= 11) {
                        this.arrowFrame = 0;
                    }
                    // Steps 0 to 4 place the arrows just above the under-bar and near its bottom
                    // edge. Steps 5 to 10 push the left one 5 px up and the right one 5 px down,
                    // which makes them bob.
                    if ((this.arrowFrame >= 0) && (this.arrowFrame <= 4)) {
                        this.arrowLeftSprite.setPosition(this.selectUnderSprite.getX() + this.selectUnderSprite.getWidth() / 2 - this.arrowLeftSprite.getWidth() / 2, this.selectUnderSprite.getY() - this.arrowLeftSprite.getHeight());

                        this.arrowRightSprite.setPosition(this.selectUnderSprite.getX() + this.selectUnderSprite.getWidth() / 2 - this.arrowRightSprite.getWidth() / 2, this.selectUnderSprite.getY() + this.selectUnderSprite.getHeight() - 25);
                    } else if ((this.arrowFrame >= 5) && (this.arrowFrame <= 11)) {
                        this.arrowLeftSprite.setPosition(this.selectUnderSprite.getX() + this.selectUnderSprite.getWidth() / 2 - this.arrowLeftSprite.getWidth() / 2, this.selectUnderSprite.getY() - this.arrowLeftSprite.getHeight() - 5);

                        this.arrowRightSprite.setPosition(this.selectUnderSprite.getX() + this.selectUnderSprite.getWidth() / 2 - this.arrowRightSprite.getWidth() / 2, this.selectUnderSprite.getY() + this.selectUnderSprite.getHeight() - 25 + 5);
                    }

                    // Since ticks are more than 30 ms apart, the shake lasts longer than 300 ms
                    // before the chosen action is flagged.
                    if (this.pressing) {
                        this.pulseCounter += 1;
                        if (this.pulseCounter >= 10) {
                            this.pulseCounter = 0;
                            this.pressing = false;
                            this.actionPending = true;
                        }
                    }
                    this.lastBlinkTime = System.currentTimeMillis();
                } else if (this.currentTime - this.lastAnimTime > 100) {
                    this.lastAnimTime = System.currentTimeMillis();
                }
            }

            Graphics g = this.graphics;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            if (this.state == 1) {
                this.titleSprite.paint(g);
                this.pressKeySprite.paint(g);
                // In state 1, a key press becomes a transition to state 2 within the same frame.
                if (this.pendingSelect) {
                    this.transitionPending = true;
                }
                if (this.transitionPending) {
                    finishTransition();
                }
            } else if (this.state == 2) {
                if (this.pressing) {
                    // Shakes the title by a random -10 to 9 px in x and -5 to 4 px in y around its
                    // resting spot.
                    this.titleSprite.setPosition(this.originX + this.random.nextInt(20) - 10, this.originY - 24 + this.random.nextInt(10) - 5);
                } else {
                    this.titleSprite.setPosition(this.originX, this.originY - 24);
                }
                this.titleSprite.paint(g);
                // Drawn in layer order: under-bar, buttons and highlight, then the arrows on top.
                this.selectUnderSprite.paint(g);
                this.buttonBar.paint(g);
                this.highlightSprite.paint(g);
                this.arrowRightSprite.paint(g);
                this.arrowLeftSprite.paint(g);
                if (this.actionPending) {
                    // Button 5 transitions at once. Any other button transitions only when
                    // menuHandler.fadeInShift returns true.
                    if (this.buttonBar.getSelected() == 5) {
                        this.transitionPending = true;
                    } else if (this.menuHandler.fadeInShift(3,
                            true)) {
                        this.transitionPending = true;
                    }
                }
                if (this.transitionPending) {
                    finishTransition();
                }
            }

            this.canvas.flushGraphics();

            this.frameEndTime = System.currentTimeMillis();
            this.frameTime = (this.frameEndTime - this.frameStartTime);
            try {
                // Keeps frames about 30 ms apart: a 12 ms frame sleeps 18 ms, and a frame of 30 ms
                // or more does not sleep.
                if (this.frameTime < 30) {
                    Thread.sleep((int) (30 - this.frameTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no effect in the menu.
     */
    private void requestSelect() {
        if (this.state == 1) {
            this.pendingSelect = true;
        }
    }

    /**
     * Acts only in the menu with the bar active. Buttons 0 and 2 lead through the fade to quit,
     * and 5 leads to exiting the app. Button 4 sends a platform request and then exits. Buttons 1
     * and 3 run the volume and help screens in place and return here when those end.
     */
    private void selectMenuItem() {
        if (this.state == 2) {
            if (this.buttonBar.isActive()) {
                if (this.buttonBar.getSelected() == 0) {
                    if (AppConfig.soundEnabled) {
                        // Closes the previous effect player first, so only one is held at a time.
                        if (this.effectSound != null) {
                            this.effectSound.close();
                            this.effectSound = null;
                            System.gc();
                        }
                        this.effectSound = new SoundPlayer("/sounds/effect/specialattack.wav", "audio/x-wav");
                        this.effectSound.setLooping(false);
                        this.effectSound.setVolume(GameView.getVolume());
                        this.effectSound.play(1);
                    }
                    this.highlightSprite.setVisible(true);
                    this.pressing = true;
                } else if (this.buttonBar.getSelected() == 1) {
                    this.finished = true;
                    // The title music is passed in so the volume screen can act on the sound
                    // already playing.
                    VolumeScreen volumeScreen = new VolumeScreen(this.canvas, this.graphics, this.titleMusic);
                    volumeScreen.runLoop();
                    this.finished = false;
                } else if (this.buttonBar.getSelected() == 2) {
                    this.highlightSprite.setVisible(true);
                    this.actionPending = true;
                } else if (this.buttonBar.getSelected() == 3) {
                    this.highlightSprite.setVisible(true);
                    this.finished = true;
                    HelpScreen helpScreen = new HelpScreen(this.canvas, this.graphics);
                    helpScreen.runLoop();
                    this.finished = false;
                } else if (this.buttonBar.getSelected() == 4) {
                    this.highlightSprite.setVisible(true);
                    try {
                        GameMidlet.instance.platformRequest("http://portal.example/");
                        GameMidlet.instance.exitApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (this.buttonBar.getSelected() == 5) {
                    this.highlightSprite.setVisible(true);
                    this.actionPending = true;
                }
            }
        }
    }

    private void moveSelectionUp() {
        if (this.state == 2) {
            if (this.buttonBar.isActive()) {
                this.buttonBar.moveUp();
            }
        }
    }

    private void moveSelectionDown() {
        if (this.state == 2) {
            if (this.buttonBar.isActive()) {
                this.buttonBar.moveDown();
            }
        }
    }

    /**
     * Ends runLoop, records exit code 5 in AppConfig and releases the title music and effect sound.
     */
    private void quit() {
        this.finished = true;

        AppConfig.exitCode = 5;

        if (this.titleMusic != null) {
            this.titleMusic.close();
            this.titleMusic = null;
        }
        if (this.effectSound != null) {
            this.effectSound.close();
            this.effectSound = null;
        }
        System.gc();
    }

    private void finishTransition() {
        if (this.state == 2) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        }
        // Clears key state so the key that caused the transition is not read again on the next
        // frame.
        this.canvas.clearKeys();
        if (this.state == 1) {
            this.state = 2;
            this.pendingSelect = false;
        } else if (this.state == 2) {
            // Buttons 0 and 2 both quit with the same exit code; other selections only clear the
            // flags and stay in the menu.
            if (this.buttonBar.getSelected() == 0) {
                quit();
            } else if (this.buttonBar.getSelected() == 5) {
                if (this.titleMusic != null) {
                    this.titleMusic.close();
                    this.titleMusic = null;
                }
                GameMidlet.instance.exitApp();

                System.gc();
            } else if (this.buttonBar.getSelected() == 2) {
                quit();
            }
            // Clearing actionPending stops the fade from being polled again.
            this.actionPending = false;
        }
        this.transitionPending = false;
    }

    /**
     * After quit ends runLoop, this tells a caller whether button 0 or 2 was chosen, since both
     * set exit code 5.
     */
    public final int getSelectedIndex() {
        return this.buttonBar.getSelected();
    }
}
