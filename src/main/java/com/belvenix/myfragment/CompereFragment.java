/*
 * Shows a paged list of hosts fetched from a web API, with a loading footer and a card animation
 * on each row. onCreateView builds the views and starts the first GetCompereInfoTask. Scrolling to
 * the bottom asks for the next page when no load is running and more pages remain. Each finished
 * task appends its entries to compereList, or rolls back to the previous page and response if the
 * request fails. Tapping a row opens WebViewPagerActivity with the whole list and the tapped
 * index.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.CardsAnimationAdapter;
import com.belvenix.response.CompereData;
import com.belvenix.response.CompereInfoResponse;
import com.belvenix.shakeshake.WebViewPagerActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompereFragment extends Fragment implements View.OnClickListener
{
	private static final String tag = "CompereFragment";
	Activity activity = null;
	Button buttonleft;
	TextView textViewtitle;

	/**
	 * isLoading, curPage and compereInfoResponse are shared between the scroll listener and
	 * GetCompereInfoTask. The listener reads them to decide whether to fetch, and the task resets
	 * or rolls them back when its response arrives.
	 */
	boolean isLoading;
	View loadingView;
	int curPage;
	CompereListviewAdapter compereListviewAdapter;
	ListView listViewCompere;
	List<CompereData> compereList;
	CompereInfoResponse compereInfoResponse;
	private AsyncImageLoader asyImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_compere, container, false);

		initView(rootView);
		new GetCompereInfoTask().execute();
		return rootView;
	}

	public void initView(View rView)
	{

		activity = this.getActivity();
		// Pages start at 1, and the scroll listener increments curPage before each later fetch.
		curPage = 1;
		isLoading = false;

		asyImg = new AsyncImageLoader();
		compereList = new ArrayList<CompereData>();

		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_compere);

		loadingView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
		compereListviewAdapter = new CompereListviewAdapter();
		listViewCompere = (ListView) rView.findViewById(R.id.listViewCompere);
		// The footer is added before setAdapter, which older platform versions require. It is
		// marked not selectable, so taps on it never reach onItemClickListener.
		listViewCompere.addFooterView(loadingView, null, false);
		// The card animation adapter wraps the real adapter and needs the list it animates, so
		// setAbsListView comes before it is installed.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(compereListviewAdapter);
		animationAdapter.setAbsListView(listViewCompere);
		listViewCompere.setAdapter(animationAdapter);
		listViewCompere.setOnItemClickListener(onItemClickListener);
		listViewCompere.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(activity, WebViewPagerActivity.class);
			// The whole list goes across as one Serializable extra with the tapped index, so the
			// pager can move among all loaded entries. The cast holds because compereList is an
			// ArrayList, and because the footer comes after the entries, position equals the list
			// index.
			intent.putExtra("strURL", (Serializable) compereList);
			intent.putExtra("index", position);
			startActivity(intent);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int nId = v.getId();
			Intent intent = new Intent(activity, WebViewPagerActivity.class);
			intent.putExtra("strURL", (Serializable) compereList);
			intent.putExtra("index", nId);
			startActivity(intent);
		}
	};

	public class CompereListviewAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Reports no rows while compereList is null, so the list stays empty instead of
			// failing.
			return compereList == null ? 0 : compereList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Only a fresh row inflates the layout and looks up its views; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_feed, null);
				holder.imageViewpic = (ImageView) convertView.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Every call rebinds image and title, so a recycled row never keeps a previous entry's
			// content.
			asyImg.LoadImage(compereList.get(position).img, holder.imageViewpic);
			holder.textViewName.setText(compereList.get(position).title);
			return convertView;
		}

		public class ViewHolder
		{
			public TextView textViewName;
			public Button buttonexchange;
			public ImageView imageViewpic;
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// getCount includes the footer, so the bottom is reached when the footer row is
			// visible. Example: 10 entries plus the footer give count 11, and the test passes when
			// last visible position is 10.
			if (view.getLastVisiblePosition() == view.getCount() - 1  //滑动到底部
				&&scrollState == SCROLL_STATE_IDLE                    //并且停止滑动
				&&!isLoading                                          //加载完毕
				&&(compereInfoResponse != null && compereInfoResponse.info != null) //获得资讯列表不为空
				&&curPage < compereInfoResponse.info.num              //页数小于最大页数
				)
			{
				curPage++;
				isLoading = true;
				// Re-adds the footer if an earlier empty response removed it.
				if (listViewCompere.getFooterViewsCount() == 0)
					listViewCompere.addFooterView(loadingView, null, false);
				new GetCompereInfoTask().execute();
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount)
		{

		}
	};

	private class GetCompereInfoTask extends AsyncTask<Object, Void, Void>
	{
		CompereInfoResponse previousResponse;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Keeps the current response and installs an empty one for doInBackground to fill in
			// place. onPostExecute restores the kept one if the new request fails.
			previousResponse = compereInfoResponse;
			compereInfoResponse = new CompereInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... arg0)
		{
			// The form-encoded parameters carry the flag from ProfileUtil, the page the scroll
			// listener just set, and the current time in milliseconds.
			String strParm = "&source=yaoyiyao&" + "cflag="
					+ ProfileUtil.get_Flag(activity) + "&page=" + curPage + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String strURL = "http://shake.example/plugin.php?id=cutv_shake:api_get_zhuchiren";

			String strResponse = WAPIUtil.postParam(strURL, strParm);
			WAPIUtil.convertSingleObject(compereInfoResponse, strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Cleared first, so a later scroll can fetch again even after the early return below.
			isLoading = false;
			if (compereInfoResponse != null && "ok".equals(compereInfoResponse.status))
			{
				// An ok status with no entries ends paging: the footer is removed and nothing is
				// appended.
				if (compereInfoResponse.data == null ||compereInfoResponse.data.length <= 0 )
				{
					listViewCompere.removeFooterView(loadingView);
					return ;
				}

				// On the last page given by info.num, the footer goes but the entries are still
				// appended. Example: num 3 with curPage 3 removes it.
				if (curPage >= compereInfoResponse.info.num )
				{
					listViewCompere.removeFooterView(loadingView);
				}
				compereList.addAll(Arrays.asList(compereInfoResponse.data));
				compereListviewAdapter.notifyDataSetChanged();
			}
			else if (compereInfoResponse != null && "no".equals(compereInfoResponse.status))
			{
				CommonUtil.makeToast(activity, compereInfoResponse.message);
			}
			// Any non-ok status rolls back the page request, so the same page is asked for on the
			// next scroll. Example: curPage goes from 2 to 3, the request fails, curPage returns
			// to 2 and the page-2 response with its info.num is restored. The first request has no
			// previous response, so a failure there leaves curPage at 1.
			if (previousResponse != null && !"ok".equals(compereInfoResponse.status))
			{
				compereInfoResponse = previousResponse;
				curPage--;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// StatService resume and pause calls are paired around the fragment's visible time.
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the toast that CommonUtil.makeToast uses for error messages.
		CommonUtil.freeToast();
	}
}
