/*
 * Shake detector on the default accelerometer. The owner calls onResume to register and onPause to
 * unregister. In between, every sensor event with an axis beyond THRESHOLD calls the listener.
 */
package org.lanvavo.college.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇: 加速度超过阈值时回调 (onResume 注册, onPause 注销)
 */
public class ShakeUtils implements SensorEventListener {
	private static final float THRESHOLD = 19f;
	private final SensorManager sensorManager;
	private OnShakeListener listener;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeUtils(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void onResume() {
		// A device without an accelerometer returns null here, so no listener is registered and
		// onShake never fires.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// Readings are in m/s² and include gravity, so a resting device, near 9.8 on one axis,
		// stays under the limit. There is no debounce, so one shake can fire several times.
		if (listener != null && (Math.abs(v[0]) > THRESHOLD || Math.abs(v[1]) > THRESHOLD || Math.abs(v[2]) > THRESHOLD)) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
