/*
 * Callback for a wheel whose value changed from oldValue to newValue.
 */
package com.belvenix.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
