/*
 * Shows thumbnails of the images picked for a post, with a tile that opens the gallery and a
 * delete button on each image. The picked paths live in imgpathArrayList. MycompresspicturesTask
 * copies them and writes a compressed copy of each into a per-channel folder, reusing any file of
 * the same name already there. On the UI thread it then replaces arrayListcompress and inflates
 * one tile per compressed file. setImagelist restarts the task when the list changes. Deleting a
 * tile removes its paths from both lists here and from MicrobarDetailFollowActivity.imgPathList.
 */
package com.belvenix.myfragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvenix.shakeshake.GalleryActivity;
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.shakeshake.ShopDetailPicActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

import java.io.File;
import java.util.ArrayList;

public class SelectImageFragment extends Fragment {
	Activity activity;
	LinearLayout ll_iamgeselect;
	/**
	 * Compressed copies, index-aligned with imgpathArrayList after a run; the getter returns this
	 * live list, not a copy.
	 */
	ArrayList<String> arrayListcompress;

	/**
	 * Copied in the constructor, so later changes to the caller's list do not reach it.
	 */
	private ArrayList<String> imgpathArrayList;
	String baseChannelPath;

	ImageView iv_imageselect;
	ProgressBar pb_compress;
	LayoutInflater inflater;
	LinearLayout.LayoutParams layoutParams;

	LayoutTransition transition;

	MycompresspicturesTask compressTask;

	//return compressed images
	public ArrayList<String> getArrayListcompress() {
		return arrayListcompress;
	}

	public SelectImageFragment() {
		// Starts with no images selected.
		this(new ArrayList<String>());
	}

	public SelectImageFragment(ArrayList<String> arrayListimage) {
		imgpathArrayList = new ArrayList<String>(arrayListimage);
		//save compressed images
		arrayListcompress = new ArrayList<String>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_selectimage, null);
		//save images base path
		baseChannelPath = CommonUtil.basepath + "/" + "ugc" + "/"
				+ ProfileUtil.get_Flag(activity) + "/";
		
		ll_iamgeselect = (LinearLayout) view
				.findViewById(R.id.ll_iamgeselect);
		iv_imageselect = (ImageView) view.findViewById(R.id.iv_imageselect);

