/*
 * AudioService's binder calls this with true once preparation finishes.
 */
package com.belvenix.service;

public interface IAudioPrepare {
	public void getPrepareStatus(boolean isPrepare);
}
