/*
 * Starts the app's screens from a calling Activity, each with the same right-in/left-out
 * transition. The setIntent overloads build an explicit Intent for a class, optionally with a
 * Bundle and an int extra under "GOTOTYPE", then start it and override the animation. showActivity
 * maps a numeric feature position to one of those calls. Its third argument of -1 gives a plain
 * launch; any other value sends that case's own GOTOTYPE number instead. Several positions first
 * read the stored login state from ProfileUtil and send a user without one to the login screen;
 * position 30 also DES-encrypts user data into a web page's query string.
 */
package com.belvenix.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.belvenix.des.DES;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.ServiceFragment;
import com.belvenix.shakeshake.AdvertisementShakeActivity;
import com.belvenix.shakeshake.AgainstSwindleActivity;
import com.belvenix.shakeshake.CompereActivity;
import com.belvenix.shakeshake.CouponListActivity_V1;
import com.belvenix.shakeshake.CustomerServiceActivity;
import com.belvenix.shakeshake.GoldenProgramActivity;
import com.belvenix.shakeshake.GrouponActivity;
import com.belvenix.shakeshake.HappyShakeActivity;
import com.belvenix.shakeshake.HotNewsActivity;
import com.belvenix.shakeshake.JoinActivity;
import com.belvenix.shakeshake.JuShuoHaoKanActivity;
import com.belvenix.shakeshake.LiveShakeActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.LotteryActivity;
import com.belvenix.shakeshake.MicroCommunityActivity_V1;
import com.belvenix.shakeshake.NativeWheelActivity;
import com.belvenix.shakeshake.PeopleShowActivity;
import com.belvenix.shakeshake.PresentHallActivity;
import com.belvenix.shakeshake.ProgramActivity;
import com.belvenix.shakeshake.ProgramSuggestionListActivity;
import com.belvenix.shakeshake.ScratchActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.shakeshake.ShakeActivity;
import com.belvenix.shakeshake.ShopActivity_V1;
import com.belvenix.shakeshake.ShoppingActivity;
import com.belvenix.shakeshake.SudokuActivity;
import com.belvenix.shakeshake.SystemMSGActivity;
import com.belvenix.shakeshake.UGCListActivity;
import com.belvenix.shakeshake.UserCenterActivity;
import com.belvenix.shakeshake.VoteActivity;
import com.belvenix.shakeshake.WebViewNoShareActivity;
import com.belvenix.xiangyang.R;

/**
 * Holds only static helpers and keeps no instance state, so each call works solely from its
 * arguments and the stored preferences it reads.
 */
public class IntentUtil {

