// Stand-in for the xUtils BitmapDisplayConfig: the loading and load-failed images a BitmapUtils shows.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
	private int loadingImage;
	private int loadFailedImage;

	public int getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public int getLoadFailedImage() {
		return loadFailedImage;
	}

	public void setLoadFailedImage(int loadFailedImage) {
		this.loadFailedImage = loadFailedImage;
	}
}
