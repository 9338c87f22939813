/*
 * Stores the user's saved items as CollectionEntiy rows in a DbUtils database named after the
 * user. It supports saving, deleting, lookup by URL and listing all rows. Every DbException is
 * printed and swallowed, so callers never see a failure.
 */
package com.belvenix.bean;

import android.content.Context;

import com.belvenix.util.ProfileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class CollectionManager {
	private DbUtils dbUtils;
	protected static CollectionManager collectionManager;

	/**
	 * 获取一个CollectionManager单例
	 */
	public static CollectionManager getInstance(Context context) {
		// The database name comes from the user name read on the first call; later calls return
		// the same instance whatever that name is by then.
		synchronized (CollectionManager.class) {
			if (collectionManager == null) {
				collectionManager = new CollectionManager(context,
						ProfileUtil.get_UserName(context));
			}
			return collectionManager;
		}
	}

	public CollectionManager(Context context, String dbname) {
		this.dbUtils = DbUtils.create(context, dbname);
	}

	public void saveData(CollectionEntiy entiy) {
		// A null entity is ignored.
		if (entiy != null) {
			try {
				this.dbUtils.save(entiy);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveData(String url, String imageUrl, String title,
			String desc, String catname) {
		CollectionEntiy entiy = new CollectionEntiy();
		entiy.setDetail_url(url);
		entiy.setPhoto(imageUrl);
		entiy.setTitle(title);
		entiy.setSummary(desc);
		entiy.setCatname(catname);
		try {
			this.dbUtils.save(entiy);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteData(CollectionEntiy entiy) {
		try {
			this.dbUtils.delete(entiy);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteData(String url) {
		try {
			// Every row whose detail_url equals the given URL is removed, duplicates included.
			List<CollectionEntiy> result = this.dbUtils.findAll(Selector
					.from(CollectionEntiy.class).where("detail_url", "=", url));
			this.dbUtils.deleteAll(result);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		try {
			this.dbUtils.deleteAll(CollectionEntiy.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean hasData(String url) {
		List<CollectionEntiy> entiyList = getAllData();
		// URLs of four characters or fewer never match. Otherwise all rows are loaded and compared
		// in turn, so the cost grows with the number of saved items.
		if (url != null && url.length() > 4 && entiyList != null
				&& entiyList.size() > 0) {
			for (CollectionEntiy entiy : entiyList) {
				if (entiy.getDetail_url().equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	public List<CollectionEntiy> getAllData() {
		List<CollectionEntiy> entiyList = new ArrayList<CollectionEntiy>();
		try {
			entiyList = this.dbUtils.findAll(CollectionEntiy.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Never returns null: a failed or empty query yields an empty list.
		if (entiyList == null) {
			entiyList = new ArrayList<CollectionEntiy>();
		}
		return entiyList;
	}
}
