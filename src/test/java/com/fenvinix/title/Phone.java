package com.fenvinix.title;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game once per test JVM on MicroEmulator's headless host at 240x320,
 * presses keys on its canvas, and tells which screen the game's thread is in.
 */
public final class Phone {
    private static GameView view;

    public static synchronized GameView start() {
        if (view == null) {
            Thread host = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                            "--resizableDevice", "240", "320", GameMidlet.class.getName()});
                }
            };
            host.setDaemon(true);
            host.start();
            // Asking for the MIDlet's Display before the game has made it would make another one.
            waitForScreen("com.fenvinix.title.AppConfig.runLoop");
            waitFor("the game's canvas",
                    () -> Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameView);
            view = (GameView) Display.getDisplay(GameMidlet.instance).getCurrent();
        }
        return view;
    }

    /** Presses each key in turn, each once the game has read the one before. */
    public static void press(int... keys) {
        for (int key : keys) {
            view.keyPressed(key);
            waitFor("the game to read key " + key, () -> pendingKey() == 0);
        }
    }

    /** Presses the keys, then again after 300 ms, until the condition holds. */
    public static void pressUntil(String what, BooleanSupplier condition, int... keys) {
        waitFor(what, () -> {
            if (condition.getAsBoolean())
                return true;
            press(keys);
            pause(300);
            return false;
        });
    }

    /** True while a thread is inside the method, such as "unnamed.TurnScreen.run". */
    public static boolean showing(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (method.equals(frame.getClassName() + "." + frame.getMethodName()))
                    return true;
        return false;
    }

    public static void waitForScreen(String method) {
        waitFor(method, () -> showing(method));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 180000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** From a fresh start to the game title: a key opens the publisher menu, Start is first. */
    public static void toGameTitle() {
        start();
        waitForScreen("com.fenvinix.title.TitleScreen.runLoop");
        press(-5, -5);
        waitForScreen("unnamed.TitleScreen.runLoop");
    }

    /** From the game title's first button, through the turn screen, into a session. */
    public static void toGameScreen(int button) {
        for (int i = 0; i < button; i++)
            press(-2);
        press(-5);
        waitForScreen("unnamed.TurnScreen.run");
        pressUntil("the game screen", () -> showing("unnamed.GameScreen.runLoop"), -5);
    }

    private static int pendingKey() {
        try {
            Field keyCode = GameView.class.getDeclaredField("keyCode");
            keyCode.setAccessible(true);
            return keyCode.getInt(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
