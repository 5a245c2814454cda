// Stand-in for libjingle's native media engine: wraps the renderer callbacks without a native renderer; frames are copied in Java.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoRenderer {

    public static class I420Frame {
        public final int width;
        public final int height;
        public final int[] yuvStrides;
        public final ByteBuffer[] yuvPlanes;
        public final boolean yuvFrame;
        public Object textureObject;
        public int textureId;
        public int rotationDegree;

        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes) {
            this.width = width;
            this.height = height;
            this.yuvStrides = yuvStrides;
            if (yuvPlanes == null) {
                yuvPlanes = new ByteBuffer[3];
                yuvPlanes[0] = ByteBuffer.allocateDirect(yuvStrides[0] * height);
                yuvPlanes[1] = ByteBuffer.allocateDirect(yuvStrides[1] * height / 2);
                yuvPlanes[2] = ByteBuffer.allocateDirect(yuvStrides[2] * height / 2);
            }
            this.yuvPlanes = yuvPlanes;
            this.yuvFrame = true;
            this.rotationDegree = rotationDegree;
        }

        public I420Frame(int width, int height, int rotationDegree, Object textureObject, int textureId) {
            this.width = width;
            this.height = height;
            this.yuvStrides = null;
            this.yuvPlanes = null;
            this.textureObject = textureObject;
            this.textureId = textureId;
            this.yuvFrame = false;
            this.rotationDegree = rotationDegree;
        }

        public int rotatedWidth() {
            return (rotationDegree % 180 == 0) ? width : height;
        }

        public int rotatedHeight() {
            return (rotationDegree % 180 == 0) ? height : width;
        }

        public I420Frame copyFrom(I420Frame source) {
            if (source.yuvFrame && yuvFrame) {
                for (int i = 0; i < 3; i++) {
                    ByteBuffer src = source.yuvPlanes[i].duplicate();
                    src.rewind();
                    yuvPlanes[i].rewind();
                    yuvPlanes[i].put(src);
                    yuvPlanes[i].rewind();
                }
                rotationDegree = source.rotationDegree;
            } else if (!source.yuvFrame && !yuvFrame) {
                textureObject = source.textureObject;
                textureId = source.textureId;
                rotationDegree = source.rotationDegree;
            } else {
                throw new RuntimeException("Mismatched frame types!  Source: " + source + ", destination: " + this);
            }
            return this;
        }

        public I420Frame copyFrom(byte[] yuvData, int rotationDegree) {
            ByteBuffer whole = ByteBuffer.wrap(yuvData);
            for (int i = 0; i < 3; i++) {
                int size = yuvPlanes[i].capacity();
                byte[] plane = new byte[Math.min(size, whole.remaining())];
                whole.get(plane);
                yuvPlanes[i].rewind();
                yuvPlanes[i].put(plane);
                yuvPlanes[i].rewind();
            }
            this.rotationDegree = rotationDegree;
            return this;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);

        boolean canApplyRotation();
    }

    final long nativeVideoRenderer;
    private final Callbacks callbacks;

    /**
     * The callbacks are stored but never called, so no frames are rendered; the library wraps them
     * in a native renderer that feeds them frames.
     */
    public VideoRenderer(Callbacks callbacks) {
        this.nativeVideoRenderer = 0;
        this.callbacks = callbacks;
    }

    /**
     * Frees nothing, as no native renderer exists.
     */
    public void dispose() {
    }
}
