/*
 * Counts how many calls each TransitionEffect fade step needs before it reports done, and samples
 * the centre pixel of the screen image it draws on. Phone.start runs before the image is created.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.fenvinix.title.Phone;

public class TransitionEffectTest {
    private final Image screen;
    private final TransitionEffect fade;

    public TransitionEffectTest() {
        Phone.start();
        screen = Image.createImage(240, 320);
        // The effect draws through the screen's Graphics, which is why pixel() can read the result
        // back from screen.
        fade = new TransitionEffect(null, screen.getGraphics());
    }

    private interface Step {
        boolean done();
    }

    /** The call on which the fade reports done; a further call starts it again. */
    private static int callsToFinish(Step step) {
        // The count starts at 1 so that the call returning true is included. The extra call must
        // return false, which shows the fade has started again.
        int calls = 1;
        while (!step.done())
            calls++;
        assertEquals(false, step.done());
        return calls;
    }

    private int pixel() {
        int[] rgb = new int[1];
        // Reads the single pixel at 120, 160, the centre of the 240 by 320 image.
        screen.getRGB(rgb, 0, 1, 120, 160, 1, 1);
        return rgb[0];
    }

    @Test
    public void fadesStepThroughTheirTablesAndStartAgain() {
        // A shift fade-out with step 6 finishes on call 7 and a shift fade-in with step 4 on call
        // 9. Both alpha fades with step 2 finish on call 17.
        assertEquals(7, callsToFinish(() -> fade.fadeOutShift(6)));
        assertEquals(9, callsToFinish(() -> fade.fadeInShift(4, false)));
        assertEquals(17, callsToFinish(() -> fade.fadeOutAlpha(2)));
        assertEquals(17, callsToFinish(() -> fade.fadeInAlpha(2, false)));
    }

    @Test
    public void fadeOutStartsOpaque() {
        fade.fadeOutShift(6);
        // After its first call, the shift fade-out leaves the centre opaque black; the alpha
        // fade-out leaves it opaque white.
        assertEquals(0xFF000000, pixel());
        fade.fadeOutAlpha(2);
        assertEquals(0xFFFFFFFF, pixel());
    }
}