		pb_compress = (ProgressBar) view.findViewById(R.id.pb_compress);
		iv_imageselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//max 9 pictures
				if (imgpathArrayList.size() >= 9) {
					CommonUtil.makeToast(activity, "最多只能选9张");
				} else {
					Intent intent = new Intent(activity,
							GalleryActivity.class);
					startActivity(intent);
				}

			}
		});
		//add animation
		transition = new LayoutTransition();
		// LayoutTransition types 0–3 are CHANGE_APPEARING, CHANGE_DISAPPEARING, APPEARING and
		// DISAPPEARING. Three keep their own animator, and type 1 takes the change-appearing one.
		transition.setAnimator(0, transition.getAnimator(0));   // CHANGE_APPEARING  
		transition.setAnimator(2, transition.getAnimator(2));   // APPEARING  
		transition.setAnimator(3, transition.getAnimator(3));   // DISAPPEARING  
		transition.setAnimator(1, transition.getAnimator(0));   // CHANGE_DISAPPEARING  
		ll_iamgeselect.setLayoutTransition(transition);
		//setimage views     
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER_VERTICAL;
		compressTask = new MycompresspicturesTask();
		compressTask.execute();
		return view;
	}
	//add image to llayout
	private void setImageviews() {
		// Walks the compressed list and tags each tile with the picked path at the same index; the
		// delete listener relies on both tags.
		for (int i = 0; i < arrayListcompress.size(); i++) {
			FrameLayout frameLayout = (FrameLayout) inflater.inflate(
					R.layout.ugc_roundpic, null);
			frameLayout.setTag(imgpathArrayList.get(i));
			frameLayout.setLayoutParams(layoutParams);
			ImageView imageView = (ImageView) frameLayout
					.findViewById(R.id.imageViewPic);
			Bitmap bitmap = BitmapFactory.decodeFile(arrayListcompress.get(i));
			imageView.setImageBitmap(bitmap);
			imageView.setTag(arrayListcompress.get(i));
			imageView.setOnClickListener(onClickPicListener);

			Button button = (Button) frameLayout.findViewById(R.id.buttonDel);
			// The button holds its tile so the delete listener can find the tile and both paths.
			button.setTag(frameLayout);
			button.setOnClickListener(onClickPicDelListener);

			ll_iamgeselect.addView(frameLayout);

		}
	}

	// async task,compress image
	class MycompresspicturesTask extends AsyncTask<Void, Void, Void> {
		ArrayList<String> paths;
		ArrayList<String> compressed = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A snapshot, so the background thread never reads the list that setImagelist
			// rewrites.
			paths = new ArrayList<String>(imgpathArrayList);
			pb_compress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(baseChannelPath);
			// create the folder
			if (!file.exists()) {
				file.mkdirs();
			}
			//create filelist
			
			File[] filesCompressed = file.listFiles();
			ArrayList<String> arrayListfilenames = new ArrayList<String>();
			for (int i = 0; filesCompressed != null && i < filesCompressed.length; i++) {
				arrayListfilenames.add(filesCompressed[i].getName());
			}
			//compress the selected pictures 
			for (int i = 0, count = paths.size(); i < count; i++) {
				String filepath = paths.get(i);
				String imgpath = compressPic(filepath, arrayListfilenames);
				// compressPic returns null for an empty path or a missing file, and that null is
				// added too.
				compressed.add(imgpath);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pb_compress.setVisibility(View.GONE);
			// Swapped in on the UI thread, so arrayListcompress always holds the result of one
			// whole run.
			arrayListcompress.clear();
			arrayListcompress.addAll(compressed);
			setImageviews();
		}

	}
	//compress images
	private String compressPic(String filepath,ArrayList<String> arrayListfilenames)
	{
		String curFilepath = null;
		if (filepath != null && !"".equals(filepath)) {
			File file = new File(filepath);
			if (file.exists()) {
				String filename = file.getName();
				//already compressed or not
				if (arrayListfilenames.contains(filename)) {
					curFilepath = baseChannelPath + filename;
				} else {
					//compress ratio from the file size in 512000-byte units
					int ratio = (int) (file.length() / 512000) - 1;
					Bitmap bitmap = CommonUtil.compressPic(filepath, ratio);
					CommonUtil.saveBitmap(bitmap, baseChannelPath, filename);
					// The bitmap is already written to disk, so its pixel memory is released at
					// once.
					bitmap.recycle();
					curFilepath = baseChannelPath + filename;
				}

			}
		}
		return curFilepath;
	}
	//reset imgages list
	public void setImagelist(ArrayList<String> arrayList) {
		// List equals compares the elements in order, so the same selection leaves the tiles and
		// task alone.
		if (!(imgpathArrayList.equals(arrayList))) {
			imgpathArrayList.clear();
			imgpathArrayList.addAll(arrayList);
			ll_iamgeselect.removeAllViews();
			if (compressTask != null) {
				// cancel(false) does not interrupt a running doInBackground, but a cancelled
				// AsyncTask runs onCancelled instead of onPostExecute, so it cannot add stale
				// tiles.
				compressTask.cancel(false);
			}
			compressTask = new MycompresspicturesTask();
			compressTask.execute();
		} else {
			Log.v("devlog", "xiangdeng");
		}

	}
	//delete a image
	View.OnClickListener onClickPicDelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			FrameLayout frameLayout = (FrameLayout) v.getTag();
			String path = (String) frameLayout.getTag();

			ImageView imageView = (ImageView) frameLayout
					.findViewById(R.id.imageViewPic);
			String newspath = (String) imageView.getTag();

			Log.v("devlog", "Tag path:" + path);
			Log.v("devlog", "new Tag path:" + newspath);
			ll_iamgeselect.removeView(frameLayout);
			
			// Removal is by value, so only the first equal path in each list goes.
			MicrobarDetailFollowActivity.imgPathList.remove(path);
			imgpathArrayList.remove(path);
			arrayListcompress.remove(newspath);
		}
	};
	//watch picture in detail
	View.OnClickListener onClickPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(activity, ShopDetailPicActivity.class);
			intent.putExtra("type", "ugc");
			// The tag is the compressed file path set in setImageviews.
			intent.putExtra("pic", (String) v.getTag());
			startActivity(intent);

		}
	};
}
