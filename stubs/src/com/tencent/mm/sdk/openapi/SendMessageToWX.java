// Stand-in for the WeChat SDK's SendMessageToWX: the request that sends a message to WeChat.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
