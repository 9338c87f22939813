/*
 * Shows a grid of service entries fetched from a remote API and opens a screen for the tapped
 * entry. onAttach stores the host activity. onCreateView builds the grid through initView and then
 * starts GetServiceListTask. The task creates a fresh serviceResponse, fills it on a background
 * thread, then copies its data array into serviceList and refreshes GridViewAdapter. The click
 * listener reads serviceResponse.data by grid position, so it relies on serviceList holding the
 * same entries in the same order; in this code only the task fills that list.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.response.ServiceData;
import com.belvenix.response.ServiceResponse;
import com.belvenix.shakeshake.GrouponActivity;
import com.belvenix.shakeshake.HometownChannelActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 服务界面
 */
public class ServiceFragment extends Fragment {

	/**
	 * Set in onAttach and used as the Context for intents, preferences, item inflation and toasts;
	 * it stays null until the fragment is attached.
	 */
	private Activity activity = null;
	// 这个类是用来装服务的图片Item
	private GridViewAdapter gridViewAdapter;

	/**
	 * Backing list for GridViewAdapter, created empty in initView, so the grid shows nothing until
	 * the request succeeds.
	 */
	private ArrayList<ServiceData> serviceList;

	private AsyncImageLoader asyImage;
	/**
	 * Replaced with a new object in onPreExecute; the click handler indexes its data array rather
	 * than serviceList.
	 */
	ServiceResponse serviceResponse = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rView = inflater.inflate(R.layout.fragment_service_layout, null);
		initView(rView);
		// Started after initView because onPostExecute writes into serviceList and notifies
		// gridViewAdapter, both created there.
		new GetServiceListTask().execute();
		return rView;
	}

	private void initView(View rView) {
		asyImage = new AsyncImageLoader();
		TextView tv = (TextView) rView.findViewById(R.id.textviewtitle);
		tv.setText("服务");
		GridView service = (GridView) rView.findViewById(R.id.service_gridview);
		serviceList = new ArrayList<ServiceData>();
		gridViewAdapter = new GridViewAdapter();
		service.setAdapter(gridViewAdapter);
		service.setOnItemClickListener(onItemClickListener);
	}

	// 条目点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (serviceResponse != null) {
				// The position indexes the response array directly; this matches the grid because
				// serviceList was filled from data in the same order.
				String strKey = serviceResponse.data[position].key;
				if ("17".equals(strKey)) {
					Intent intent = new Intent(activity, GrouponActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				} else {
					if ("25".equals(strKey)) {
						Intent intent = new Intent(activity, HometownChannelActivity.class);
						startActivity(intent);
					} else {
						if ("23".equals(strKey)) {
							// 已登录时在链接后附加用户信息
							Intent intent = new Intent(activity, ServiceWebViewActivity.class);
							// A login state below zero takes the plain link; otherwise the state
							// value is appended as id, e.g. state 42 gives link +
							// "&id=42&n=...&m=...". Name and mobile are URI-encoded so spaces or
							// ampersands cannot split the query.
							if (ProfileUtil.get_LoginState(activity) < 0) {
								intent.putExtra("url", serviceResponse.data[position].link);
							} else {
								intent.putExtra("url", serviceResponse.data[position].link+"&id="+
										Integer.toString(ProfileUtil.get_LoginState(activity))+"&n="+
									            Uri.encode(ProfileUtil.get_UserName(activity))+"&m="+Uri.encode(ProfileUtil.get_UserMobile(activity)));
							}		
							intent.putExtra("title", serviceResponse.data[position].name);
							startActivity(intent);
						}else{
							Intent intent = new Intent(activity, ServiceWebViewActivity.class);
							intent.putExtra("url", serviceResponse.data[position].link);
							intent.putExtra("title", serviceResponse.data[position].name);
							startActivity(intent);
						}
					}
				}
				// Runs after whichever startActivity branch was taken, so every entry gets the
				// same slide transition.
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	};

	// gridView的Adapter
	public class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New cells are inflated and their child views cached in a ViewHolder tag; recycled
			// cells reuse the tag, so findViewById runs once per cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_serviceitem, null);
				holder.imgService = (ImageView) convertView.findViewById(R.id.imgService);
				holder.txtService = (TextView) convertView.findViewById(R.id.txtService);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image is loaded by AsyncImageLoader into the recycled ImageView.
			asyImage.LoadImage(serviceList.get(position).img, holder.imgService);

			holder.txtService.setText(serviceList.get(position).name);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imgService;
			public TextView txtService;
		}
	}

	public class GetServiceListTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			serviceResponse = new ServiceResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// time_str carries the current time in milliseconds, so each request body differs.
			String strPostData = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String strTemp = WAPIUtil.postParam1(
					"http://shake.example/plugin.php?id=shake_plugin:api_get_peopleservice",strPostData,activity,null);
			// Parses the response text into the serviceResponse object created in onPreExecute.
			WAPIUtil.convertSingleObject(serviceResponse, strTemp);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Status "ok" with non-empty data appends the entries; status "no" shows the server's
			// message as a toast; any other status, or empty data, leaves the grid unchanged.
			if (serviceResponse != null && "ok".equals(serviceResponse.status)) {
				if (serviceResponse.data != null && serviceResponse.data.length > 0) {
					System.out.println("个数===="+serviceResponse.data.length);
					serviceList.addAll(Arrays.asList(serviceResponse.data));
					System.out.println("个数===="+serviceList.size());
				    gridViewAdapter.notifyDataSetChanged();
				}
			} else {
				if (serviceResponse != null
						&& "no".equals(serviceResponse.status)) {
					CommonUtil.makeToast(activity, serviceResponse.message);
				}
			}

		}

	}

}
