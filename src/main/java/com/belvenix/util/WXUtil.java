/*
 * Builds WeChat webpage-share requests and sends them through one lazily created IWXAPI. Each of
 * the three public methods registers the app on first use, puts a link in a WXWebpageObject, sets
 * the message title, turns the caller's bitmap into a 100x100 PNG thumbnail through bmpToByteArray
 * and sends the request with scene 1. They differ only in where the link and title come from:
 * caller arguments, a fixed link with the invite code in the title, or a link and title picked by
 * two CommonUtil flags. Each returns true without looking at the result of sendReq.
 */
package com.belvenix.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WXUtil {
	public static IWXAPI api = null;
	
	public static boolean join2WeiXin(Activity activity,Bitmap myBitmap,String code,String spreadUrl){
		// The api field is static and shared by all three methods, so registration happens once
		// per process, with the first caller's activity.
		if(api == null){
			api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
			api.registerApp(APP_ID);
		}
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = spreadUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = code;
        msg.description = "";
        // This makes a 100x100 center-cropped thumbnail. myBitmap is recycled by this call in every case,
        // so the caller must not draw it after the call.
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (thumbBmp != myBitmap) myBitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current millisecond clock, built by
        // buildTransaction.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // share to the timeline
        req.scene = 1;
        api.sendReq(req);
        return true;
	}
	public static boolean invite2WeiXin(Activity activity,Bitmap myBitmap,String code){
		if(api == null){
			api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
			api.registerApp(APP_ID);
		}
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share-a.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "视听襄阳送欢乐，我的邀请码:"+code+"，赶快来下载吧！！";
        msg.description = "";
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (thumbBmp != myBitmap) myBitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // share to the timeline
        req.scene = 1;
        api.sendReq(req);
        return true;
	}
	
	public static boolean share2WeiXin(Activity activity,Bitmap myBitmap){
		if(api == null){
			api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
			api.registerApp(APP_ID);
		}
        WXWebpageObject webpage = new WXWebpageObject();
        // bAiShenZhen is checked first and wins when both flags are true; with neither flag set,
        // the third link and the third title are used.
        webpage.webpageUrl = CommonUtil.bAiShenZhen ? "http://share-a.example" : 
        									CommonUtil.bHNJSYaoYaoKan ? "http://share-b.example" : "http://share-c.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = CommonUtil.bAiShenZhen ? "第一现场手机客户端，抢积分换大奖，赶快来下载吧！" : 
        				CommonUtil.bHNJSYaoYaoKan ? "经视摇摇看手机客户端，抢积分换大奖，赶快来下载吧！" : 
        					"摇看手机客户端，抢积分换大奖，赶快来下载吧！";
        msg.description = "";
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (thumbBmp != myBitmap) myBitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // share to the timeline
        req.scene = 1;
        api.sendReq(req);
        return true;
	}
	/**
	 * Encodes the bitmap as PNG into memory; PNG is lossless, so the quality value of 100 has no
	 * effect. When needRecycle is true the bitmap is recycled right after compressing, so the
	 * thumbnails passed here with true must not be used afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect, so
        // the catch only logs.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
	public static String APP_ID = "YOUR_WX_APP_ID";
	private static String buildTransaction(final String type) {
        // A null type yields just the timestamp as a string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
