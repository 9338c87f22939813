/*
 * A mutable record of an int id, a key and a value; unlike its neighbours it is not Serializable
 * and uses getters and setters.
 */
package com.belvenix.response;

/**
 * HTTP请求的缓存（xUtils数据库实体），key 为请求地址，value 为返回内容
 */
public class MemoryCache {

	private int id;
	private String key;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
