/*
 * Holds the data for one item: its own sprite and animation built from templates, a position, a
 * movement step, a blink tick and state flags that other code sets and reads.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Holds one sprite and its animation, both hidden at first.
 */
public final class Item
{
    public Sprite sprite;
    public AnimSprite anim;
    public boolean active;
    public int blinkTick;
    public boolean landed;
    public boolean blinking;
    public boolean landing;
    public int posX;
    public int posY;
    public int moveStep;
    
    public Item(final int n, final Sprite sprite, final AnimSprite animSprite) {
        // The constructor wraps each template in a new object, so hiding it below changes only
        // this item's copies and leaves the templates as they were.
        this.sprite = new Sprite(sprite);
        this.anim = new AnimSprite(animSprite);
        this.sprite.setVisible(false);
        this.anim.visible = false;
    }
}
