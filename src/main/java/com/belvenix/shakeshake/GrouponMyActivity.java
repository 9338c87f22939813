/*
 * Shows the signed-in user's group-buy orders as a paged list and lets them cancel, pay for or
 * confirm receipt of an order. onCreate builds the views and starts GetMyGrouponInfoTask for page
 * 1, and the scroll listener starts the same task for each next page when the footer is reached.
 * Each task posts form parameters to the group-buy endpoint and fills a response object on a
 * background thread, then updates the shared list and adapter on the UI thread. Cancel and confirm
 * actions run their own tasks, and on success RefreshMyGrouponInfoTask reloads everything from
 * page 1.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.GrouponDelteResponse;
import com.belvenix.response.GrouponMyResponse;
import com.belvenix.response.MyGrouponData;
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

/**
 * The shared fields below are written by the async tasks' onPreExecute and onPostExecute and read
 * in doInBackground, so they carry state between the tasks and the list callbacks.
 */
public class GrouponMyActivity extends SwipeBackActivity implements View.OnClickListener{
	private final static String tag = "GrouponMyActivity";
	Button buttonleft;
	TextView textViewtitle;
	private AsyncImageLoader asyImg;
	
	List<MyGrouponData> myGrouponDatas;
	ListView listViewMy;
	MyGrouponListviewAdapter myGrouponListviewAdapter;
	/**
	 * Holds the latest list response; its info.num is the page limit that paging compares curPage
	 * against.
	 */
	GrouponMyResponse grouponMyResponse;
	/**
	 * curPage is the 1-based page sent with each list request; type comes from the launching
	 * intent and is sent as store_id on every request.
	 */
	int curPage,type;
	private Object Spec,SpecID,groupID;
	View loadingView;
	/**
	 * Set when a next-page load starts and cleared in onPostExecute, so repeated idle scroll
	 * events don't queue duplicate page requests.
	 */
	boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroupon);
		initView();
		
		new GetMyGrouponInfoTask().execute();
	}
	
	public void initView(){		
		// Without a "type" extra, store_id defaults to 2.
		type = this.getIntent().getIntExtra("type",2);
	    curPage = 1;
	    isLoading = false;
	    asyImg = new AsyncImageLoader();
	    myGrouponDatas = new ArrayList<MyGrouponData>();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle); 
	    textViewtitle.setText(R.string.title_activity_grouponmy);
	    loadingView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
	    myGrouponListviewAdapter = new MyGrouponListviewAdapter();
		listViewMy = (ListView)findViewById(R.id.listViewMy);
		// The footer is added before setAdapter because older platform versions don't accept
		// footers added after an adapter is set; passing false makes the footer unselectable.
		listViewMy.addFooterView(loadingView, null, false);
		listViewMy.setAdapter(myGrouponListviewAdapter); 
		listViewMy.setOnItemClickListener(onItemClickListener);
		listViewMy.setOnScrollListener(onScrollListener);
	}
		
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so with 10 orders plus the footer the count is 11 and
			// this fires only once position 10, the footer, is visible and scrolling has stopped.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isLoading == false && grouponMyResponse != null &&  grouponMyResponse.info != null) {
					// Only pages up to info.num are requested: with curPage 1 and num 3, scrolling
					// loads page 2, then page 3, then nothing more.
					if (curPage < grouponMyResponse.info.num) {
						curPage++;
						isLoading = true;
						// An earlier failed or final load may have removed the footer, so it is
						// re-added to show progress for this request.
						if(listViewMy.getFooterViewsCount() == 0) {
							listViewMy.addFooterView(loadingView, null, false); 
						}
						new GetMyGrouponInfoTask().execute();
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}; 
	
	private class GetMyGrouponInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Keeps the response from before this request so a failed page load can roll back to it.
		 */
		private GrouponMyResponse previousResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previousResponse = grouponMyResponse;
			// A fresh object is made for every request, so a failed parse can't leave stale data
			// from the previous page in it.
			grouponMyResponse = new GrouponMyResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {			
			String url = "";
			// The uid is the stored login state turned into a string, and page is read here on the
			// background thread after the scroll listener has already incremented it.
			String params_t = "&store_id="+type+"&action=orderslist&device=android&page="+curPage+"&uid=" + Integer.toString(ProfileUtil.get_LoginState(GrouponMyActivity.this));
			url = "http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy";			
			String jsonstr = WAPIUtil.postParam(url, params_t);
			// The JSON is parsed into the existing grouponMyResponse object in place; the call's
			// return value is not used.
			WAPIUtil.convertSingleObject(grouponMyResponse,jsonstr);						
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			if (grouponMyResponse != null && "ok".equals(grouponMyResponse.status)) {
				if (grouponMyResponse != null && grouponMyResponse.data != null&& grouponMyResponse.data.length > 0){
					// When this was the last page, such as curPage 3 of num 3, the footer is
					// removed so nothing more looks loadable.
					if (curPage >= grouponMyResponse.info.num) {
						listViewMy.removeFooterView(loadingView);
					}
					// New rows are appended, so earlier pages stay in the list.
					myGrouponDatas.addAll(Arrays.asList(grouponMyResponse.data));
					myGrouponListviewAdapter.notifyDataSetChanged();
				}else{
					listViewMy.removeFooterView(loadingView);
				}
			} else {
				// The list is hidden only if no page has loaded yet; rows already shown stay
				// visible.
				if (myGrouponDatas.isEmpty()) {
					listViewMy.setVisibility(View.GONE);
				}
				if (grouponMyResponse != null && "no".equals(grouponMyResponse.status)) {
					CommonUtil.makeToast(GrouponMyActivity.this, grouponMyResponse.message);
		        } 
			}
			// For a failed page after the first, the old response is restored and curPage goes
			// back one. For example, if page 3 fails, curPage returns to 2 with the old info.num,
			// so a later scroll can retry page 3.
			if (previousResponse != null && !"ok".equals(grouponMyResponse.status)) {
				grouponMyResponse = previousResponse;
				curPage--;
				listViewMy.removeFooterView(loadingView);
			}
		}
	}	
	
	public class MyGrouponListviewAdapter extends BaseAdapter{
		/**
		 * A date-only format used for each row's order time.
		 */
		SimpleDateFormat df = null;

		public MyGrouponListviewAdapter() {
			df = new SimpleDateFormat("yyyy-MM-dd");
		}
		
		@Override
		public int getCount() {
			// The count excludes the footer; the ListView adds it on its own.
			return (myGrouponDatas == null ? 0 : myGrouponDatas.size());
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Rows are inflated only when no recycled view is given; otherwise the holder
				// stored in the view's tag is reused.
				convertView = LayoutInflater.from(GrouponMyActivity.this).inflate(R.layout.mygroupon_list_item,null);
				holder.imageViewPic = (ImageView)convertView.findViewById(R.id.imageViewPic);
				holder.textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				holder.textViewArr = (TextView)convertView.findViewById(R.id.textViewArr);
				holder.textViewDate = (TextView)convertView.findViewById(R.id.textViewDate);
				holder.textViewCount = (TextView)convertView.findViewById(R.id.textViewCount);
				holder.textViewCost = (TextView)convertView.findViewById(R.id.textViewCost);
				holder.textViewSendStatus = (TextView)convertView.findViewById(R.id.textViewSendStatus);
				holder.buttonConfirm = (Button)convertView.findViewById(R.id.buttonConfirm);
				holder.buttonbuy = (Button)convertView.findViewById(R.id.buttonbuy);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			asyImg.LoadImage(myGrouponDatas.get(position).default_image, holder.imageViewPic);
			holder.textViewTitle.setText(myGrouponDatas.get(position).goods_name);
			// Only the first spec_quantity entry is shown for spec and quantity.
			holder.textViewArr.setText(myGrouponDatas.get(position).spec_quantity[0].spec);
			// add_time is turned into milliseconds by appending three zeros to its text before
			// parsing, so "12" becomes 12000.
			holder.textViewDate.setText(df.format(Long.valueOf(myGrouponDatas.get(position).add_time+"000")));//需要转换成毫秒
			holder.textViewCount.setText(myGrouponDatas.get(position).spec_quantity[0].qty);
			holder.textViewCost.setText(myGrouponDatas.get(position).totalprice);
			holder.textViewSendStatus.setText(myGrouponDatas.get(position).statedesc);
			String state = myGrouponDatas.get(position).orderstate;
			// A null or empty order state hides both buttons and doesn't attach the click
			// listeners.
			if(!(state != null && !"".equals(state))){
				holder.buttonConfirm.setVisibility(View.INVISIBLE);
				holder.buttonbuy.setVisibility(View.INVISIBLE);
			}else{
				// State "5" shows the status text in red; every other non-empty state uses the
				// gray color.
				if(state.equals("5")){
					holder.textViewSendStatus.setTextColor(Color.parseColor("#FF0000"));
				}else{
					holder.textViewSendStatus.setTextColor(getResources().getColor(R.color.mgraycolor));
				}
				// States "1" and "2" show the cancel button, and only state "1" also shows the pay
				// button.
				if(state.equals("1")||state.equals("2")){
					holder.buttonConfirm.setBackgroundResource(R.drawable.mygroupon_dellist_btn);
					holder.buttonConfirm.setText("取消订单");
					holder.buttonConfirm.setTextColor(getResources().getColor(R.color.blackcolor));
					holder.buttonConfirm.setVisibility(View.VISIBLE);
					if(state.equals("1")){
						holder.buttonbuy.setText("立即支付");
						holder.buttonbuy.setBackgroundResource(R.drawable.mygroupon_dellist_btn);
						holder.buttonbuy.setTextColor(getResources().getColor(R.color.blackcolor));
						holder.buttonbuy.setVisibility(View.VISIBLE);
					}else{
						holder.buttonbuy.setVisibility(View.INVISIBLE);
					}
				}else if(state.equals("4")){
					holder.buttonConfirm.setBackgroundResource(R.drawable.mygroupon_confirmlist_btn);
					holder.buttonConfirm.setText("确认收货");
					holder.buttonConfirm.setTextColor(Color.parseColor("#FF0000"));
					holder.buttonConfirm.setVisibility(View.VISIBLE);
					holder.buttonbuy.setVisibility(View.INVISIBLE);
				}else{
					holder.buttonConfirm.setVisibility(View.INVISIBLE);
					holder.buttonbuy.setVisibility(View.INVISIBLE);
				}			
				// Each row's position is stored as the button tag so the shared listeners can find
				// the order in myGrouponDatas.
				holder.buttonConfirm.setTag(position);
				holder.buttonConfirm.setOnClickListener(onStateClickListener);
				holder.buttonbuy.setTag(position);
				holder.buttonbuy.setOnClickListener(onPayClickListener);
			}
			return convertView;
		}	  
	    public class ViewHolder{
	    	public ImageView imageViewPic;
	    	public TextView textViewTitle;
	    	public TextView textViewArr;
	    	public TextView textViewDate;
	    	public TextView textViewCount;
	    	public TextView textViewCost;
	    	public TextView textViewSendStatus;
	    	public Button buttonConfirm,buttonbuy;
	    }
	    
		/**
		 * Reads the order state again from the data rather than the button, then asks the user
		 * before cancelling or confirming.
		 */
		View.OnClickListener onStateClickListener = new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				String state = myGrouponDatas.get(position).orderstate;
				if(state != null && !"".equals(state)){
					showNoticeDialog(myGrouponDatas.get(position).order_no,state);
				}
			}
		};
		
		/**
		 * Only a payment_code of "yeepay" opens the payment web page; other codes do nothing on
		 * tap.
		 */
		View.OnClickListener onPayClickListener = new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				String payment_code = myGrouponDatas.get(position).payment_code;
				if(payment_code != null && !"".equals(payment_code)){
			        if(payment_code.equals("yeepay")){
			           	Intent intent = new Intent(GrouponMyActivity.this,
			    				YeePayWebViewActivity.class);   
			    			intent.putExtra("payment_url", myGrouponDatas.get(position).payment_url);
			    			GrouponMyActivity.this.startActivity(intent);
			    			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			         }
				}
			}
		};
	}

	/**
	 * Cancels one order: params[0] is the order number sent with action ordersdelete, and a modal
	 * loading dialog stays up until the reply is handled.
	 */
	private class DeleteInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		GrouponDelteResponse grouponDelteResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			grouponDelteResponse = new GrouponDelteResponse();
			progressDialog = LoadingDialog.createLoadingDialog(GrouponMyActivity.this);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {			
			String url = "";
			String params_t = "&store_id="+type+"&action=ordersdelete&device=android&order_no="+params[0]+"&uid=" + Integer.toString(ProfileUtil.get_LoginState(GrouponMyActivity.this));
			url = "http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy";			
			String jsonstr = WAPIUtil.postParam(url, params_t);
			WAPIUtil.convertSingleObject(grouponDelteResponse,jsonstr);						
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {				
			progressDialog.dismiss();
			// On success the whole list is reloaded from page 1, so the cancelled order's new
			// state appears.
			if (grouponDelteResponse != null && "ok".equals(grouponDelteResponse.status)) {
				new RefreshMyGrouponInfoTask().execute();
				CommonUtil.makeToast(GrouponMyActivity.this, grouponDelteResponse.message);
			} else if (grouponDelteResponse != null && "no".equals(grouponDelteResponse.status)) {
				CommonUtil.makeToast(GrouponMyActivity.this, grouponDelteResponse.message);
	        } 
		}
	}	
	
	/**
	 * Confirms receipt of one order with action ordersok; it handles results the same way as
	 * DeleteInfoTask, including the reload on success.
	 */
	private class ConfirmInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		GrouponDelteResponse grouponDelteResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			grouponDelteResponse = new GrouponDelteResponse();
			progressDialog = LoadingDialog.createLoadingDialog(GrouponMyActivity.this);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {			
			String url = "";
			String params_t = "&store_id="+type+"&action=ordersok&device=android&order_no="+params[0]+"&uid=" + Integer.toString(ProfileUtil.get_LoginState(GrouponMyActivity.this));
			url = "http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy";			
			String jsonstr = WAPIUtil.postParam(url, params_t);
			WAPIUtil.convertSingleObject(grouponDelteResponse,jsonstr);						
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {				
			progressDialog.dismiss();
			if (grouponDelteResponse != null && "ok".equals(grouponDelteResponse.status)) {
				new RefreshMyGrouponInfoTask().execute();
				CommonUtil.makeToast(GrouponMyActivity.this, grouponDelteResponse.message);
			} else if (grouponDelteResponse != null && "no".equals(grouponDelteResponse.status)) {
				CommonUtil.makeToast(GrouponMyActivity.this, grouponDelteResponse.message);
	        
			} 
		}
	}	
	
	/**
	 * Picks the title and message from the state, and the positive button starts the matching
	 * task: "1" or "2" runs DeleteInfoTask and "4" runs ConfirmInfoTask, both given the order
	 * number.
	 */
	private void showNoticeDialog(final String order_no,final String state) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if(state.equals("1")||state.equals("2")){
    		builder.setTitle(R.string.deletebuy_title);
    	    builder.setMessage("确定取消此商品订单？");
    	}else if(state.equals("4")){
    		builder.setTitle(R.string.confirmbuy_title);
    	    builder.setMessage("确认收货,可返还积分！");
    	}	
		builder.setPositiveButton(R.string.exchange_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(state.equals("1")||state.equals("2")){
					new DeleteInfoTask().execute(order_no);					
				}else if(state.equals("4")){
					new ConfirmInfoTask().execute(order_no);
				}
			}
		});
		builder.setNegativeButton(R.string.exchange_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show(); 
    }
	
	/**
	 * Reloads the first page and replaces everything shown, instead of appending as
	 * GetMyGrouponInfoTask does.
	 */
	private class RefreshMyGrouponInfoTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			grouponMyResponse = new GrouponMyResponse();
			// curPage is reset here on the UI thread before doInBackground builds the request from
			// it.
			curPage = 1;
		}
		@Override
		protected Void doInBackground(Object... params) {			
			String url = "";
			String params_t = "&store_id="+type+"&action=orderslist&device=android&page="+curPage+"&uid=" + Integer.toString(ProfileUtil.get_LoginState(GrouponMyActivity.this));			
			url = "http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy";
			
			String jsonstr = WAPIUtil.postParam(url, params_t);
			WAPIUtil.convertSingleObject(grouponMyResponse,jsonstr);
						
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isLoading = false;
			// A new list and a new adapter drop all rows from earlier pages before the first page
			// is added.
			myGrouponDatas = new ArrayList<MyGrouponData>();
			myGrouponListviewAdapter = new MyGrouponListviewAdapter();
			// Removing the footer first keeps it from being added twice when it is still attached.
			listViewMy.removeFooterView(loadingView);
			listViewMy.addFooterView(loadingView, null, false);			
			listViewMy.setAdapter(myGrouponListviewAdapter);
			// The list is shown again in case an earlier failed first load hid it.
			listViewMy.setVisibility(View.VISIBLE);
			
			if (grouponMyResponse != null && "ok".equals(grouponMyResponse.status)) {
				if (grouponMyResponse != null && grouponMyResponse.data != null&& grouponMyResponse.data.length > 0){
					if (curPage >= grouponMyResponse.info.num) {
						listViewMy.removeFooterView(loadingView);
					}
					myGrouponDatas.addAll(Arrays.asList(grouponMyResponse.data));
					myGrouponListviewAdapter.notifyDataSetChanged();
				}else{
					listViewMy.removeFooterView(loadingView);
				}
			} else {
				// Unlike a failed page load, a failed refresh hides the list even though rows were
				// shown before.
				listViewMy.setVisibility(View.GONE);
				if (grouponMyResponse != null && "no".equals(grouponMyResponse.status)) {
					CommonUtil.makeToast(GrouponMyActivity.this, grouponMyResponse.message);
		        }
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services are told about resume here and about pause in onPause, so each
		// visible period of the screen is recorded.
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
		// Releases the shared toast held by CommonUtil when the screen is destroyed.
		CommonUtil.freeToast();
	}
}
