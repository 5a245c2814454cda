// Stand-in for libjingle's native media engine: a media stream is a labelled list of audio and video tracks.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks;
    public final LinkedList<VideoTrack> videoTracks;
    final long nativeStream;
    private final String label;

    public MediaStream(long nativeStream) {
        this(nativeStream, String.valueOf(nativeStream));
    }

    MediaStream(long nativeStream, String label) {
        this.audioTracks = new LinkedList<>();
        this.videoTracks = new LinkedList<>();
        this.nativeStream = nativeStream;
        this.label = label;
    }

    /**
     * Only the Java list changes; the library adds the track natively first and updates the list
     * only on success.
     */
    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    public void dispose() {
        while (!audioTracks.isEmpty()) {
            audioTracks.removeFirst().dispose();
        }
        while (!videoTracks.isEmpty()) {
            videoTracks.removeFirst().dispose();
        }
    }

    public String label() {
        return label;
    }

    public String toString() {
        return "[" + label() + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
