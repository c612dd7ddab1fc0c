/*
 * Checks Transformable.combineTransform against matrix products. Each Sprite transform code is
 * mapped to a 2x2 matrix, the action and frame matrices are multiplied, and the product is mapped
 * back to a code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransformableTest {

    /** The Sprite transforms as 2x2 matrices {a, b, c, d}, indexed by their TRANS_ codes. */
    private static final int[][] MATRIX = {
            {1, 0, 0, 1},    // TRANS_NONE
            {1, 0, 0, -1},   // TRANS_MIRROR_ROT180
            {-1, 0, 0, 1},   // TRANS_MIRROR
            {-1, 0, 0, -1},  // TRANS_ROT180
            {0, 1, 1, 0},    // TRANS_MIRROR_ROT270
            {0, -1, 1, 0},   // TRANS_ROT90
            {0, 1, -1, 0},   // TRANS_ROT270
            {0, -1, -1, 0},  // TRANS_MIRROR_ROT90
    };

    /**
     * Finds a code by linear search. The eight matrices are closed under multiplication, so every
     * product in the test has a code, and the AssertionError is never reached.
     */
    private static int codeOf(int[] m) {
        for (int code = 0; code < MATRIX.length; code++)
            if (java.util.Arrays.equals(MATRIX[code], m))
                return code;
        throw new AssertionError();
    }

    @Test
    public void combiningAppliesTheActionThenTheFrameTransform() {
        for (int action = 0; action < 8; action++) {
            for (int frame = 0; frame < 8; frame++) {
                int[] f = MATRIX[frame], a = MATRIX[action];
                // Computes frame times action, which applies the action first. Example: action 2
                // {-1,0,0,1} with frame 5 {0,-1,1,0} gives {0,-1,-1,0}, code 7.
                int[] both = {f[0] * a[0] + f[1] * a[2], f[0] * a[1] + f[1] * a[3],
                        f[2] * a[0] + f[3] * a[2], f[2] * a[1] + f[3] * a[3]};
                assertEquals(action + ", " + frame, codeOf(both), Transformable.combineTransform(action, frame));
            }
        }
    }

    @Test
    public void codesOutsideTheTableGiveTheIdentity() {
        // Codes outside 0 to 7, on either side, give 0.
        assertEquals(0, Transformable.combineTransform(8, 1));
        assertEquals(0, Transformable.combineTransform(3, -1));
    }
}
