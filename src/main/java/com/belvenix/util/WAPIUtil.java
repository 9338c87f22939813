/*
 * Collects the server endpoint addresses, a few public static holders for parsed responses, and
 * static helpers that send HTTP requests and hand back the response body as a string. GET helpers
 * return an empty string on failure. Most POST helpers DES-encrypt the parameter string, send it
 * as the multipart part "q", retry a fixed number of times and return null on failure. The cache
 * variants wrap a GET or POST with a MemoryCache table reached through DbUtils: a non-empty
 * network result replaces the stored row for its key, and an empty one falls back to the stored
 * value. A reflection-based JSON-to-object mapper and a Bitmap-to-PNG encoder complete the
 * helpers.
 */
package com.belvenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.belvenix.des.DES;
import com.belvenix.response.ChannelInfoResponse;
import com.belvenix.response.MemoryCache;
import com.belvenix.response.ServiceResponse;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.response.ShopListResponse;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.response.TVResponse;
import com.belvenix.response.TVResponse_V1;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without an instance, and the public static fields
 * are shared by every caller in the process.
 */
public class WAPIUtil {

	/**
	 * Log tag passed to every Log call in this class, so all request and cache messages can be
	 * filtered together.
	 */
	private static final String tag = "WAPIUtil";

	public static final String WAPI_GET_VERSION_URL = "http://update.example/mc/checkversion.php?client=android";
	public static final String WAPI_POST_UPDATE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_version";
	public static final String WAPI_CHANNELINFO_URL = "http://api-legacy.example/plugin.php?id=legacy_shake:api_get_channel"; // 提取频道列表接口
	/**
	 * Unlike most endpoints here, this field and the next are not final, so code elsewhere can
	 * reassign them at runtime and later readers see the new value.
	 */
	public static String WAPI_POST_CHANNELINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_channel";
	/** 深圳地区提取频道列表接口 */
	public static String WAPI_POST_CHANNELINFO_AISEHNZHEN_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_channel_isz";
	/** 提取频道主页右上角滚动offset信息 */
	public static final String WAPI_POST_CHANNEL_HOMEPAGEINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_rediantuijian";
	/** 提取节目导视 */
	public static final String WAPI_POST_PROGRAM_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_jiemudaoshi";
	/** 提取节目导视 */
	public static final String WAPI_GET_PROGRAM_URL = "http://www.qq.com";
	/** 提取开机广告 */
	public static final String WAPI_ADVINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_front_in_ad";

	/** 提取现场活动 */
	public static final String WAPI_POST_JOINACTIVITY_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_activity";
	/** 提取有奖活动接口 */
	public static final String WAPI_POST_JOIN_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_activitylist";
	public static final String WAPI_POST_JOINSHARE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_shareeventinfo";
	public static final String WAPI_POST_BAOMING_URL = "baoming";
	public static final String WAPI_POST_SHOPLIST_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_auction"; // 提取积分商城列表
	/** 提取积分商城列表 */
	public static final String WAPI_POST_SHOPLIST_V2_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_auction_v2";
	/**
	 * Ends with "page=", so callers append the page number directly to form a complete request
	 * address.
	 */
	public static final String WAPI_SHOPLIST_URL = "http://api-legacy.example/plugin.php?id=auction:api&page=";

	/**
	 * Holds the same address as WAPI_POST_MICROCOMMUNITYLIST_URL, so requests through either
	 * constant reach one endpoint.
	 */
	public static final String WAPI_POST_MICROCOMMUNITY_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_weiba"; // 提取微社区贴子
	// 微社区
	public static final String WAPI_POST_MICROCOMMUNITY_V1_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_weishequ";
	public static final String WAPI_POST_JUSHUOHAOKAN_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_jushuohaokan";
	// 城市活动列表
	public static final String WAPI_POST_CITYACTIVITY_URL = "http://station.example/index.php?m=Api&c=Activity&a=activitylist";
	// 城市活动详情
	public static final String WAPI_POST_GETCITYACTIVITY_URL = "http://station.example/index.php?m=Api&c=Activity&a=activityinfo";
	// 活动详情
	public static final String WAPI_POST_JOINDETAIL_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_activityinfo";
	// 活动名单
	public static final String WAPI_POST_JOINLIST_URL = "http://station.example/index.php?m=Api&c=Activity&a=activityuser";
	// 活动列表
	public static final String WAPI_POST_TCACTIVITY_URL = "http://station.example/EShenZhen/index.php?s=Api/Activity/activitylist";
	// 公告
	public static final String WAPI_PSOT_GONGGAO = "http://station.example/index.php?m=Api&c=tv&a=gonggao";
	// 消息提醒
	public static final String WAPI_PSOT_MSGREMIND = "http://station.example/index.php?m=Api&c=Weiba&a=xiaoxintx";
	// 一级分类
	public static final String WAPI_PSOT_GETMORE1JI = "http://station.example/index.php?m=Api&c=Weiba&a=Weiba_all_category";
	// 接口1
	public static final String WAPI_PSOT_GETMORE2JI = "http://station.example/index.php?m=Api&c=Weiba&a=Weiba_category_all";
	// 接口2
	public static final String WAPI_POST_MICROBARRESPONSE = "http://station.example/index.php?m=Api&c=Weiba&a=Weibalist";
	// 接口3
	public static final String WAPI_POST_MICROBARTIEBA = "http://station.example/index.php?m=Api&c=Weiba&a=Weiba_tieba";
	public static final String SHOPPINGLUNBO_POST_API = "http://station.example/index.php?m=Api&c=Weiba&a=Weiba_lehui";
	// 发贴
	public static final String WAPI_PSOT_FATIEIZ = "http://station.example/index.php?m=Api&c=Weiba&a=plushtiezi";
	// 发布评论
	public static final String WAPI_PSOT_SEEDPINGLUN = "http://station.example/index.php?m=Api&c=Weiba&a=discustiezi";
	// 点赞
	public static final String WAPI_POST_PRAISE = "http://station.example/index.php?m=Api&c=Weiba&a=Weiba_zan";
	public static final String WAPI_PSOT_NGETOTIFI = "http://station.example/index.php?m=Api&c=Weiba&a=Weiba_notice";
	public static final String WAPI_POST_FOLLOW = "http://station.example/index.php?m=Api&c=weiba&a=getPostItemDetail";

