/*
 * Plays a one-shot sprite animation at a set position while running is true. update advances it on
 * each call and hides and stops it after the last step; render draws it at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreView
{
    public boolean running;
    private int kind;
    public AnimSprite sprite;
    public int score;
    public int x;
    public int y;
    private int counter;
    
    /**
     * Works on its own copy of the sprite, so its step position, offset and visibility don't
     * disturb the shared template. The copy starts hidden.
     */
    public ScoreView(final int kind, final AnimSprite spriteScore) {
        this.kind = kind;
        this.sprite = new AnimSprite(spriteScore);
        this.sprite.setVisible(false);
    }
    
    public final void update() {
        if (this.running) {
            ++this.counter;
            // The last-step check runs before advancing, so the step reached on the previous call
            // is drawn once before the view stops. For kind 0 against a 50 ms frame the step is
            // 45: the first call leaves 45 and doesn't advance, the next reaches 90 and advances
            // with 40 left, and the one after reaches 85 and advances with 35 left.
            if (this.sprite.frameIndex == this.sprite.frameData.length / 4 - 1) {
                this.sprite.visible = false;
                this.counter = 0;
                this.running = false;
            }
            if (this.kind == 0) {
                // The step comes from the frame's duration. Kind 0 takes a tenth off (50 becomes 45)
                // and kind 1 takes two tenths off (50 becomes 40).
                this.sprite.advanceTime(this.sprite.getFrame().duration - this.sprite.getFrame().duration / 10);
            }
            else if (this.kind == 1) {
                this.sprite.advanceTime(this.sprite.getFrame().duration - (this.sprite.getFrame().duration / 10 << 1));
            }
        }
    }
    
    public final void render(final Graphics graphics) {
        final int[] digits = new int[5];
        digits[0] = this.score / 10000;
        digits[1] = this.score % 10000 / 1000;
        digits[2] = this.score % 10000 % 1000 / 100;
        digits[3] = this.score % 10000 % 1000 % 100 / 10;
        digits[4] = this.score % 10000 % 1000 % 100 % 10;
        if (this.kind == 0) {
            this.sprite.setOffset(this.x, this.y);
            this.sprite.draw(graphics);
        }
        else if (this.kind == 1) {
            this.sprite.setOffset(this.x, this.y);
            this.sprite.draw(graphics);
        }
    }
}
