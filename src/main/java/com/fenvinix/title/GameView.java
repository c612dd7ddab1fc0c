/*
 * Hosts the full-screen canvas and runs the app's scene loop from its constructor. It first loads
 * key-mapping and layout settings from a bundled resource and restores the saved volume from the
 * record store, then centres a 240×273 play area. Key and pointer callbacks only record the latest
 * event in fields, and scene loops poll getKeyStates, which consumes that code and maps raw codes
 * to a common set according to screenMode. Volume, offsets, pointer position and the shared music
 * player are static so other screens read them directly. drawNumber paints an integer digit by
 * digit with a framed sprite.
 */
package com.fenvinix.title;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.SoundPlayer;

public final class GameView extends GameCanvas {

    private static Display display;
    private Graphics graphics;
    /**
     * Holds the latest raw code from keyPressed or keyRepeated, with 0 meaning no key.
     * getKeyStates resets it on each read, so only the last press between two polls survives.
     */
    private int keyCode;
    /**
     * Kept in 0..100: setVolume rejects other values, and a saved value outside that range is
     * replaced by 100 at startup.
     */
    static int volume = 100; // 声音的话------

    /**
     * MIDP limits record store names to 32 characters, which openRecordStore checks before
     * opening.
     */
    private static String recordStoreName = "sh_RMS";
    public boolean soundEnabled = false;
    /**
     * Chooses the translation table in getKeyStates and is read from the bundled settings. Values
     * other than 0 to 4 get only the digit mapping.
     */
    private int screenMode = 0;

    // 屏幕分辨率
    public static int screenWidth = 240;
    private static int screenHeight = 320;

    // 设定菜单布局
    public String[] menuLabels = {"DEFAULT"};
    /**
     * Both arrays keep their single placeholder entry when the settings resource is absent.
     */
    public String[] menuOptions = {"DEFAULT"};
    /**
     * These defaults stay unless loadSettings reads replacements, in this field order.
     */
    public int layoutWidth = 162;
    public int layoutHeight = 71;
    public int layoutMarginX = 16;
    public int layoutMarginY = 29;
    public int layoutSpacing = 14;
    public int layoutPadding = 6;

    // 屏幕规划
    private static int viewWidth = 0;
    private static int viewHeight = 0;

    /**
     * Left and top margins that centre the play area on the screen; VolumeScreen positions its
     * icon from these.
     */
    public static int offsetX, offsetY;
    /**
     * Position of the last pointer press. A release clears only pointerDown, so these keep their
     * values until clearPointer.
     */
    public static int pointerX, pointerY;
    private static boolean pointerDown;

    public static SoundPlayer music;

    private int repeatCounter = 0;

    public GameView(Display display) {
        // Passing false keeps key events flowing to keyPressed and keyRepeated, which are the only
        // source of keyCode.
        super(false);
        GameView.display = display;
        // Settings are loaded first so screenMode and the layout values are set before any scene
        // polls keys.
        loadSettings();
        display.setCurrent(this);
        // Switching to full-screen mode can give the canvas a new buffer, so the Graphics is taken
        // after it.
        this.setFullScreenMode(true);
        graphics = getGraphics();

        RecordStore record = null;
        try {
            // If opening fails the store is null, so getRecord throws and the catch leaves volume
            // at its default. A missing record 1 ends the same way.
            record = openRecordStore(recordStoreName);
            byte[] b;
            b = record.getRecord(1);
            ByteArrayInputStream is;
            is = new ByteArrayInputStream(b);
            DataInputStream dis;
            dis = new DataInputStream(is);
            // Record 1 holds an int volume followed by a boolean that is read and discarded.
            volume = dis.readInt();
            if (volume > 100 || volume < 0)
                volume = 100;
            dis.readBoolean();
            dis.close();
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        };
        // The store is closed whether or not the read succeeded.
        try {
            // Closing a null store throws, and the exception is ignored.
            record.closeRecordStore();
        } catch (Exception ex) {
        }

        // Centres a 240-pixel-wide area. For example, a 240×320 screen gives offsetX 0 and offsetY
        // (320 − 273) / 2 = 23, while a 176-wide screen shrinks viewWidth to 176 with offsetX 0.
        viewWidth = 240;
        screenWidth = getWidth();
        if (viewWidth <= screenWidth)
            offsetX = (screenWidth - viewWidth) / 2;
        else {
            viewWidth = screenWidth;
            offsetX = 0;
        }

        viewHeight = 273;
        screenHeight = getHeight();
        if (viewHeight <= screenHeight)
            offsetY = (screenHeight - viewHeight) / 2;
        else {
            viewHeight = screenHeight;
            offsetY = 0;
        }

        // The scene loop runs inside the constructor, so the constructor returns, and GameMidlet
        // stores the view, only after runLoop ends.
        new AppConfig(this, graphics).runLoop();
    }

