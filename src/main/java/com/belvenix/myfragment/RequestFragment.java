/*
 * Fetches a list of groups once, each holding an array of programs, and builds the screen by hand
 * inside ll_moredemand: a colored title per group followed by rows of four image tiles.
 * onCreateView calls initView, then starts LoadMoreDemandTask. The task shows a loading dialog,
 * requests and parses the list on a worker thread, and lays out the views on the main thread. Each
 * tile image carries a "group#program" index string as its tag, and onClickListener parses it back
 * to open MicroCommunityListActivity for that program.
 */
package com.belvenix.myfragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MicroCommunityData_V1;
import com.belvenix.response.MicroCommunityResponse_V1;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestFragment extends Fragment {

    private static final String tag = RequestFragment.class.getSimpleName();

    private FragmentActivity activity;
    private AsyncImageLoader asyImg;
	LinearLayout ll_moredemand;
	List<MicroCommunityData_V1> moreDemandItemInfos;
	/**
	 * Set by doInBackground and read by onPostExecute; null until the first request finishes its
	 * background step.
	 */
	MicroCommunityResponse_V1 moreDemandResponse;
	LayoutInflater inflater;
	 /**
	  * Title backgrounds are picked by group index modulo 5, so groups 0 and 5 share the first
	  * one.
	  */
	 int[] bg_rid={R.drawable.mctitle_bg_green,
			R.drawable.mctitle_bg_blue,
			R.drawable.mctitle_bg_red,
			R.drawable.mctitle_bg_purple,
			R.drawable.mctitle_bg_yellow,	
	};
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rView = inflater.inflate(
				R.layout.activity_request, container, false);
		initView(rView);
		new LoadMoreDemandTask().execute();
		return rView;
	}
	public void initView(View rView) {
        activity = getActivity();
        moreDemandItemInfos = new ArrayList<MicroCommunityData_V1>();
        asyImg = new AsyncImageLoader();

		ll_moredemand = (LinearLayout) rView.findViewById(R.id.ll_moredemand);
		inflater = LayoutInflater.from(activity);
	}

	private class LoadMoreDemandTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole request.
		 */
		Dialog progressDialog =null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = null;
			url = "http://shake-api.example/plugin.php?id=cutv_shake:api_get_weishequ";

			String jram = "&source=yaoyiyao&op=listforum&cflag=" + ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String jsonresult = WAPIUtil.postParam1(url, jram,activity,tag);
			// A new response object is made per run; convertSingleObject's return is unused, and
			// the fields of moreDemandResponse are read afterwards.
			moreDemandResponse = new MicroCommunityResponse_V1();
			WAPIUtil.convertSingleObject(
					moreDemandResponse, jsonresult);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if (moreDemandResponse != null&& "ok".equals(moreDemandResponse.status)) {
				moreDemandItemInfos.addAll(Arrays.asList(moreDemandResponse.data));

				int itemRow=moreDemandItemInfos.size();
				for (int i = 0; i <itemRow; i++) {
					// row is the index of the last row and left is the number of tiles in it, with
					// 0 meaning a full row. Example: 6 programs give row 1 and left 2, so row 0
					// shows programs 0 to 3 and row 1 shows 4 and 5; 8 programs give row 1 and
					// left 0.
					int count = moreDemandItemInfos.get(i).program.length;
					int row = (count-1)/4 ;
					int left = count%4;
					// An empty group is skipped, title included; Java division truncates toward
					// zero, so (0-1)/4 is 0, and without this skip one row would read program[0].
					if(count==0){
						continue;
					}
					// Every size below is a multiple of p, the value CommonUtil.dip2px returns for
					// 10; if p is 20, the title is 360 wide with margins of 30 above and 20 below
					// and vertical padding of 5.
					int p =CommonUtil.dip2px(activity, 10);
					LinearLayout.LayoutParams  ll = new LinearLayout.LayoutParams
							(p*18, LinearLayout.LayoutParams.FILL_PARENT);
					ll.setMargins(0, p/2+p, 0, p);
					ll.gravity=Gravity.CENTER;
					TextView textView = new TextView(activity);
					textView.setText(moreDemandItemInfos.get(i).title);
					textView.setGravity(Gravity.CENTER); 
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					textView.setTextColor(Color.parseColor("#FFFFFF"));
					textView.setBackgroundResource(bg_rid[i%5]);
					textView.setPadding(0, p/4, 0, p/4);
					// The title is added before its rows, so each group's tiles follow its title
					// in ll_moredemand.
					ll_moredemand.addView(textView,ll);
					for (int j = 0; j <= row; j++) {
						View view;
						view = inflater.inflate(R.layout.microcommunitygridviewitem, null);
						ImageView imageView1 = (ImageView) view
								.findViewById(R.id.imageViewDemand1);
						TextView textView1 = (TextView) view
								.findViewById(R.id.textViewDemand1);
						// The tag is "i#k", where k = j*4 + column (0 to 3); for group 2, row 1,
						// third tile it is "2#6".
						imageView1.setTag(new StringBuilder(String.valueOf(i)).append("#").append(j*4).toString());
						imageView1.setOnClickListener(onClickListener);
						
						ImageView imageView2 = (ImageView) view
								.findViewById(R.id.imageViewDemand2);
						TextView textView2 = (TextView) view
								.findViewById(R.id.textViewDemand2);
						imageView2.setTag(new StringBuilder(String.valueOf(i)).append("#").append(j*4+1).toString());
						imageView2.setOnClickListener(onClickListener);
						
						ImageView imageView3 = (ImageView) view.findViewById(R.id.imageViewDemand3);
						TextView textView3 = (TextView) view.findViewById(R.id.textViewDemand3);
						imageView3.setTag(new StringBuilder(String.valueOf(i)).append("#").append(j*4+2).toString());
						imageView3.setOnClickListener(onClickListener);
						
						ImageView imageView4 = (ImageView) view.findViewById(R.id.imageViewDemand4);
						TextView textView4 = (TextView) view.findViewById(R.id.textViewDemand4);
						imageView4.setTag(new StringBuilder(String.valueOf(i)).append("#").append(j*4+3).toString());
						imageView4.setOnClickListener(onClickListener);
						// Only the last row can be short; an earlier row satisfies j*4+3 < count,
						// so the else branch fills all four tiles.
						if(j==row){
							if (left==3) {
								// With three left, the fourth tile's image and title are hidden
								// and the first three are filled.
								imageView4.setVisibility(View.INVISIBLE);
								textView4.setVisibility(View.INVISIBLE);
								textView1.setText(moreDemandItemInfos.get(i).program[j*4].title);
								textView2.setText(moreDemandItemInfos.get(i).program[j*4+1].title);
								textView3.setText(moreDemandItemInfos.get(i).program[j*4+2].title);
								
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4].image, imageView1);
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+1].image, imageView2);
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+2].image, imageView3);
							} else if (left==2) {
								imageView4.setVisibility(View.INVISIBLE);
								imageView3.setVisibility(View.INVISIBLE);
								textView4.setVisibility(View.INVISIBLE);
								textView3.setVisibility(View.INVISIBLE);
								
								textView1.setText(moreDemandItemInfos.get(i).program[j*4].title);
								textView2.setText(moreDemandItemInfos.get(i).program[j*4+1].title);
								
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4].image, imageView1);
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+1].image, imageView2);
							} else if (left==1) {
								// With one left, only the first tile stays visible.
								imageView4.setVisibility(View.INVISIBLE);
								imageView3.setVisibility(View.INVISIBLE);
								imageView2.setVisibility(View.INVISIBLE);
								
								textView4.setVisibility(View.INVISIBLE);
								textView3.setVisibility(View.INVISIBLE);
								textView2.setVisibility(View.INVISIBLE);
								
								textView1.setText(moreDemandItemInfos.get(i).program[j*4].title);
								
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4].image, imageView1);
							} else if (left==0) {
								// left 0 means count is a multiple of four, so the last row is
								// full.
								textView1.setText(moreDemandItemInfos.get(i).program[j*4].title);
								textView2.setText(moreDemandItemInfos.get(i).program[j*4+1].title);
								textView3.setText(moreDemandItemInfos.get(i).program[j*4+2].title);
								textView4.setText(moreDemandItemInfos.get(i).program[j*4+3].title);
								
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4].image, imageView1);
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+1].image, imageView2);
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+2].image, imageView3);
								asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+3].image, imageView4);
							}
							// The layout's imageView1 element is made visible on the last row of
							// each group only.
							ImageView imageView5 = (ImageView) view.findViewById(R.id.imageView1);
							imageView5.setVisibility(View.VISIBLE);
						}else{
							textView1.setText(moreDemandItemInfos.get(i).program[j*4].title);
							textView2.setText(moreDemandItemInfos.get(i).program[j*4+1].title);
							textView3.setText(moreDemandItemInfos.get(i).program[j*4+2].title);
							textView4.setText(moreDemandItemInfos.get(i).program[j*4+3].title);
							
							asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4].image, imageView1);
							asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+1].image, imageView2);
							asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+2].image, imageView3);
							asyImg.LoadImage(moreDemandItemInfos.get(i).program[j*4+3].image, imageView4);
						}
						ll_moredemand.addView(view);
					}
				}
			}else if(moreDemandResponse != null	&& "no".equals(moreDemandResponse.status)){
				// A "no" status shows the server message; any other status leaves the screen
				// without groups.
				CommonUtil.makeToast(activity, moreDemandResponse.message);
			}	
		}
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This local tag hides the class field and holds the "i#k" string set on the tile.
			String tag = (String) v.getTag();
			String[] index = tag.split("#");
			int i = Integer.valueOf(index[0]);
			int j = Integer.valueOf(index[1]);
			Log.i(tag, "onClickListener == tag ==" + tag + "--index[0] = " + index[0] + "--index[1] = "
					+ index[1]);
            Intent intent = new Intent(activity, MicroCommunityListActivity.class);
            // i selects the group and j the program within it; that program's title and fid go to
            // the list screen.
            intent.putExtra("title", moreDemandItemInfos.get(i).program[j].title);
            intent.putExtra("id", moreDemandItemInfos.get(i).program[j].fid);
            startActivity(intent);
            // Called right after startActivity so the slide animations apply to this transition.
            activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	};
}
