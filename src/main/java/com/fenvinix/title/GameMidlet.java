/*
 * MIDlet entry point: startApp builds the single GameView once, and that view runs the game from
 * its constructor. The static instance lets screens call exitApp and platformRequest.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private GameView canvas;

    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
    }

    public void startApp() {
        if (canvas == null) {
            canvas = new GameView(Display.getDisplay(this));
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

}
