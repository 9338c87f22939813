/*
 * Plain data holder for a saved news item: six fields, each with a getter and setter and no other
 * logic. The underscored field names are repeated as they stand in the accessor names.
 */
package com.belvenix.bean;

/**
 * 收藏的新闻（xUtils数据库实体）
 */
public class CollectionEntiy {

	private int id;
	private String detail_url;
	private String photo;
	private String title;
	private String summary;
	private String catname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}
}
