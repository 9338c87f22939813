package com.belvenix.response;

import java.io.Serializable;

/**
 * One live item of the more-live grid; the adapter reads no field of it.
 */
public class MoreLiveItemInfo implements Serializable {

	private static final long serialVersionUID = 7836604844160383804L;
}
