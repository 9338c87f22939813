/*
 * Row animation for AnimationAdapter: each view slides up from 200dp below while tilting from 15
 * degrees on the X axis back to flat.
 */
package com.belvenix.mywidgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 卡片动画：新出现的行从下方翻转着滑入
 */
public class CardsAnimationAdapter extends AnimationAdapter {

	private float mTranslationY;

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		// Computed on the first call, because density is read from a view's resources; at density
		// 2.0 it is 400 px.
		if (mTranslationY == 0) {
			mTranslationY = 200 * view.getResources().getDisplayMetrics().density;
		}
		// Both animators end at 0, so the row settles in its normal position.
		return new Animator[] {
				ObjectAnimator.ofFloat(view, "translationY", mTranslationY, 0),
				ObjectAnimator.ofFloat(view, "rotationX", 15f, 0) };
	}
}
