/*
 * Wraps one MIDP Player built from a bundled resource, with start, rewind, stop, close, loop and
 * volume calls. The constructor creates and prefetches the player and copies it into activePlayer,
 * which every other method uses. When activePlayer is null, stop, restart and setVolume return
 * false, setLooping does nothing, and play and close do nothing but return true. Content of type
 * audio/x-tone-seq is never rewound, looped or given a volume.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private Player player;

    private Player activePlayer;

    /**
     * Kept for the player's lifetime so that close can close it after the player.
     */
    private InputStream stream;

    /**
     * Looked up in the constructor and again in setVolume while still null; it stays null when the
     * player offers no volume control.
     */
    private VolumeControl volumeControl;

    private short volume = 0;
    private boolean looping = false;

    /**
     * Leaves every field null, so this instance only ever takes the null-player paths.
     */
    public SoundPlayer() {
    }

    public SoundPlayer(String filePath, String fileType) {
        String Audio_X_tone = "audio/x-tone-seq";
        if (fileType == Audio_X_tone) {
            System.out.println("SoundObj Error !!");
            return;
        }
        try {
            stream = getClass().getResourceAsStream(filePath);
            player = Manager.createPlayer(stream, fileType);
            // Prefetching acquires the data and decoder up front, so the first start has less
            // delay.
            player.prefetch();
        } catch (IOException ioe) {
            System.out.println("Loading Media files failed ! I/O");
        } catch (MediaException me) {
            System.out.println("Loading Media files failed ! mediaError");
        }
        // If createPlayer threw, player is still null and the control lookup is skipped; if only
        // prefetch threw, the unprefetched player is kept.
        activePlayer = player;
        if (activePlayer != null)
            volumeControl = (VolumeControl) activePlayer.getControl("javax.microedition.media.control.VolumeControl");
    }

    public final boolean play(int times) {
        try {
            // Calling this on a running player, or without one, does nothing and does not restart
            // it. times only appears in the log line, and the result is always true.
            if (activePlayer != null && activePlayer.getState() != Player.STARTED) {
                activePlayer.start();
            }
        } catch (MediaException me) {
            System.out.println(("Playing media files failed !") + times);
        }
        return true;
    }

    /**
     * Rewinds to the start whether or not the sound is playing. A running player is not stopped
     * and carries on from 0. Returns false only when there is no player.
     */
    public final boolean restart(int times) {
        if (activePlayer == null)
            return false;
        try {
            if (activePlayer.getState() != Player.STARTED) {
                if (!activePlayer.getContentType().equals("audio/x-tone-seq")) {
                    activePlayer.setMediaTime(0);
                }
                activePlayer.start();
            } else {
                if (!activePlayer.getContentType().equals("audio/x-tone-seq")) {
                    activePlayer.setMediaTime(0);
                }
            }
        } catch (MediaException me) {
            System.out.println((("Playing media files failed !") + 1));
        }
        return true;
    }

    public final boolean stop() {
        if (activePlayer != null) {
            try {
                // Stopping alone would pause in place; rewinding to 0 makes the next play begin
                // from the start.
                activePlayer.stop();
                if (!activePlayer.getContentType().equals("audio/x-tone-seq")) {
                    activePlayer.setMediaTime(0);
                }
            } catch (MediaException me) {
                System.out.println("Stopping media files failed !");
            }
            return true;
        }
        return false;
    }

    public final boolean close() {
        // A closed player is skipped, so a second close does nothing. Only a MediaException
        // returns false; an IOException from closing the stream is logged and still returns true.
        if (activePlayer != null && activePlayer.getState() != Player.CLOSED) {
            try {
                activePlayer.stop();
                activePlayer.close();
                if (stream != null) {
                    stream.close();
                }
            } catch (MediaException me) {
                System.out.println("Stopping media files failed !");
                return false;
            } catch (IOException ie) {
                System.out.println("Loading Media files failed !");
            }
        }
        return true;
    }

    public final void setLooping(boolean loop) {
        looping = loop;
        if (activePlayer != null && !activePlayer.getContentType().equals("audio/x-tone-seq")) {
            // MIDP forbids setLoopCount on a started player, so a running one is stopped and
            // rewound first, and it stays stopped afterwards. A count of -1 loops without end and
            // 1 plays once.
            if (activePlayer.getState() != Player.STARTED) {
                if (looping) {
                    activePlayer.setLoopCount(-1);
                } else {
                    activePlayer.setLoopCount(1);
                }
            } else {
                try {
                    activePlayer.stop();
                    activePlayer.setMediaTime(0);
                } catch (MediaException me) {
                    System.out.println("Stopping media files failed !");
                }
                if (looping) {
                    activePlayer.setLoopCount(-1);
                } else {
                    activePlayer.setLoopCount(1);
                }
            }
        }
    }

    public final boolean setVolume(int v) {
        // 0 to 100 is the VolumeControl level range; a value outside it, a missing player or a
        // tone sequence returns false and leaves volume unchanged.
        if (activePlayer != null && !activePlayer.getContentType().equals("audio/x-tone-seq") && v >= 0 && v <= 100) {
            volume = (short) v;

            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            } else {
                volumeControl = (VolumeControl) activePlayer.getControl("javax.microedition.media.control.VolumeControl");
                if (volumeControl != null)
                    volumeControl.setLevel(volume);
            }
            return true;

        } else {
            return false;
        }
    }
}
