package com.belvenix.response;

import java.io.Serializable;

/**
 * Channel info kept in WAPIUtil.channelInfoResponse; no code reads its fields.
 */
public class ChannelInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