	public static final String WAPI_POST_MYCONTENT_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_mythread_v2"; // 提取我的帖子
	/**
	 * Ends with "?", so callers append their own query string; the same holds for the next
	 * constant and for WAPI_POST_SHAKESCORE_URL and WAPI_GET_UGC_LIST_URL.
	 */
	public static final String WAPI_POST_COMMENT_NEW_URL = "http://content.example/api/comment.php?";// 贴子评论接口--电视
	public static final String WAPI_GET_COMMENT_URL = "http://content.example/api/appCommentList.php?";

	public static final String WAPI_POST_ADSHAKESCORE_URL = "http://api-main.example/hd/api.php/shakegg";// 广告摇一摇积分
	public static final String WAPI_POST_ADSHAKEPRESENT_URL = "http://api-main.example/hd/api.php/shakegg/myprize"; // 广告领取积分礼品
	public static final String WAPI_POST_ADSHAKETASKPRESENT_URL = "http://api-main.example/hd/api.php/shakegg/getprize"; // 广告任务领取奖励
	public static final String WAPI_POST_ADSHAKECHECKOUT_URL = "http://api-main.example/hd/api.php/shakegg/checkout"; // 广告查询是否新礼品
	public static final String WAPI_POST_LIVESHAKESCORE_URL = "http://api-main.example/hd/api.php/shake";// 直播摇一摇领取积分礼品
	public static final String WAPI_POST_LIVESHAKEPRESENT_URL = "http://api-main.example/hd/api.php/shake/myprize"; // 直播领取积分礼品
	public static final String WAPI_POST_COMMENT_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_weiba_post"; // 贴子评论接口
	public static final String WAPI_POST_LIVESHAKECHECKOUT_URL = "http://api-main.example/hd/api.php/shake/checkout"; // 直播查询是否新礼品
	public static final String WAPI_POST_REPLY_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_weiba_reply"; // 贴子评论/回帖
	public static final String WAPI_POST_SHAKESCORE_URL = "http://shake-api.example/shake.php?";
	public static final String WAPI_SHAKESCORE_URL = "http://api-legacy.example/plugin.php?id=legacy_shake:docredit";

	public static final String WAPI_POST_MYUGCDATA_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_baoliao_my"; // 提取我的UGC内容
	public static final String WAPI_POST_UGCDATA_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_baoliao_post";
	public static final String WAPI_GET_UGC_LIST_URL = "http://video.example:8080/v1/getcontentlist.php?";
	public static final String WAPI_POST_VIDEOPLAYINGLIST_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_tv_reply_list"; // 播放直播页面贴子列表接口
	public static final String WAPI_POST_VIDEOPLAYINGREPLY_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_tv_reply"; // 播放页面评论，回帖接口
	public static final String WAPI_POST_VIDEOPLAYINGZANZA_URL = "http://api-legacy.example/plugin.php?id=app_shake:api_get_myshows";// 访问视频后点赞、砸接口

	public static final String WAPI_POST_ADDRESS_URL = "http://api-main.example/plugin.php?id=app_shake:api_auction_mail_addr"; // 兑换礼品保存我的收货地址
	public static final String WAPI_POST_MYDATA_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_userprofile"; // 我的资料接口
	public static final String WAPI_POST_SHARE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_sharecredits_post";// 分享成功 加积分
	public static final String WAPI_POST_USERHEAD_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_avatar_upload";// 用头像上传接口
	public static final String WAPI_POST_USERINFO_URL = "http://api-main.example/plugin.php?id=app_shake:user_info"; // 登陆用户信息接口
	public static final String WAPI_POST_SERVICE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_peopleservice"; // 民生服务接口
	public static final String WAPI_POST_TONGJI_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_access_hit";
	public static final String WAPI_POST_SYSMSG_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_gonggao";
	public static final String WAPI_POST_SIGN_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_sign_in";
	public static final String WAPI_POST_VOTE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_vote";
	// 微社区贴子列表
	public static final String WAPI_POST_MICROCOMMUNITYLIST_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_weiba";
	// 微社区贴子详情
	public static final String WAPI_POST_MICROCOMMUNITYDETAIL_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_weiba_detail";
	/** 提取积分兑换码记录 */
	public static final String WAPI_POST_EXCHANGERECORD_URL = "http://api-main.example/plugin.php?id=app_shake:api_auction_my_gift";
	/** 提取积分兑换码记录2.0 */
	public static final String WAPI_POST_EXCHANGERECORD_V2_URL = "http://api-main.example/plugin.php?id=app_shake:api_auction_my_gift_v2";
	public static final String WAPI_POST_CHATINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_my_news"; // 私信列表
	public static final String WAPI_POST_CHATSEND_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_my_news_post"; // 私信列表发送接口
	/** 搜索接口 */
	public static final String WAPI_POST_SEARCH_URL = "http://content.example/api/search.php?";
	/** 提取积分商城详情接口v1版 */
	public static final String WAPI_POST_SHOPDetail_V1_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_auction_detail_v2";
	public static final String WAPI_POST_SHOPDETAILBUY_URL = "http://api-main.example/plugin.php?id=app_shake:api_auction_order_car_v2";

	public static final String WAPI_POST_GUAINFO_URL = "http://api-main.example/plugin.php?id=app_gua:app_gua_v1&action=info";
	public static final String WAPI_POST_GUARESULT_URL = "http://api-main.example/plugin.php?id=app_gua:app_gua_v1&action=draw";
	public static final String WAPI_GET_VOTE_LIST = "http://content.example/o/a/list.json";

	public static final String WAPI_POST_WHEELINFO_URL = "http://api-main.example/plugin.php?id=app_plate:app_plate_v1&action=info";
	public static final String WAPI_POST_WHEELRESULT_URL = "http://api-main.example/plugin.php?id=app_plate:app_plate_v1&action=draw";
	/**
	 * Ends with "uid="; getWheelURL builds the same prefix itself and adds both uid and username.
	 */
	public static final String WAPI_WHEEL_URL = "http://api-legacy.example/plugin.php?id=app_plate&uid=";

