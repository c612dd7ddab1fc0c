package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.GameScreen;
import unnamed.TurnScreen;

/**
 * The program's flow. Each screen sets the value that names what follows it, and runLoop makes
 * that screen anew: the logo (nextScene 10), the publisher title (Start sets nextScene 9), the
 * game title (its quit sets exitCode 5), the turn screen (gameState 11), then play or the tutorial
 * (exitCode 11), and back to the game title. Exits go through GameMidlet.exitApp.
 */
public final class AppConfig {
    public static int nextScene;
    public static int gameState;
    public static int exitCode;
    public static boolean soundEnabled;

    private GameView canvas;
    private Graphics graphics;

    public AppConfig(GameView gameCanvas, Graphics g) {
        canvas = gameCanvas;
        graphics = g;
        soundEnabled = gameCanvas.soundEnabled;
    }

    public final void runLoop() {
        unnamed.TitleScreen title = null;
        new LogoScreen(canvas, graphics, 10).runLoop();
        while (true) {
            if (nextScene == 10) {
                new TitleScreen(canvas, graphics).runLoop();
            } else if (exitCode == 5) {
                exitCode = 0;
                new TurnScreen(canvas, graphics).run();
            } else if (gameState == 11) {
                gameState = 0;
                // The game title's button decides the session: 0 plays, 2 is the tutorial.
                new GameScreen(canvas, graphics, title.getSelectedIndex()).runLoop();
            } else {
                title = new unnamed.TitleScreen(canvas, graphics);
                title.runLoop();
            }
        }
    }
}
