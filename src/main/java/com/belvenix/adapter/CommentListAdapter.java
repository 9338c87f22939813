/*
 * Fills one comment row from an MCommentData: the avatar image comes from headerimg, and three
 * text views take the user name, message and date through the holder's chained setters.
 */
package com.belvenix.adapter;

import android.content.Context;

import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.MCommentData;
import com.belvenix.xiangyang.R;

import java.util.List;

public class CommentListAdapter extends MySuperBaseAdapter<MCommentData> {

	public CommentListAdapter(List list, Context context, int layourid) {
		super(list, context, layourid);
	}

	@Override
	public void convert(ViewHolder holder, MCommentData t) {
		holder.setImageUrl(R.id.iv_head, t.headerimg)
				.setText(R.id.tv_name, t.username)
				.setText(R.id.tv_comment, t.message)
				.setText(R.id.tv_time, t.dateline);
	}
}
