package unnamed;

import java.util.Random;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds one sprite and its animation info, both hidden at first.
 */
public final class Item
{
    public Sprite sprite;
    public AnimSprite info;
    public boolean active;
    public int frame;
    public boolean paused;
    public boolean dying;
    public boolean locked;
    public int offsetX;
    public int offsetY;
    public int speed;
    
    public Item(final int n, final Sprite sprite, final AnimSprite animSprite) {
        new Random();
        // Builds a new Sprite from the given one; it stays hidden until shown elsewhere.
        this.sprite = new Sprite(sprite);
        this.info = new AnimSprite(animSprite);
        ((Layer)this.sprite).setVisible(false);
        this.info.visible = false;
    }
}
