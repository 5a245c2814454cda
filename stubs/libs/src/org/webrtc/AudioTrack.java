// Stand-in for libjingle's native media engine: an audio track with no sound device behind it.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    public AudioTrack(long nativeTrack) {
        super(nativeTrack);
    }

    AudioTrack(String id) {
        super(0, id, "audio");
    }
}
