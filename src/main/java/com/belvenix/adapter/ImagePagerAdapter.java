/*
 * Feeds a ViewPager from a ready-made list of ImageViews. Each page's key object is the ImageView
 * itself: it is added to the pager when the page is instantiated and removed when the page is
 * destroyed, so isViewFromObject needs only an identity check.
 */
package com.belvenix.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    List<ImageView> ivList;

    public ImagePagerAdapter(List<ImageView> ivList) {
        this.ivList = ivList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never asks to create or destroy items
        // from it.
        return ivList == null ? 0 : ivList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (ivList != null) {
            ((ViewPager) container).removeView(ivList.get(position));
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Object object = null;
        if (ivList != null) {
            ((ViewPager) container).addView(ivList.get(position));
            object = ivList.get(position);
        }
        return object;
    }

}
