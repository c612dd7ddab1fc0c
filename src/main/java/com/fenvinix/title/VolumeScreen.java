/*
 * Lets the player step the volume in five levels, drawn over the current screen contents. level
 * starts from the shared volume divided by 20. Keys -1 and -2 lower or raise it within 0..4 and
 * write level × 20 to GameView and the given player. -5 or '5' ends the loop. Each frame draws the
 * icon and level + 1 bar segments without clearing the buffer.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class VolumeScreen {
    private GameView canvas;
    private Graphics graphics;
    private boolean finished;
    private long frameDelay;
    private SoundPlayer music;
    private Sprite volumeIcon;
    private Sprite volumeBar;
    private short level;

    private int offsetX, offsetY;

    public VolumeScreen(GameView gameCanvas, Graphics g, SoundPlayer soundplayer) {
        canvas = gameCanvas;
        graphics = g;
        music = soundplayer;
        canvas.setFullScreenMode(true);

        // Other widths leave both offsets at 0.
        if (GameView.screenWidth == 240) {
            offsetX = GameView.offsetX;
            offsetY = GameView.offsetY;
        } else if (GameView.screenWidth == 176) {
            offsetX = GameView.offsetX;
            offsetY = GameView.offsetY;
        }

        frameDelay = 33;

        Image image;
        try {
            volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
            image = Image.createImage("/images/volume_bar.png");
            // The bar image holds five equal-height frames stacked vertically.
            volumeBar = new Sprite(image, image.getWidth(), image
                    .getHeight() / 5);
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }

        // A volume of 60 gives level 3; a result above 4 falls back to 2.
        level = (short)(GameView.getVolume() / 20);
        if (level > 4 || level < 0)
            level = 2;

        volumeIcon.setPosition(offsetX + 105, offsetY + 100);
    }

    public final void runLoop() {
        while (!finished) {
            int keyStates = canvas.getKeyStates();
            switch (keyStates) {
                case -5:
                case 53:
                    finished = true;
                    break;

                case -1:
                    level--;
                    if (level < 0)
                        level = 0;

                    // Level 1 gives 20, and level 0 gives silence.
                    GameView.setVolume(level * 20);
                    music.setVolume(GameView.getVolume());
                    break;
                case -2:
                    level++;

                    if (level > 4)
                        level = 4;

                    GameView.setVolume(level * 20);
                    music.setVolume(GameView.getVolume());
                    break;
            }

            Graphics g = graphics;
            volumeIcon.paint(g);
            // Segments stack downward from 45 pixels below the icon's top, one frame height apart.
            for (int i = 0; i <= level; i++) {
                volumeBar.setFrame(i);
                volumeBar.setPosition(volumeIcon.getX() + 3, volumeIcon.getY() + 45 + (i * volumeBar.getHeight()));
                volumeBar.paint(g);
            }

            canvas.flushGraphics();

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        };
    }

}