	/**
	 * Opens the in-app web view on a fixed report address, passing the page address under "url"
	 * and the screen title under "title", the same keys case 30 of showActivity fills.
	 */
	public static void toUploadActivity(Activity context) {

		String url = "http://report.tv.example:7337";

		Intent intent = new Intent(context, ServiceWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "新闻报料");
		context.startActivity(intent);

		// overridePendingTransition applies to the transition started just before it, so it has to
		// come right after startActivity or finish; every launch helper here uses the same pair of
		// animations.
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * 结束当前页面
	 * 
	 * @param activity
	 */
	public static void finishActivity(Activity activity) {
		// Calling finish before overriding the transition makes the closing screen use the push
		// animations instead of the system default.
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * Plain launch with no extras; the other overloads add extras on top of this same
	 * start-and-animate sequence.
	 */
	public static void setIntent(Activity context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	public static void setIntent(Activity context, Class<?> clazz, int type) {
		Intent intent = new Intent(context, clazz);
		// The int travels under the key "GOTOTYPE"; showActivity passes its case-specific numbers
		// here whenever its third argument is not -1.
		intent.putExtra("GOTOTYPE", type);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	public static void setIntent(Activity context, Class<?> clazz,
			Bundle bundle, int type) {
		Intent intent = new Intent(context, clazz);
		// putExtras copies the bundle's entries first, so a "GOTOTYPE" entry already in the bundle
		// is replaced by the type argument written on the next line.
		intent.putExtras(bundle);
		intent.putExtra("GOTOTYPE", type);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	public static void setIntent(Activity context, Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(context, clazz);
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * 
	 * @param context
	 * @param clazz
	 * @param isFinish
	 *            true 表示先结束当前activity，跳转后无法返回；false 表示带返回。
	 */
	public static void setIntent(Activity context, Class<?> clazz,
			boolean isFinish) {
		// Finishing first removes the current screen once the new one starts, so Back from the
		// target does not return here; the launch below still runs after finish().
		if (isFinish) {
			context.finish();
		}
		setIntent(context, clazz);
	}

	/**
	 * 返回上一页
	 * 
	 * @param context
	 */
	public static void finishWithAnnotation(Activity context) {
		// Unlike finishActivity, this closes without overriding the transition, so the system
		// default animation plays.
		context.finish();
	}

	/**
	 * 跳转通用
	 * 
	 * @param activity
	 * @param position
	 */
	public static void showActivity(Activity activity, int position) {
		// Delegates with -1, the marker for a plain launch without a GOTOTYPE extra.
		showActivity(activity, position, -1);
	}

	/**
	 * 跳转通用
	 * 
	 * @param activity
	 * @param position
	 * @param isFinish
	 *            -1 表示普通跳转，其他值表示带 GOTOTYPE 跳转
	 */
	public static void showActivity(Activity activity, int position,
			int isFinish) {
		// An unmatched position falls to default and is only logged, while -1 shows a toast saying
		// the feature is still in development. A default label may sit anywhere in a Java switch,
		// so the cases written after it still match by value.
		switch (position) {
		// 摇一摇
		case 1:
			// get_LoginState returns -100 when nothing was saved, so any negative value counts as
			// logged out; such a user is sent to LoginActivity with a toast asking them to log in
			// first.
			if (ProfileUtil.get_LoginState(activity) < 0) {
				IntentUtil.setIntent(activity, LoginActivity.class);
				CommonUtil.makeToast(activity, "请先登录才能参与摇积分！");
			} else {
				if (isFinish == -1) {
					IntentUtil.setIntent(activity, ShakeActivity.class);
				} else {
					// With a type given, this case opens FrameActivity rather than ShakeActivity,
					// carrying GOTOTYPE 3.
					IntentUtil.setIntent(activity, FrameActivity.class, 3);
				}
			}
			break;
		// 乐活购
		case 2:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, ShoppingActivity.class);
			} else {
				IntentUtil.setIntent(activity, ShoppingActivity.class, 5);
			}
			break;
		// 刮刮乐
		case 3:
			if (ProfileUtil.get_LoginState(activity) < 0) {
				CommonUtil.makeToast(activity, "请先登录才能参与刮刮乐！");
				IntentUtil.setIntent(activity, LoginActivity.class);
			} else {
				if (isFinish == -1) {
					IntentUtil.setIntent(activity, ScratchActivity.class);
				} else {
					IntentUtil.setIntent(activity, ScratchActivity.class, 3);
				}
			}
			break;
		// 大转盘
		case 4:
			if (ProfileUtil.get_LoginState(activity) < 0) {
				CommonUtil.makeToast(activity, "请先登录才能参与大转盘！");
				IntentUtil.setIntent(activity, LoginActivity.class);
			} else {
				if (isFinish == -1) {
					IntentUtil.setIntent(activity, NativeWheelActivity.class);
				} else {
					IntentUtil.setIntent(activity, NativeWheelActivity.class, 3);
				}
			}
			break;
		// 个人中心
		case 5:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, UserCenterActivity.class);
			} else {
				IntentUtil.setIntent(activity, UserCenterActivity.class, 1);
			}
			break;
		// 电视节目单
		case 6:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, ProgramActivity.class);
			} else {
				IntentUtil.setIntent(activity, ProgramActivity.class, 2);
			}
			break;
		// 主持人风采
		case 7:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, CompereActivity.class);
			} else {
				IntentUtil.setIntent(activity, CompereActivity.class, 4);
			}
			break;
		// 全民评选
		case 8:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, VoteActivity.class);
			} else {
				IntentUtil.setIntent(activity, VoteActivity.class, 4);
			}
			break;
		// 微社区
		case 9:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, MicroCommunityActivity_V1.class);
			} else {
				IntentUtil.setIntent(activity, MicroCommunityActivity_V1.class,
						4);
			}
			break;
		// 公益活动 节目吐槽
		case 10:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity,
						ProgramSuggestionListActivity.class);
			} else {
				IntentUtil.setIntent(activity,
						ProgramSuggestionListActivity.class, 4);
			}
			break;
		case 11:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, UGCListActivity.class);
			} else {
				IntentUtil.setIntent(activity, UGCListActivity.class, 4);
			}
			break;
		// 节目报名
		case 12:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, JoinActivity.class);
			} else {
				IntentUtil.setIntent(activity, JoinActivity.class, 4);
			}
			break;
		case 13:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, PresentHallActivity.class);
			} else {
				IntentUtil.setIntent(activity, PresentHallActivity.class, 3);
			}
			break;
		case 14:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, SystemMSGActivity.class);
			} else {
				IntentUtil.setIntent(activity, SystemMSGActivity.class, 1);
			}
			break;
		case 15:
			// Positions 15, 25 and 29 do nothing for a plain launch; only with a type do they open
			// FrameActivity with GOTOTYPE 1.
			if (isFinish != -1) {
				IntentUtil.setIntent(activity, FrameActivity.class, 1);
			}
			break;
		case 16:
			if (isFinish == -1) {
				// The plain branch casts the caller to FrameActivity and swaps in a new
				// ServiceFragment instead of starting an Activity. It therefore needs a
				// FrameActivity caller; any other Activity makes the cast throw
				// ClassCastException.
				ServiceFragment serviceFragment = new ServiceFragment();
				((FrameActivity) activity).switchFragment(serviceFragment);
			} else {
				IntentUtil.setIntent(activity, FrameActivity.class, 5);
			}
			break;
		default:
			Log.i("IntentUtil", "服务器数据异常！---" + position);
			break;
		// 独家抢购
		case 17:
			// GrouponActivity is shared by positions 17 and 22 and receives the listing through
			// the bundle's "type" entry: 2 here and 4 for position 22.
			Bundle bundleExclusive = new Bundle();
			bundleExclusive.putInt("type", 2);
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, GrouponActivity.class,
						bundleExclusive);
			} else {
				IntentUtil.setIntent(activity, GrouponActivity.class,
						bundleExclusive, 1);
			}
			break;
		// 数独
		case 18:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, SudokuActivity.class);
			} else {
				IntentUtil.setIntent(activity, SudokuActivity.class, 1);
			}
			break;
		// 打假
		case 19:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, AgainstSwindleActivity.class);
			} else {
				IntentUtil.setIntent(activity, AgainstSwindleActivity.class, 1);
			}
			break;
		// 金牌栏目
		case 20:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, GoldenProgramActivity.class);
			} else {
				IntentUtil.setIntent(activity, GoldenProgramActivity.class, 1);
			}
			break;
		// 巨说好看
		case 21:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, JuShuoHaoKanActivity.class);
			} else {
				IntentUtil.setIntent(activity, JuShuoHaoKanActivity.class, 1);
			}
			break;
		// 乐游
		case 22:
			Bundle bundleTour = new Bundle();
			bundleTour.putInt("type", 4);
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, GrouponActivity.class,
						bundleTour);
			} else {
				IntentUtil.setIntent(activity, GrouponActivity.class,
						bundleTour, 1);
			}
			break;
		// 乐活购
		case 24:
			if (isFinish == -1) {
				IntentUtil
						.setIntent(activity, CouponListActivity_V1.class);
			} else {
				IntentUtil.setIntent(activity, CouponListActivity_V1.class, 1);
			}
			break;
		// 猜你喜欢
		case 25:
			if (isFinish != -1) {
				IntentUtil.setIntent(activity, FrameActivity.class, 1);
			}
			break;
		// 直播现场
		case 26:// 直播摇一摇
			// Unlike positions 1, 3 and 4, positions 26 and 27 send a logged-out user to the login
			// screen without a toast.
			if (ProfileUtil.get_LoginState(activity) < 0) {
				IntentUtil.setIntent(activity, LoginActivity.class);
			} else {
				if (isFinish == -1) {
					IntentUtil.setIntent(activity, LiveShakeActivity.class);
				} else {
					IntentUtil.setIntent(activity, LiveShakeActivity.class, 1);
				}
			}
			break;
		case 27:// 摇广告
			if (ProfileUtil.get_LoginState(activity) < 0) {
				IntentUtil.setIntent(activity, LoginActivity.class);
			} else {
				if (isFinish == -1) {
					IntentUtil.setIntent(activity,
							AdvertisementShakeActivity.class);
				} else {
					IntentUtil.setIntent(activity,
							AdvertisementShakeActivity.class, 1);
				}
			}
			break;
		case 28:// 有奖视频
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, PeopleShowActivity.class);
			} else {
				IntentUtil.setIntent(activity, PeopleShowActivity.class, 1);
			}

			break;
		case 29:// 哩精彩
			if (isFinish != -1) {
				IntentUtil.setIntent(activity, FrameActivity.class, 1);
			}
			break;
		// 辣妈萌娃秀
		case 30:
			// The encrypted query is appended after "q="; if encryption throws, the address stays
			// ending in "q=" and the page opens with no parameters.
			String urlString = "http://shake.portal.example/peopleservice/lamaxiu/index.php?q=";
			// A logged-in user (state >= 0) also gets a username and a uid, and the uid sent is
			// the stored login state itself. For example, state 12 gives
			// "source=yaoyiyao&cflag=...&username=...&uid=12&time_str=<millis>".
			if (ProfileUtil.get_LoginState(activity) >= 0) {
				// The current time in milliseconds makes each generated plaintext differ from one
				// call to the next.
				String time = Long.toString(System.currentTimeMillis());
				String string = "source=yaoyiyao&cflag=" 
						+ ProfileUtil.get_Flag(activity) 
						+ "&username=" + ProfileUtil.get_UserName(activity) 
						+ "&uid=" + ProfileUtil.get_LoginState(activity) 
						+ "&time_str=" + time;

				// A new DES instance with a fixed key is built on each call; if encrypt throws,
				// the exception is only printed and encrypted stays null.
				DES des = new DES("DES_KEY_PLACEHOLDER");
				String encrypted = null;
				try {
					encrypted = des.encrypt(string);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (encrypted != null) {
					// A "+" in a URL query is decoded as a space, so each one in the ciphertext is
					// swapped for the literal token "_cutv_" before it is appended.
					encrypted = encrypted.replace("+", "_cutv_");
					urlString = urlString + encrypted;
				}
			} else {
				String time = Long.toString(System.currentTimeMillis());

				// A logged-out user sends only the source, the constant cflag and the timestamp.
				String string = "source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(activity) 
						+ "&time_str=" + time;
				DES des = new DES("DES_KEY_PLACEHOLDER");
				String encrypted = null;
				try {
					encrypted = des.encrypt(string);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (encrypted != null) {
					encrypted = encrypted.replace("+", "_cutv_");
					urlString = urlString + encrypted;
				}
			}
			Log.i("IntentUtil", "urlString = " + urlString);
			Bundle bundleLMMWX = new Bundle();
			// The web view reads "title" and "url" from these extras, the same keys
			// toUploadActivity uses.
			bundleLMMWX.putString("title", "辣妈萌娃秀");
			bundleLMMWX.putString("url", urlString);
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, ServiceWebViewActivity.class,
						bundleLMMWX);
			} else {
				IntentUtil.setIntent(activity, ServiceWebViewActivity.class,
						bundleLMMWX, 1);

			}
			break;
		// 热点追踪
		case 31:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, HotNewsActivity.class);
			} else {
				IntentUtil.setIntent(activity, HotNewsActivity.class, 1);
			}
			break;
		case 33:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, HappyShakeActivity.class);
			} else {
				IntentUtil.setIntent(activity, HappyShakeActivity.class, 1);
			}
			break;
		case 34:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, ShoppingActivity.class);
			} else {
				IntentUtil.setIntent(activity, ShoppingActivity.class, 1);
			}
			break;
		case 35:
			if (isFinish == -1) {
				IntentUtil.setIntent(activity, UserCenterActivity.class);
			} else {
				IntentUtil.setIntent(activity, UserCenterActivity.class, 1);
			}
			break;

		case 44:// 分享有奖
			// Positions 39, 40, 43, 44 and 45 ignore the third argument and never add GOTOTYPE.
			IntentUtil.setIntent(activity, LotteryActivity.class);
			break;
		case 45:
			IntentUtil.setIntent(activity, ShopActivity_V1.class);
			break;
		case 39:
			IntentUtil.setIntent(activity, MicroCommunityActivity_V1.class);
			break;
		case 40:
			IntentUtil.setIntent(activity, CustomerServiceActivity.class);
			break;
		case 41:

			break;
		case 42:

			break;
		case 43:
			// The game page opens in WebViewNoShareActivity, with its address and title passed as
			// bundle extras.
			Bundle bundle = new Bundle();
			bundle.putString("url",
					"http://games.tv.example:7337/entertainment/entertainment.html");
			bundle.putString("title", "游戏");
			IntentUtil.setIntent(activity, WebViewNoShareActivity.class, bundle);

			break;
		// As the last label, -1 needs no break.
		case -1:
			Toast.makeText(activity, "该功能小二们正在开发中……^_^", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
