// Stand-in for the WeChat SDK's WXAPIFactory: there is no WeChat here, so the IWXAPI it makes
// accepts every request and keeps the last one in WXAPIFactory.lastReq for a test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static SendMessageToWX.Req lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