	/** 电视主页 */
	public static final String WAPI_POST_TVPAGE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_tv_home";
	public static final String WAPI_POST_TVPAGE_V1_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_tv_home_v2";

	/** 电视点播接口 */
	public static final String WAPI_POST_MOREDEMAND_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_tv";
	// 广告视频详情
	public static final String WAPI_GET_ADS_VIDEO_URL = "http://video.example:8080/v1/getaddetail.php";
	/** 重置密码接口 */
	public static final String WAPI_POST_CHECKCODE_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=verify_code";

	// 前台登录注册接口
	public static final String WAPI_USERCNETER_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=";
	// 登陆
	public static final String WAPI_LOGIN_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=verification_new2";// 登陆接口
	/**
	 * Ends with "uid=", so the user id is appended as the final query value.
	 */
	public static final String WAPI_USERINFO_URL = "http://api-legacy.example/plugin.php?id=legacy_shake:shakeyyy&uid="; // 用户信息接口
	// 注册
	public static final String WAPI_POST_REGISTER_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=register_new";
	public static final String WAPI_POST_REGISTER_V1_GETSMSCODE_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=smscode";// 手机注册

	// 换绑
	public static final String WAPI_POST_REGISTER_V1_GETSMSCODE_V1_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=smscode_v4";
	// 验证码和密码设置
	public static final String WAPI_POST_REGISTER_V1_STEP_1_2_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=register_new_v4";
	// 修改密码
	public static final String WAPI_POST_CHANGEPWD_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=changepwd";
	// 找回密码
	public static final String WAPI_POST_FINDPWD_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=findpwd";
	// 邀请码
	public static final String WAPI_POST_INVITEFRIEND_URL = "http://api-main.example/uc_yaoyiyao/synchronous.php?action=invitation_code";

	// 其他
	public static final String WAPI_GET_ABOUT_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_about_by_flag&cflag="; // 版权声明,关于我们
	public static final String WAPI_GET_TITLE_URL = "http://video.example:8080/v1/getcategorylist.php?type=news"; // 获取栏目
	public static final String WAPI_GET_COMPERE_URL = "http://www.163.com"; // 主持人简介

	/** 主持人列表 */
	public static final String WAPI_POST_COMPERE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_zhuchiren"; // 主持人列表

	/** 主持人推荐 */
	public static final String WAPI_POST_PROGRAMMESUGGESTION_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_zhuchiren";
	/** 节目评论列表接口 */
	public static final String WAPI_POST_PROGRAMMESUGGESTIONLIST_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_dianping";
	/** 金牌栏目接口 */
	public static final String WAPI_POST_GOLDENPROGRAM_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_juchang";
	/** 提取平台热点收藏列表接口 */
	public static final String WAPI_POST_HOTNEWS_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_localweb";
	/** 主持人列表 */
	public static final String WAPI_POST_COMPERE_V1_URL = "http://api-main.example/plugin.php?id=app_shake:api_host_list";
	/** 主持人帖子详情 */
	public static final String WAPI_POST_COMPERE_V1_TIEDETAIL_URL = "http://api-main.example/plugin.php?id=app_shake:api_host_detail";
	/** 主持人--聊聊帖子列表 */
	public static final String WAPI_POST_COMPERE_V1_TIELIST_URL = "http://api-main.example/plugin.php?id=app_shake:api_host_liaoliao_list";
	/** 主持人--评论主持人 */
	public static final String WAPI_POST_COMPERE_V1_COMMENT_URL = "http://api-main.example/plugin.php?id=app_shake:api_host_post";
	/** 主持人轮播图 */
	public static final String WAPI_POST_COMPEREVIEWPAGE_V1_URL = "http://api-main.example/plugin.php?id=app_shake:api_host_carousel";
	/** 主持人--回复主持人评论 */
	public static final String WAPI_POST_COMPERE_V1_TIEDETAIL_REPLY_URL = "http://api-main.example/plugin.php?id=app_shake:api_host_reply";
	/** 提取轮播图接口 */
	public static final String WAPI_POST_SHAKEAD_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_adsfig";

	public static final String WAPI_POST_MYREPLY_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_wb_notice_v2"; // 我的回复
	public static final String WAPI_POST_MYMESSAGEFIRSTPAGE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_my_notice_v2"; // 我的消息第一页
	/** 提取我的好友接口 */
	public static final String WAPI_POST_MYFRIENDS_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_myfriendlist";
	/**
	 * Reject and agree use separate endpoints, while the two apply-friend constants below share
	 * one address.
	 */
	public static final String WAPI_POST_MYMESSAGE_REJECT_URL = "http://api-main.example/plugin.php?id=app_shake:api_refuse_friend"; // 我的消息，拒绝好友接口
	public static final String WAPI_POST_MYMESSAGE_AGREE_URL = "http://api-main.example/plugin.php?id=app_shake:api_add_friend"; // 我的消息，同意好友接口
	/** 我的消息，申请好友接口 */
	public static final String WAPI_POST_APPLYFRIEND_BYID_URL = "http://api-main.example/plugin.php?id=app_shake:api_apply_friend";
	/** 我的消息，申请好友接口--展示列表 */
	public static final String WAPI_POST_APPLYFRIEND_URL = "http://api-main.example/plugin.php?id=app_shake:api_apply_friend";
	/** 我的好友查找接口 */
	public static final String WAPI_POST_SEARCHFRIEND_URL_V2 = "http://api-main.example/plugin.php?id=app_shake:api_search_friend_v2";
	/** 提取我的积分接口 */
	public static final String WAPI_POST_MYSCORERECORD_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_my_score_record";

	/** 提取我的消息详情 */
	public static final String WAPI_POST_MYFRIENDMESSAGE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_my_notice_detail_v2";
	/** 提取我的消息详情 */
	public static final String WAPI_POST_MYSYSTEMMESSAGE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_my_notice_detail_v2";

