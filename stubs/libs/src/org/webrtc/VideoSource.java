// Stand-in for libjingle's native media engine: a camera source that is started, stopped and restarted without a camera.
package org.webrtc;

public class VideoSource extends MediaSource {

    public VideoSource(long nativeSource) {
        super(nativeSource);
    }

    public void stop() {
        state = State.MUTED;
    }

    public void restart() {
        state = State.LIVE;
    }

    public void dispose() {
        super.dispose();
    }
}
