/*
 * Stand-in for the phone's audio (JSR-135 Manager), not MicroEmulator's: there is no audio
 * device here, so every player it makes is a silent one that only keeps its state.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new SilentPlayer(type);
    }
}
