/*
 * Stores and reads user and app settings in private SharedPreferences, with one small getter and
 * setter per value. Nearly every pair uses the file "my.config"; the first-run flag lives in its
 * own file "appFirst". Each setter opens the file, writes one key and calls commit(), which writes
 * synchronously. Each getter returns a fixed default when its key is absent, so it never reports a
 * missing value as null except get_PathIDs. get_CurrentVersion reads the package's version code
 * instead of preferences, and get_Flag returns a constant.
 */
package com.belvenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

public class ProfileUtil {
	/**
	 * Name of the preferences file used by every accessor except the first-run pair; all keys in
	 * it share one namespace, including caller-chosen draft keys.
	 */
	private static final String PROFILE_NAME = "my.config";
	public static int get_LoginState(Context context) {
		int login_state;
		String key = "login_state";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		// Returns -100 when the key was never saved. IntentUtil treats any negative value as
		// logged out and also sends this number as the uid.
		login_state = preferences.getInt(key, -100);
		return login_state;
	}
	public static void save_LoginState(Context context, int login_state){
		String key = "login_state";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key, login_state);
		// commit() blocks until the write finishes and returns whether it succeeded; that result
		// is ignored here.
		editor.commit();
	}
	public static boolean get_IsFirstRun(Context context){
		boolean isFirst;
		String key = "isFirstRun";
		String config = "appFirst";
		// The first-run flag uses a separate file, so rewriting or clearing "my.config" does not
		// reset it.
		SharedPreferences preferences = context.getSharedPreferences(config, Activity.MODE_PRIVATE);
		// Defaults to true, so an install that never saved the flag counts as a first run until
		// save_IsFirstRun is called with false.
		isFirst = preferences.getBoolean(key, true);
		
		return isFirst;
	}
	
	public static void save_IsFirstRun(Context context, boolean isFirst){
		String key = "isFirstRun";
		String config = "appFirst";
		SharedPreferences preferences = context.getSharedPreferences(config, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, isFirst);
		editor.commit();
	}
	
	public static String get_UserName(Context context){
		String user_name;
		String key = "user_name";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		// An absent user name reads as an empty string, never null; IntentUtil puts this value
		// straight into the encrypted query for logged-in users.
		user_name = preferences.getString(key, "");
		return user_name;
	}
	public static void save_UserName(Context context, String user_name){
		String key = "user_name";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, user_name);
		editor.commit();
	}
	public static String get_NickName(Context context){
		String nick_name;
		String key = "nick_name";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		nick_name = preferences.getString(key, "");
		return nick_name;
	}
	
	/**
	 * Draft keys are chosen by the caller and land in the same file as the profile keys. A draft
	 * saved under "user_name", for instance, would overwrite the stored user name.
	 */
	public static void saveDraft(String key,String data,Context context) {
		
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, data);
		editor.commit();
	}
	
	public static String getDraft(String key,Context context) {
		String nick_name;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		// Returns an empty string, not null, when no draft exists under the key.
		nick_name = preferences.getString(key, "");
		
		return nick_name;
	}
	
	public static void save_NickName(Context context, String nick_name){
		String key = "nick_name";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, nick_name);
		editor.commit();
	}
	
	public static String get_UserHead(Context context){
		String user_head;
		String key = "user_head";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		user_head = preferences.getString(key, "");
		return user_head;
	}
	public static void save_UserHead(Context context, String user_head){
		String key = "user_head";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, user_head);
		editor.commit();
	}
	public static String get_UserMobile(Context context){
		String user_mobile;
		String key = "user_mobile";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		user_mobile = preferences.getString(key, "");
		return user_mobile;
	}
	public static void save_UserMobile(Context context, String user_mobile){
		String key = "user_mobile";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, user_mobile);
		editor.commit();
	}
	public static String get_Channel(Context context){
		String channel;
		String key = "channel";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		channel = preferences.getString(key, "");
		return channel;
	}
	public static void save_Channel(Context context, String channel){
		String key = "channel";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, channel);
		editor.commit();
	}
	public static String get_Flag(Context context){
		// Ignores both the context and stored data and returns the same constant on every call;
		// IntentUtil sends it as cflag.
		return "stxy";
	}
	public static String get_PicUrl(Context context){
		String pic_url;
		String key = "pic";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		pic_url = preferences.getString(key, "");
		return pic_url;
	}
	public static void save_PicUrl(Context context, String pic_url){
		String key = "pic";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, pic_url);
		editor.commit();
	}
	public static String get_Duration(Context context){
		String duration;
		String key = "duration";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		duration = preferences.getString(key, "");
		return duration;
	}
	public static void save_Duration(Context context, String duration){
		String key = "duration";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, duration);
		editor.commit();
	}
	public static int get_CurrentVersion(Context context){
		// Starts at 0 but is overwritten on both paths, so the caller never sees 0 from a failed
		// lookup.
		int currentVersionCode = 0;
		try{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			currentVersionCode = packageInfo.versionCode;
		} catch (Exception ex){
			ex.printStackTrace();
			// If the package lookup throws, the version is reported as Integer.MAX_VALUE, larger
			// than any version code that could have been saved.
			currentVersionCode = Integer.MAX_VALUE;
		}
		return currentVersionCode;
	}
	
	public static int get_UpdateTipsVersionCode(Context context){
		int version;
		String key = "updatetips";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		// Returns 0 when never saved, which is below any real version code.
		version = preferences.getInt(key, 0);
		return version;
	}
	
	public static void save_UpdateTipsVersionCode(Context context, int version){
		String key = "updatetips";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key, version);
		editor.commit();
	}
	public static String get_UGCContent(Context context,String city){
		String ugc_content;
		// The city is appended to the key so each city keeps its own value. For example, city "xy"
		// uses key "ugccontentxy", and a null city gives "ugccontentnull" through string
		// concatenation.
		String key = "ugccontent"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		ugc_content = preferences.getString(key, "");
		return ugc_content;
	}
	public static void save_UGCContent(Context context, String ugc_content,String city){
		String key = "ugccontent"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, ugc_content);
		editor.commit();
	}
	public static String get_UGCPhone(Context context,String city){
		String ugc_phone;
		// Per-city key built the same way as the content key, so content and phone for one city
		// are stored separately.
		String key = "ugcphone"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		ugc_phone = preferences.getString(key, "");
		return ugc_phone;
	}
	public static void save_UGCPhone(Context context, String ugc_phone,String city){
		String key = "ugcphone"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, ugc_phone);
		editor.commit();
	}
	
	public static boolean get_ShakeVoice(Context context){
		String key = "shakevoice";
		SharedPreferences preferences = context.getSharedPreferences(PROFILE_NAME, Activity.MODE_PRIVATE);
		// Shake sound defaults to on when never saved.
		return preferences.getBoolean(key, true);
	}
	
	public static void save_ShakeVoice(Context context, boolean flag){
		String key = "shakevoice";
		SharedPreferences preferences = context.getSharedPreferences(PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}
	
	/**
	 * Returns null, not an empty array, when nothing was saved or the saved value is empty;
	 * callers must check for null.
	 */
	public static String[] get_PathIDs(Context context){
		String path_ids_key = "pathids";
		String path_ids_sep = "#";
		String[] path_ids = null;
		SharedPreferences preferences = context.getSharedPreferences(PROFILE_NAME, Activity.MODE_PRIVATE);
		String path_ids_values = preferences.getString(path_ids_key, "");
		if(!(path_ids_values.equals(""))){
			// String.split drops trailing empty strings, so the "#" that save_PathIDs writes after
			// every tag adds no empty element: "A#B#" becomes ["A", "B"].
			path_ids = path_ids_values.split(path_ids_sep);
		}
		return path_ids;
	}
	
	public static void save_PathIDs(Context context, View[] pathView){
		String path_ids_key = "pathids";
		String path_ids_sep = "#";
		String path_ids_value = "";
		SharedPreferences preferences = context.getSharedPreferences(PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// A null or empty array stores an empty string, which get_PathIDs then turns into null.
		if(pathView == null || pathView.length <= 0){
			path_ids_value = "";
		} else {
			for(int i=0; i<pathView.length; i++){
				// Each view's tag is appended followed by "#". A null tag is written as "null" by
				// string concatenation, other tags by their toString, and a tag containing "#"
				// would split into extra IDs on reading.
				path_ids_value += pathView[i].getTag();
				path_ids_value += path_ids_sep;
			}
		}
		editor.putString(path_ids_key, path_ids_value);
		editor.commit();
	}
	
	public static String get_AgainstContent(Context context,String city){
		String against_content;
		// Per-city key like the UGC entries; a null city becomes part of the key as "null".
		String key = "againstcontent"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		against_content = preferences.getString(key, "");
		return against_content;
	}
	public static void save_AgainstContent(Context context, String against_content,String city){
		String key = "againstcontent"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, against_content);
		editor.commit();
	}
	public static String get_AgainstPhone(Context context,String city){
		String against_phone;
		String key = "againstphone"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		against_phone = preferences.getString(key, "");
		return against_phone;
	}
	public static void save_AgainstPhone(Context context, String against_phone,String city){
		String key = "againstphone"+city;
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, against_phone);
		editor.commit();
	}
	
	public static String get_VisIMEI(Context context){
		String vis_imei;
		String key = "visimei";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		vis_imei = preferences.getString(key, "");
		return vis_imei;
	}
	public static void save_VisIMEI(Context context, String vis_imei){
		String key = "visimei";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, vis_imei);
		editor.commit();
	}
	
	public static String get_ShowVideoTips(Context context){
		String showVideoTips;
		// Stored as a string rather than a boolean, so an absent value reads as an empty string.
		String key = "showvideotips";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		showVideoTips = preferences.getString(key, "");
		return showVideoTips;
	}
	public static void save_ShowVideoTips(Context context, String showVideoTips){
		String key = "showvideotips";
		SharedPreferences preferences = context.getSharedPreferences(
				PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, showVideoTips);
		editor.commit();
	}

	public static void save_uid(Context context, String uid) {
		// "uid" is a string key separate from the int login_state, which is the value IntentUtil
		// sends as uid.
		String key = "uid";
		SharedPreferences preferences = context.getSharedPreferences(PROFILE_NAME, Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, uid);
		editor.commit();
	}
	public static String get_uid(Context context) {
		String key = "uid";
		SharedPreferences preferences = context.getSharedPreferences(PROFILE_NAME, Activity.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
}
