/*
 * Draws one image frame of an animation action. load reads which part sheet and frame to use. draw
 * cuts that frame out, composes the frame and action transforms, and mirrors the offset inside the
 * sprite's box to match the action transform. It skips the draw when the result lies outside the
 * clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteTransform extends Transformable {

    private byte sheetIndex;

    private short frameIndex;

    public SpriteTransform(DataInputStream dis) {
        load(dis);
    }

    @Override
    public final void load(DataInputStream dis) {
        try {
            this.sheetIndex = dis.readByte();
            this.frameIndex = dis.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void draw(Graphics g, AnimSprite as, AnimSprite fs, int x, int y, int dx, int dy, int actionTransform, int frameTransform) {
        Part sheet = as.parts[this.sheetIndex];
        short w0 = as.width;
        short h0 = as.height;

        int sx = 0;
        int sy = 0;

        int frameWidth;
        int frameHeight;

        // With a frame table, the frame is a sub-rectangle of one sheet image. Without it, each
        // frame index names its own image, which is drawn whole from 0,0.
        if (sheet.frames != null) {
            sx = sheet.getFrameX(this.frameIndex);
            sy = sheet.getFrameY(this.frameIndex);
            frameWidth = sheet.getFrameWidth(this.frameIndex);
            frameHeight = sheet.getFrameHeight(this.frameIndex);
        } else {

            frameWidth = sheet.getImage(this.frameIndex).getWidth();
            frameHeight = sheet.getImage(this.frameIndex).getHeight();
        }

        int transform = combineTransform(frameTransform, actionTransform);

        int outWidth = frameWidth;
        int outHeight = frameHeight;

        // 90- and 270-degree transforms swap the drawn width and height.
        if (isRotated(transform)) {
            outWidth = frameHeight;
            outHeight = frameWidth;
        }

        int drawX = x + dx;
        int drawY = y + dy;

        // Reflects the offset inside the w0 by h0 box. Example: TRANS_MIRROR with x 0, w0 40, dx 5
        // and outWidth 10 gives drawX 25, so the frame keeps its 5 px gap from the opposite edge.
        // The rotated cases swap axes, using h0 for x and w0 for y.
        switch (actionTransform) {
            case Sprite.TRANS_MIRROR_ROT180:
                drawY = y + h0 - dy - outHeight;
                break;
            case Sprite.TRANS_MIRROR:
                drawX = x + w0 - dx - outWidth;
                break;
            case Sprite.TRANS_ROT180:
                drawX = x + w0 - dx - outWidth;
                drawY = y + h0 - dy - outHeight;
                break;
            case Sprite.TRANS_MIRROR_ROT270:
                drawX = x + dy;
                drawY = y + dx;
                break;
            case Sprite.TRANS_ROT90:
                drawX = x + h0 - dy - outWidth;
                drawY = y + dx;
                break;
            case Sprite.TRANS_ROT270:
                drawX = x + dy;
                drawY = y + w0 - dx - outHeight;
                break;
            case Sprite.TRANS_MIRROR_ROT90:
                drawX = x + h0 - dy - outWidth;
                drawY = y + w0 - dx - outHeight;
                break;
            default:
                break;
        }

        if (isRotated(transform)) {
            // The post-transform size is passed, which is why height and width are swapped here.
            if (isInClip(g, drawX, drawY, frameHeight, frameWidth)) {
                g.drawRegion(sheet.getImage(this.frameIndex), sx, sy, frameWidth, frameHeight, transform, drawX, drawY, 0);
            }
        } else {
            if (isInClip(g, drawX, drawY, frameWidth, frameHeight)) {
                g.drawRegion(sheet.getImage(this.frameIndex), sx, sy, frameWidth, frameHeight, transform, drawX, drawY, 0);
            }
        }
    }

    private static boolean isRotated(int transform) {
        return (transform == Sprite.TRANS_MIRROR_ROT90)
                || (transform == Sprite.TRANS_MIRROR_ROT270)
                || (transform == Sprite.TRANS_ROT90)
                || (transform == Sprite.TRANS_ROT270);
    }

    /**
     * Passes whenever the rectangle touches the clip. For example, with a clip starting at x 0 and
     * 240 wide and a frame 10 px wide, any x from -10 to 239 is drawn.
     */
    private static boolean isInClip(Graphics g, int x, int y, int width, int height) {
        return (x >= g.getClipX() - width)
                && (x < g.getClipX() + g.getClipWidth())
                && (y >= g.getClipY() - height)
                && (y < g.getClipY() + g.getClipHeight());
    }
}
