/*
 * An animation action that draws another sprite as a child of the sprite being drawn, held at a
 * fixed step of the child's animation. The child's position comes from dx, dy measured in the
 * parent's box, mirrored or swapped to follow the parent's orientation. The child's transform
 * combines the given transform with that orientation.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Transformable
{
    byte childIndex;
    private short childFrame;
    
    public SpriteEffect(final DataInputStream dis) {
        this.load(dis);
    }
    
    public final void load(final DataInputStream dis) {
        try {
            // The stream record is one byte for the child index, then one short for the child frame.
            this.childIndex = dis.readByte();
            this.childFrame = dis.readShort();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    public final void draw(final Graphics g, final AnimSprite parent, final AnimSprite self, final int originX, final int originY, final int dx, final int dy, final int orientation, final int transform) {
        // A negative child frame draws nothing.
        if (parent == null || self == null || this.childFrame < 0) {
            return;
        }
        // Case 2 mirrors x. With originX 0, parent width 100, dx 10 and child width 20, the child
        // lands at x 70, so its right edge stays 10 from the parent's right edge. Cases 4 to 7
        // swap dx and dy and use the parent's height for x and its width for y.
        final int parentWidth = parent.width;
        final int parentHeight = parent.height;
        final int selfWidth = self.width;
        final int selfHeight = self.height;
        int x = originX + dx;
        int y = originY + dy;
        // place the child relative to the parent according to the orientation
        switch (orientation) {
            case 1: {
                y = originY + parentHeight - dy - selfHeight;
                break;
            }
            case 2: {
                x = originX + parentWidth - dx - selfWidth;
                break;
            }
            case 3: {
                y = originY + parentHeight - dy - selfHeight;
                x = originX + parentWidth - dx - selfWidth;
                break;
            }
            case 4: {
                x = originX + dy;
                y = originY + dx;
                break;
            }
            case 5: {
                x = originX + parentHeight - dy - selfWidth;
                y = originY + dx;
                break;
            }
            case 6: {
                x = originX + dy;
                y = originY + parentWidth - dx - selfHeight;
                break;
            }
            case 7: {
                x = originX + parentHeight - dy - selfWidth;
                y = originY + parentWidth - dx - selfHeight;
                break;
            }
        }
        // The child's frameIndex and transform are overwritten and not restored, so the child
        // keeps them after this call. childFrame is a step index into the child's frameData, not a
        // frame number.
        self.frameIndex = this.childFrame;
        final int combined = Transformable.combineTransform(transform, orientation);
        self.transform = combined;
        self.drawAt(g, x, y);
    }
}
