/*
 * Shows a centred logo on white with a jingle, then hands off to the scene chosen by the caller.
 * runLoop steps a three-state machine once per 33 ms frame. State 0 paints the logo until
 * fadeOutAlpha returns true, and state 1 holds it. State 2 runs fadeInAlpha and on completion sets
 * AppConfig.nextScene, drops the sprite and closes the player.
 */
package com.fenvinix.title;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;
import unnamed.TransitionEffect;

public final class LogoScreen {
    private GameView canvas;
    private Graphics graphics;
    private boolean finished;
    private long frameDelay;

    private SoundPlayer music;

    private Sprite logoSprite;

    private TransitionEffect logoFader;

    private short state = 0;
    private short timer;
    /**
     * Scene number written to AppConfig.nextScene when the logo finishes.
     */
    private int nextScene = 0;

    public LogoScreen(GameView gameCanvas, Graphics g, int nextScene) {
        canvas = gameCanvas;
        graphics = g;
        canvas.setFullScreenMode(true);
        System.out.println("in logo!!!");
        frameDelay = 33;
        try {
            music = new SoundPlayer("/sounds/logo.mid", "audio/midi");
            logoSprite = new Sprite(Image.createImage("/images/e7play.png"));
            logoFader = new TransitionEffect(canvas, graphics);
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        // Centred horizontally and 10 pixels below the vertical centre.
        logoSprite.setPosition((canvas.getWidth() - logoSprite.getWidth()) / 2,
                                (canvas.getHeight() - logoSprite.getHeight()) / 2
                                        + 10);
        state = 0;
        music.setVolume(GameView.getVolume());
        music.play(1);
        this.nextScene = nextScene;
    }

    public final void runLoop() {
        while (!finished) {
            Graphics g = graphics;
            if (state == 0) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                logoSprite.paint(g);
                if (logoFader.fadeOutAlpha(2))
                    state = 1;
            } else if (state == 1) {
                logoSprite.paint(g);
                // timer is tested before it is incremented, so the hold lasts 12 frames (timer 0
                // to 11), about 400 ms at 33 ms per frame.
                if (timer > 10)
                    state = 2;

                timer++;
            } else if (state == 2)
                if (logoFader.fadeInAlpha(2, false)) {
                    // Reached only when fadeInAlpha returns true. State 2 paints nothing itself,
                    // so only the fader draws over the last logo frame.
                    finished = true;
                    AppConfig.nextScene = nextScene;
                    if (logoSprite != null)
                        logoSprite = null;

                    if (music != null) {
                        music.close();
                        music = null;
                    }
                    System.gc();
                }
            canvas.flushGraphics();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            };
        };
    }

}
