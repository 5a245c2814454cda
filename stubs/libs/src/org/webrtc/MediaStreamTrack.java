// Stand-in for libjingle's native media engine (jingle_peerconnection_so is not available off-device): a track is a plain id with an enabled flag.
package org.webrtc;

public class MediaStreamTrack {

    public enum State { INITIALIZING, LIVE, ENDED, FAILED }

    final long nativeTrack;
    private final String id;
    private final String kind;
    private boolean enabled = true;
    private State state = State.LIVE;

    public MediaStreamTrack(long nativeTrack) {
        this(nativeTrack, String.valueOf(nativeTrack), "");
    }

    MediaStreamTrack(long nativeTrack, String id, String kind) {
        this.nativeTrack = nativeTrack;
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Like setState, this always returns true; the library returns the native engine's result.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public State state() {
        return state;
    }

    public boolean setState(State newState) {
        state = newState;
        return true;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
