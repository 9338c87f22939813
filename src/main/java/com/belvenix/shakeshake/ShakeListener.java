/*
 * Detects shakes by comparing each accelerometer reading with the one before it, and calls the
 * registered OnShakeListener when the change is large enough. The constructor calls start, so
 * listening begins at once. start and stop toggle registration through bListening, and start
 * clears the stored baseline so an old reading is not compared with new ones. onSensorChanged
 * stores every new reading as the next baseline, whether or not it counted as a shake.
 */
package com.belvenix.shakeshake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：监听加速度传感器，两次读数的加速度变化超过阈值即为一次摇晃。
 * 构造时即开始监听；start() 在已监听时不再重复注册，stop() 取消监听。
 * 未指定 Handler 注册，回调在主线程。
 */
public class ShakeListener implements SensorEventListener {
	// 加速度变化阈值（m/s²），约 1.5 倍重力
	private static final float SHAKE_THRESHOLD = 15f;
	// 两次读数的最大间隔（毫秒），超过则重新取基准
	private static final long SHAKE_INTERVAL = 300;

	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * True only when registerListener succeeded; stop unregisters only in that case.
	 */
	private boolean bListening;

	private boolean bHasLast;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastTime;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	public void start() {
		if (bListening) {
			return;
		}
		// If there is no sensor service or accelerometer, start returns quietly and no shakes are
		// ever reported.
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return;
		}
		bHasLast = false;
		// registerListener returns false on failure, which leaves bListening false so a later
		// start call can retry.
		bListening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (bListening) {
			sensorManager.unregisterListener(this);
			bListening = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		boolean bShake = false;
		// Readings more than 300 ms apart only refresh the baseline. Example: a jump from (0, 0,
		// 9.8) to (12, 0, -2) gives sqrt(144 + 0 + 139.24) ≈ 16.8, which is at least 15, so it
		// counts as a shake.
		if (bHasLast && now - lastTime <= SHAKE_INTERVAL) {
			float dx = x - lastX;
			float dy = y - lastY;
			float dz = z - lastZ;
			bShake = Math.sqrt(dx * dx + dy * dy + dz * dz) >= SHAKE_THRESHOLD;
		}
		lastX = x;
		lastY = y;
		lastZ = z;
		lastTime = now;
		bHasLast = true;

		if (bShake && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
