// Stand-in for libjingle's native media engine: camera names come from android.hardware.Camera, capturing itself is not done.
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturerAndroid extends VideoCapturer {

    public interface CameraErrorHandler {
        void onCameraError(String errorDescription);
    }

    private String deviceName;
    private CameraErrorHandler errorHandler;

    VideoCapturerAndroid(String deviceName) {
        this.deviceName = deviceName;
    }

    public static String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = getDeviceName(i);
        }
        return names;
    }

    public static int getDeviceCount() {
        return Camera.getNumberOfCameras();
    }

    public static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    public static String getNameOfFrontFacingDevice() {
        return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static String getNameOfBackFacingDevice() {
        return getNameOfDevice(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static String getNameOfDevice(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return getDeviceName(i);
            }
        }
        return null;
    }

    public static VideoCapturerAndroid create(String name, CameraErrorHandler errorHandler) {
        VideoCapturerAndroid capturer = new VideoCapturerAndroid(name);
        capturer.errorHandler = errorHandler;
        return capturer;
    }

    /**
     * Moves to the next camera and runs the callback, as the engine does once the switch is done.
     */
    public synchronized boolean switchCamera(Runnable switchDoneEvent) {
        // Always returns true and runs the callback on the calling thread, even with one camera;
        // the library returns false with fewer than two cameras. The error handler given to create
        // is never called here.
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            String[] names = getDeviceNames();
            for (int i = 0; i < count; i++) {
                if (names[i].equals(deviceName)) {
                    deviceName = names[(i + 1) % count];
                    break;
                }
            }
        }
        if (switchDoneEvent != null) {
            switchDoneEvent.run();
        }
        return true;
    }
}
