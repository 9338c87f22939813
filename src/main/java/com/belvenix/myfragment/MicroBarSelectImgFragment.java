/*
 * Panel shown while no image is chosen: tapping the add-image view opens GalleryActivity and then
 * asks the host activity to swap panels.
 */
package com.belvenix.myfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvenix.shakeshake.GalleryActivity;
import com.belvenix.xiangyang.R;

/**
 * 回复栏中还没有选图片时的面板：点击“添加图片”打开图库，并通知宿主换成SelectImageFragment
 */
public class MicroBarSelectImgFragment extends Fragment {

	/**
	 * Must be implemented by the host activity; SelectFragment performs the swap.
	 */
	public interface ChangeFragment {
		void SelectFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_microbarselectimg, container, false);
		ImageView iv_addpic = (ImageView) view.findViewById(R.id.iv_addpic);
		iv_addpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GalleryActivity.class);
				// The gallery is started before the swap is requested.
				startActivity(intent);
				((ChangeFragment) getActivity()).SelectFragment();
			}
		});
		return view;
	}
}
