/*
 * Adapter over shop items, where each row shows an asynchronously loaded image, a name, a price
 * and an exchange button. Every exchange button shares one click listener and carries its row
 * position as its view id, so that listener can tell which item was chosen. When the footer is
 * enabled, the last position is drawn as a single cached FooterView instead of its item, and
 * getCount is not increased for it. The footer is built lazily on first use, sized to the screen
 * width, and wired to the listener kept in ml.
 */
package com.belvenix.footerview;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.response.ShopListItemInfo;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.xiangyang.R;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private List<ShopListItemInfo> mList;
	private Context mContext;

	
	private FooterView footerView;
	
	private boolean footerViewEnable = false;
	private View.OnClickListener ml;
	
	AsyncImageLoader asyImg;
	View.OnClickListener onEXCClickListener;
	
	public ItemAdapter(Context mContext, List<ShopListItemInfo> list,AsyncImageLoader asimg
			, View.OnClickListener onClickListener) {
		this.mList = list;
		this.mContext = mContext;
		asyImg=asimg;
		this.onEXCClickListener=onClickListener;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	/**
	 * Takes effect on the next getView pass; rows already drawn are not changed.
	 */
	public void setFootreViewEnable(boolean visable) {
		footerViewEnable = visable;
	}

	
	/**
	 * Before the footer exists the listener is only stored, and getView attaches it when the
	 * footer is created.
	 */
	public void setOnFooterViewClickListener(View.OnClickListener l) {
		ml = l;
		if (footerView != null) {
			footerView.setOnClickListener(ml);
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShopListItemInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private int getDisplayWidth(Activity context) {
    	
    	Display display = context.getWindowManager().getDefaultDisplay();   
    	int width = display.getWidth();
		return width;
    }
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// With 10 items and the footer enabled, position 9 returns the footer and item 9 is not
		// shown.
		if (footerViewEnable && i == mList.size() - 1) {
			
			if (footerView == null) {
				footerView = new FooterView(viewGroup.getContext());
				// The cast requires the adapter's context to be an Activity the first time the
				// footer is built.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getDisplayWidth((Activity)mContext),
						 AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(lp);
				footerView.setOnClickListener(ml);
			}
			
			// Each time the footer row is drawn, its status is reset to MORE, replacing LOADING or
			// BADNETWORK set earlier.
			setFooterViewStatus(FooterView.MORE);
			
			return footerView;
		} else {
			
			// A recycled view may be the footer, which carries no ViewHolder tag, so a fresh row
			// is inflated instead.
			if (view != null && view != footerView) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.shopgridviewitem, null);
				holder.imageView = (ImageView) view
						.findViewById(R.id.imageViewpic);
				holder.textViewName = (TextView) view
						.findViewById(R.id.textViewName);
				holder.textViewScore = (TextView) view
						.findViewById(R.id.textViewScore);
				holder.buttonExchange=(Button) view.findViewById(R.id.buttonexchange);
				view.setTag(holder);
			}
			asyImg.LoadImage(mList.get(i).att, holder.imageView);
			holder.textViewName.setText(mList.get(i).name);
			holder.textViewScore.setText("\u7ec9\ue21a\u578e\u951b\ufffd"+mList.get(i).ext_price);
			// The button id becomes the row index, for example 3 for the fourth row, so the shared
			// listener can read it with getId.
			holder.buttonExchange.setId(i);
			holder.buttonExchange.setOnClickListener(onEXCClickListener);
			return view;
		}
	}
	
	 public FooterView getFooterView() {
		 
		 return footerView;
	}
	 
	 /**
	  * Calls made before the footer is created are dropped, not queued.
	  */
	 public void setFooterViewStatus(int status){
		 //不为空在设置状态
		 if(footerView!=null){
			 
			 footerView.setStatus(status);
		 }
	 }
    
	
	public class ViewHolder {
		public ImageView imageView;
		public TextView textViewName;
		public TextView textViewScore;
		public Button buttonExchange;
	}
}
