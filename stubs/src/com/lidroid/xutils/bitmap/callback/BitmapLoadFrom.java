// Stand-in for the xUtils BitmapLoadFrom: where a picture handed to a BitmapLoadCallBack came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
