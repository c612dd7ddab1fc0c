/*
 * Builds itself by switching the canvas to full screen and loading the help image once. runLoop
 * then repaints that image and flushes it to the canvas every frame, polling the canvas's key
 * state between frames. It returns only after finished is set, so whatever called it carries on
 * from there.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows the help image until -5 or 53 is pressed, then returns to the screen that opened it.
 */
public final class HelpScreen {
    private GameView canvas;
    private Graphics graphics;
    private boolean finished;
    private long frameDelay;
    private Sprite helpImage;

    public HelpScreen(GameView gameCanvas, Graphics g) {
        canvas = gameCanvas;
        graphics = g;
        canvas.setFullScreenMode(true);
        // The pause between frames in milliseconds, about 30 frames a second.
        frameDelay = 33;
        try {
            helpImage = new Sprite(Image.createImage("/images/help.png"));
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    public final void runLoop() {
        while (!finished) {
            switch (canvas.getKeyStates()) {
                case -5:
                case 53:
                    // The frame in which finished is set is still painted and slept, so the loop
                    // ends one frame after the key.
                    finished = true;
                    break;
            }

            helpImage.paint(graphics);
            canvas.flushGraphics();

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        };
    }

}
