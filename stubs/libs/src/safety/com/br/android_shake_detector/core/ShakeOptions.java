// Stand-in for android-shake-detector (safety.com.br.android_shake_detector.core.ShakeOptions): what counts as a shake.
package safety.com.br.android_shake_detector.core;

public class ShakeOptions {

    boolean background;
    int interval = 1000;
    int shakeCount = 1;
    float sensibility = 1.2f;

    /** Whether to go on listening while the app is in the background. */
    public ShakeOptions background(boolean background) {
        this.background = background;
        return this;
    }

    /** The least time, in milliseconds, between two reported shakes. */
    public ShakeOptions interval(int interval) {
        this.interval = interval;
        return this;
    }

    /** How many jolts make one shake. */
    public ShakeOptions shakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
        return this;
    }

    /** The acceleration, in g, a jolt must exceed. */
    public ShakeOptions sensibility(float sensibility) {
        this.sensibility = sensibility;
        return this;
    }
}
