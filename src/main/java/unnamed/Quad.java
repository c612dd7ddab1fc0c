package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One drawing layer read from a stream. quads holds four shorts per entry: action index, dx, dy
 * and frame transform.
 */
public final class Quad {

    public short duration;

    public boolean solid;

    private Part[] parts;

    private short[] quads;

    public Quad(DataInputStream dis) {
        read(dis);
    }

    /**
     * Stream layout: duration, solid, one skipped byte, a skipped UTF string, part count and parts,
     * then quad count and quad records. On IOException the fields already read are kept.
     */
    private void read(DataInputStream dis) {
        try {
            this.duration = dis.readShort();
            this.solid = dis.readBoolean();
            dis.readByte();
            dis.readUTF();
            short count;
            // A count of 0 or less leaves parts null.
            if ((count = dis.readShort()) > 0) {
                this.parts = new Part[count];
                for (int i = 0; i < this.parts.length; i++) {
                    this.parts[i] = new Part(dis);
                }
            }
            this.quads = new short[dis.readShort() << 2];
            for (int i = 0; i < this.quads.length / 4; i++) {
                this.quads[(i << 2)] = dis.readShort();
                this.quads[((i << 2) + 1)] = dis.readShort();
                this.quads[((i << 2) + 2)] = dis.readShort();
                // The transform is stored as a byte and widened to short with its sign.
                this.quads[((i << 2) + 3)] = dis.readByte();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    final void draw(Graphics g, AnimSprite as, int x, int y, int transform) {
        // Walks backwards, so the first entry is painted last and ends up on top.
        for (int i = this.quads.length / 4 - 1; i >= 0; i--) {
            Transformable t;
            // Only SpriteEffect entries get a child sprite, and only when the sprite has children.
            // All others get null.
            if (((t = as.actions[this.quads[(i << 2)]]) instanceof SpriteEffect)
                    && (as.children != null)) {
                SpriteEffect sr = (SpriteEffect) t;
                t.draw(g, as, as.children[sr.childIndex], x, y,
                        this.quads[((i << 2) + 1)], this.quads[((i << 2) + 2)], transform, this.quads[((i << 2) + 3)]);
            } else {
                t.draw(g, as, null, x, y, this.quads[((i << 2) + 1)],
                        this.quads[((i << 2) + 2)], transform, this.quads[((i << 2) + 3)]);
            }
        }
    }
}
