/*
 * Declares the base type for animation actions, whose load and draw do nothing here and are
 * overridden per kind. It also holds a static table that composes two MIDP sprite transform codes
 * into one. SpriteTransform uses this table to merge a frame's own transform with the transform of
 * the action that draws it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the entries an AnimSprite holds in its actions array. Quad.draw calls draw on each one
 * and passes fs only for SpriteEffect entries.
 */
public abstract class Transformable {

    /**
     * Subclass constructors call this to read their fields from the stream; the base reads
     * nothing.
     */
    public void load(DataInputStream dis) {
    }

    /**
     * x and y are the sprite's origin and dx, dy the entry's offset within it. fs is a child
     * sprite or null, as Quad.draw chooses. The base draws nothing.
     */
    public void draw(
            Graphics g, AnimSprite as, AnimSprite fs,
            int x, int y,
            int dx, int dy,
            int actionTransform, int frameTransform) {
    }

    // Combines two transforms; the codes are the Sprite.TRANS_* values.
    public static int combineTransform(int actionTransform, int frameTransform) {
        // The first argument picks the outer case and the second the inner one, and the order
        // matters: (1, 4) returns 5 but (4, 1) returns 6. Each inner table is a permutation of 0
        // to 7, so for a fixed first argument no two second arguments give the same result.
        switch (actionTransform) {
            // Code 0 is TRANS_NONE, so the other transform passes through unchanged; the inner
            // case-0 lines do the same the other way round.
            case 0:
                return frameTransform;
            case 1:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        // Applying this mirror-and-rotate twice undoes it, so (1, 1) gives 0.
                        return 0;
                    case 2:
                        return 3;
                    case 3:
                        return 2;
                    case 4:
                        return 5;
                    case 5:
                        return 4;
                    case 6:
                        return 7;
                    case 7:
                        return 6;
                }
                // Reached only when frameTransform is outside 0 to 7, which then falls through to
                // the final return 0.
                break;
            case 2:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        return 3;
                    case 2:
                        return 0;
                    case 3:
                        return 1;
                    case 4:
                        return 6;
                    case 5:
                        return 7;
                    case 6:
                        return 4;
                    case 7:
                        return 5;
                }
                break;
            case 3:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 0;
                    case 4:
                        return 7;
                    case 5:
                        return 6;
                    case 6:
                        return 5;
                    case 7:
                        return 4;
                }
                break;
            case 4:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        return 6;
                    case 2:
                        return 5;
                    case 3:
                        return 7;
                    case 4:
                        return 0;
                    case 5:
                        return 2;
                    case 6:
                        return 1;
                    case 7:
                        return 3;
                }
                break;
            case 5:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        return 7;
                    case 2:
                        return 4;
                    case 3:
                        return 6;
                    case 4:
                        return 1;
                    // Two quarter turns make a half turn, so (5, 5) gives 3, TRANS_ROT180, rather
                    // than 0.
                    case 5:
                        return 3;
                    case 6:
                        return 0;
                    case 7:
                        return 2;
                }
                break;
            case 6:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 5;
                    case 4:
                        return 2;
                    case 5:
                        return 0;
                    case 6:
                        return 3;
                    case 7:
                        return 1;
                }
                break;
            case 7:
                switch (frameTransform) {
                    case 0:
                        return actionTransform;
                    case 1:
                        return 5;
                    case 2:
                        return 6;
                    case 3:
                        return 4;
                    case 4:
                        return 3;
                    case 5:
                        return 1;
                    case 6:
                        return 2;
                    case 7:
                        return 0;
                }
                break;
        }
        // Also reached when actionTransform is outside 0 to 7, so any unknown code yields
        // TRANS_NONE.
        return 0;
    }
}
