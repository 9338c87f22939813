package com.belvenix.pullrefresh;

/**
 * 接口 - 上下拉刷新接口
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * Initial state
		 */
		NONE,

		/**
		 * When the UI is in a state which means that user is not interacting with the Pull-to-Refresh
		 * function.
		 */
		RESET,

		/**
		 * When the UI is in a state which means that the UI is handling interaction with the
		 * Pull-to-Refresh function.
		 */
		PULL_TO_REFRESH,

		RELEASE_TO_REFRESH,

		REFRESHING,

		@Deprecated
		LOADING,

		NO_MORE_DATA
	}

	/**
	 * 设置状态
	 * @param state 新状态
	 */
	public abstract void setState(State state);

	public abstract void onPull(float scale);

	/**
	 * 获取状态
	 */
	public abstract State getState();
	
	public abstract int getContentSize();

}
