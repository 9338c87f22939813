package com.belvenix.response;

import java.io.Serializable;

/**
 * A list of videos to play; no code reads its fields.
 */
public class VideoPlayingListResponse implements Serializable {

	private static final long serialVersionUID = 2158742022839147224L;
}
