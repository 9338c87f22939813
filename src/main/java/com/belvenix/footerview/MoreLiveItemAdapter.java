/*
 * Adapter for a grid of "more live" items, sharing the footer mechanism of ItemAdapter. When the
 * footer is enabled, the last list position returns one lazily built FooterView, sized to the
 * screen width and reset to MORE on every draw. Other positions only inflate or reuse a row from
 * morelivegridviewitem with its image view cached in a ViewHolder. The list supplies the count and
 * the footer position, while getView reads none of the item fields.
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
import android.widget.ImageView;

import com.belvenix.response.MoreLiveItemInfo;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.xiangyang.R;

import java.util.List;

public class MoreLiveItemAdapter extends BaseAdapter {
	
	private List<MoreLiveItemInfo> mList;
	private Context mContext;

	
	private FooterView footerView;
	
	private boolean footerViewEnable = false;
	private View.OnClickListener ml;
	
	AsyncImageLoader asyImg;
	
	/**
	 * The context must be an Activity, because the footer's width is read through a cast when the
	 * footer is first created.
	 */
	public MoreLiveItemAdapter(Context mContext, List<MoreLiveItemInfo> list,AsyncImageLoader asimg) {
		this.mList = list;
		this.mContext = mContext;
		asyImg=asimg;
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFootreViewEnable(boolean visable) {
		footerViewEnable = visable;
	}

	
	/**
	 * If the footer does not exist yet, the listener is kept and applied when getView creates it.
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    /**
     * 获取屏幕的宽度
     */
    private int getDisplayWidth(Activity context) {
    	
    	Display display = context.getWindowManager().getDefaultDisplay();   
    	int width = display.getWidth();
		return width;
    }
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		
		// Using the last index means, for example, that with 5 items position 4 shows the footer
		// instead of its item.
		if (footerViewEnable && i == mList.size() - 1) {
			
			if (footerView == null) {
				footerView = new FooterView(viewGroup.getContext());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(getDisplayWidth((Activity)mContext),
						 AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(lp);
				footerView.setOnClickListener(ml);
			}
			
			// Any status set while loading or after a network failure is overwritten to MORE
			// whenever this row is redrawn.
			setFooterViewStatus(FooterView.MORE);
			
			return footerView;
		} else {
			
			// The footer has no ViewHolder tag, so it must not be reused as a normal row.
			if (view != null && view != footerView) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.morelivegridviewitem, null);
				holder.imageView = (ImageView) view
						.findViewById(R.id.imageViewpic);
				view.setTag(holder);
			}
			
			return view;
		}
	}
    
	
	 public FooterView getFooterView() {
		 
		 return footerView;
	}
	 
	 /**
	  * Does nothing until getView has built the footer.
	  */
	 public void setFooterViewStatus(int status){
		 //不为空在设置状态
		 if(footerView!=null){
			 
			 footerView.setStatus(status);
		 }
	 }
    
	
	public class ViewHolder {
		public ImageView imageView;
	}
}
