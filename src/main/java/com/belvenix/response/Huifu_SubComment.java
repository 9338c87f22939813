package com.belvenix.response;

/**
 * Its base class is com.belvenix.base.BaseResponse, not com.belvenix.response.BaseResponse.
 */
public class Huifu_SubComment  extends com.belvenix.base.BaseResponse {	
	public MBDF_SubComment[] data;
}
