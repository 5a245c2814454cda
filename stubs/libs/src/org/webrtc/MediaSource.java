// Stand-in for libjingle's native media engine: a media source that only tracks its state.
package org.webrtc;

public class MediaSource {

    public enum State { INITIALIZING, LIVE, ENDED, MUTED }

    final long nativeSource;
    State state = State.LIVE;

    public MediaSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
