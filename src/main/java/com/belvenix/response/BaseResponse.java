package com.belvenix.response;

import java.io.Serializable;

/**
 * This class is separate from com.belvenix.base.BaseResponse, which other responses here extend.
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 8615600463065670709L;
	public String status;
}
