/*
 * Loads a list of community groups from a web API on an AsyncTask and turns the reply into a stack
 * of views: for each group, a colored title label followed by rows of four image-and-label cells.
 * initView must run before the task is created, because the task copies the fragment's list and
 * container when it is constructed. Each image cell carries a "group#program" tag, which the
 * shared click listener parses to find the program in the same list and open
 * MicroCommunityListActivity with its title and fid. A second task asks for the logged-in user's
 * reply notices.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.MicroCommunityData_V1;
import com.belvenix.response.MicroCommunityResponse_V1;
import com.belvenix.response.MyReplyResponse;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sc_MicrobarFragment1 extends Fragment implements View.OnClickListener {

	private static final String tag = "Sc_MicrobarFragment1";
	private FragmentActivity activity;

	LinearLayout ll_moredemand;

	MicroCommunityResponse_V1 moreDemandResponse;
	/**
	 * Filled when the response status is "ok". The row builder and the click listener both index
	 * into it, so click tags match only while the list keeps its order from build time.
	 */
	List<MicroCommunityData_V1> moreDemandItemInfos;

	private AsyncImageLoader asyImg;
	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 如果不报空，需要在inflate的时候定位到它的父容器。
		View rView = inflater.inflate(R.layout.activity_microcommunity,
				container, false);
		initView(rView);

		
		// Started after initView because the task's field initializers read the list and container
		// set there.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Title backgrounds, picked by group position modulo 5.
	 */
	int[] bg_rid = { R.drawable.mctitle_bg_green, R.drawable.mctitle_bg_blue,
			R.drawable.mctitle_bg_red, R.drawable.mctitle_bg_purple,
			R.drawable.mctitle_bg_yellow };
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both tasks report "no" replies through CommonUtil.makeToast, and freeToast is called
		// here at teardown.
		CommonUtil.freeToast();
	}

	/**
	 * Fetches the group list off the UI thread, then builds every group view in onPostExecute
	 * while a loading dialog is shown.
	 */
	private class LoadMoreDemandTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		/**
		 * The task's own response, separate from the fragment field of the same name; this is the
		 * one that gets filled.
		 */
		MicroCommunityResponse_V1 moreDemandResponse;
		List<MicroCommunityData_V1> moreDemandItemInfos = Sc_MicrobarFragment1.this.moreDemandItemInfos;
		LinearLayout ll_moredemand = Sc_MicrobarFragment1.this.ll_moredemand;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the UI thread before the request, and dismissed in onPostExecute whatever
			// the reply.
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... arg0) {

			// time_str holds the current time in milliseconds, so each request string differs.
			String params = "&source=yaoyiyao&op=listforum&cflag="
					+ ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());

			String json = WAPIUtil
					.postParam1(
							"http://shake.example/plugin.php?id=cutv_shake:api_get_weishequ",
							params, activity, tag);

			// convertSingleObject fills this object from the JSON text, and onPostExecute reads
			// status, message and data from it.
			moreDemandResponse = new MicroCommunityResponse_V1();
			WAPIUtil.convertSingleObject(moreDemandResponse, json);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Views are built only for "ok", and the message is shown only for "no"; any other
			// status just leaves the dialog dismissed.
			if (moreDemandResponse != null
					&& "ok".equals(moreDemandResponse.status)) {

				moreDemandItemInfos
						.addAll(Arrays.asList(moreDemandResponse.data));

				int itemRow = moreDemandItemInfos.size();

				for (int i = 0; i < itemRow; i++) {

					int demandItemCell = moreDemandItemInfos.get(i).program.length;
					// Index of the last row of four. 7 programs gives (7 - 1) / 4 = 1, so rows 0
					// and 1 are built; 4 programs gives 0, one row.
					int cellRow = (demandItemCell - 1) / 4;

					// Number of cells used in the last row, where 0 means the row is full. 7 % 4 =
					// 3 hides the fourth cell of row 1; 8 % 4 = 0 fills all four.
					int cellRow_m0 = demandItemCell % 4;
					
					// A group with no programs gets neither a title nor any rows.
					if(demandItemCell == 0)
					{
						continue;
					}

					// p is 10dp in pixels. The title is 18p (180dp) wide, with a top margin of
					// 1.5p, a bottom margin of p and vertical padding of p/4.
					int p = CommonUtil.dip2px(activity, 10);
					LayoutParams ll = new LayoutParams(p * 18,
							LayoutParams.MATCH_PARENT);
					ll.setMargins(0, p/2 + p, 0, p);
					ll.gravity = Gravity.CENTER;
					TextView textView = new TextView(activity);
					textView.setText(moreDemandItemInfos.get(i).title);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					textView.setTextColor(Color.parseColor("#FFFFFF"));

					// Group 0 gets green and group 4 gets yellow; group 5 starts again at green.
					textView.setBackgroundResource(bg_rid[i%5]);
					textView.setPadding(0, p/4, 0, p/4);

					
					ll_moredemand.addView(textView, ll);

					for (int j = 0; j <= cellRow; j++) {
						View view = inflater.inflate(
								R.layout.microcommunitygridviewitem, null);

						ImageView imgView1 = (ImageView) view
								.findViewById(R.id.imageViewDemand1);
						TextView textView1 = (TextView) view
								.findViewById(R.id.textViewDemand1);
						// Tag is the group index and the program index joined by "#". For example,
						// group 2, row 1, first cell gives "2#4".
						String temp = i + "#" + j * 4;
						imgView1.setTag(temp);
						imgView1.setOnClickListener(onClickListener);

						ImageView imgView2 = (ImageView) view
								.findViewById(R.id.imageViewDemand2);
						TextView textView2 = (TextView) view
								.findViewById(R.id.textViewDemand2);
						temp = i + "#" + (j * 4 + 1);
						imgView2.setTag(temp);
						imgView2.setOnClickListener(onClickListener);

						ImageView imgView3 = (ImageView) view
								.findViewById(R.id.imageViewDemand3);
						TextView textView3 = (TextView) view
								.findViewById(R.id.textViewDemand3);
						temp = i + "#" + (j * 4 + 2);
						imgView3.setTag(temp);
						imgView3.setOnClickListener(onClickListener);

						ImageView imgView4 = (ImageView) view
								.findViewById(R.id.imageViewDemand4);
						TextView textView4 = (TextView) view
								.findViewById(R.id.textViewDemand4);
						temp = i + "#" + (j * 4 + 3);
						imgView4.setTag(temp);
						imgView4.setOnClickListener(onClickListener);
						// 如果是最后一行的处理。
						if (j == cellRow) {
							// On the last row only the first cellRow_m0 cells are filled. The
							// others are set INVISIBLE rather than GONE, so the shown cells keep
							// their column positions.
							if (cellRow_m0 == 3) {
								imgView4.setVisibility(View.INVISIBLE);
								textView4.setVisibility(View.INVISIBLE);
								textView1.setText(moreDemandItemInfos.get(i).program[4 * j].title);
								textView2.setText(moreDemandItemInfos.get(i).program[4 * j + 1].title);
								textView3.setText(moreDemandItemInfos.get(i).program[4 * j + 2].title);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j].image, imgView1);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j + 1].image,
										imgView2);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j + 2].image,
										imgView3);

							}
							else if(cellRow_m0 == 2)
							{
								imgView4.setVisibility(View.INVISIBLE);
								imgView3.setVisibility(View.INVISIBLE);

								textView4.setVisibility(View.INVISIBLE);
								textView3.setVisibility(View.INVISIBLE);
								textView1.setText(moreDemandItemInfos.get(i).program[4 * j].title);
								textView2.setText(moreDemandItemInfos.get(i).program[4 * j + 1].title);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j].image, imgView1);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j + 1].image,
										imgView2);

							}
							else if(cellRow_m0 == 1)
							{
								imgView4.setVisibility(View.INVISIBLE);
								imgView3.setVisibility(View.INVISIBLE);
								imgView2.setVisibility(View.INVISIBLE);
								textView4.setVisibility(View.INVISIBLE);
								textView3.setVisibility(View.INVISIBLE);
								textView2.setVisibility(View.INVISIBLE);
								textView1.setText(moreDemandItemInfos.get(i).program[4 * j].title);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j].image, imgView1);
							}
							else if(cellRow_m0 == 0)
							{
								textView1.setText(moreDemandItemInfos.get(i).program[4 * j].title);
								textView2
										.setText( moreDemandItemInfos.get(i).program[4 * j + 1].title);
								textView3
										.setText( moreDemandItemInfos.get(i).program[4 * j + 2].title);
								textView4.setText( moreDemandItemInfos.get(i).program[4 * j + 3].title);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j].image, imgView1);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j + 1].image,
										imgView2);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j + 2].image,
										imgView3);
								asyImg.LoadImage(
										moreDemandItemInfos.get(i).program[4 * j + 3].image,
										imgView4);

							}
							// On each group's last row the layout's imageView1 is made visible;
							// earlier rows leave it as the layout declares it.
							ImageView tempImg = (ImageView) view.findViewById(R.id.imageView1);
							tempImg.setVisibility(View.VISIBLE);
						} else {
							// Rows before the last are always full, so program slots 4j to 4j+3
							// all exist.
							textView1.setText(moreDemandItemInfos.get(i).program[4 * j].title);
							textView2
									.setText(moreDemandItemInfos.get(i).program[4 * j + 1].title);
							textView3
							.setText(moreDemandItemInfos.get(i).program[4 * j + 2].title);
							textView4
							.setText(moreDemandItemInfos.get(i).program[4 * j + 3].title);
							asyImg.LoadImage(
									moreDemandItemInfos.get(i).program[4 * j].image, imgView1);
							asyImg.LoadImage(
									moreDemandItemInfos.get(i).program[4 * j + 1].image, imgView2);
							asyImg.LoadImage(
									moreDemandItemInfos.get(i).program[4 * j + 2].image, imgView3);
							asyImg.LoadImage(
									moreDemandItemInfos.get(i).program[4 * j + 3].image, imgView4);
						}
						// Added without layout params, so the container's default params apply to
						// the row.
						ll_moredemand.addView(view);
					}

				}
			}

			else if (moreDemandResponse != null
					&& "no".equals(moreDemandResponse.status)) {
				CommonUtil.makeToast(activity, moreDemandResponse.message);
			}
		};
	}
	
	/**
	 * Shared by every image cell; it maps the clicked cell back to its program through the tag set
	 * when the row was built.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String tag = (String) v.getTag();
			
			// index[0] is the group position in moreDemandItemInfos, and index[1] is the position
			// in that group's program array.
			String[] index = tag.split("#");
			
			int i = Integer.valueOf(index[0]);
			int j = Integer.valueOf(index[1]);

			Log.i(tag,"onClickListener == tag =="+tag+"--index[0] = "+index[0]+"--index[1] = "+index[1]);
			
			Intent toMicroCommunityActivity = new Intent(activity,MicroCommunityListActivity.class);
			toMicroCommunityActivity.putExtra("title", moreDemandItemInfos.get(i).program[j].title);
			// The program's fid goes in the "id" extra, and its title in "title".
			toMicroCommunityActivity.putExtra("id", moreDemandItemInfos.get(i).program[j].fid);
			startActivity(toMicroCommunityActivity);
			// Called right after startActivity so the slide animation applies to this transition.
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

		}
	};

	/**
	 * Requests reply notices for the user id from ProfileUtil.get_LoginState. On "ok" with data
	 * present it compares data.newcomment with "0"; on "no" it toasts the server message.
	 */
	private class GetMyReplyInfoTask extends
			AsyncTask<Object, Void, Void> {

		MyReplyResponse myReplyResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Created on the UI thread before doInBackground, which only fills it.
			myReplyResponse = new MyReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... arg0) {

			// uid is the integer from get_LoginState written as decimal text.
			String params = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(activity) + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity)) + "&time_str="
					+ Long.toString(System.currentTimeMillis());

			// Calls postParam with only the URL and parameters, unlike the group request, which
			// also passes the activity and log tag.
			String json = WAPIUtil.postParam(
					"http://shake.example/plugin.php?id=cutv_shake:api_get_wb_notice_v2", params);

			WAPIUtil.convertSingleObject(myReplyResponse, json);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (myReplyResponse != null
					&& "ok".equals(myReplyResponse.status)) {

				if (myReplyResponse.data != null) {
					if ("0".equals(myReplyResponse.data.newcomment)) {
						
					} else {
						
					}

				}

			} else if (myReplyResponse != null
					&& "no".equals(myReplyResponse.status)) {
				CommonUtil.makeToast(activity, myReplyResponse.message);
			}
		}
	}

}
