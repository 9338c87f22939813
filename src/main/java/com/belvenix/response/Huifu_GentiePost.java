package com.belvenix.response;

/**
 * Extends com.belvenix.base.BaseResponse, not the class of that name in this package.
 */
public class Huifu_GentiePost extends com.belvenix.base.BaseResponse {
	public MBDF_GentiePost[] data;
}
