/*
 * Callback contract for two click actions, collection and send, implemented by callers.
 */
package com.belvenix.callback;

public interface CommentClickListener {
	public void onCollectionClick();
	public void onSendClick();
}
