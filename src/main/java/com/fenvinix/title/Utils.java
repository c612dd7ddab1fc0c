package com.fenvinix.title;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Utils {
    private static Random random = new Random();

    /**
     * Cuts the image into columns x rows equal frames.
     */
    public static Sprite loadSprite(String path, int columns, int rows) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    /**
     * The clock in whole seconds.
     */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * A value from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
