/*
 * Callback for a click on the wheel item at itemIndex.
 */
package com.belvenix.wheel;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
