// Stand-in for libjingle's native media engine: a video track that keeps its renderers but delivers no frames.
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {

    private final LinkedList<VideoRenderer> renderers = new LinkedList<>();

    public VideoTrack(long nativeTrack) {
        super(nativeTrack);
    }

    VideoTrack(String id) {
        super(0, id, "video");
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        if (renderers.remove(renderer)) {
            renderer.dispose();
        }
    }

    public void dispose() {
        while (!renderers.isEmpty()) {
            removeRenderer(renderers.getFirst());
        }
        super.dispose();
    }
}
