// Stand-in for libjingle's native media engine: a microphone source with no device behind it.
package org.webrtc;

public class AudioSource extends MediaSource {

    public AudioSource(long nativeSource) {
        super(nativeSource);
    }
}
