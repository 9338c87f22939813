/*
 * Runs a prize-draw popup in which a selector image steps clockwise around the border cells of a
 * 3×3 grid and stops on one of eight prizes. initAnim builds eight short translate animations, one
 * per border step, all sharing one listener. The start button picks a random stop value and plays
 * the first step, and each step's end callback starts the next until the counter reaches that
 * value. The counter curAnim, the stop value randomNum and the running flag bStart are shared by
 * the click and animation listeners.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SudokuPopWindow extends PopupWindow {
	
		private View view;
		private Button buttonStart;
		private Button buttonClose;
		private ImageView imageViewSelect;
		/**
		 * Eight steps in border order: indexes 0–1 cross the top row left to right, 2–3 go down
		 * the right column, 4–5 cross the bottom row right to left, and 6–7 climb the left column
		 * back to the top-left cell.
		 */
		List<TranslateAnimation> translateAnimationList;
		/**
		 * True while a spin runs; start clicks during that time are ignored.
		 */
		boolean bStart;
		Activity activity;
		/**
		 * Steps played so far; wrapped modulo 8 when a spin stops, so the next spin resumes from
		 * the cell where the last one ended.
		 */
		int curAnim = 0;
		int duration = 30;
		private String tag = "SudokuPopWindow";
		/**
		 * Prize names indexed by the step index (0–7) at which the spin stops.
		 */
		String[] strPresentName = 
		{
			"数码相机！","拖鞋！","腕表！","化妆组合套装！","代金券！","Iphone5S！","洗衣液！","玩具公仔！"
		};
		
		int randomNum = 0;
		
		AnimationListener animationListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: with curAnim at 0 and randomNum 20, steps 0–19 play; after step 19
				// curAnim becomes 20, the spin ends and 20 % 8 = 4 selects strPresentName[4].
				curAnim++;
				if(curAnim < randomNum)
				{
					imageViewSelect.startAnimation(translateAnimationList.get(curAnim%8));
				}
				else{
					bStart = false;
					// Wrapping to 0–7 both picks the prize and keeps the counter below the next
					// spin's stop value.
					curAnim %= 8;
					CommonUtil.makeToast(activity, "恭喜！抽中"+strPresentName[curAnim]);
				}
			}
		};

    public SudokuPopWindow(final Activity context) {
        super(context);
        activity = context;
        bStart = false;
        initAnim();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sudoku, null);

        buttonStart = (Button)view.findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(onClickListener);
        buttonClose = (Button)view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(onClickListener);

        imageViewSelect = (ImageView)view.findViewById(R.id.imageViewSelect);
        
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimTop);
        // ARGB with alpha 0xB0 gives a mostly opaque black backdrop.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
    }
    
    OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			int id = v.getId();
			if (id == R.id.buttonStart) {
				if(bStart)
				{
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				bStart = true;
				imageViewSelect.setVisibility(View.VISIBLE);
				Random random = new Random();  
				// Stop value is in 20–69; since curAnim keeps its wrapped value from the last
				// spin, the steps played are randomNum minus that value, e.g. 20 − 4 = 16.
				randomNum = random.nextInt(50) + 20;
				imageViewSelect.startAnimation(translateAnimationList.get(curAnim%8));
			} 
			else if(id == R.id.buttonClose)
			{
				SudokuPopWindow.this.dismiss();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
		
	};
	
    /**
     * Offsets are in units of the image view's own size, so each step moves it exactly one cell.
     */
    public void initAnim()
    {
    	translateAnimationList = new ArrayList<TranslateAnimation>();
        for(int i=0;i<4;i++)
        {
        	TranslateAnimation mytranslateanimup0 = null;
        	TranslateAnimation mytranslateanimup1 = null;
        	// With i running 0–3, i%4 equals i, so each branch runs once and adds the two steps
        	// for one side.
        	if(i%4 == 0)
        	{
        		 mytranslateanimup0 = new TranslateAnimation(
            	         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,
            	         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
            	 );
	            mytranslateanimup1 = new TranslateAnimation(
	    	         Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 2.0f,
	    	         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f
	    	 );
        	}
        	else if(i%4 == 1)
        	{
        		 mytranslateanimup0 = new TranslateAnimation(
             	         Animation.RELATIVE_TO_SELF, 2.0f,Animation.RELATIVE_TO_SELF, 2.0f,
             	         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f
             	 );
	            mytranslateanimup1 = new TranslateAnimation(
	    	         Animation.RELATIVE_TO_SELF, 2.0f,Animation.RELATIVE_TO_SELF, 2.0f,
	    	         Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 2.0f
	    	 );
        	}
        	else if(i%4 == 2)
        	{
        		mytranslateanimup0 = new TranslateAnimation(
             	         Animation.RELATIVE_TO_SELF, 2.0f,Animation.RELATIVE_TO_SELF, 1.0f,
             	         Animation.RELATIVE_TO_SELF, 2.0f,Animation.RELATIVE_TO_SELF, 2.0f
             	 );
	            mytranslateanimup1 = new TranslateAnimation(
	    	         Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
	    	         Animation.RELATIVE_TO_SELF, 2.0f,Animation.RELATIVE_TO_SELF, 2.0f
	    	 );
        	}
        	else if(i%4 == 3)
        	{
        		mytranslateanimup0 = new TranslateAnimation(
             	         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
             	         Animation.RELATIVE_TO_SELF, 2.0f,Animation.RELATIVE_TO_SELF, 1.0f
             	 );
	            mytranslateanimup1 = new TranslateAnimation(
	    	         Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
	    	         Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f
	    	 );
        	}
            mytranslateanimup0.setDuration(duration);
            mytranslateanimup1.setDuration(duration);
            // Keeps the selector on its cell between steps and on the winning cell after the last
            // step.
            mytranslateanimup0.setFillAfter(true);
            mytranslateanimup1.setFillAfter(true);
            // The shared listener chains the steps; without it only one step would play.
            mytranslateanimup0.setAnimationListener(animationListener);
            mytranslateanimup1.setAnimationListener(animationListener);
            translateAnimationList.add(mytranslateanimup0);
            translateAnimationList.add(mytranslateanimup1);
        }
    	
    }
}