	/** 提取我的UGC详情 */
	public static final String WAPI_POST_MYUGCDETAIL_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_baoliao_detail";
	public static final String WAPI_POST_MYSHOW_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_myshows_dknb";
	/** 视频上传接口 */
	public static final String WAPI_POST_MYSHOW_UPLOAD_URL = "http://uploads.example:8088/video/api_video.php";

	/** 提取积分兑换 */
	public static final String WAPI_POST_EXCHANGE_URL = "http://api-main.example/plugin.php?id=app_shake:buy";
	/** 提取积分兑换_V1 */
	public static final String WAPI_POST_EXCHANGE_V1_URL = "http://api-main.example/plugin.php?id=app_shake:api_auction_buy_v2";
	/**
	 * Ends with "tid=", so the caller appends the item id to complete the exchange request.
	 */
	public static final String WAPI_EXCHANGE_URL = "http://api-legacy.example/plugin.php?id=auction:buy&operation=join&tid=";
	/** 礼品展示 */
	public static final String WAPI_POST_PRESENTHALL_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_giftshow";

	/** 优惠券接口 */
	public static final String WAPI_POST_COUPONLIST_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_coupons";

	/** 民生服务团购列表接口 */
	public static final String WAPI_POST_GROUPONLIST_URL = "http://api-main.example/groupbuy/plugin.php?app=app_groupbuy";

	/** 提取交通违章查询列表接口 */
	public static final String WAPI_POST_VIOLATION_URL = "http://api-main.example/plugin.php?id=app_shake:api_wz_plate_list";
	/** 提取交通违章处理信息接口 */
	public static final String WAPI_POST_VIOLATIONINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_wz_fetch_plate";
	/** 保存交通违章处理信息接口 */
	public static final String WAPI_POST_VIOLATIONSAVEINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_wz_create_plate";
	/** 修改交通违章处理信息接口 */
	public static final String WAPI_POST_VIOLATIONUPDATEINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_wz_update_plate";
	/** 删除交通违章处理信息接口 */
	public static final String WAPI_POST_VIOLATIONDELETEINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_wz_delete_plate";
	/** 搜索交通违章接口 */
	public static final String WAPI_POST_VIOLATIONSEARCHINFO_URL = "http://api-main.example/plugin.php?id=app_shake:api_wz_search";
	/** 反诈骗新闻接口 */
	public static final String WAPI_POST_AGAINSTSWINDLE_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_anti_fraud_news";
	/** 反诈骗数据接口 */
	public static final String WAPI_POST_AGAINSTSWINDLEDATA_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_anti_fraud_post";
	/** 反诈骗我的诈骗信息接口 */
	public static final String WAPI_POST_MYAGAINSTSWINDLEDATA_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_anti_fraud_my";
	/** 反诈骗我的诈骗详细信息接口 */
	public static final String WAPI_POST_MYAGAINSTSWINDLEDETAIL_URL = "http://api-main.example/plugin.php?id=app_shake:api_get_anti_fraud_detail";

	/** 提取公共变量 */
	public static ServiceResponse g_ServiceResponse = null;
	public static TVResponse g_TVResponse = null;
	/** 电视点播接口v1 */
	public static TVResponse_V1 g_TVResponse_v1 = null;

	public static List<ShopListData_V1> g_shopListItemInfos_v1 = null;
	/** 积分商城接口v1 */
	public static ShopListResponse_V1 g_shopListResponse_v1 = null;

	public static List<ShopListItemInfo> g_shopListItemInfos = null;
	/** 积分商城接口v0 */
	public static ShopListResponse g_shopListResponse = null;
	/** 积分商城全局页数 */
	public static int g_ShopCurPage = 1;
	public static ChannelInfoResponse channelInfoResponse;
	public static int g_SignStatus = -1;

