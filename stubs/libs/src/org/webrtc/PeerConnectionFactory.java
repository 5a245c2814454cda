// Stand-in for libjingle's native media engine: builds the plain Java peer connection, streams, tracks and sources of this folder.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
                                                   boolean videoHwAcceleration, Object renderEGLContext) {
        // Does nothing and always reports success.
        return true;
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
    }

    public PeerConnectionFactory() {
    }

    /**
     * Ice servers and constraints are ignored; the library hands them to the native engine.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(0, label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer, MediaConstraints constraints) {
        return new VideoSource(0);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(0);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void dispose() {
    }
}
