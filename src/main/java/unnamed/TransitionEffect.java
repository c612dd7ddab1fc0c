package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws full-screen fades from one 320-pixel ARGB column repeated across 240 columns. Each fade
 * keeps its own index and resets it when it reports done, so it can be run again.
 */
public final class TransitionEffect {

    private com.fenvinix.title.GameView game;
    private Graphics g;
    private int[] shiftTable;
    private int[] alphaTable;
    private int shiftIndex;
    private int alphaIndex;
    private int paletteIndex;
    private int stepIndex;
    private int frame;

    private int[] shiftBuffer;
    private int[] alphaBuffer;

    {
        // Length must be at least 320, because each drawRGB call reads 320 entries.
        shiftBuffer = new int[320];
        alphaBuffer = new int[320];
    }

    public TransitionEffect(com.fenvinix.title.GameView game, Graphics g) {
        this.game = game;
        this.g = g;

        // 33 alpha steps of white, from transparent to opaque
        alphaTable = new int[]{
                0x00FFFFFF, 0x08FFFFFF, 0x10FFFFFF, 0x18FFFFFF,
                0x20FFFFFF, 0x28FFFFFF, 0x30FFFFFF, 0x38FFFFFF,
                0x40FFFFFF, 0x48FFFFFF, 0x50FFFFFF, 0x58FFFFFF,
                0x60FFFFFF, 0x68FFFFFF, 0x70FFFFFF, 0x78FFFFFF,
                0x80FFFFFF, 0x88FFFFFF, 0x90FFFFFF, 0x98FFFFFF,
                0xA0FFFFFF, 0xA8FFFFFF, 0xB0FFFFFF, 0xB8FFFFFF,
                0xC0FFFFFF, 0xC8FFFFFF, 0xD0FFFFFF, 0xD8FFFFFF,
                0xE0FFFFFF, 0xE8FFFFFF, 0xF0FFFFFF, 0xF8FFFFFF,
                0xFFFFFFFF
        };
        // Fade-out starts from the opaque end of the table and fade-in from the transparent end.
        this.alphaIndex = alphaTable.length - 1;
        this.paletteIndex = 0;

        // 33 alpha steps of black, from transparent to opaque
        shiftTable = new int[]{
                0x00000000, 0x08000000, 0x10000000, 0x18000000,
                0x20000000, 0x28000000, 0x30000000, 0x38000000,
                0x40000000, 0x48000000, 0x50000000, 0x58000000,
                0x60000000, 0x68000000, 0x70000000, 0x78000000,
                0x80000000, 0x88000000, 0x90000000, 0x98000000,
                0xA0000000, 0xA8000000, 0xB0000000, 0xB8000000,
                0xC0000000, 0xC8000000, 0xD0000000, 0xD8000000,
                0xE0000000, 0xE8000000, 0xF0000000, 0xF8000000,
                0xFF000000
        };
        this.shiftIndex = shiftTable.length - 1;
        this.stepIndex = 0;
    }

    /**
     * Fade using the black table, stepping from the last entry down by 6 per call.
     *
     * @param size unused
     * @return true once the fade has finished and the index was reset
     */
    public final boolean fadeOutShift(int size) {
        boolean iAmDone = false;
        // From 32 in steps of 6, this draws 32, 26, 20, 14, 8 and 2, then reports done on the 7th
        // call.
        if (shiftIndex > 1) {
            fillShiftBuffer(shiftBuffer, shiftTable[shiftIndex]);
            drawShiftBuffer(0, 0, this.g, shiftBuffer);
            shiftIndex -= 6;
        }
        else {
            iAmDone = true;
            shiftIndex = shiftTable.length - 1;
        }
        return iAmDone;
    }

    /**
     * Fade using the black table, stepping up from the first entry.
     *
     * @param size        number of table entries to advance per call
     * @param showloading whether to show the loading screen once the fade is done
     * @return true once the fade has finished and the index was reset
     */
    public final boolean fadeInShift(int size, boolean showloading) {
        boolean iAmDone = false;
        // The index is checked before each read, so an overshoot only ends the fade. With size 4,
        // it draws 0, 4 … 28 and is done on the 9th call. Size must be positive, or the fade never
        // ends.
        if (this.stepIndex < shiftTable.length - 1) {
            fillShiftBuffer(shiftBuffer, shiftTable[stepIndex]);
            drawShiftBuffer(0, 0, this.g, shiftBuffer);
            stepIndex += size;
            this.frame = stepIndex;
        }
        else {
            iAmDone = true;
            this.stepIndex = 0;
            if (showloading) {
                showLoadingScreen(this.game, this.g);
            }
        }
        return iAmDone;
    }

    /**
     * Fade using the white table, stepping down from the last entry.
     *
     * @param size number of table entries to step back per call
     * @return true once the fade has finished and the index was reset
     */
    public final boolean fadeOutAlpha(int size) {
        boolean iAmDone = false;
        // Size must be positive. A value of 1 or below ends the fade without drawing, even when it
        // was skipped past by a large step.
        if (alphaIndex > 1) {
            fillAlphaBuffer(alphaBuffer, alphaTable[alphaIndex]);
            drawAlphaBuffer(0, 0, this.g, alphaBuffer);
            // Alpha 0xFFFFFFFF = opaque, 0x00FFFFFF = transparent
            alphaIndex -= size;
        }
        else {
            iAmDone = true;
            alphaIndex = alphaTable.length - 1;
        }
        return iAmDone;
    }