	/**
	 * GET请求，返回响应内容，失败时返回空串
	 * 
	 * @param urlString
	 */
	public static String get(String urlString) {
		// Declared outside try so the finally block can disconnect it whether the request
		// succeeds, fails or throws.
		HttpURLConnection conn = null;
		try {

			URL url = new URL(urlString);
			conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
			conn.setRequestMethod("GET");
			// Limits only the time spent establishing the connection to 5000 ms.
			conn.setConnectTimeout(5000);
			conn.setUseCaches(true);
			// Any status other than exactly 200, including other 2xx codes, is handled as a
			// failure and ends with the empty-string result.
			if (conn.getResponseCode() == 200) {
				InputStream stream = new BufferedInputStream(conn.getInputStream());

				// The return value is computed before the finally block runs, so the whole body
				// has been read by readInStream before disconnect is called.
				return readInStream(stream);
			} else {
				System.out.println("请求失败！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after a non-200 status or any exception; callers cannot tell this failure value
		// apart from a successful empty body.
		return "";

	}

	public static String readInStream(InputStream in) {
		// The delimiter "\\A" matches only at the start of input, so the single token returned by
		// next() is the entire remaining stream; an empty stream makes hasNext() false and yields
		// "".
		Scanner s = new Scanner(in).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** 请求使用的User-Agent */
	public static final String http_user_agent = "Mozilla/5.0 (Android; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/1.0 Mobile/EC99E MobileApp/A312 Safari/525.13";

	/**
	 * Http请求
	 * 
	 * @param url
	 */
	public static String http_get_content(String url) {
		String retString = "";
		// Only the part before the query string is logged, so parameters appended to the address
		// stay out of the log.
		Log.i(tag, "url == " + withoutQuery(url));
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", http_user_agent);
		// A new client is created per call, so no connections or settings are shared between
		// requests.
		HttpClient client = new DefaultHttpClient();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		// Both limits are 10000 ms: one for connecting and one for waiting between data packets on
		// the socket.
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		try {
			HttpResponse response;
			// client is always a non-null DefaultHttpClient here, so the instanceof test holds and
			// the request goes through the instrumentation execute wrapper.
			if (!(client instanceof HttpClient)) {
				response = client.execute(request);
			} else {
				response = NBSInstrumentation.execute((HttpClient) client, request);
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is decoded as UTF-8 only for status 200; any other status leaves
				// retString at its initial empty value.
				retString = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" for a non-200 status or any exception, matching the failure value used by
		// get.
		return retString;
	}

	private static String withoutQuery(String url) {
		if (url == null) {
			return null;
		}
		// Cuts at the first '?'; for "a/b.php?id=1&x=2" the index is 7 and the result is
		// "a/b.php", while an address without '?' comes back unchanged.
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * 带缓存的Http请求，请求成功时保存缓存
	 */
	public static String http_get_content(Context context, String url, boolean isNeedCache) {
		// The database handle comes from DbHelper and is used for the lookups, deletes and saves
		// below.
		DbUtils dbUtils = DbHelper.getDbUtils(context);
		MemoryCache mCache = null;
		// The cache key is the full address including its query string, so the same path with
		// different parameters is cached separately.
		String key = url;
		String contentValue = "";

		// With isNeedCache set, only the stored value is returned and no network request is made;
		// with no row, the result is "".
		if (isNeedCache) {
			try {
				// Lookup errors are swallowed, leaving mCache null so the method falls back to the
				// empty string.
				mCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", key));
			} catch (Exception e) {
			}

			if (mCache != null) {
				contentValue = mCache.getValue();
			}
			Log.i(tag, "返回缓存内容：" + contentValue);
		} else {
			String scontent = "";
			// When the device reports no open network, scontent stays empty and the code goes
			// straight to the cached copy.
			if (CommonUtil.isOpenNetwork(context)) {
				scontent = http_get_content(url);
			}

			contentValue = scontent;
			// An empty network result covers both a failed request and a real empty body; either
			// way the last stored value is returned if one exists.
			if (scontent == null || TextUtils.isEmpty(scontent)) {
				try {
					mCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", key));
				} catch (Exception e) {
				}

				if (mCache != null) {
					contentValue = mCache.getValue();
				}
				Log.i(tag, "返回缓存内容：" + contentValue);
			} else {
				try {
					// All existing rows for this key are deleted before one new row is saved,
					// which keeps at most one cached value per key after each successful fetch.
					List<MemoryCache> mCaches = dbUtils.findAll(Selector.from(MemoryCache.class).where("key", "=", key));
					if (mCaches != null && mCaches.size() > 0) {
						dbUtils.deleteAll(mCaches);
					}

					MemoryCache mc = new MemoryCache();
					mc.setKey(key);
					mc.setValue(contentValue);
					dbUtils.save(mc);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns the fresh body, the cached body, or "" when neither is available.
		return contentValue;
	}

	public static String http_get_content1(String url, Context context) {
		// Always takes the network-first path: fetch, save on success, fall back to cache on an
		// empty result.
		return http_get_content(context, url, false);
	}

	/**
	 * 提取用户中心接口 根据action的参数决定操作类型
	 * 
	 * @param action
	 *            为动作类型
	 * @param username
	 *            为用户名
	 * @param pwd
	 *            是对应action的密码
	 * @param mobile
	 *            为手机号码
	 * @param source
	 *            为用户来源
	 * @return 响应内容，失败或为空时返回null
	 */
	public static String getUserCenter(String action, String username, String pwd, String mobile, String source) {
		// Values are appended as given with no URL encoding, so callers must pass URL-safe text;
		// action "x", username "a", pwd "p", mobile "m", source "s" give WAPI_USERCNETER_URL +
		// "x&username=a&password=p&mobile=m&source=s", and a null argument appears as the text
		// "null".
		String tempURL = WAPI_USERCNETER_URL + action + "&username=" + username + "&password=" + pwd + "&mobile=" + mobile + "&source=" + source;
		try {
			String s = http_get_content(tempURL);
			Log.i(tag, "回复 scontent== " + s);
			// The failure result of http_get_content is the interned "" literal, so the reference
			// comparison maps that failure to null.
			if (s == null || s == "")
				return null;
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Http post方法
	 * 
	 * @param requestURL
	 * @param qParam
	 */
	public static String postCheckCode(String requestURL, String qParam) {
		// Unlike the other POST helpers, this one makes a single attempt and does not encrypt its
		// parameter.
		String retString = null;
		try {
			HttpPost postMethod = new HttpPost(requestURL);
			HttpClient httpClient = new DefaultHttpClient();
			MultipartEntity mpEntity = new MultipartEntity();
			HttpParams parms = httpClient.getParams();
			// Both connect and socket limits are 20000 ms, longer than those of the general POST
			// helpers.
			parms.setParameter("http.connection.timeout", 20 * 1000);// 设置超时时间
			parms.setParameter("http.socket.timeout", 20 * 1000);// 设置超时时间
			ContentBody cbString1 = new StringBody(qParam, Charset.forName("UTF-8"));
			// qParam is sent as plain UTF-8 text in a multipart part named "imei".
			mpEntity.addPart("imei", cbString1);
			postMethod.setEntity(mpEntity);
			HttpResponse response1;
			if (!(httpClient instanceof HttpClient)) {
				response1 = httpClient.execute(postMethod);
			} else {
				response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
			}
			// Only status 200 yields content; other codes are logged and the method falls through
			// to return null.
			if (response1.getStatusLine().getStatusCode() == 200) {
				// Get the response
				retString = EntityUtils.toString(response1.getEntity(), "utf-8");
				if (retString != null && retString != "")
					return retString;
				else
					return null;
			} else {
				Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			Log.e(tag, "postParam异常!");
			e.printStackTrace();
		}
		// null covers a non-200 status and any exception raised while building, sending or reading
		// the request.
		return null;
	}

	public static String postParam(String requestURL, String qParam) {

		String retString = null;

		// Two attempts at most; an attempt ends the loop only when it returns a 200 response.
		final int MAX_RETRY_COUNT = 2;

		for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
			try {
				// A new DES instance with the same fixed key string is built on every attempt;
				// postParam1, postreplyParam and postRegisterParam use the same key.
				DES des = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = des.encrypt(qParam);
				Log.i(tag, retryCount + " ---url == " + requestURL);
				Log.i(tag, "qParam == " + qParam + " --encryptQParam == " + encryptQParam);
				HttpPost postMethod = new HttpPost(requestURL);
				HttpClient httpClient = new DefaultHttpClient();
				MultipartEntity mpEntity = new MultipartEntity();
				HttpParams parms = httpClient.getParams();
				// Each attempt waits at most 5000 ms to connect and 5000 ms between packets.
				parms.setParameter("http.connection.timeout", 5000);// 设置超时时间
				parms.setParameter("http.socket.timeout", 5000);// 设置超时时间
				ContentBody cbString1 = new StringBody(encryptQParam, Charset.forName("UTF-8"));
				// The server receives the encrypted parameters only through the multipart part
				// named "q".
				mpEntity.addPart("q", cbString1);
				postMethod.setEntity(mpEntity);
				HttpResponse response1;
				if (!(httpClient instanceof HttpClient)) {
					response1 = httpClient.execute(postMethod);
				} else {
					response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
				}
				if (response1.getStatusLine().getStatusCode() == 200) {
					// Get the response
					retString = EntityUtils.toString(response1.getEntity(), "utf-8");
					Log.i(tag, "postParam回复" + "--scontent == " + retString);
					// A 200 response ends the loop at once, even when its body is empty, so an
					// empty success is not retried and comes back as null.
					if (retString != null && retString != "")
						return retString;
					else
						return null;
				} else {
					// A non-200 attempt logs both its status and its body, then the loop moves on
					// to the next attempt.
					Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
					Log.i(tag, "返回内容：" + EntityUtils.toString(response1.getEntity(), "utf-8"));
				}

			} catch (Exception e) {
				Log.e(tag, "postParam异常!");
				e.printStackTrace();
			}
		}

		// Reached only after both attempts end in a non-200 status or an exception.
		return null;
	}

	/** 请求完参数保存到DB */
	public static String postParam2(String requestURL, String qParam, Context context, String key, Boolean isNeedCache) {
		DbUtils dbUtils = DbHelper.getDbUtils(context);
		MemoryCache mCache = null;
		String keyValue;
		// With an empty or null key, the address plus the plain parameter string becomes the cache
		// key; for requestURL "U" and qParam "{a:1}" the key is "U{a:1}".
		if (TextUtils.isEmpty(key)) {
			keyValue = requestURL + qParam;
		} else {
			keyValue = key;
		}
		String contentValue = "";
		// The cache-only branch makes no request; callers pass true to show stored data without
		// touching the network.
		if (isNeedCache) {
			try {
				mCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", keyValue));
			} catch (Exception e) {
			}

			if (mCache != null) {
				contentValue = mCache.getValue();
			}
			Log.i(tag, "返回缓存内容：" + contentValue);
		} else {
			String scontent = "";
			// The network is contacted only when CommonUtil.isOpenNetwork reports a connection;
			// otherwise the cached value is used.
			if (CommonUtil.isOpenNetwork(context)) {
				scontent = postParam(requestURL, qParam);
			}

			contentValue = scontent;
			// postParam returns null on failure, so null is checked here alongside the empty
			// string.
			if (scontent == null || TextUtils.isEmpty(scontent)) {
				try {
					mCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", keyValue));
				} catch (Exception e) {
				}

				if (mCache != null) {
					contentValue = mCache.getValue();
				}
				Log.i(tag, "返回缓存内容：" + contentValue);
			} else {
				try {
					// Deleting every row for the key before saving keeps a single current entry
					// for each request.
					List<MemoryCache> mCaches = dbUtils.findAll(Selector.from(MemoryCache.class).where("key", "=", keyValue));
					if (mCaches != null && mCaches.size() > 0) {
						dbUtils.deleteAll(mCaches);
					}

					MemoryCache mc = new MemoryCache();
					mc.setKey(keyValue);
					mc.setValue(contentValue);
					dbUtils.save(mc);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns the fresh response, the stored copy, or "" when neither exists.
		return contentValue;
	}

	/** 请求完参数 保存到DB */
	public static String postParam1(String requestURL, String qParam, Context context, String key) {
		DbUtils dbUtils = DbHelper.getDbUtils(context);
		MemoryCache mCache = null;
		String keyValue;
		if (TextUtils.isEmpty(key)) {
			keyValue = requestURL + qParam;
		} else {
			keyValue = key;
		}
		String contentValue = "";
		// Makes the same encrypted "q" POST as postParam inline, but contacts the network without
		// first checking whether one is open.
		for (int retryCount = 0; retryCount < 2; retryCount++) {
			try {
				DES des = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = des.encrypt(qParam);
				Log.i(tag, retryCount + " ---url == " + requestURL);
				Log.i(tag, "qParam == " + qParam + " --encryptQParam == " + encryptQParam);
				HttpPost postMethod = new HttpPost(requestURL);
				HttpClient httpClient = new DefaultHttpClient();
				MultipartEntity mpEntity = new MultipartEntity();
				HttpParams parms = httpClient.getParams();
				parms.setParameter("http.connection.timeout", 5000);// 设置超时时间
				parms.setParameter("http.socket.timeout", 5000);// 设置超时时间
				ContentBody cbString1 = new StringBody(encryptQParam, Charset.forName("UTF-8"));
				mpEntity.addPart("q", cbString1);
				postMethod.setEntity(mpEntity);
				HttpResponse response1;
				if (!(httpClient instanceof HttpClient)) {
					response1 = httpClient.execute(postMethod);
				} else {
					response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
				}
				if (response1.getStatusLine().getStatusCode() == 200) {
					// Get the response
					String retString = EntityUtils.toString(response1.getEntity(), "utf-8");
					Log.i(tag, "postParam回复" + "--scontent == " + retString);
					// Only a 200 response sets contentValue and stops the loop; a non-200 status
					// leaves it unchanged and tries again.
					contentValue = retString;
					break;
				} else {
					Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
					Log.i(tag, "返回内容：" + EntityUtils.toString(response1.getEntity(), "utf-8"));
				}

			} catch (Exception e) {
				Log.e(tag, "postParam异常!");
				// Clearing the value after an exception makes the code below treat this outcome as
				// a failure and read the cache.
				contentValue = "";
				e.printStackTrace();
			}
		}

		// 数据不为空则保存数据
		if (!TextUtils.isEmpty(contentValue)) {
			try {
				List<MemoryCache> mCaches = dbUtils.findAll(Selector.from(MemoryCache.class).where("key", "=", keyValue));
				if (mCaches != null && mCaches.size() > 0) {
					dbUtils.deleteAll(mCaches);
				}

				MemoryCache mc = new MemoryCache();
				mc.setKey(keyValue);
				mc.setValue(contentValue);
				dbUtils.save(mc);
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", keyValue));
			} catch (Exception e) {
			}

			if (mCache != null) {
				contentValue = mCache.getValue();
			}
			Log.i(tag, "返回缓存内容：" + contentValue);
		}

		return contentValue;
	}

	/**
	 * 回复方法
	 * 
	 * @param requestURL
	 * @param qParam
	 */
	public static String postreplyParam(String requestURL, String qParam) {
		String retString = null;

		// Up to ten attempts, so with 6000 ms connect and socket limits a request that keeps
		// failing can take far longer than one attempt.
		final int MAX_RETRY_COUNT = 10;

		for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
			// The client is created before the try so the catch block can shut down its connection
			// manager; each attempt builds a fresh client.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				DES des = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = des.encrypt(qParam);
				Log.i(tag, retryCount + "--postreplyParam ---url == " + requestURL);
				Log.i(tag, "postreplyParam - qParam == " + qParam + " --encryptQParam == " + encryptQParam);
				HttpPost postMethod = new HttpPost(requestURL);
				MultipartEntity mpEntity = new MultipartEntity();
				HttpParams parms = httpClient.getParams();
				parms.setParameter("http.connection.timeout", 6000);// 设置超时时间
				parms.setParameter("http.socket.timeout", 6000);// 设置超时时间
				ContentBody cbString1 = new StringBody(encryptQParam, Charset.forName("UTF-8"));
				mpEntity.addPart("q", cbString1);
				postMethod.setEntity(mpEntity);
				HttpResponse response1;
				if (!(httpClient instanceof HttpClient)) {
					response1 = httpClient.execute(postMethod);
				} else {
					response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
				}
				// A 200 response ends all retries; other codes are logged and the loop starts the
				// next attempt without reading the body.
				if (response1.getStatusLine().getStatusCode() == 200) {
					// Get the response
					retString = EntityUtils.toString(response1.getEntity(), "utf-8");
					Log.i(tag, "postParam回复" + "--scontent == " + retString);
					if (retString != null && retString != "")
						return retString;
					else
						return null;
				} else {
					Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (httpClient != null) {
					// Shutting down this attempt's connection manager releases its connections
					// before the next attempt creates a new client.
					httpClient.getConnectionManager().shutdown();
					Log.e(tag, "postParam异常! shutdown");
				}
			}

		}

		// Reached only after all ten attempts end without a 200 response.
		return null;

	}

	/**
	 * 注册方法.
	 * 
	 * @param requestURL
	 * @param qParam
	 */
	public static String postRegisterParam(String requestURL, String qParam) {
		String retString = null;

		// A limit of one means the loop runs once: a single encrypted "q" POST with no retry.
		final int MAX_RETRY_COUNT = 1;
		for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
			try {
				DES des = new DES("DES_KEY_PLACEHOLDER");
				String encryptQParam = des.encrypt(qParam);
				Log.i(tag, retryCount + " ---url == " + requestURL);
				Log.i(tag, "qParam == " + qParam + " --encryptQParam == " + encryptQParam);
				HttpPost postMethod = new HttpPost(requestURL);
				HttpClient httpClient = new DefaultHttpClient();
				MultipartEntity mpEntity = new MultipartEntity();
				HttpParams parms = httpClient.getParams();
				// Allows 30000 ms to connect and 30000 ms between packets, the longest limits of
				// any helper here.
				parms.setParameter("http.connection.timeout", 30000);// 设置超时时间
				parms.setParameter("http.socket.timeout", 30000);// 设置超时时间
				ContentBody cbString1 = new StringBody(encryptQParam, Charset.forName("UTF-8"));
				mpEntity.addPart("q", cbString1);
				postMethod.setEntity(mpEntity);
				HttpResponse response1;
				if (!(httpClient instanceof HttpClient)) {
					response1 = httpClient.execute(postMethod);
				} else {
					response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
				}
				if (response1.getStatusLine().getStatusCode() == 200) {
					// Get the response
					retString = EntityUtils.toString(response1.getEntity(), "utf-8");
					Log.i(tag, "postParam回复" + "--scontent == " + retString);
					if (retString != null && retString != "")
						return retString;
					else
						return null;
				} else {
					Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
				}

			} catch (Exception e) {
				Log.e(tag, "postParam异常!");
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 直播电视Post方法 .
	 * 
	 * @param requestURL
	 */
	public static String postLiveURL(String requestURL) {
		String retString = null;

		// Up to ten attempts with 6000 ms limits each, returning on the first 200 response.
		final int MAX_RETRY_COUNT = 10;

		for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
			try {
				Log.i(tag, retryCount + " ---url == " + requestURL);
				HttpPost postMethod = new HttpPost(requestURL);
				HttpClient httpClient = new DefaultHttpClient();
				MultipartEntity mpEntity = new MultipartEntity();
				HttpParams parms = httpClient.getParams();
				parms.setParameter("http.connection.timeout", 6000);// 设置超时时间
				parms.setParameter("http.socket.timeout", 6000);// 设置超时时间
				// The multipart entity has no parts, so every parameter must already be carried in
				// requestURL.
				postMethod.setEntity(mpEntity);
				HttpResponse response1;
				if (!(httpClient instanceof HttpClient)) {
					response1 = httpClient.execute(postMethod);
				} else {
					response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
				}
				if (response1.getStatusLine().getStatusCode() == 200) {
					// Get the response
					retString = EntityUtils.toString(response1.getEntity(), "utf-8");
					Log.i(tag, "postParam回复" + "--scontent == " + retString);
					if (retString != null && retString != "")
						return retString;
					else
						return null;
				} else {
					Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
				}

			} catch (Exception e) {
				Log.e(tag, "postParam异常!");
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 电视点播获取地址Post 方法
	 * 
	 * @param requestURL
	 */
	public static String getDemandM3U8Url(String requestURL) {
		String retString = null;

		// Same retry loop and empty body as postLiveURL, with up to ten attempts.
		final int MAX_RETRY_COUNT = 10;

		for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; retryCount++) {
			try {
				Log.i(tag, retryCount + " ---url == " + requestURL);
				HttpPost postMethod = new HttpPost(requestURL);
				HttpClient httpClient = new DefaultHttpClient();
				MultipartEntity mpEntity = new MultipartEntity();
				HttpParams parms = httpClient.getParams();
				// Each attempt may wait 10000 ms to connect and 10000 ms between packets.
				parms.setParameter("http.connection.timeout", 10000);// 设置超时时间
				parms.setParameter("http.socket.timeout", 10000);// 设置超时时间
				postMethod.setEntity(mpEntity);
				HttpResponse response1;
				if (!(httpClient instanceof HttpClient)) {
					response1 = httpClient.execute(postMethod);
				} else {
					response1 = NBSInstrumentation.execute((HttpClient) httpClient, postMethod);
				}
				if (response1.getStatusLine().getStatusCode() == 200) {
					// Get the response
					retString = EntityUtils.toString(response1.getEntity(), "utf-8");
					Log.i(tag, "postParam回复" + "--scontent == " + retString);
					if (retString != null && retString != "")
						return retString;
					else
						return null;
				} else {
					Log.i(tag, "返回错误码：" + response1.getStatusLine().getStatusCode());
				}

			} catch (Exception e) {
				Log.e(tag, "postParam异常!");
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String getWheelURL(String uid, String username) {
		// Builds the same prefix as WAPI_WHEEL_URL with unencoded values; uid "7" and username
		// "bob" give that prefix + "7&username=bob".
		String url = "http://api-legacy.example/plugin.php?id=app_plate&uid=" + uid + "&username=" + username;
		return url;
	}

	/**
	 * 此方法为 把json转换为单个对象的方法
	 * 
	 * @param obj
	 * @param json
	 */
	public static Object convertSingleObject(Object obj, String json) {
		// A null target or null JSON skips all mapping and returns obj as given.
		if (obj != null && json != null) {
			try {
				// getFields lists public fields only, including inherited public ones, so
				// non-public fields are never filled.
				Field[] fields = obj.getClass().getFields();
				if (fields != null) {
					// Invalid JSON throws here and is caught by the outer handler, leaving obj
					// unchanged.
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
					for (Field mField : fields) {
						// 每个字段单独捕获异常，json中缺少某个字段时不影响其他字段
						try {
							// A key missing from the JSON makes get throw; the inner catch skips
							// just this field and keeps its current value.
							Object objValue = jsonObject.get(mField.getName());
							if (mField.getType() == String.class) {
								// Any JSON value is turned into text, so a number 5 becomes "5"
								// and a JSON null becomes "null".
								mField.set(obj, String.valueOf(objValue));
							} else if (mField.getType() == long.class) {
								// Numbers are parsed through their text form, so 12 or "12" give
								// 12, while "abc" or "1.5" throw and leave the field unchanged.
								mField.set(obj, Long.valueOf(String.valueOf(objValue)));
							} else if (mField.getType() == int.class) {
								mField.set(obj, Integer.valueOf(String.valueOf(objValue)));
							} else if (mField.getType() == boolean.class) {
								// Boolean.valueOf is true only for "true" in any letter case;
								// every other value, including 1, yields false.
								mField.set(obj, Boolean.valueOf(String.valueOf(objValue)));
							} else if (mField.getType().isArray()) {

								// The value's text is parsed again as a JSON array, whose length
								// sets the size of the new Java array.
								JSONArray arr = NBSJSONArrayInstrumentation.init(String.valueOf(objValue));
								Class type = mField.getType().getComponentType();
								Object o = Array.newInstance(type, arr.length());
								if (type == String.class) {
									for (int i = 0; i < arr.length(); i++) {
										// Elements are stored as they come; a non-string element
										// makes Array.set throw, and the whole field is skipped.
										Array.set(o, i, arr.get(i));
									}
								} else {
									for (int i = 0; i < arr.length(); i++) {
										// Object component types need a public no-argument
										// constructor; each element's JSON text is then mapped by
										// a recursive call.
										Object oo = type.newInstance();
										convertSingleObject(oo, arr.getString(i));
										Array.set(o, i, oo);
									}
								}
								// The array is assigned only after every element is filled, so a
								// failure partway leaves the previous field value.
								mField.set(obj, o);

							} else {
								// Any other field type, such as a nested class, is created with
								// its no-argument constructor and filled recursively from the
								// value's JSON text; types without one, such as boxed Integer,
								// throw and are skipped.
								Object fobj = mField.getType().newInstance();
								if (fobj instanceof Object) {
									convertSingleObject(fobj, String.valueOf(objValue));
									mField.set(obj, fobj);
								}
							}
						} catch (Exception e) {
							// Failures are logged per field and do not stop the loop, so the other
							// fields are still mapped.
							Log.i(tag, "convertSingleObject return Exception1+++");
						}
					}
				}
			} catch (Exception e) {
				Log.i(tag, "convertSingleObject return Exception2+++");
			}
		}
		// Returns the same instance that was passed in, with whichever fields could be mapped now
		// set.
		return obj;
	}

	/**
	 * 将Bitmap压缩为PNG字节数组
	 * 
	 * @param bm
	 * @return byte
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG compression is lossless, so the quality argument of 100 has no effect on the output;
		// a null bm throws NullPointerException.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The in-memory stream needs no closing, and the returned array holds the complete encoded
		// image.
		return baos.toByteArray();
	}
}
