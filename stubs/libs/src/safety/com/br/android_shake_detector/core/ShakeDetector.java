// Stand-in for android-shake-detector (safety.com.br.android_shake_detector.core.ShakeDetector): watches the accelerometer and reports shakes.
package safety.com.br.android_shake_detector.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/** Listens while started; the background option is kept but listening stops only when told to. */
public class ShakeDetector implements SensorEventListener {

    private final ShakeOptions options;
    private ShakeCallback callback;
    private SensorManager sensorManager;
    private int jolts;
    private long lastJolt;
    private long lastShake = Long.MIN_VALUE / 2;

    public ShakeDetector(ShakeOptions options) {
        this.options = options;
    }

    public ShakeDetector start(Context context, ShakeCallback shakeCallback) {
        callback = shakeCallback;
        return start(context);
    }

    /** Listens again with the callback given before. */
    public ShakeDetector start(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        return this;
    }

    public void stopShakeDetector(Context context) {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    public void destroy(Context context) {
        stopShakeDetector(context);
        callback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        float g = (float) Math.sqrt(x * x + y * y + z * z);
        if (g <= options.sensibility) return;
        long now = SystemClock.elapsedRealtime();
        // Jolts more than three seconds apart start a new count.
        if (now - lastJolt > 3000) jolts = 0;
        lastJolt = now;
        jolts++;
        if (jolts >= options.shakeCount && now - lastShake >= options.interval) {
            jolts = 0;
            lastShake = now;
            if (callback != null) callback.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
