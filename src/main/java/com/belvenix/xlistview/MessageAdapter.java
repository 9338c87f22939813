/*
 * Backs a ListView of chat messages, inflating a left layout for incoming items and a right layout
 * for sent ones. The two view types make the list hand back only a view inflated from the same
 * layout. The ViewHolder stored in the tag skips repeated findViewById calls. Head images load
 * through BitmapUtils, or a default is shown when there is no URL.
 */
package com.belvenix.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.util.BitmapHelp;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 聊天气泡列表：对方的消息在左，自己的在右
 */
public class MessageAdapter extends BaseAdapter {

	private static final int TYPE_COMING = 0;
	private static final int TYPE_SEND = 1;

	private Context context;
	private List<MessageItem> list;
	private BitmapUtils bitmapUtils;

	public MessageAdapter(Context context, List<MessageItem> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Values must stay below getViewTypeCount, which is 2.
		return list.get(position).isComing() ? TYPE_COMING : TYPE_SEND;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageItem item = list.get(position);
		ViewHolder holder;
		// A new view is inflated only when nothing is reused, so its layout follows this row's
		// direction; a reused view already matches because the view types match.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					item.isComing() ? R.layout.user_chat_item_left : R.layout.user_chat_item_right, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.user_chat_head);
			holder.name = (TextView) convertView.findViewById(R.id.user_chat_name);
			holder.time = (TextView) convertView.findViewById(R.id.user_chat_time);
			holder.content = (TextView) convertView.findViewById(R.id.user_chat_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getName());
		holder.time.setText(item.getDate());
		holder.content.setText(item.getContent());
		String url = item.getHeadImgUrl();
		// A null URL, an empty one or the literal text "null" all count as no image.
		if (url != null && !"".equals(url) && !"null".equals(url)) {
			bitmapUtils.display(holder.head, url);
		} else {
			holder.head.setImageResource(R.drawable.user_default_head);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView time;
		TextView content;
	}
}
