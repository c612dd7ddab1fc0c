/*
 * Stand-in for the phone's audio: a player that makes no sound. It keeps the state a JSR-135
 * player moves through (unrealized, realized, prefetched, started, closed), its loop count, media
 * time, content type and volume level, and is its own VolumeControl.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl {
    private final String contentType;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private long mediaTime;
    private int level = 100;
    private boolean muted;

    SilentPlayer(String contentType) {
        this.contentType = contentType;
    }

    private void checkOpen() {
        if (state == CLOSED)
            throw new IllegalStateException("player is closed");
    }

    public void realize() {
        checkOpen();
        if (state == UNREALIZED)
            state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public void start() {
        prefetch();
        state = STARTED;
    }

    public void stop() {
        checkOpen();
        if (state == STARTED)
            state = PREFETCHED;
    }

    public void deallocate() {
        checkOpen();
        if (state == PREFETCHED || state == STARTED)
            state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        checkOpen();
        mediaTime = now < 0 ? 0 : now;
        return mediaTime;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return contentType;
    }

    /** As JSR-135 says, a started or closed player refuses a new loop count, and 0 is no count. */
    public void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED)
            throw new IllegalStateException("player is started");
        if (count == 0)
            throw new IllegalArgumentException("loop count 0");
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /** The volume control answers to its short name and to its full class name. */
    public Control getControl(String type) {
        if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type))
            return this;
        return null;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        return level;
    }

    public int getLevel() {
        return level;
    }
}
