/*
 * Lists the user's saved vehicles with single-choice selection and, for the chosen one, requests a
 * violation lookup link from a web API and opens it in ServiceWebViewActivity. On create,
 * GetCarInfoTask posts the profile flag and login state, appends the reply's vehicles to the
 * shared violationDatas list and refreshes CarListviewAdapter. Tapping a row opens
 * ViolationAddActivity with that vehicle, the right button opens it empty, and a returned status
 * extra of "ok" clears and reloads the list. The selector icon in each row toggles the adapter's
 * curSelect, and the search button needs a nonempty list and a selection before SearchCarInfoTask
 * posts that row's pid.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.SearchCarInfoResponse;
import com.belvenix.response.ViolationData;
import com.belvenix.response.ViolationResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ViolationActivity extends SwipeBackActivity implements View.OnClickListener
{
	private static final String tag = "ViolationActivity";
	TextView textViewtitle;
	Button buttonleft;
	Button buttonright;
	Button buttonSearch;
	ListView listView;

	CarListviewAdapter carListviewAdapter;
	/**
	 * Backs the list: created empty in initView, appended by GetCarInfoTask, cleared before each
	 * reload, and indexed both by row position and by curSelect.
	 */
	List<ViolationData> violationDatas;
	/**
	 * Latest plate list reply, replaced with a fresh object in each GetCarInfoTask.onPreExecute
	 * before the background call fills it.
	 */
	ViolationResponse violationResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation);
		
		// initView must run before the task starts, because onPostExecute appends to
		// violationDatas and refreshes the adapter that initView creates.
		initView();
		new GetCarInfoTask().execute();
	}

	public void initView()
	{
		violationDatas = new ArrayList<ViolationData>();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setBackgroundResource(R.drawable.add_btn);
		buttonright.setOnClickListener(this);
		
		buttonSearch = (Button) findViewById(R.id.buttonSearch);
		buttonSearch.setVisibility(View.VISIBLE);
		buttonSearch.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_violation);
		
		carListviewAdapter = new CarListviewAdapter();
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(carListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if(viewId == R.id.buttonleft)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if(viewId == R.id.buttonright)
		{
			Intent intent = new Intent(ViolationActivity.this, ViolationAddActivity.class);
			// Request code 1 is shared with row taps; onActivityResult does not check it, only
			// resultCode and the status extra.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		else if(viewId == R.id.buttonSearch)
		{
			// Search is refused with a toast and a shake animation in two cases: no vehicles
			// loaded, or no row selected (curSelect is -1).
			if (violationDatas == null || violationDatas.size() == 0)
			{
				CommonUtil.makeToast(ViolationActivity.this, R.string.entercarinfo);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonSearch.startAnimation(shake);
				return;
			}
			if(carListviewAdapter.getCurSelect() == -1)
			{
				CommonUtil.makeToast(ViolationActivity.this, R.string.enterselectcarinfo);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonSearch.startAnimation(shake);
				return;
			}
			new SearchCarInfoTask().execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (data != null && "ok".equals(data.getStringExtra("status")))
			{
				// Clearing first is needed because GetCarInfoTask appends with addAll, so each
				// reload would otherwise duplicate every row; the selection is reset so an old
				// index cannot point at a different or missing row.
				violationDatas.clear();
				carListviewAdapter.setCurSelect(-1);
				carListviewAdapter.notifyDataSetChanged();
				new GetCarInfoTask().execute();
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume and pause is reported to two StatService analytics classes.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		CommonUtil.freeToast();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(ViolationActivity.this, ViolationAddActivity.class);
			// Position indexes violationDatas directly, matching the index getView uses to bind
			// the row.
			intent.putExtra("violationData", violationDatas.get(position));
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The icon's id is its row position, so this toggles the selection: with curSelect 1,
			// tapping row 1 sets -1 and tapping row 2 sets 2; notifyDataSetChanged then redraws
			// every icon.
			if (view.getId() == carListviewAdapter.getCurSelect())
			{
				carListviewAdapter.setCurSelect(-1);
			}
			else
			{
				carListviewAdapter.setCurSelect(view.getId());
			}

			carListviewAdapter.notifyDataSetChanged();
		}
	};

	public class CarListviewAdapter extends BaseAdapter
	{
		/**
		 * -1 means no row is selected; any other value is a position in violationDatas.
		 */
		int curSelect = -1;

		@Override
		public int getCount()
		{
			return violationDatas == null ? 0 : violationDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the ViolationData; code here reads
			// violationDatas directly instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public void setCurSelect(int index)
		{
			curSelect = index;
		}

		public int getCurSelect()
		{
			return curSelect;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Rows are recycled: a view is inflated only when none is offered, and its holder is
			// stored as the tag so reused views skip the findViewById lookups.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ViolationActivity.this).inflate(R.layout.violation_list_item, null);
				viewHolder.textViewCarName = (TextView) convertView.findViewById(R.id.textViewCarName);
				viewHolder.imageViewSelect = (ImageView) convertView.findViewById(R.id.imageViewSelect);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textViewCarName.setText(violationDatas.get(position).vehicle);

			// The icon is set in both branches because a recycled view may still show another
			// row's selection state.
			if (position == curSelect)
			{
				viewHolder.imageViewSelect.setImageResource(R.drawable.select_on);
			}
			else
			{
				viewHolder.imageViewSelect.setImageResource(R.drawable.select_off);
			}
			
			// the view id carries the row position for the selection listener
			viewHolder.imageViewSelect.setId(position);
			viewHolder.imageViewSelect.setOnClickListener(onClickListener);

			return convertView;
		}

		public class ViewHolder
		{
			public ImageView imageViewSelect;
			public TextView textViewCarName;
		}
	}
	
	private class GetCarInfoTask extends AsyncTask<Object, Void, Void>
	{
		Dialog progressDialog = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			violationResponse = new ViolationResponse();

			progressDialog = LoadingDialog.createLoadingDialog(ViolationActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			// Sends the profile flag, the login state as uid and the current time in milliseconds
			// as time_str; WAPIUtil maps the reply text onto violationResponse.
			String param = "&source=yaoyiyao&cflag=" 
					+ ProfileUtil.get_Flag(ViolationActivity.this)
					+ "&uid=" + ProfileUtil.get_LoginState(ViolationActivity.this) 
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String cmd = "http://api.example/plugin.php?id=cutv_shake:api_wz_plate_list";
			String infoStrString = WAPIUtil.postParam(cmd, param); 
			WAPIUtil.convertSingleObject(violationResponse, infoStrString);
			return null;
		}

		@Override
		protected void onPostExecute(Void params)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			// "ok" with a nonempty data array appends rows and clears the selection; "no" shows
			// the server message; any other status changes nothing beyond dismissing the dialog.
			if (violationResponse != null && "ok".equals(violationResponse.status))
			{
				if (violationResponse.data != null && violationResponse.data.length > 0)
				{
					violationDatas.addAll(Arrays.asList(violationResponse.data));
					carListviewAdapter.setCurSelect(-1);
					carListviewAdapter.notifyDataSetChanged();
				}
			}
			else if (violationResponse != null && "no".equals(violationResponse.status))
			{
				CommonUtil.makeToast(ViolationActivity.this, violationResponse.message);
				carListviewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class SearchCarInfoTask extends AsyncTask<Object, Void, Void>
	{
		Dialog progressDialog = null;
		SearchCarInfoResponse searchCarInfoResponse;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			searchCarInfoResponse = new SearchCarInfoResponse();

			progressDialog = LoadingDialog.createLoadingDialog(ViolationActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params)
		{
			// Same fields as the plate list request plus the selected row's pid; curSelect must be
			// a valid index here, which the search button checks before starting this task.
			String param = "&source=yaoyiyao&cflag=" 
					+ ProfileUtil.get_Flag(ViolationActivity.this)
					+ "&uid=" + ProfileUtil.get_LoginState(ViolationActivity.this) 
					+ "&time_str=" + Long.toString(System.currentTimeMillis())
					+ "&pid=" + violationDatas.get(carListviewAdapter.getCurSelect()).pid;
			String cmd = "http://api.example/plugin.php?id=cutv_shake:api_wz_search";
			String result = WAPIUtil.postParam(cmd, param);
			WAPIUtil.convertSingleObject(searchCarInfoResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void params)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			if (searchCarInfoResponse != null && "ok".equals(searchCarInfoResponse.status))
			{
				// On success, opens the returned linkurl with the selected vehicle's name as
				// title, reading the selection again at this point rather than reusing the one
				// sent.
				if (searchCarInfoResponse.data != null)
				{
					Intent intent = new Intent(ViolationActivity.this, ServiceWebViewActivity.class);
					intent.putExtra("url", searchCarInfoResponse.data.linkurl);
					intent.putExtra("title", violationDatas.get(carListviewAdapter.getCurSelect()).vehicle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			else if (searchCarInfoResponse != null && "no".equals(searchCarInfoResponse.status))
			{
				// A "no" status shows the server's message; other statuses only dismiss the
				// dialog.
				CommonUtil.makeToast(ViolationActivity.this, searchCarInfoResponse.message);
			}
		}
	}
}
