// Stand-in for android-shake-detector (safety.com.br.android_shake_detector.core.ShakeCallback): told when the phone is shaken.
package safety.com.br.android_shake_detector.core;

public interface ShakeCallback {

    void onShake();
}
