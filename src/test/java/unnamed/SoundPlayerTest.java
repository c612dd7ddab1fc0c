/*
 * Checks that a SoundPlayer built for a tone-sequence type answers play and close with true, but
 * restart, setVolume and stop with false.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundPlayerTest {

    @Test
    public void aToneSequenceGetsNoPlayerAndEveryCallIsRefusedQuietly() {
        SoundPlayer tone = new SoundPlayer("/sounds/logo.mid", "audio/x-tone-seq");
        assertTrue(tone.play(1));
        assertFalse(tone.restart(1));
        assertFalse(tone.setVolume(50));
        assertFalse(tone.stop());
        assertTrue(tone.close());
    }
}
