/*
 * Moves a selector image clockwise around the eight outer cells of a 3x3 board for a random number
 * of steps each time start is pressed. initAnim prebuilds the eight one-cell moves. The click
 * handler picks a step target and fires the first move, and the shared listener starts each next
 * move when the previous one ends. bStart blocks a new start while a run is still chaining.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SudokuActivity extends BaseActivity implements View.OnClickListener{

	private static final String tag = "SudokuActivity";
	TextView textViewtitle;
	ImageView imageViewSelect;
	ImageView imageViewSudoku;
	List<TranslateAnimation> translateAnimationList;
	/**
	 * Exclusive upper bound for curAnim in the current run, set to a value from 20 to 69 on each
	 * start.
	 */
	int randomNum;//随机一个数
	/**
	 * Index of the next move; reduced modulo 8 when a run stops so it always points into the ring
	 * of eight.
	 */
	int curAnim=0;
	/**
	 * Length of each one-cell move in milliseconds; initAnim reads it, so it must be set before
	 * initAnim runs.
	 */
	int duration = 30;
	Button buttonleft;
	
	/**
	 * True while moves are chaining; the listener clears it once curAnim reaches randomNum.
	 */
	boolean bStart;
	Button buttonStart;
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_sudoku;
	}

	@Override
	protected void initBase() {
		buttonleft=(Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_sudoku);
		
		buttonStart = (Button)findViewById(R.id.buttonStart);
		buttonStart.setOnClickListener(this);
		
		imageViewSelect = (ImageView)findViewById(R.id.imageViewSelect);
		imageViewSudoku = (ImageView)findViewById(R.id.imageViewSudoku);
		
		bStart=false;
		initAnim();
		
	}
	

	// 八段平移动画，沿 3x3 格子外圈顺时针移动一圈
	public void initAnim(){
		// Offsets are multiples of the selector's own size, so each move shifts it by exactly one
		// cell. Indices 0-1 walk the top row rightwards, 2-3 the right column down, 4-5 the bottom
		// row leftwards and 6-7 the left column up. Each move starts where the previous one ended,
		// so index 7 ends on the top-left cell that index 0 leaves.
		translateAnimationList = new ArrayList<TranslateAnimation>();
		for (int i = 0; i < 4; i++) {
			TranslateAnimation mytranslateanimup0 = null;
			TranslateAnimation mytranslateanimup1 = null;

			if (i % 4 == 0) {
				mytranslateanimup0 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);
				
				mytranslateanimup1 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f);
	
			} else if (i % 4 == 1) {
				mytranslateanimup0 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f);
	
				mytranslateanimup1 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 2f);

			} else if (i % 4 == 2) {
				mytranslateanimup0 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 2f);
	
				mytranslateanimup1 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 2f);

			} else if (i % 4 == 3) {
				mytranslateanimup0 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 1f);

				mytranslateanimup1 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f);
			}

			mytranslateanimup0.setDuration(duration);
			mytranslateanimup1.setDuration(duration);
			// Fill-after keeps the image on its end cell between moves and after the run stops.
			mytranslateanimup0.setFillAfter(true);
			mytranslateanimup1.setFillAfter(true);
			mytranslateanimup0.setAnimationListener(animationListener);
			mytranslateanimup1.setAnimationListener(animationListener);

			translateAnimationList.add(mytranslateanimup0);
			translateAnimationList.add(mytranslateanimup1);
		}
	}
	

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Example: from curAnim 0 with randomNum 21, moves 0 to 20 play, curAnim reaches 21
			// and the run stops. curAnim becomes 5, the bottom-middle to bottom-left move, which
			// the next start plays first.
			curAnim++;
			if (curAnim<randomNum){
				imageViewSelect.startAnimation(translateAnimationList.get(curAnim%8));
			}else{
				bStart=false;
				curAnim = curAnim%8;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else if (id == R.id.buttonStart) {
			if (bStart==false){
				bStart=true;
				imageViewSelect.setVisibility(View.VISIBLE);
				Random random=new Random();
				// Because curAnim carries over, a run plays randomNum minus the starting curAnim
				// moves, for example 20 - 5 = 15.
				randomNum = random.nextInt(50)+20;
				imageViewSelect.startAnimation(translateAnimationList.get(curAnim%8));
			}
		}
	}
	

}
