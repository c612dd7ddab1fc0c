/*
 * Tests AnimSprite on the game's sprite 257. JUnit builds a new instance for each test method, so
 * every test gets a freshly loaded actor. The tests cover what the stream gives, stepping frames
 * by elapsed time, stopping at the last frame, swapping sides under rotation, and drawing a solid
 * frame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.fenvinix.title.Phone;

public class AnimSpriteTest {
    // The actor: 120 x 60, three quads of 50 ms, 17 sequences of four frames.
    private final AnimSprite actor;

    public AnimSpriteTest() {
        Phone.start();
        actor = AnimSprite.loadSprite("257", "/newsprite/");
    }

    @Test
    public void streamGivesSizeAndSequencesAndAnOutOfRangeSequencePlaysEveryQuad() {
        assertEquals(120, actor.width);
        assertEquals(60, actor.height);
        // 16 shorts are four frames of four values each.
        assertEquals(16, actor.frameData.length);
        actor.setSequence(16);
        assertEquals(16, actor.frameData.length);
        // Sequences run from 0 to 16, so 17 is out of range and gets the fallback: one entry per
        // quad in turn, each the quad's index followed by three zeros.
        actor.setSequence(17);
        assertArrayEquals(new short[] {0, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0}, actor.frameData);
        assertNull(AnimSprite.loadSprite("missing", "/newsprite/"));
    }

    @Test
    public void advanceTimeKeepsTheRemainderAndWraps() {
        // 120 ms passes the first frame's time, and 30 more do not reach the next frame, yet one
        // more ms does; so the time left over from each step is carried into the next call.
        assertTrue(actor.advanceTime(120));
        assertEquals(1, actor.frameIndex);
        assertFalse(actor.advanceTime(30));
        assertTrue(actor.advanceTime(1));
        assertEquals(2, actor.frameIndex);
        // One frame a call at most, whatever the time given.
        actor.advanceTime(100);
        assertEquals(3, actor.frameIndex);
        // From frame 3, the next step wraps back to frame 0.
        actor.advanceTime(50);
        assertEquals(0, actor.frameIndex);
    }

    @Test
    public void advanceToEndStopsOnTheLastFrame() {
        // Starts at 1 because the call that returns true ends the loop without going through its
        // body.
        int calls = 1;
        while (!actor.advanceToEnd(50))
            calls++;
        assertEquals(3, actor.frameIndex);
        // Two calls a frame, the last one's included.
        assertEquals(8, calls);
    }

    @Test
    public void widthAndHeightTurnWithARotation() {
        assertEquals(120, actor.getWidth());
        assertEquals(60, actor.getHeight());
        // In MIDP, Sprite.TRANS_ROT90 is 5, a quarter turn, so width and height trade places.
        actor.transform = 5;
        assertEquals(60, actor.getWidth());
        assertEquals(120, actor.getHeight());
    }

    @Test
    public void theFallbackSequenceStartsFromItsFirstFrameAndNeedsNoSequences() throws Exception {
        actor.frameIndex = 3;
        actor.setSequence(17);
        // The fallback restarts at frame 0, even from frame 3.
        assertEquals(0, actor.frameIndex);
        Field sequences = AnimSprite.class.getDeclaredField("sequences");
        sequences.setAccessible(true);
        // With no sequences at all, even sequence 0 falls back, giving three quads of four values
        // each.
        sequences.set(actor, null);
        actor.setSequence(0);
        assertEquals(12, actor.frameData.length);
    }

    @Test
    public void aSolidFrameIsDrawnWhiteWhereTheSpriteIsDrawn() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        actor.getFrame().solid = true;
        actor.setOffset(10, 20);
        // The offset adds to the draw point, so the 120 by 60 sprite covers x 40 to 159 and y 60
        // to 119. (159, 119) is its last pixel and is white; (39, 59), just outside, stays black.
        actor.drawAt(g, 30, 40);
        int[] rgb = new int[2];
        screen.getRGB(rgb, 0, 1, 159, 119, 1, 1);
        screen.getRGB(rgb, 1, 1, 39, 59, 1, 1);
        assertArrayEquals(new int[] {0xFFFFFFFF, 0xFF000000}, rgb);
    }
}