    private void loadSettings() {
        InputStream is;
        is = getClass().getResourceAsStream("/set");
        if (is == null)
            return;

        DataInputStream dis;
        dis = new DataInputStream(is);
        try {
            soundEnabled = dis.readBoolean();
            screenMode = dis.readInt();
            // Width and height are read only to step the stream past them. Both are then set to
            // 240 and 320 so the following fields line up.
            screenWidth = dis.readInt();
            screenHeight = dis.readInt();
            screenWidth = 240;
            screenHeight = 320;
            // Each string array is stored as an int count followed by that many UTF strings.
            int n = dis.readInt();
            menuLabels = new String[n];
            for (int i = 0; i < n; i++)
                menuLabels[i] = dis.readUTF();

            n = dis.readInt();
            menuOptions = new String[n];
            for (int i = 0; i < n; i++)
                menuOptions[i] = dis.readUTF();

            layoutWidth = dis.readInt();
            layoutHeight = dis.readInt();
            layoutMarginX = dis.readInt();
            layoutMarginY = dis.readInt();
            layoutSpacing = dis.readInt();
            layoutPadding = dis.readInt();
            is.close();
            dis.close();

        } catch (IOException ex) {
            // A truncated resource ends here, and the fields read before the error keep their new
            // values.
            System.err.println("read screen size error!!");
            ex.printStackTrace();
        }
    }

    public final void clearKeys() {
        keyCode = 0;
    }

    /**
     * Overrides the GameCanvas bit-mask method: it returns one key code, not a mask. It also
     * consumes the stored code, so the next call returns 0 until another key arrives.
     */
    public final int getKeyStates() {
        int key = keyCode;
        keyCode = 0;

        boolean keyIsRepeated = false;
        // Translation runs only while repeatCounter is non-negative before its increment.
        if (repeatCounter++ >= 0) {
            if (keyCode != 0)
                repeatCounter = 0;
            keyIsRepeated = true;
        }

        if (keyIsRepeated) {
            // Mode 0 passes codes -1 to -7 unchanged, and the other modes rename other codes into
            // that same set. For example, in mode 1 code -22 becomes -7 and -6 becomes -2.
            if (screenMode == 0) {

                switch (key) {
                    case -7:
                        return -7;
                    case -6:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }

            } else if (screenMode == 1) {
                switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -20:
                        return -5;
                    case -6:
                        return -2;
                    case -5:
                        return -4;
                    case -2:
                        return -3;
                    case -1:
                        return -1;
                }
            } else if (screenMode == 2) {
                switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }
            } else if (screenMode == 3) {
                switch (key) {
                    // Mode 3 swaps -6 and -7 and keeps the rest.
                    case -7:
                        return -6;
                    case -6:
                        return -7;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;

                }
            } else if (screenMode == 4) {
                switch (key) {
                    case -11:
                        return -7;
                    case -10:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }
            }

            // Codes not matched above fall through here. KEY_NUM0..KEY_NUM9, KEY_STAR and
            // KEY_POUND equal these character codes, so digits come back unchanged.
            switch (key) {
                case '0':
                    return KEY_NUM0;
                case '1':
                    return KEY_NUM1;
                case '2':
                    return KEY_NUM2;
                case '3':
                    return KEY_NUM3;
                case '4':
                    return KEY_NUM4;
                case '5':
                    return KEY_NUM5;
                case '6':
                    return KEY_NUM6;
                case '7':
                    return KEY_NUM7;
                case '8':
                    return KEY_NUM8;
                case '9':
                    return KEY_NUM9;
                case 42:
                    return KEY_STAR;
                case '#':
                    return KEY_POUND;
            }
        }

        // Anything else, including 0 when no key was pressed, is returned as read.
        return key;
    }

    protected final void keyPressed(int keyCode) {
        // Only the latest code is kept, so two presses between polls lose the first.
        this.keyCode = keyCode;
    }

    protected final void keyRepeated(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Returns false and leaves volume unchanged outside 0..100, e.g. 120. It only sets the field,
     * so callers update their player themselves.
     */
    public static boolean setVolume(int vol) {
        if (vol > 100 || vol < 0)
            return false;

        volume = vol;
        return true;
    }
    public static int getVolume() {
        return volume;
    }
    /**
     * Returns null when the name exceeds 32 characters or the open fails. The true flag creates
     * the store if it does not exist.
     */
    private static RecordStore openRecordStore(String recordStoreName) {
        RecordStore recordStore = null;
        if (recordStoreName.length() > 32)
            return null;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception ex) {
            System.err.println("Open RMS error !");
        };

        return recordStore;
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    protected final void pointerPressed(int x, int y)
    {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y)
    {
        pointerDown = false;
    }



    protected final void pointerDragged(int x, int y) {
    }

    public static void clearPointer() {
        pointerX = 0;
        pointerY = 0;
    }

    /**
     * Paints from the last digit back, with the sprite frame equal to the digit, and steps y by
     * space per position so digits stack downward. For 305: (305 % 10) / 1 = 5 at y + 2·space,
     * (305 % 100) / 10 = 0 at y + space, and (305 % 1000) / 100 = 3 at y. The sprite needs frames
     * 0 to 9.
     */
    public final void drawNumber(Sprite numberSprite, int number, int x, int y,
                                int space, int yOffset) {
        String s = String.valueOf(number);
        int[] digitIndex = new int[s.length()];
        int n = s.length() - 1;
        int factor = 10;
        int division = 1;
        while (n >= 0) {
            digitIndex[n] = (number % factor) / division;
            numberSprite.setFrame(digitIndex[n]);
            numberSprite.setPosition(x, y + (n * space));
            numberSprite.paint(graphics);
            n--;
            factor *= 10;
            division *= 10;
        };
        ;

    }
}
