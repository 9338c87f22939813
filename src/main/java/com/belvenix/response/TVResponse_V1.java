package com.belvenix.response;

import java.io.Serializable;

/**
 * The TV list kept in WAPIUtil.g_TVResponse_v1; no code reads its fields.
 */
public class TVResponse_V1 implements Serializable {

	private static final long serialVersionUID = 111955538181435419L;
}
