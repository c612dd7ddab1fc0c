package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image sheet. frames holds 4 shorts per frame: x, y, width and height of its region in the
 * image. A sheet without a frame table (frames null) draws its whole image for every frame.
 */
public final class Part {

    public short[] frames;

    private Image image;

    /**
     * Reads a frame table: a short frame count, then x, y, width and height per frame.
     */
    public Part(DataInputStream dis) throws IOException {
        this.frames = new short[dis.readShort() << 2];
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = dis.readShort();
        }
    }

    private Part(Image image) {
        this.image = image;
    }

    /**
     * The whole image rootPath + name + ".png".
     */
    public static Part load(String name, String rootPath) throws IOException {
        return new Part(Image.createImage(rootPath + name + ".png"));
    }

    /**
     * The same image, cut by the frame table stored beside it in rootPath + name + ".dat".
     */
    public static Part loadVariant(String name, String rootPath) throws IOException {
        DataInputStream dis = new DataInputStream(Part.class.getResourceAsStream(rootPath + name + ".dat"));
        Part part = new Part(dis);
        dis.close();
        part.image = Image.createImage(rootPath + name + ".png");
        return part;
    }

    public final int getFrameX(int i) {
        return this.frames[i << 2];
    }

    public final int getFrameY(int i) {
        return this.frames[(i << 2) + 1];
    }

    public final int getFrameWidth(int i) {
        return this.frames[(i << 2) + 2];
    }

    public final int getFrameHeight(int i) {
        return this.frames[(i << 2) + 3];
    }

    public final Image getImage(int i) {
        return this.image;
    }
}
