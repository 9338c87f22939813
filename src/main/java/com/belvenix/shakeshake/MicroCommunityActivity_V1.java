/*
 * Loads the community groups from a web API behind a loading dialog and draws the programs of the
 * first group as a grid of four per row. It does this by inflating one row layout per four
 * programs into ll_moredemand. Each cell image carries a "group#program" tag, and one shared click
 * listener parses it to open MicroCommunityListActivity with that program's title and fid. When
 * the user is logged in, a second task fetches reply notices and switches the right button's
 * background to show whether new comments exist. Both tasks and the click listener share the
 * activity's response and list fields.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MicroCommunityData_V1;
import com.belvenix.response.MicroCommunityResponse_V1;
import com.belvenix.response.MyReplyResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MicroCommunityActivity_V1 extends SwipeBackActivity implements View.OnClickListener{

	private static final String tag = "MicroCommunityActivity_V1";
	
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	
	/**
	 * Created and filled in doInBackground, then read in onPostExecute on the UI thread.
	 */
	MicroCommunityResponse_V1 moreDemandResponse;
	
	private AsyncImageLoader asyImg;
	LinearLayout ll_moredemand;
	LayoutInflater inflater;
	/**
	 * Holds every group from the reply; only group 0 is drawn, and the click listener reads back
	 * into it through the cell tags.
	 */
	List<MicroCommunityData_V1> moreDemandItemInfos;
	
	int[] bg_rid = {R.drawable.mctitle_bg_green,R.drawable.mctitle_bg_blue,
					R.drawable.mctitle_bg_red,R.drawable.mctitle_bg_purple,R.drawable.mctitle_bg_yellow};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_microcommunity_v1);
		initView();
		
	    new LoadMoreDemandTask().execute();
		
	}	
    
	public void initView(){
		moreDemandItemInfos = new ArrayList<MicroCommunityData_V1>();
		asyImg = new AsyncImageLoader();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setText("我的");
		buttonright.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_lanmuhudong);
		
		ll_moredemand = (LinearLayout) findViewById(R.id.ll_moredemand);
		inflater = LayoutInflater.from(this);
		
		// The notice request is started only for a login state of zero or more; the same value is
		// sent as uid in that request.
		if (ProfileUtil.get_LoginState(this) >= 0) {		
			buttonright.setVisibility(View.VISIBLE);
			new GetMyReplyInfoTask().execute();
		} else {
			buttonright.setVisibility(View.GONE);
		}
	}	
    
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.buttonleft) {
			this.finish();
			// The exit animation is set right after finish so the screen slides out to the right.
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		} else if (id == R.id.buttonright) {
			Intent intent = new Intent(this,MyContentActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}

	private class LoadMoreDemandTask extends AsyncTask<Object, Void, Void> {
		
		Dialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before the request starts and dismissed in onPostExecute,
			// whatever the reply.
			progressDialog = LoadingDialog.createLoadingDialog(MicroCommunityActivity_V1.this);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// The current time in milliseconds is sent as time_str, so each request carries a
			// different parameter string.
			String param = "&source=yaoyiyao" + "&op=listforum" + "&cflag=" + ProfileUtil.get_Flag(MicroCommunityActivity_V1.this) + 
					"&time_str="+Long.toString(System.currentTimeMillis());
			String  result = WAPIUtil.postParam("http://api.portal.example/plugin.php?id=cutv_shake:api_get_weishequ", param);
			// A fresh response object is built for each request before parsing the result into it.
			moreDemandResponse = new MicroCommunityResponse_V1();
	    	WAPIUtil.convertSingleObject(moreDemandResponse, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			if (moreDemandResponse!= null && "ok".equals(moreDemandResponse.status)) {
				moreDemandItemInfos.addAll(Arrays.asList(moreDemandResponse.data));
				// Stops when there are no groups or group 0 has no programs; otherwise row would
				// come out as 0 and program[0] would be read from an empty array.
				if (moreDemandItemInfos.isEmpty() || moreDemandItemInfos.get(0).program == null
						|| moreDemandItemInfos.get(0).program.length == 0) {
					return;
				}
				
				// 只显示第一组的栏目，每行4个
				int numPerRow = 4;
				// Index of the last row. Example: 6 programs give (6-1)/4 = 1, so rows 0 and 1 are
				// drawn; 4 programs give 0, a single row.
				int row = (moreDemandItemInfos.get(0).program.length-1)/numPerRow;
				// Number of cells used in the last row, where 0 means it is full. Example: 6
				// programs give 2, 5 give 1, 8 give 0.
				int remainder = (moreDemandItemInfos.get(0).program.length)%numPerRow;
				
				for(int i=0;i<=row;++i){
					View view = inflater.inflate(R.layout.microcommunitygridviewitem, null);
						
					ImageView imageView1 = (ImageView) view.findViewById(R.id.imageViewDemand1);
					TextView textView1 = (TextView) view.findViewById(R.id.textViewDemand1);
					// Each cell is tagged with group 0 and the index of the program it shows, e.g.
					// the second cell of row 1 gets "0#5".
					imageView1.setTag("0#" + (i*numPerRow));
					imageView1.setOnClickListener(onClickListener);
					
					ImageView imageView2 = (ImageView) view.findViewById(R.id.imageViewDemand2);
					TextView textView2 = (TextView) view.findViewById(R.id.textViewDemand2);
					imageView2.setTag("0#" + (i*numPerRow+1));
					imageView2.setOnClickListener(onClickListener);
					
					ImageView imageView3 = (ImageView) view.findViewById(R.id.imageViewDemand3);
					TextView textView3 = (TextView) view.findViewById(R.id.textViewDemand3);
					imageView3.setTag("0#" + (i*numPerRow+2));
					imageView3.setOnClickListener(onClickListener);
					
					ImageView imageView4 = (ImageView) view.findViewById(R.id.imageViewDemand4);
					TextView textView4 = (TextView) view.findViewById(R.id.textViewDemand4);
					imageView4.setTag("0#" + (i*numPerRow+3));
					imageView4.setOnClickListener(onClickListener);
					
					// Only the first group's programs fill the grid, matching the group index 0
					// written into every tag.
					MicroCommunityData_V1 data = moreDemandItemInfos.get(0);
					
					// Only the last row can be partly filled. Unused cells are made INVISIBLE
					// rather than GONE, so they keep their space and the columns stay aligned.
					if(i==row){
						if(remainder == 3){
							imageView4.setVisibility(View.INVISIBLE);
							textView4.setVisibility(View.INVISIBLE);
							
							textView1.setText(data.program[i*numPerRow].title);
							textView2.setText(data.program[i*numPerRow+1].title);
							textView3.setText(data.program[i*numPerRow+2].title);
							
							asyImg.LoadImage(data.program[i*numPerRow].image, imageView1);
							asyImg.LoadImage(data.program[i*numPerRow+1].image, imageView2);
							asyImg.LoadImage(data.program[i*numPerRow+2].image, imageView3);
							
						}else if(remainder == 2){
							imageView4.setVisibility(View.INVISIBLE);
							imageView3.setVisibility(View.INVISIBLE);
							textView4.setVisibility(View.INVISIBLE);
							textView3.setVisibility(View.INVISIBLE);
							
							textView1.setText(data.program[i*numPerRow].title);
							textView2.setText(data.program[i*numPerRow+1].title);
							
							asyImg.LoadImage(data.program[i*numPerRow].image, imageView1);
							asyImg.LoadImage(data.program[i*numPerRow+1].image, imageView2);
							
						}else if(remainder == 1){
							imageView4.setVisibility(View.INVISIBLE);
							imageView3.setVisibility(View.INVISIBLE);
							imageView2.setVisibility(View.INVISIBLE);
							textView4.setVisibility(View.INVISIBLE);
							textView3.setVisibility(View.INVISIBLE);
							textView2.setVisibility(View.INVISIBLE);
							
							textView1.setText(data.program[i*numPerRow].title);
							asyImg.LoadImage(data.program[i*numPerRow].image, imageView1);
							
						}else if(remainder == 0){
							textView1.setText(data.program[i*numPerRow].title);
							textView2.setText(data.program[i*numPerRow+1].title);
							textView3.setText(data.program[i*numPerRow+2].title);
							textView4.setText(data.program[i*numPerRow+3].title);
							
							asyImg.LoadImage(data.program[i*numPerRow].image, imageView1);
							asyImg.LoadImage(data.program[i*numPerRow+1].image, imageView2);
							asyImg.LoadImage(data.program[i*numPerRow+2].image, imageView3);
							asyImg.LoadImage(data.program[i*numPerRow+3].image, imageView4);
						}
						
						// This extra image in the row layout is shown only on the last row.
						ImageView imageViewB = (ImageView) view.findViewById(R.id.imageView1);
						imageViewB.setVisibility(View.VISIBLE);
						
					}else{
						textView1.setText(data.program[i*numPerRow].title);
						textView2.setText(data.program[i*numPerRow+1].title);
						textView3.setText(data.program[i*numPerRow+2].title);
						textView4.setText(data.program[i*numPerRow+3].title);
						
						asyImg.LoadImage(data.program[i*numPerRow].image, imageView1);
						asyImg.LoadImage(data.program[i*numPerRow+1].image, imageView2);
						asyImg.LoadImage(data.program[i*numPerRow+2].image, imageView3);
						asyImg.LoadImage(data.program[i*numPerRow+3].image, imageView4);
					}	
					// Rows are appended in order, so the grid reads left to right, top to bottom
					// by program index.
					ll_moredemand.addView(view);
				}
				
			} else if(moreDemandResponse!= null && "no".equals(moreDemandResponse.status)){
				CommonUtil.makeToast(MicroCommunityActivity_V1.this, moreDemandResponse.message);
			}
		}
	}
	
	private class GetMyReplyInfoTask extends AsyncTask<Object, Void, Void> {
		MyReplyResponse myReplyResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myReplyResponse = new MyReplyResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// uid is the stored login state value, which is zero or more whenever this task runs.
			String param = "&source=yaoyiyao" +	"&cflag=" + ProfileUtil.get_Flag(MicroCommunityActivity_V1.this) +
							"&uid=" + Integer.toString(ProfileUtil.get_LoginState(MicroCommunityActivity_V1.this)) +
							"&time_str="+Long.toString(System.currentTimeMillis());
		    String result = WAPIUtil.postParam("http://api.portal.example/plugin.php?id=cutv_shake:api_get_wb_notice_v2", param);
		    WAPIUtil.convertSingleObject(myReplyResponse, result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {	
			if (myReplyResponse!= null && "ok".equals(myReplyResponse.status)) {
				if (myReplyResponse.data != null) {
					// A newcomment value of "0" keeps the plain button background; any other value
					// switches to the other drawable.
					buttonright.setBackgroundResource("0".equals(myReplyResponse.data.newcomment) ? R.drawable.myugc_btn : R.drawable.myugc_p_btn);
				}
			}else if(myReplyResponse!= null && "no".equals(myReplyResponse.status)){
				CommonUtil.makeToast(MicroCommunityActivity_V1.this, myReplyResponse.message);
			}
		}
	}
	
	
	// 标签格式为 "组序号#栏目序号"，跳转至对应栏目列表
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Splits a tag such as "0#5" into group 0 and program 5, then uses both indexes to
			// pick the program sent to the list screen.
			String tag = (String)v.getTag();
			String[] index_args = tag.split("#");
			int menuBtnIndex = Integer.valueOf(index_args[0]);
			int imgBtnIndex = Integer.valueOf(index_args[1]);
			Log.i(tag, "onClickListener == tag ==" +tag+ "--index[0] = "+index_args[0]+ "--index[1] = "+index_args[1]);
			
			Intent intent = new Intent(MicroCommunityActivity_V1.this, MicroCommunityListActivity.class);
			intent.putExtra("title", moreDemandItemInfos.get(menuBtnIndex).program[imgBtnIndex].title);
			intent.putExtra("id", moreDemandItemInfos.get(menuBtnIndex).program[imgBtnIndex].fid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}		
	};
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{	
		super.onResume();
	}

	@Override
	public void onDestroy(){	
		super.onDestroy();
		CommonUtil.freeToast();
	}
}
