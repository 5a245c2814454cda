// Stand-in for libjingle's native media engine: a capturer handle with no native capturer.
package org.webrtc;

public class VideoCapturer {

    private long nativeVideoCapturer;

    protected VideoCapturer() {
    }

    public static VideoCapturer create(String deviceName) {
        return new VideoCapturerAndroid(deviceName);
    }

    protected void setNativeCapturer(long nativeVideoCapturer) {
        this.nativeVideoCapturer = nativeVideoCapturer;
    }

    long takeNativeVideoCapturer() {
        long ret = nativeVideoCapturer;
        nativeVideoCapturer = 0;
        return ret;
    }

    public void dispose() {
        nativeVideoCapturer = 0;
    }
}
