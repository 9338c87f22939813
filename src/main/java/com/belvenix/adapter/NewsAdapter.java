/*
 * Binds NewsData to a news row. The picture and publish time are always set; then the special
 * marker is either shown with the special name as the title, or hidden with the plain title shown.
 */
package com.belvenix.adapter;

import android.content.Context;
import android.view.View;

import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.NewsData;
import com.belvenix.xiangyang.R;

import java.util.List;

public class NewsAdapter extends MySuperBaseAdapter<NewsData> {

    public NewsAdapter(List list, Context context, int layourid) {
        super(list, context, layourid);
    }

    @Override
    public void convert(ViewHolder holder, NewsData t) {
        holder.setImageUrl(R.id.imageViewPic, t.photo).setText(R.id.textViewTime, t.publishtime.trim());
        // Putting the literal first keeps a null isspecial on the plain path. publishtime and
        // whichever title is shown must be non-null, because trim is called on them.
        if ("yes".equalsIgnoreCase(t.isspecial)) {
            holder.getView(R.id.tv_special).setVisibility(View.VISIBLE);
            holder.setText(R.id.textViewTitle, t.specialName.trim());
        } else {
            holder.getView(R.id.tv_special).setVisibility(View.GONE);
            holder.setText(R.id.textViewTitle, t.title.trim());
        }
    }
}
