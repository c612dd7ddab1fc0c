/*
 * Runs the title menu on the shared canvas, one 33 ms frame at a time: poll keys, fill black,
 * paint the title image and overlays, flush, sleep. Before the first key it shows a logo;
 * afterwards it shows a button bar with moving arrows. A selection index is kept in step with
 * ButtonBar through moveUp and moveDown. Confirming either ends the loop with AppConfig.nextScene
 * set to 9, toggles mute, runs HelpScreen inline or exits the MIDlet. The constructor starts
 * looping title music in the shared GameView.music.
 */
package com.fenvinix.title;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AnimSprite;
import unnamed.SoundPlayer;

public final class TitleScreen {
    private GameView canvas;
    private Graphics graphics;
    private boolean finished;
    private long frameDelay;

    private ButtonBar buttons;

    private Sprite titleSprite;

    /**
     * Four overlays from the same resource, told apart only by their sequence and drawing offset.
     */
    private AnimSprite coverFirst, coverSecond, coverThird, coverFourth;

    private Sprite logoSprite, arrowLeft, arrowRight, buttonCover;

    private Sprite soundIcon;

    private Sprite topUnderA, topUnderB;

    /**
     * selection indexes the buttons 0, 1, 2 and 4 set on ButtonBar; it never holds 3 after a key
     * is handled.
     */
    private int selection, buttonX, buttonLeftX, buttonY, flashCounter;

    private boolean pressed = false;
    private int pressFrames;
    private int currentTime, idleStart;
    private int randomPick;
    /**
     * Stays 0 until the first key press, which swaps the logo for the menu.
     */
    private short phase = 0;
    /**
     * Counts 1 to 11 in phase 1 to move the arrows outward.
     */
    private int blinkTimer;

    public TitleScreen(GameView gameCanvas, Graphics g) {
        canvas = gameCanvas;
        graphics = g;
        canvas.setFullScreenMode(true);

        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

        frameDelay = 33;

        titleSprite = Utils.loadSprite("/images/title/title.png", 1, 1);
        titleSprite.setPosition((canvas.getWidth() - titleSprite.getWidth()) / 2,
                (canvas.getHeight() - titleSprite.getHeight()) / 2);
        arrowLeft = Utils.loadSprite("/images/title/choose_left.png", 1, 1);
        arrowRight = Utils.loadSprite("/images/title/choose_right.png", 1, 1);
        buttonCover = Utils.loadSprite("/images/title/cover_button1.png", 5, 1);
        // buttonX centres the button image, and buttonY places it 15 pixels above the title
        // image's bottom edge.
        buttonX = (canvas.getWidth() - buttonCover.getWidth()) / 2;
        buttonLeftX = buttonX;
        buttonY = titleSprite.getY() + titleSprite.getHeight()
                - buttonCover.getHeight() - 15;
        buttonCover.setPosition(buttonLeftX, buttonY);
        logoSprite = Utils.loadSprite("/images/title/logo.png", 1, 1);
        logoSprite.setPosition(canvas.getWidth() - logoSprite.getWidth(), titleSprite.getY()
                                            + titleSprite.getHeight()
                                            - logoSprite.getHeight());
        coverFirst = AnimSprite.loadSprite("cover_light", "/newsprite/");
        coverSecond = AnimSprite.loadSprite("cover_light", "/newsprite/");
        coverThird = AnimSprite.loadSprite("cover_light", "/newsprite/");
        coverFourth = AnimSprite.loadSprite("cover_light", "/newsprite/");
        coverFirst.setSequence(0);
        coverSecond.setSequence(1);
        coverThird.setSequence(2);
        coverFourth.setSequence(1);

        soundIcon = Utils.loadSprite("/images/title/musicClose.png", 1, 1);
        // Placed 12 pixels inside the button's right edge, over the sound button.
        soundIcon.setPosition(buttonLeftX + buttonCover.getWidth() - soundIcon.getWidth() - 12, buttonY);
        topUnderA = Utils.loadSprite("/images/title/top_under_2.png", 1, 1);
        topUnderB = Utils.loadSprite("/images/title/top_under_3.png", 1, 1);
        topUnderA.setPosition(43, titleSprite.getY() + 67);
        topUnderB.setPosition(topUnderA.getX(), topUnderA.getY());

        arrowLeft.setPosition(buttonLeftX - arrowLeft.getWidth(), buttonY + 2);
        arrowRight.setPosition(buttonLeftX + buttonCover.getWidth(), buttonY + 2);

        buttons = new ButtonBar();
        buttons.init(buttonLeftX, buttonY,
                    "/images/title/cover_button0.png", 5, 1);
        // Four buttons in the order of the reachable selection values. ButtonBar moves its own
        // highlight, so selection and the bar must change together.
        buttons.setOrder(new byte[] {0, 1, 2, 4});
        buttons.setActive(true);
        buttons.setBounds(buttonLeftX, buttonY, 91, 28);
        // The title music goes into the shared GameView.music so other screens can change its
        // volume.
        GameView.music = new SoundPlayer("/sounds/new_title.mid", "audio/midi");
        GameView.music.setLooping(true);
        GameView.music.setVolume(GameView.getVolume());
        GameView.music.play(-1);
    }

