/*
 * Lets the user pick photos from the device's media store for a post or reply, shown newest first
 * in a grid. Paths already in the static MicrobarDetailFollowActivity.imgPathList show as checked
 * and cannot be unticked. New picks go into selectList, and old plus new together may not exceed
 * MAX_COUNT. "Done" appends selectList to that shared list and closes; the caller reads it back.
 * Thumbnails are decoded off the UI thread and cached by path, and each cell's ImageView tag holds
 * its current path so late results for recycled cells are dropped.
 */
package com.belvenix.shakeshake;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选图片（发帖、回帖用）：已选的（MicrobarDetailFollowActivity.imgPathList）打勾且不能取消，
 * 连同新选的最多9张；点"完成"把新选的路径加进imgPathList后关闭，调用方在onResume里读取。
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Caps the sum of earlier and new picks: with 4 already in imgPathList, at most 5 more can be
	 * chosen here.
	 */
	private static final int MAX_COUNT = 9;

	TextView textViewtitle;
	Button buttonright;
	GridView gridView;
	GalleryAdapter galleryAdapter;
	/** 相册里全部图片路径，新的在前 */
	List<String> imagePathList;
	/** 本次新选的图片路径 */
	ArrayList<String> selectList;
	/**
	 * LruCache's default sizeOf counts entries, so at most 60 decoded thumbnails are kept; an
	 * evicted path is decoded again when its cell comes back into view.
	 */
	LruCache<String, Bitmap> thumbCache;
	/**
	 * Pixel size of 110dp, used as both the target width and height of each thumbnail decode.
	 */
	int thumbSize;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_gallery;
	}

	@Override
	protected void initBase() {
		imagePathList = new ArrayList<String>();
		selectList = new ArrayList<String>();
		thumbCache = new LruCache<String, Bitmap>(60);
		thumbSize = CommonUtil.dip2px(this, 110);

		findViewById(R.id.buttonleft).setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText("选择图片");
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setOnClickListener(this);
		// Must run after selectList and buttonright are set, since showCount reads both; the label
		// starts at the number of earlier picks.
		showCount();

		gridView = (GridView) findViewById(R.id.gridView);
		galleryAdapter = new GalleryAdapter();
		gridView.setAdapter(galleryAdapter);
		gridView.setOnItemClickListener(onItemClickListener);

		// The grid stays empty until the media query finishes and onPostExecute fills
		// imagePathList.
		new LoadImageListTask().execute();
	}

	private void showCount() {
		// Counts earlier picks plus new ones, e.g. 3 earlier and 2 new shows "完成(5/9)".
		int count = MicrobarDetailFollowActivity.imgPathList.size() + selectList.size();
		buttonright.setText("完成(" + count + "/" + MAX_COUNT + ")");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finishCurrentActivity();
		} else if (id == R.id.buttonright) {
			// Only new picks are appended; paths already in imgPathList can never enter selectList
			// (the click handler returns first), so this adds no duplicates of them.
			MicrobarDetailFollowActivity.imgPathList.addAll(selectList);
			finishCurrentActivity();
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid has no header, so position indexes imagePathList directly.
			String path = imagePathList.get(position);
			// 之前已选的在发帖页删除，这里不能取消
			if (MicrobarDetailFollowActivity.imgPathList.contains(path)) {
				return;
			}
			// Unticking is checked before the cap, so a new pick can still be removed when the
			// count is at 9/9.
			if (selectList.contains(path)) {
				selectList.remove(path);
			} else if (MicrobarDetailFollowActivity.imgPathList.size() + selectList.size() >= MAX_COUNT) {
				CommonUtil.makeToast(GalleryActivity.this, "最多只能选9张");
				return;
			} else {
				selectList.add(path);
			}
			showCount();
			// Redraws every cell so each checkbox matches both lists again.
			galleryAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 查询媒体库里的图片，按修改时间倒序
	 */
	private class LoadImageListTask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> list = new ArrayList<String>();
			// Asks only for the DATA column (the file path), ordered by DATE_MODIFIED descending
			// so the newest images come first.
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// 没有媒体库（或没有读取权限）时 query 返回 null
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Column 0 is DATA because the projection has just that one column.
					list.add(cursor.getString(0));
				}
				cursor.close();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// Runs on the UI thread, so the adapter's list is only ever changed there.
			imagePathList.addAll(result);
			galleryAdapter.notifyDataSetChanged();
			if (result.size() == 0) {
				CommonUtil.makeToast(GalleryActivity.this, "相册里没有图片");
			}
		}
	}

	/**
	 * 后台解码缩略图，解码完成时格子还显示同一张图才设上去
	 */
	private class LoadThumbTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String path;

		LoadThumbTask(ImageView imageView, String path) {
			this.imageView = imageView;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return CommonUtil.getImageThumbnail(path, thumbSize, thumbSize, true);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed decode is neither cached nor shown, so the next getView for that path tries
			// again.
			if (bitmap != null) {
				thumbCache.put(path, bitmap);
				// The cell may have been recycled for another path while decoding; the tag set in
				// getView tells whether it still shows this one. The bitmap is cached either way.
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePathList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_grid_item, parent, false);
				holder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageViewPic);
				holder.checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBoxSelect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePathList.get(position);
			// The tag is set before any lookup so an older task still running for this cell sees a
			// different path and leaves it alone.
			holder.imageViewPic.setTag(path);
			Bitmap bitmap = thumbCache.get(path);
			if (bitmap != null) {
				holder.imageViewPic.setImageBitmap(bitmap);
			} else {
				// Clears the picture a recycled cell had, so it stays blank rather than showing
				// another image until its own thumbnail arrives.
				holder.imageViewPic.setImageBitmap(null);
				// THREAD_POOL_EXECUTOR lets several thumbnails decode at once instead of queueing
				// on AsyncTask's serial default.
				new LoadThumbTask(holder.imageViewPic, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Ticked if the path is an earlier pick or a new one.
			holder.checkBoxSelect.setChecked(MicrobarDetailFollowActivity.imgPathList.contains(path)
					|| selectList.contains(path));
			return convertView;
		}

		class ViewHolder {
			ImageView imageViewPic;
			CheckBox checkBoxSelect;
		}
	}
}
