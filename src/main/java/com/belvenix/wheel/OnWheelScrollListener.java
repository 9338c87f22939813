/*
 * Callbacks for the start and end of a wheel's scrolling.
 */
package com.belvenix.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