    public final void runLoop() {
        int key;

        idleStart = Utils.now();
        while (!finished) {
            currentTime = Utils.now();
            if (buttons.isActive()) {
                if (phase == 0) {
                    key = canvas.getKeyStates();
                    // The first key only reveals the menu and is not acted on.
                    if (key != 0)
                        phase++;
                } else {
                    switch (canvas.getKeyStates()) {
                        // 52, 53 and 54 are the character codes of '4', '5' and '6', which
                        // getKeyStates passes through.
                        case -3:
                        case 52:
                            // Wraps 0 to 4 and steps 4 to 2, skipping 3.
                            selection--;
                            if (selection < 0)
                                selection = 4;
                            else if (selection == 3)  // index 3 is skipped
                                selection = 2;

                            buttons.moveUp();
                            break;
                        case -4:
                        case 54:
                            // Wraps 4 to 0 and steps 2 to 4, skipping 3.
                            selection++;
                            if (selection > 4)
                                selection = 0;
                            else if (selection == 3)  // index 3 is skipped
                                selection = 4;

                            buttons.moveDown();
                            break;
                        case -5:
                        case 53:
                            if (selection == 0) {
                                finished = true;
                                // Leaves the loop with scene 9 recorded for AppConfig.
                                AppConfig.nextScene = 9;
                            } else if (selection == 1) {
                                // Toggles between mute and full volume on both the shared value
                                // and the playing player.
                                if (GameView.getVolume() != 0) {
                                    GameView.setVolume(0);
                                    GameView.music.setVolume(0);
                                } else {
                                    GameView.setVolume(100);
                                    GameView.music.setVolume(100);
                                }
                            } else if (selection == 2) {
                                finished = true;
                                // HelpScreen runs in this loop's thread, and finished is reset
                                // after it returns so the title resumes.
                                HelpScreen helpScreen = new HelpScreen(canvas, graphics);
                                helpScreen.runLoop();
                                finished = false;
                            } else if (selection == 3) {
                                try {
                                    GameMidlet.instance.platformRequest("http://game.studio.example/");
                                    GameMidlet.instance.exitApp();
                                } catch (ConnectionNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            } else if (selection == 4) {
                                GameMidlet.instance.exitApp();
                                System.gc();
                            }
                            // Any confirm starts the pressed highlight below.
                            pressed = true;

                            break;
                    }
                }
            };

            Graphics g = graphics;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                // 背景

            titleSprite.paint(g);

            if (phase == 0)
                logoSprite.paint(g);
            else if (phase == 1) {
                blinkTimer++;
                // Moves the arrows at blinkTimer 2 and 7, spreading them 1 and then 3 pixels from
                // the button; after 11 the counter restarts.
                if (blinkTimer % 5 == 2) {
                    arrowLeft.setPosition(buttonLeftX - arrowLeft.getWidth() - blinkTimer / 2, buttonY + 2);
                    arrowRight.setPosition(buttonLeftX + buttonCover.getWidth() + blinkTimer / 2, buttonY + 2);
                }

                arrowLeft.paint(graphics);
                arrowRight.paint(graphics);

                if (blinkTimer > 10)
                    blinkTimer = 0;

                buttons.paint(g);

                int position = selection;
                // pressFrames 1 to 4 draw the pressed frame matching selection; on the 5th frame
                // the flag clears without drawing.
                if (pressed) {
                    pressFrames++;
                    if (pressFrames < 5) {
                        buttonCover.setFrame(position);
                        buttonCover.paint(graphics);
                    } else {
                        pressFrames = 0;
                        pressed = false;
                    }
                }
                // Shown only while muted and with the sound button selected.
                if (((GameView.getVolume() == 0)) && buttons.isActive()
                        && (selection == 1))
                    soundIcon.paint(g);
            }

            coverSecond.setOffset(14, titleSprite.getY() + 21);
            coverSecond.advanceToEnd(50);
            coverSecond.draw(graphics);

            coverFirst.setOffset(175, titleSprite.getY() + 15);
            coverFirst.advanceToEnd(50);
            coverFirst.draw(graphics);

            coverThird.setOffset(135, titleSprite.getY() + 65);
            coverThird.advanceToEnd(50);
            coverThird.draw(graphics);

            coverFourth.setOffset(-10, titleSprite.getY() + 180);
            coverFourth.advanceToEnd(50);
            coverFourth.draw(graphics);

            // The threshold is redrawn every frame, so the trigger time varies. Once it is passed,
            // each frame re-sets one randomly picked overlay to its starting sequence and advances
            // flashCounter.
            if (currentTime - idleStart > (2 + Utils.random(0, 3))) {
                randomPick = Utils.random(0, 3);
                switch (randomPick) {
                    case 0:
                        coverSecond.setSequence(1);
                        break;
                    case 1:
                        coverFirst.setSequence(0);
                        break;
                    case 2:
                        coverThird.setSequence(2);
                        break;
                    case 3:
                        coverFourth.setSequence(1);
                        break;
                }
                flashCounter++;

                // topUnderA flashes on the 4th such frame and topUnderB on the 5th; the 6th resets
                // the counter and idleStart.
                if (flashCounter == 4)
                    topUnderA.paint(graphics);
                else if (flashCounter == 5)
                    topUnderB.paint(graphics);

                if (flashCounter > 5) { // Time to reset
                    flashCounter = 0; // this variable
                    idleStart = Utils.now();
                }

            }

            canvas.flushGraphics();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            };
        };

    }

}