    /**
     * Fade using the white table, stepping up from the first entry.
     *
     * @param size        number of table entries to advance per call
     * @param showloading unused
     * @return true once the fade has finished and the index was reset
     */
    public final boolean fadeInAlpha(int size, boolean showloading) {
        boolean iAmDone = false;
        if (paletteIndex < alphaTable.length - 1) {
            fillAlphaBuffer(alphaBuffer, alphaTable[paletteIndex]);
            drawAlphaBuffer(0, 0, this.g, alphaBuffer);
            paletteIndex += size;
        }
        else {
            iAmDone = true;
            paletteIndex = 0;
        }
        return iAmDone;
    }

    /**
     * Paint the buffer as 240 one-pixel-wide columns, 320 pixels high.
     *
     * @param x      unused
     * @param y      unused
     * @param g      target graphics
     * @param buffer ARGB pixels of one column
     */
    private static void drawShiftBuffer(int x, int y, Graphics g, int[] buffer) {
        for (int column = 0; column < 240; column++) {
            // Each call paints one 1x320 column at x = column, with scanlength 1 and alpha blending
            // over what is already on screen.
            g.drawRGB(buffer, 0, 1, column + 0, 0, 1, 320, true);
        }
    }

    /**
     * Paint the buffer as 240 one-pixel-wide columns, 320 pixels high.
     *
     * @param x      unused
     * @param y      unused
     * @param g      target graphics
     * @param buffer ARGB pixels of one column
     */
    private static void drawAlphaBuffer(int x, int y, Graphics g, int[] buffer) {
        for (int column = 0; column < 240; column++) {
            g.drawRGB(buffer, 0, 1, column + 0, 0, 1, 320, true);
        }
    }

    /**
     * Fill the buffer with the color, unless its first pixel already has it. For shift version only.
     */
    private static void fillShiftBuffer(int[] buffer, int color) {
        // Checking only the first pixel is enough because every fill writes the whole buffer with
        // one color.
        if (buffer[0] != color) {
            for (int i = buffer.length - 1; i >= 0; i--) {
                buffer[i] = color;
            }
        }
    }

    /**
     * Fill the buffer with the color, unless its first pixel already has it. For alpha version only.
     */
    private static void fillAlphaBuffer(int[] buffer, int color) {
        if (buffer[0] != color) {
            for (int i = buffer.length - 1; i >= 0; i--) {
                buffer[i] = color;
            }
        }
    }

    /**
     * Blocks for 12 frames of 300 ms, about 3.6 s, and returns the last frame number, 11.
     */
    private int showLoadingScreen(GameCanvas me, Graphics G) {

        int originX, originY;
        originX = originY = 0;
        Sprite loadimg = null;
        final Random r = new Random();

        Sprite selecttip = null;
        int tipX, tipY;
        tipY = 0;
        tipX = 0;

        // For widths from 177 to 239, both sprites are placed relative to 0,0.
        if (com.fenvinix.title.GameView.screenWidth >= 240) {
            originX = com.fenvinix.title.GameView.offsetX;
            originY = com.fenvinix.title.GameView.offsetY;
            tipX = originX + 87;
            tipY = originY + 54;
        }
        else if (com.fenvinix.title.GameView.screenWidth <= 176) {
            originX = com.fenvinix.title.GameView.offsetX;
            originY = com.fenvinix.title.GameView.offsetY;
            tipX = originX + 65;
            tipY = originY + 35;
        }

        try {
            final Image img2 = Image.createImage("/images/sys_loading.png");
            // Splits the sheet into 3 equal frames, and the tip sheet below into 6.
            loadimg = new Sprite(img2, img2.getWidth() / 3, img2.getHeight());
            System.gc();
        }
        catch (IOException ife) {
            System.err.println("Failed loading images!");
        }

        try {
            final Image img3 = Image.createImage("/images/loadtip.png");
            selecttip = new Sprite(img3, img3.getWidth() / 6, img3.getHeight());
            System.gc();
        }
        catch (IOException ife) {
            System.err.println("Failed loading images!");
        }

        loadimg.setPosition(originX + 6, originY + 104);
        selecttip.setPosition(tipX, tipY);
        r.nextInt(2);
        // One tip frame out of 6 is chosen per call and kept for the whole screen.
        int n2 = r.nextInt(6);
        for (int frame = 0; frame < 12; ++frame) {
            this.frame = frame;
            G.setColor(0, 0, 0);
            // Clears to black every frame so the previous sprite frames do not remain.
            G.fillRect(0, 0, me.getWidth(), me.getHeight());
            loadimg.prevFrame();
            loadimg.paint(G);
            selecttip.setFrame(n2);
            selecttip.paint(G);
            // Pushes the off-screen buffer to the display, because nothing else repaints during
            // this loop.
            me.flushGraphics();
            try {
                Thread.sleep(300L);
            }
            catch (Exception ex) {
            }
        }
        return this.frame;
    }
}
