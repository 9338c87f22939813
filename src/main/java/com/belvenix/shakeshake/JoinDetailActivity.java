/*
 * Shows one entry's detail, picked by the id and image URL passed in the starting Intent, and
 * offers back, share, picture and join actions. onCreate wires the views and starts
 * GetJoinDetailInfoTask. That task posts the id, fills the text views from the reply, and only
 * then reveals the scroll view and join button. The reply stays in joinDetailResponse, and the
 * share and more-info clicks read it after checking that its data is present. JoinActivityTask
 * posts the id with the login state as Uid and toasts the server's message. qZoneShareListener
 * toasts the outcome of a share.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.BaomingDialog;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.JoinActivityResponse;
import com.belvenix.response.JoinDetailResponse1;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class JoinDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	private final static String tag = "JoinDetailActivity";
	
	private AsyncImageLoader asyImg;
	
	/**
	 * Set from the detail reply's Subject and used as the share title. It stays null until the
	 * detail loads.
	 */
	private String title;
	private String imgurl;
	private String readnum;
	/**
	 * Holds the detail's messageurl. It is set when the detail loads and again before each share,
	 * and serves as the share link and, on Sina Weibo, as the share text.
	 */
	private String Url;
	
	Button buttonleft;
	ImageButton buttonright;
	
	String id;
	TextView textViewtitle;

	private TextView textViewTime;
	private TextView address;
	private TextView renqiValue;
	
	ImageView imageViewpic;
	ImageView imageViewEnd;
	TextView buttonJoin;
	TextView textViewName;
	TextView textViewPos;
	TextView textViewStartTime;
	TextView textViewEndTime;
	TextView textViewcontent;
	TextView textViewjifen;
	RelativeLayout rl_MoreInfo;
	ScrollView scrollView;
	
	JoinDetailResponse1 joinDetailResponse;

	private BaomingDialog baomingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_joindetail);
		
		// Both extras come from JoinActivity's row click. imgurl is used as-is for the header
		// image, the full-size picture screen and the share image; the detail reply never replaces
		// it.
		id = getIntent().getStringExtra("id");
		imgurl = getIntent().getStringExtra("imgurl");

		initView();
		
		new GetJoinDetailInfoTask().execute();
	}
	
	public void initView(){
		asyImg = new AsyncImageLoader();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(Button.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		buttonright = (ImageButton) findViewById(R.id.imagebuttonright);
		buttonright.setImageResource(R.drawable.icon_share);
		buttonright.setVisibility(Button.VISIBLE);
		buttonright.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_joindetail);
        
		imageViewpic = (ImageView) findViewById(R.id.imageViewpic);
		imageViewpic.setOnClickListener(this);
		imageViewpic.setVisibility(View.VISIBLE);
		
        buttonJoin = (TextView) findViewById(R.id.buttonJoin);
        buttonJoin.setOnClickListener(this);
        // The join button and the scroll view stay invisible until GetJoinDetailInfoTask fills the
        // detail fields, so they are never shown empty.
        buttonJoin.setVisibility(View.INVISIBLE);
        
		textViewName = (TextView) findViewById(R.id.textViewName);
		renqiValue = (TextView) findViewById(R.id.renqiValue);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		address = (TextView) findViewById(R.id.address);
		
		imageViewEnd = (ImageView) findViewById(R.id.imageViewEnd);
		textViewPos = (TextView) findViewById(R.id.textViewPos);
		textViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
		textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setVisibility(View.INVISIBLE);
		textViewcontent = (TextView) findViewById(R.id.textViewcontent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonJoin:
			// A negative login state opens LoginActivity. Any other value counts as signed in and
			// opens BaomingDialog for this id.
			if (ProfileUtil.get_LoginState(this) < 0) {
				Intent intent = new Intent(JoinDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}else{
				baomingDialog = new BaomingDialog(JoinDetailActivity.this,id);
				baomingDialog.show();
			}
			break;
		case R.id.textViewPos:
			break;
		case R.id.rl_MoreInfo:
			// The reply object already exists, because onPreExecute creates it when onCreate
			// starts the task. Its data stays null if the fetch failed, hence this check.
			if (joinDetailResponse.data != null) {
				Intent it = new Intent(JoinDetailActivity.this, WebViewActivity.class);
				it.putExtra("url", joinDetailResponse.data.messageurl);
				it.putExtra("title", "活动简介");
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.imageViewpic:
			// A null or empty URL leaves nothing to enlarge, so the tap does nothing.
			if(imgurl != null && !"".equals(imgurl)){
				Intent itt = new Intent(JoinDetailActivity.this, ShopDetailPicActivity.class);
				itt.putExtra("type", "shop");
				itt.putExtra("pic", imgurl);
				startActivity(itt);
			}
			break;
		case R.id.imagebuttonright:
			// 详情未加载成功时没有可分享的内容
			if (joinDetailResponse.data != null) {
				Url = joinDetailResponse.data.messageurl;
				showShare();
			}
			break;
		default:
		}
	}
	
    /**
     * Needs joinDetailResponse.data to be non-null, which the share click checks before calling.
     * title and Url come from the same loaded detail.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(Url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(joinDetailResponse.data.message);
        // url在微信、Facebook等平台中使用
        oks.setUrl(Url); 
        // comment是我对这条分享的评论，仅在人人网使用
        oks.setComment("我是测试评论文本");
        oks.setImageUrl(imgurl);
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(Url);
        // The callback runs for each chosen platform and can override the fields set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        // 启动分享GUI
        oks.show(this);
   }

    //重写ShareContentCustomizeCallback接口，实现自定义不同平台的内容
   private class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
       @Override
       public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
           // On Sina Weibo the text is replaced by the link alone; every other platform keeps the
           // detail message as its text.
           if (SinaWeibo.NAME.equals(platform.getName())) {
               paramsToShare.setText(Url);
           }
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

	private class GetJoinDetailInfoTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, whatever the reply's outcome.
		 */
		Dialog progressDialog = null;
		SimpleDateFormat df;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each fetch gets a fresh reply object. doInBackground fills it in place, and the
			// click handlers read it afterwards.
			joinDetailResponse = new JoinDetailResponse1();
			progressDialog = LoadingDialog.createLoadingDialog(
					JoinDetailActivity.this);
			progressDialog.show();
			
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Id selects the entry, and time_str is the current time in milliseconds.
			String input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(JoinDetailActivity.this)
					+ "&Id="+id+"&time_str="
					+ Long.toString(System.currentTimeMillis());
			String string;
			string = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_activityinfo", input);
			WAPIUtil.convertSingleObject(joinDetailResponse, string);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only an ok reply with data fills the screen. A "no" reply shows the server's
			// message, and any other result leaves the views hidden.
			if (joinDetailResponse != null && "ok".equals(joinDetailResponse.status)) {
				if (joinDetailResponse.data != null) {
					title = joinDetailResponse.data.Subject;
					asyImg.LoadImage(imgurl, imageViewpic);
					textViewName.setText(joinDetailResponse.data.Subject);
					// 秒级时间戳补三个零转为毫秒
					textViewStartTime.setText(df.format(Long.valueOf(joinDetailResponse.data.StartTime+"000")));
					textViewEndTime.setText(df.format(Long.valueOf(joinDetailResponse.data.EndTime+"000")));
					textViewPos.setText(joinDetailResponse.data.Addr);
					textViewcontent.setText(joinDetailResponse.data.message);
					renqiValue.setText(joinDetailResponse.data.readnum);
					scrollView.setVisibility(View.VISIBLE);
					buttonJoin.setVisibility(View.VISIBLE);
					Url = joinDetailResponse.data.messageurl;
					// Status "2" relabels the button, greys its background and stops it taking
					// clicks.
					if("2".equals(joinDetailResponse.data.Status)){
						buttonJoin.setText("活动结束");
						buttonJoin.setClickable(false);
						buttonJoin.setBackgroundColor(
								getResources().getColor(R.color.bg_color_3));
					}
				}
			} else if (joinDetailResponse != null && "no".equals(joinDetailResponse.status)) {
				CommonUtil.makeToast(JoinDetailActivity.this, joinDetailResponse.message);
			}
		}
	}
	
	/**
	 * Posts the entry id as Eid and the stored login state value as Uid, then reports the server's
	 * message as a toast.
	 */
	private class JoinActivityTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		JoinActivityResponse joinActivityResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			joinActivityResponse = new JoinActivityResponse();
			progressDialog = LoadingDialog.createLoadingDialog(
					JoinDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(JoinDetailActivity.this)
					+ "&Eid="+id+"&Uid="+ProfileUtil.get_LoginState(JoinDetailActivity.this)+"&time_str="
					+ Long.toString(System.currentTimeMillis());
			String string;
			string = WAPIUtil.postParam("http://shake.example/plugin.php?id=cutv_shake:api_get_activity", input);
			WAPIUtil.convertSingleObject(joinActivityResponse, string);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An ok reply shows a toast only when it carries data, while a "no" reply always shows
			// its message.
			if (joinActivityResponse != null && "ok".equals(joinActivityResponse.status)) {
				if (joinActivityResponse.data != null) {
					CommonUtil.makeToast(JoinDetailActivity.this, joinActivityResponse.message);
				}
			} else if (joinActivityResponse != null && "no".equals(joinActivityResponse.status)) {
				CommonUtil.makeToast(JoinDetailActivity.this, joinActivityResponse.message);
			}
		}
	}
	
    /**
     * Each callback shows a fixed toast, and onError also logs the error text under this class's
     * tag.
     */
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        	CommonUtil.makeToast(JoinDetailActivity.this, "分享取消！");
        }
        @Override
        public void onError(UiError e) {
        	CommonUtil.makeToast(JoinDetailActivity.this, "分享错误！");
            Log.e(tag, "onError: " + e.errorMessage);
        }
        @Override
        public void onComplete(Object response) {
        	CommonUtil.makeToast(JoinDetailActivity.this, "分享成功！");
        }
    };
    
}
