/*
 * Shows a paged list of entries fetched from a server and opens the detail screen for a tapped
 * row. onCreate builds the list and starts the first GetJoinInfoTask. Each task posts the current
 * page number and, on success, appends that page's rows to joinDatasList, which
 * JoinListviewAdapter draws. The scroll listener starts the next task when the list comes to rest
 * at its bottom. It is guarded by isLoading and by the page total in joinResponse.info.num. The
 * footer loading view stays while more pages remain and is removed once the last page or an empty
 * page arrives.
 */
package com.belvenix.shakeshake;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.belvenix.mywidgets.BaomingDialog;
import com.belvenix.response.JoinData;
import com.belvenix.response.JoinResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class JoinActivity extends SwipeBackActivity implements View.OnClickListener  {

	private final static String tag = "JoinActivity";
	private Context context;
	private JoinActivity activity;
	private AsyncImageLoader asyImg;
	
	Button buttonleft;
	
	private TextView textViewtitle;
	public BaomingDialog baomingDialog;
	
	ListView listView;
	
	List<JoinData> joinDatasList;
	JoinListviewAdapter joinListviewAdapter;
	JoinResponse joinResponse;
	
	View loadingView;
	/**
	 * Page to request next. It starts at 1, advances in the scroll listener just before a fetch,
	 * and steps back when that fetch fails.
	 */
	int curPage;
	/**
	 * True from the moment the scroll listener starts a fetch until that fetch's onPostExecute
	 * runs. It stops a second scroll to the bottom from starting an overlapping request.
	 */
	boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join2);
		initView();
		
		new GetJoinInfoTask().execute();
		
	}
	
	public void initView(){
		activity = this;
		// Paging state is reset here, so initView must run before the first GetJoinInfoTask reads
		// curPage, as onCreate orders it.
		curPage = 1;
		isLoading = false;
		asyImg = new AsyncImageLoader();
		joinDatasList = new ArrayList<JoinData>();
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_join);
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(Button.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more,null);
		joinListviewAdapter = new JoinListviewAdapter();
		listView = (ListView)findViewById(R.id.listView);
		// The footer is added as unselectable, so tapping it never reaches onItemClickListener and
		// every clickable position maps into joinDatasList.
		listView.addFooterView(loadingView,null,false);
		listView.setAdapter(joinListviewAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonleft:
			finish();
			// Called right after finish so the exit uses this slide animation pair instead of the
			// default transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	
	private class GetJoinInfoTask extends AsyncTask<Object, Void, Void> {
		
		/**
		 * The response that was current before this fetch began, kept so a failed later page can
		 * be undone in onPostExecute. It is null for the first fetch started from onCreate.
		 */
		private JoinResponse previous;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each fetch gets a fresh response object. The scroll listener reads the page total
			// from the last page that arrived ok.
			previous = joinResponse;
			joinResponse = new JoinResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The request carries whatever page curPage holds when the task runs. time_str adds
			// the current time in milliseconds, so each request body differs even for the same
			// page.
			String input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity)
					+ "&status=1&page="+curPage+"&time_str="
					+ Long.toString(System.currentTimeMillis());
			String string;
			string = WAPIUtil.postParam1("http://shake.example/plugin.php?id=cutv_shake:api_get_activitylist", input, activity, "JoinActivity");
			// The parsed reply is written into the object created in onPreExecute, so
			// onPostExecute reads the result through the joinResponse field rather than a return
			// value.
			WAPIUtil.convertSingleObject(joinResponse, string);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Cleared before any check, so a failed or empty page still lets the scroll listener
			// start another fetch.
			isLoading = false;
			if (joinResponse != null && "ok".equals(joinResponse.status)) {
				if (joinResponse.data != null && joinResponse.data.length > 0) {
					// Example: with info.num 3, pages 1 and 2 keep the footer, and page 3 removes
					// it because 3 >= 3. After that the scroll listener stops, because curPage is
					// no longer below num.
					if(curPage >= joinResponse.info.num){
						listView.removeFooterView(loadingView);
					}
					joinDatasList.addAll(Arrays.asList(joinResponse.data));
					joinListviewAdapter.notifyDataSetChanged();
				}else{
					// An ok reply with no rows is treated as the end of the list.
					listView.removeFooterView(loadingView);
				}
			} else if (joinResponse != null && "no".equals(joinResponse.status)) {
				CommonUtil.makeToast(JoinActivity.this, joinResponse.message);
			}
			// Example: page 2 fails, so joinResponse goes back to page 1's reply and curPage back
			// to 1, and the next idle scroll at the bottom asks for page 2 again. After a failed
			// first fetch previous is null, so nothing is restored and curPage stays 1.
			if ((joinResponse == null || !"ok".equals(joinResponse.status)) && previous != null) {
				// A later page failed: keep the last good page total and request this page again.
				joinResponse = previous;
				curPage--;
			}
		}
	}

	public class JoinListviewAdapter extends BaseAdapter{

		/**
		 * One formatter is shared by every row. getView runs on the UI thread only, so rows never
		 * use it at the same time.
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		@Override
		public int getCount() {
			return joinDatasList == null? 0 : joinDatasList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled. A new row inflates its views once and stores them in a ViewHolder
			// tag, and a reused row takes them back from the tag, so only the bound values change
			// per position.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.join_listitem, null);
				holder.imageViewpic = (ImageView) view.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) view.findViewById(R.id.textViewName);
				holder.textViewTime = (TextView) view.findViewById(R.id.textViewTime);
				holder.posIcon = (ImageView) view.findViewById(R.id.posIcon);
				holder.address = (TextView) view.findViewById(R.id.address);
				holder.renqiValue = (TextView) view.findViewById(R.id.renqiValue);
				holder.renqi = (TextView) view.findViewById(R.id.renqi);
				holder.baoming = (TextView) view.findViewById(R.id.baoming);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The image is requested again on every bind, so a recycled row is pointed at the new
			// position's URL.
			asyImg.LoadImage(joinDatasList.get(position).ImgUrl, holder.imageViewpic);
			holder.textViewName.setText(joinDatasList.get(position).Subject);
			// 秒级时间戳补三个零转为毫秒
			holder.textViewTime.setText(df.format(Long.valueOf(joinDatasList.get(position).StartTime+"000")));
			holder.address.setText(joinDatasList.get(position).Addr);
			holder.renqiValue.setText(joinDatasList.get(position).readnum);
			
			return view;
		}
		
        public class ViewHolder {
            public ImageView imageViewpic;
            public TextView textViewName;
            public TextView textViewTime;
            public ImageView posIcon;
            public TextView address;
            public TextView renqiValue;
            public TextView renqi;
            public TextView baoming;
        }
		
	}
	
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        	Intent intent = new Intent(activity, JoinDetailActivity.class);
        	intent.putExtra("id", joinDatasList.get(position).Id);
        	intent.putExtra("imgurl", joinDatasList.get(position).ImgUrl);
        	startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };
    
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// While attached, the footer counts in getCount, so this matches when the bottom-most
			// position, the footer itself, is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1){
		        if (scrollState == SCROLL_STATE_IDLE){
		        	// Three things must hold: no fetch in flight, a reply with info present, and
		        	// curPage still below the page total.
		        	if(!isLoading && joinResponse != null && joinResponse.info != null && curPage < joinResponse.info.num){
		        		curPage++;
		        		isLoading = true;
		        		// An earlier empty or final page may have removed the footer, so it is put
		        		// back to show the loading row during this fetch.
		        		if(listView.getFooterViewsCount() == 0){
		        			listView.addFooterView(loadingView,null,false);
		        		}
		        		new GetJoinInfoTask().execute();
		        	}
		        }
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };
    
    
}
