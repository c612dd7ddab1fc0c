/*
 * Loads an animated sprite from a binary resource and plays it back. readData fills in the size,
 * parts, actions, frames and named sequences. setSequence picks which step list frameData holds,
 * advanceTime or advanceToEnd move frameIndex through that list by each frame's duration, and
 * drawAt paints the current frame. frameData keeps four shorts per step: frame index, x offset, y
 * offset and transform. A copy made with the copy constructor shares the loaded arrays with its
 * source, but starts with its own offset, transform and drawing buffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimSprite
{
	public short width;
	public short height;
	public Part[] parts;
	private Quad[] frames;
	public Transformable[] actions;
	private boolean clipped;
	private short[][] sequences;
	public AnimSprite[] children;
	public int offsetX;
	public int offsetY;
	public int frameIndex;
	public short[] frameData;
	public boolean visible;
	private boolean buffered;
	private Image buffer;
	private Graphics bufferGraphics;
	private int[] bufferPixels;
	private int transparentColor;
	public int transform;
	private byte sequenceIndex;
	private int tickAccum;

	/**
	 * Defaults are set before reading, so a stream error partway through still leaves these values
	 * set. Sequence 0 is selected when the stream had any sequences. The default
	 * one-step-per-frame sequence is used when there were none, or when sequence 0 gives no step
	 * list.
	 */
	private AnimSprite(DataInputStream dis, String rootPath, boolean variant)
	{
		this.width = 100;
		this.height = 100;
		this.visible = true;
		this.buffered = true;
		this.transparentColor = -1;
		this.transform = 0;
		this.tickAccum = 0;
		this.readData(dis, rootPath, false);
		if (this.sequences != null)
		{
			this.setSequence(0);
			if (this.frameData == null || this.frameData.length == 0)
			{
				this.setSequence(-1);
			}
		}
		else
		{
			this.setSequence(-1);
		}
	}

	/**
	 * The references to parts, frames, actions, sequences, frameData and children are shared with
	 * source, not duplicated. setSequence only replaces this object's frameData reference, so a
	 * copy can change sequence without affecting source. offsetX, offsetY, transform and the
	 * buffer are not taken from source.
	 */
	public AnimSprite(AnimSprite source)
	{
		this.width = 100;
		this.height = 100;
		this.visible = true;
		this.buffered = true;
		this.transparentColor = -1;
		this.transform = 0;
		this.tickAccum = 0;
		this.width = source.width;
		this.height = source.height;
		this.parts = source.parts;
		this.frames = source.frames;
		this.actions = source.actions;
		this.clipped = source.clipped;
		this.sequenceIndex = source.sequenceIndex;
		this.sequences = source.sequences;
		this.frameData = source.frameData;
		this.frameIndex = source.frameIndex;
		this.children = source.children;
	}

	/**
	 * Stream layout, in order: width and height as shorts; a part count byte and one int id per
	 * part; an action count short with a type byte per action (0 transform, 1 effect, any other
	 * type leaves a null entry); a frame count short with one Quad each; the clipped flag; a
	 * sequence count byte, and for each sequence a skipped name and a step count; then a child
	 * count byte and a trailing boolean. An IOException is printed and loading stops where it
	 * happened.
	 */
	private void readData(DataInputStream dis, String rootPath, boolean variant)
	{
		try
		{
			this.width = dis.readShort();
			this.height = dis.readShort();
			int partc = dis.readByte();
			this.parts = new Part[partc];
			int i;
			for (i = 0; i < this.parts.length; ++i)
			{
				if (variant)
				{
					this.parts[i] = Part.loadVariant(String.valueOf(dis.readInt()), rootPath);
				}
				else
				{
					this.parts[i] = Part.load(String.valueOf(dis.readInt()), rootPath);
				}
			}
			this.actions = new Transformable[dis.readShort()];
			byte byteValue;
			for (i = 0; i < this.actions.length; ++i)
			{
				switch (byteValue = dis.readByte())
				{
				case 0:
				{
					this.actions[i] = new SpriteTransform(dis);
					break;
				}
				case 1:
				{
					this.actions[i] = new SpriteEffect(dis);
					break;
				}
				}
			}
			this.frames = new Quad[dis.readShort()];
			for (i = 0; i < this.frames.length; ++i)
			{
				this.frames[i] = new Quad(dis);
			}
			this.clipped = dis.readBoolean();
			int j;
			short[] array;
			if ((byteValue = dis.readByte()) > 0)
			{
				this.sequences = new short[byteValue][];
				for (i = 0; i < byteValue; ++i)
				{
					dis.readUTF();
					short seqframe;
					if ((seqframe = dis.readShort()) > 0)
					{
						// Each step takes four slots. With 3 steps the array has 12 entries and
						// step 2 starts at index 8. The transform is read as a byte into a short
						// slot.
						array = new short[seqframe << 2];
						for (j = 0; j < seqframe; ++j)
						{
							array[j << 2] = dis.readShort();
							array[(j << 2) + 1] = dis.readShort();
							array[(j << 2) + 2] = dis.readShort();
							array[(j << 2) + 3] = dis.readByte();
						}
						this.sequences[i] = array;
					}
					else
					{
						// An empty sequence becomes one step that shows frame 0 with no offset and
						// no transform.
						this.sequences[i] = new short[4];
					}
				}
			}
			this.children = new AnimSprite[dis.readByte()];
			dis.readBoolean();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * An index of -1, or one outside the loaded sequences, builds a default list with one step per
	 * frame in file order and zero offsets and transforms; for 3 frames that is {0,0,0,0, 1,0,0,0,
	 * 2,0,0,0}. Either way playback restarts at step 0.
	 */
	public final void setSequence(int idx)
	{
		this.sequenceIndex = (byte) idx;
		if (idx != -1 && this.sequences != null && idx < this.sequences.length)
		{
			if (this.sequences != null)
			{
				this.frameData = this.sequences[idx];
				this.frameIndex = 0;
			}
		}
		else
		{
			int k;
			this.frameData = new short[this.frames.length << 2];
			this.frameIndex = 0;
			for (k = 0; k < this.frames.length; ++k)
			{
				this.frameData[k << 2] = (short) k;
			}
		}
	}

	/**
	 * Wraps frameIndex back to the start and reports whether it wrapped. With 3 steps, index 2
	 * becomes 0 and the result is true.
	 */
	private boolean advanceFrame()
	{
		int k = this.frameIndex + 1;
		this.frameIndex = k % (this.frameData.length / 4);
		return k >= this.frameData.length / 4;
	}

	public final boolean advanceTime(long time)
	{
		boolean advanced = false;
		// The remainder is taken with the current frame's duration
		// before advancing, so 120 ms against a 50 ms frame leaves 20 and advances only once.
		for (this.tickAccum += time; this.tickAccum > this.getFrame().duration;
			 this.tickAccum %= this.getFrame().duration, this.advanceFrame(), advanced = true)
		{
			;
		}
		return advanced;
	}

	/**
	 * Returns true as soon as the last step is current, without wrapping, so a one-shot animation
	 * stays on its final step. Time left over stays in tickAccum for the next call.
	 */
	public final boolean advanceToEnd(long time)
	{
		for (this.tickAccum += time; this.tickAccum > this.getFrame().duration; this.advanceFrame())
		{
			this.tickAccum %= this.getFrame().duration;
			if (this.frameIndex == this.frameData.length / 4 - 1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the current step to its Quad through the first slot of that step. An index out of range
	 * prints the sizes and yields null, which drawAt treats as nothing to draw.
	 */
	public final Quad getFrame()
	{
		try
		{
			return this.frames[this.frameData[this.frameIndex << 2]];
		}
		catch (Exception exception)
		{
			System.out.println(this.frames.length + " " + this.frameData.length + " " + this.frameIndex);
			return null;
		}
	}

	public final void setOffset(int x, int y)
	{
		this.offsetX = x;
		this.offsetY = y;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public final void drawAt(Graphics graphics, int dx, int dy)
	{
		if (!this.visible)
		{
			return;
		}
		// The step's own transform is combined with the sprite-wide transform, which SpriteEffect
		// sets on child sprites.
		int trans = this.frameData[(this.frameIndex << 2) + 3];
		trans = Transformable.combineTransform(trans, this.transform);
		int offsetx = this.frameData[(this.frameIndex << 2) + 1];
		int offsety = this.frameData[(this.frameIndex << 2) + 2];
		// The caller's clip is saved here and restored on every exit, because a clipped sprite
		// narrows the clip to its width and height box.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		if (this.clipped)
		{
			graphics.setClip(dx + offsetx + this.offsetX, dy + offsety + this.offsetY, this.width, this.height);
		}
		Quad quad;
		if ((quad = this.getFrame()) == null)
		{
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		}
		// Solid quads are first drawn into an off-screen image of the sprite's size, which is
		// created once and then reused. Every other quad draws straight onto the target.
		if (this.buffered && quad.solid)
		{
			if (this.buffer == null)
			{
				this.buffer = Image.createImage(this.width, this.height);
				this.bufferGraphics = this.buffer.getGraphics();
				this.bufferPixels = new int[this.width * this.height];
			}
			// The buffer is cleared to black, so cleared pixels turn transparent below.
			this.bufferGraphics.setColor(0);
			this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
		}
		if (this.buffered && quad.solid)
		{
			// Inside the buffer only the step offset applies. The sprite offset and dx, dy are
			// added when the pixels are copied out below.
			quad.draw(this.bufferGraphics, this, offsetx, offsety, trans);
		}
		else
		{
			quad.draw(graphics, this, this.offsetX + (dx + offsetx), this.offsetY + (dy + offsety), trans);
		}
		if (this.buffered && quad.solid)
		{
			this.buffer.getRGB(this.bufferPixels, 0, this.width, 0, 0, this.width, this.height);
			// opaque black becomes transparent, every other pixel takes transparentColor
			for (int i = 0; i < this.bufferPixels.length; ++i)
			{
				if (this.bufferPixels[i] == -16777216)
				{
					this.bufferPixels[i] = 0;
				}
				else
				{
					this.bufferPixels[i] = this.transparentColor;
				}
			}
			// drawRGB runs with alpha processing on, so the zeroed pixels let the background show
			// through.
			graphics.drawRGB(this.bufferPixels, 0, this.buffer.getWidth(), this.offsetX + dx, this.offsetY + dy, this.buffer.getWidth(), this.buffer.getHeight(), true);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public final void draw(Graphics graphics)
	{
		this.drawAt(graphics, 0, 0);
	}
	
	/**
	 * Transforms 4 to 7 swap the axes, so width and height are reported swapped for them.
	 */
	public final int getHeight()
	{
		if (this.isRotated())
		{
			return this.width;
		}
		return this.height;
	}
	
	public final int getWidth()
	{
		if (this.isRotated())
		{
			return this.height;
		}
		return this.width;
	}
	
	private boolean isRotated()
	{
		if (this.transform == 4)
		{
			return true;
		}
		else if (this.transform == 7)
		{
			return true;
		}
		else if (this.transform == 6)
		{
			return true;
		}
		else if (this.transform == 5)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reads rootPath + fileName as a class resource. When the resource is missing it prints the
	 * name and returns null.
	 */
	public static AnimSprite loadSprite(String fileName, String rootPath)
	{
		InputStream in;
		AnimSprite animSprite;
		if ((in = AnimSprite.class.getResourceAsStream(rootPath + fileName)) != null)
		{
			DataInputStream dataInputStream = new DataInputStream(in);
			animSprite = new AnimSprite(dataInputStream, rootPath, false);
			try
			{
				dataInputStream.close();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			return animSprite;
		}
		System.out.println("newsprite error " + fileName);
		return null;
	}
}
