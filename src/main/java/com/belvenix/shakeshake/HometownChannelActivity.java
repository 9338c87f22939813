/*
 * Shows a scrollable list of cities, each with a grid of its local TV and radio channels, and
 * starts playback of the channel the user taps. onCreate builds city items from parallel arrays,
 * sorts them by the first letter of each name's pinyin, and inflates a title plus rows of four
 * channel cells per city. The first time the window gains focus, a letter strip A–Z is filled in;
 * touching it scrolls to the first city under that letter. Tapping a cell builds a signed token
 * from the channel id, and an AsyncTask posts it to the player service and passes the returned
 * address to CommonUtil.playVideo.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.sortbar.ChannelItem;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.MD5Util;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.sourceforge.pinyin4j.PinyinHelper;

public class HometownChannelActivity extends SwipeBackActivity implements
		OnClickListener {
	private static final String tag = "HometownChannelActivity";

	Button buttonleft;
	TextView textViewtitle;
	TextView textview_show;
	LayoutInflater inflater;
	LinearLayout ll_moredemand, ll_sortindex;
	ScrollView scrollView1;

	List<ChannelItem> channelItems;

	/**
	 * Title backgrounds, picked in turn by a city's position in the sorted list modulo five.
	 */
	int[] bg_rid = new int[] { R.drawable.mctitle_bg_green,
			R.drawable.mctitle_bg_blue, R.drawable.mctitle_bg_red,
			R.drawable.mctitle_bg_purple, R.drawable.mctitle_bg_yellow };
	/**
	 * City names, parallel by index with item_logo, channel_name, channel_id and channel_tid;
	 * initChannelItem reads all five arrays at the same index, so a city added here must be added
	 * to each of them.
	 */
	String[] item_name = new String[] { "西宁", "武汉", "石家庄", "阳泉", "烟台", "安阳",
			"南通", "济南", "邯郸", "鄂尔多斯", "南宁", "柳州", "绍兴", "澳门", "贵阳", "珠海", "泰州",
			"宁波", "兰州", "大丰", "台州", "太原", "荆州", "郑州", "襄阳", "南昌", "呼和浩特" };
	int[] item_logo = new int[] {

	R.drawable.hometown_logo1, R.drawable.hometown_logo2,
			R.drawable.hometown_logo3, R.drawable.hometown_logo4,
			R.drawable.hometown_logo5, R.drawable.hometown_logo7,
			R.drawable.hometown_logo9, R.drawable.hometown_logo10,
			R.drawable.hometown_logo11, R.drawable.hometown_logo12,
			R.drawable.hometown_logo13, R.drawable.hometown_logo14,
			R.drawable.hometown_logo15, R.drawable.hometown_logo16,
			R.drawable.hometown_logo17, R.drawable.hometown_logo19,
			R.drawable.hometown_logo20, R.drawable.hometown_logo21,
			R.drawable.hometown_logo22, R.drawable.hometown_logo24,
			R.drawable.hometown_logo25, R.drawable.hometown_logo26,
			R.drawable.hometown_logo27, R.drawable.hometown_logo28,
			R.drawable.hometown_logo30, R.drawable.hometown_logo31,
			R.drawable.hometown_logo33 };

	/**
	 * Channel labels per city; row i belongs to item_name[i], and each row must have as many
	 * entries as the same rows of channel_id and channel_tid, because a tap indexes all three with
	 * one position.
	 */
	String[][] channel_name = { { "新闻频道", "生活频道", "夏都房车", "文化先锋" },
			{ "新闻频道", "科教频道", "文体频道", "少儿频道" }, { "新闻频道", "娱乐频道", "影视频道", "都市频道" },
			{ "综合频道", "科教频道", "睛彩阳泉", "新闻综合广播", "交通广播" }, { "烟台一台" },
			{ "新闻综合频道", "法制频道", "科教频道", "图文生活频道", "睛彩安阳" },
			{ "综合频道", "社教频道", "生活频道", "信息频道" },
			{ "新闻频道", "都市频道", "影视频道", "娱乐频道", "生活频道", "商务频道", "少儿频道", "新闻广播", "经济广播", "交通广播", "文艺广播",
					"music887", "故事广播" }, { "新闻综合频道", "科教频道", "公共频道", "新闻综合广播", "经济文艺广播", "交通广播", "100.3大眼睛" },
			{ "新闻综合频道", "经济服务频道", "城市生活频道", "蒙语频道" },
			{ "影视娱乐", "新闻综合", "公共频道", "都市生活", "老友LIVE", "新闻综合广播", "交通音乐广播", "经典1049", "成功895" },
			{ "新闻频道", "公共频道", "科教频道", "新闻广播FM102.9", "交通广播FM99.1",
					"乡村生活广播FM105.9" }, { "影视娱乐", "公共频道", "新闻综合", "新闻广播", "交通广播", "音乐广播" },
			{ "澳亚卫视" }, { "新闻综合频道", "经济生活频道", "法制频道", "都市频道" },
			{ "第一频道", "第二频道", "交通875", "先锋951", "FM915" }, { "新闻综合" },
			{ "新闻综合", "社会生活", "影视频道", "文化娱乐", "少儿频道" },
			{ "公共频道", "新闻频道", "生活经济", "综艺体育", "睛彩兰州" },
			{ "新闻综合频道", "生活综艺频道", "影视剧频道", "大丰广播" },
			{ "城市生活", "公共财富", "新闻综合", "影视文化" },
			{ "新闻频道", "百姓频道", "法制频道", "文体频道", "家庭消费频道", "影视频道", "新闻广播",
					"交通广播", "音乐广播", "私家车Radio" }, { "新闻频道", "社区频道", "垄上频道", "专题频道",
					"新闻低码", "社区低码", "垄上低码", "荆州之声", "汽车广播", "丽人音乐广播" },
			{ "综合标清", "商都标清", "文体标清", "法制标清", "时尚标清", "电视剧标清" },
			{ "综合频道", "经济频道", "文教频道", "襄阳精彩", "交通广播", "汽车广播", "新闻广播", "经济广播" },
			{ "新闻综合频道", "都市频道", "法制频道", "公共频道", "新闻广播", "交通广播", "大眼睛广播",
					"音乐故事广播", "专题频道" }, { "娱乐频道", "都市频道", "新闻频道", "公交电视" } };

	/**
	 * Channel ids per city; a tapped cell's entry is fed to getLiveURL to build its token.
	 */
	String[][] channel_id = {
			{ "3osW2en", "Gm65w7e", "F9r7wN0", "FCpnj1F" },
			{ "jfDyuzx", "2YeHjQB", "19s0C9y", "vnLNskj" },
			{ "g4Id6wE", "iD4lsxI", "6dlwSc9", "Ci0f4s5" },
			{ "TxShwDD", "oWhK645", "5qhtxMu", "W5gt3Ji", "d0io35l" },
			{ "rL8910q" },
			{ "Cv924iS", "F0mzBj0", "Wnzfgfn", "1gKrseQ", "cRc5KU2" },
			{ "h1cvpVx", "18Vmk78", "SQ5Wj2s", "48zw6yd" },
			{ "VcoyNeb", "p0hcE91", "kdgtM0l", "xcisTAf", "thfDjK5", "3n6Hex0",
					"1Ki5v7w", "dGKvzy5", "9ww9YEk", "ZqQL6RP", "dkj7aGg",
					"iunfeHF", "LlpXk97" },
			{ "Qo26V57", "22v4o7Z", "qeIdy9T", "BkVNS5H", "H243qIm", "6sU1i90",
					"c9n31S3" }, { "sglW3hK", "4eg5Qql", "F7T5U0t", "ENUFr04" },
			{ "1r8OKpx", "hGhh54l", "U1kGA08", "2Ae4GEv", "Q928o7h", "zPp8L12",
					"l8eqjxC", "e9dvj05", "M0Hiqbb" },
			{ "mA0cbYv", "R0Sqiur", "2Lie8os", "u40edgq", "WoUHhl5", "bqJvu4x" },
			{ "24yG85b", "kSpsAae", "4IzgShp", "P4H97C6", "6DYNirS", "Gie7KwV" },
			{ "AJ9m0cd" }, { "f5QDCfV", "ud4Og9z", "o0KnE21", "t6twAhp" },
			{ "zZGtroL", "HtyU8ou", "rYMhasI", "vS0mYs4", "vLCht48" },
			{ "WQt6h1s" }, { "J4tN33f", "gTsqhV4", "3ZksQyS", "Qg929n9",
					"2yhc2Sy" },
			{ "Kd5aE9z", "1zUaunU", "4K7aUl9", "1Xq7fRy", "KcQSF33" },
			{ "mkVfpP1", "Kzb24hg", "ciHlNZY", "drzmZfm" },
			{ "n5YzUtt", "Hcj0hKp", "25qamuz", "w8Nk3zj" },
			{ "49VAfrw", "u8BmT6h", "phsry3e", "rk8Z088", "iancgyD", "J4EX72D",
					"p891Wyj", "z6NexHK", "oNF3yst", "17Pqip6" },
			{ "NuftnVd", "b4Inpb9", "wc3LTbp", "ox1Z3hH", "5l2i1m0", "umh7Q5a",
					"Ziyh409", "11G3V4y", "S9x4q5B", "bjbVNKt" },
			{ "wRv91rp", "sT3aqfa", "doavoSv", "6ao9btt", "Nc9tmNc", "D7oqD92" },
			{ "Uk0XFzO", "TaxuPXs", "409bSCX", "uWanG2g", "DkaRjIf", "Ewr4Byx",
					"CvBWUoh", "35nkvGm" },
			{ "EF2cTu3", "qcX8E7B", "cV2gp2d", "wuq7g6x", "iqd0719", "2Xs5yle",
					"mvla4hS", "147F5B4", "8A2oKat" },
			{ "YyhkrsR", "Q5aaUG1", "jv00PQK", "Yj537b8" } };

	/**
	 * Fixed value handed to playVideo with every channel, next to the channel's own tid.
	 */
	String fid = "126";
	/**
	 * Per-channel tid values, passed unchanged to playVideo after playback starts.
	 */
	String[][] channel_tid = {
			{ "230148", "230149", "230150", "230151" },
			{ "230152", "230153", "230154", "230155" },
			{ "230156", "230157", "230158", "230159" },
			{ "230160", "230161", "230162", "230163", "230164" },
			{ "230165" },
			{ "230167", "230168", "230169", "230170", "230171" },
			{ "230179", "230186", "230187", "230188" },
			{ "230189", "230190", "230191", "230192", "230193", "230194",
					"230195", "230196", "230197", "230198", "230199", "230200",
					"230201" },
			{ "230203", "230204", "230205", "230206", "230682", "230683",
					"230684" }, { "230685", "230686", "230687", "230688" },
			{ "230689", "230690", "230691", "230692", "230693", "230694",
					"230695", "231064", "231065" },
			{ "230696", "230697", "230698", "230699", "230700", "230701" },
			{ "230702", "230703", "230704", "230705", "230706", "230707" },
			{ "230708" }, { "230709", "230710", "230711", "230712" },
			{ "230761", "230762", "230766", "230767", "230768" }, { "230769" },
			{ "230770", "230771", "230772", "230773", "230774" },
			{ "230775", "230776", "230777", "230778", "230779" },
			{ "230787", "230788", "230789", "230790" },
			{ "230791", "230792", "230793", "230794" },
			{ "230795", "230796", "230797", "230798", "230799", "230800",
					"230801", "230802", "230803", "230804" },
			{ "230805", "230806", "230807", "230808", "230809", "230810",
					"230811", "230812", "230813", "230814" },
			{ "230815", "230816", "230817", "230818", "230819", "230820" },
			{ "230822", "230823", "230824", "230825", "230826", "230827",
					"230828", "230829" },
			{ "230830", "230831", "230832", "230833", "230834", "230835",
					"230836", "230837", "230838" },
			{ "230844", "230845", "230846", "230847" } };

	/**
	 * Letters for the side index; their order sets the sort order of cities and the strip's
	 * top-to-bottom order.
	 */
	String[] indexStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * For each letter, the position in channelItems of the first city starting with it, or -1 when
	 * no city starts with that letter.
	 */
	int[] indexPin = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Set on the first focus change so the index strip is built and the offsets are read only
	 * once.
	 */
	boolean flag = false;
	/**
	 * Pixel height of one letter in the strip, used to turn a touch's y into a letter index.
	 */
	int height;

	/**
	 * Each cell's tag is "city#channel", positions in channelItems and in that city's arrays; e.g.
	 * "3#5" plays the sixth channel of the fourth sorted city.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			String[] index = tag.split("#");
			int i = Integer.valueOf(index[0]);
			int j = Integer.valueOf(index[1]);
			Log.i(tag, "onClickListener == tag ==" + tag + "--index[0] = "
					+ index[0] + "--index[1] = " + index[1]);
			// Arguments go in the order doInBackground reads them: token, title, type, tid.
			new LoadLiveURLTask().execute(
					getLiveURL(channelItems.get(i).channel_id[j]),
					channelItems.get(i).channel_name[j], "TV",
					channelItems.get(i).channel_tid[j]);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometownchannel);
		initView();
	}

	/**
	 * channelItems must be emptied before initChannelItem fills it and initArrayData reads it, so
	 * the call order here matters.
	 */
	public void initView() {
		channelItems = new ArrayList<ChannelItem>();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_hometownchannel);

		ll_moredemand = (LinearLayout) findViewById(R.id.ll_moredemand);
		inflater = LayoutInflater.from(this);

		initChannelItem();
		initArrayData();

		ll_sortindex = (LinearLayout) findViewById(R.id.ll_sortindex);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		textview_show = (TextView) findViewById(R.id.textview_show);
		textview_show.setVisibility(View.GONE);
	}

	/**
	 * Builds one item per city in array order, then regroups them by letter: the outer loop walks
	 * A to Z and the inner loop keeps array order, so cities with the same initial stay in their
	 * array order.
	 */
	public void initChannelItem() {
		List<ChannelItem> tempChannelItems = new ArrayList<ChannelItem>();
		int i;
		for (i = 0; i < item_name.length; i++) {
			ChannelItem cItem = new ChannelItem();
			cItem.item_name = item_name[i];
			cItem.item_logo = item_logo[i];
			cItem.channel_name = channel_name[i];
			cItem.channel_id = channel_id[i];
			cItem.channel_tid = channel_tid[i];
			// Keeps only the first letter of the initials, e.g. "武汉" gives "WH" and then "W".
			cItem.pinyin = getPinYinHeadChar(cItem.item_name).substring(0, 1);
			tempChannelItems.add(cItem);
		}

		// A city whose initial is not one of the listed letters is never added, so it gets no
		// title or grid.
		for (i = 0; i < indexStr.length; i++) {
			boolean isFirstOfGroup = true;
			for (int j = 0; j < tempChannelItems.size(); j++) {
				if (indexStr[i].equals(tempChannelItems.get(j).pinyin)) {
					channelItems.add(tempChannelItems.get(j));
					if (isFirstOfGroup) {
						if (isFirstOfGroup) {
							isFirstOfGroup = false;
						} else {
							isFirstOfGroup = true;
						}

						// Records the first city of each letter and marks it, so initArrayData can
						// note its title's child index for the strip to scroll to.
						indexPin[i] = channelItems.size() - 1;
						channelItems.get(channelItems.size() - 1).bFirstItem = true;
					}
				}
			}
		}
	}

	/**
	 * Adds, per city, a coloured title TextView and then one inflated row per four channels to
	 * ll_moredemand, wiring each cell with a tag for onClickListener.
	 */
	public void initArrayData() {
		int itemRow = channelItems.size();
		for (int i = 0; i < itemRow; i++) {
			int count = channelItems.get(i).channel_name.length;
			// row is the last row's index and left the channels in it; e.g. 5 channels give row 1
			// and left 1, so two rows are built, the second showing one cell, while 4 channels
			// give row 0 and left 0, one full row.
			int row = (count - 1) / 4;
			int left = count % 4;
			if (count == 0)
				continue;
			// p is 10dp in pixels: the title is 18p wide, has 1.5p space above and p below, and
			// p/4 padding top and bottom.
			int p = CommonUtil.dip2px(HometownChannelActivity.this, 10);
			LayoutParams ll = new LayoutParams(p * 18,
					LayoutParams.MATCH_PARENT);
			ll.setMargins(0, p / 2 + p, 0, p);
			ll.gravity = Gravity.CENTER;

			TextView textView = new TextView(HometownChannelActivity.this);
			textView.setText(channelItems.get(i).item_name);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(Color.parseColor("#FFFFFF"));
			textView.setBackgroundResource(bg_rid[i % 5]);
			textView.setPadding(0, p / 4, 0, p / 4);
			ll_moredemand.addView(textView, ll);

			// Only first-of-letter cities store the child index of their title, which
			// onWindowFocusChanged turns into a scroll offset.
			if (channelItems.get(i).bFirstItem) {
				channelItems.get(i).ll_index = ll_moredemand.getChildCount() - 1;
			}

			// Every row gets all four cell tags and listeners; unused cells in the last row are
			// only made invisible, so they take up space but cannot be tapped.
			for (int j = 0; j <= row; j++) {
				// 创建每一行
				View view = inflater.inflate(R.layout.morehometowngrodviewitem,
						null);

				ImageView imageView1 = (ImageView) view
						.findViewById(R.id.imageViewDemand1);
				TextView textView1 = (TextView) view
						.findViewById(R.id.textViewDemand1);
				// The channel position in the tag is row times four plus the cell's column,
				// matching the index into channel_name, channel_id and channel_tid.
				imageView1.setTag(new StringBuilder(i + "").append("#")
						.append(j * 4).toString());
				imageView1.setOnClickListener(onClickListener);

				ImageView imageView2 = (ImageView) view
						.findViewById(R.id.imageViewDemand2);
				TextView textView2 = (TextView) view
						.findViewById(R.id.textViewDemand2);
				imageView2.setTag(new StringBuilder(i + "").append("#")
						.append(j * 4 + 1).toString());
				imageView2.setOnClickListener(onClickListener);

				ImageView imageView3 = (ImageView) view
						.findViewById(R.id.imageViewDemand3);
				TextView textView3 = (TextView) view
						.findViewById(R.id.textViewDemand3);
				imageView3.setTag(new StringBuilder(i + "").append("#")
						.append(j * 4 + 2).toString());
				imageView3.setOnClickListener(onClickListener);

				ImageView imageView4 = (ImageView) view
						.findViewById(R.id.imageViewDemand4);
				TextView textView4 = (TextView) view
						.findViewById(R.id.textViewDemand4);
				imageView4.setTag(new StringBuilder(i + "").append("#")
						.append(j * 4 + 3).toString());
				imageView4.setOnClickListener(onClickListener);

				// In the last row only the first left cells get a name and logo (left 0 means the
				// row is full), and the view imageView1 is made visible only on the last row of
				// each city.
				if (j == row) {

					if (left == 3) {
						imageView4.setVisibility(View.INVISIBLE);
						textView4.setVisibility(View.INVISIBLE);

						textView1.setText(channelItems.get(i).channel_name[j * 4]);
						textView2.setText(channelItems.get(i).channel_name[j * 4 + 1]);
						textView3.setText(channelItems.get(i).channel_name[j * 4 + 2]);
						imageView1.setImageResource(channelItems.get(i).item_logo);
						imageView2.setImageResource(channelItems.get(i).item_logo);
						imageView3.setImageResource(channelItems.get(i).item_logo);
					} else if (left == 2) {
						imageView4.setVisibility(View.INVISIBLE);
						imageView3.setVisibility(View.INVISIBLE);
						textView4.setVisibility(View.INVISIBLE);
						textView3.setVisibility(View.INVISIBLE);

						textView1.setText(channelItems.get(i).channel_name[j * 4]);
						textView2.setText(channelItems.get(i).channel_name[j * 4 + 1]);
						imageView1.setImageResource(channelItems.get(i).item_logo);
						imageView2.setImageResource(channelItems.get(i).item_logo);
					} else if (left == 1) {
						imageView4.setVisibility(View.INVISIBLE);
						imageView3.setVisibility(View.INVISIBLE);
						imageView2.setVisibility(View.INVISIBLE);
						textView4.setVisibility(View.INVISIBLE);
						textView3.setVisibility(View.INVISIBLE);
						textView2.setVisibility(View.INVISIBLE);

						textView1.setText(channelItems.get(i).channel_name[j * 4]);
						imageView1.setImageResource(channelItems.get(i).item_logo);
					} else if (left == 0) {
						textView1.setText(channelItems.get(i).channel_name[j * 4]);
						textView2.setText(channelItems.get(i).channel_name[j * 4 + 1]);
						textView3.setText(channelItems.get(i).channel_name[j * 4 + 2]);
						textView4.setText(channelItems.get(i).channel_name[j * 4 + 3]);

						imageView1.setImageResource(channelItems.get(i).item_logo);
						imageView2.setImageResource(channelItems.get(i).item_logo);
						imageView3.setImageResource(channelItems.get(i).item_logo);
						imageView4.setImageResource(channelItems.get(i).item_logo);
					}

					((ImageView) view.findViewById(R.id.imageView1))
							.setVisibility(View.VISIBLE);
				} else {
					textView1.setText(channelItems.get(i).channel_name[j * 4]);
					textView2.setText(channelItems.get(i).channel_name[j * 4 + 1]);
					textView3.setText(channelItems.get(i).channel_name[j * 4 + 2]);
					textView4.setText(channelItems.get(i).channel_name[j * 4 + 3]);

					imageView1.setImageResource(channelItems.get(i).item_logo);
					imageView2.setImageResource(channelItems.get(i).item_logo);
					imageView3.setImageResource(channelItems.get(i).item_logo);
					imageView4.setImageResource(channelItems.get(i).item_logo);
				}
				ll_moredemand.addView(view);
			}
		}
	}

	/**
	 * For each character, takes the first letter of its first pinyin reading; a character
	 * PinyinHelper cannot read (it returns null) is kept as is, then the whole string is
	 * upper-cased, e.g. "澳门" gives "AM".
	 */
	public String getPinYinHeadChar(String str) {
		String convert = "";
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert.toUpperCase();
	}

	/**
	 * Layout is measured by the first focus gain, so the strip's height and each title's getTop
	 * are read here instead of in onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (flag)
			return;
		flag = true;

		// Each letter gets an equal share of the strip; e.g. a height of 1040px over 26 letters
		// gives 40px per letter.
		int viewHeight = ll_sortindex.getMeasuredHeight();
		height = viewHeight / indexStr.length;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		for (int i = 0; i < indexStr.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
			tv.setText(indexStr[i]);
			ll_sortindex.addView(tv);
			// Saves how far down the list the first city of this letter's title sits, used as the
			// scroll target on touch.
			if (indexPin[i] != -1) {
				channelItems.get(indexPin[i]).yPosition = ll_moredemand
						.getChildAt(channelItems.get(indexPin[i]).ll_index)
						.getTop();
			}
		}

		ll_sortindex.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				// E.g. with 40px per letter, y = 130 gives index 3, letter "D"; a touch above or
				// below the strip gives an index out of range and is ignored.
				int index = (int) (y / height);
				if (index > -1 && index < indexStr.length) {// 防止数组越界
					if (indexPin[index] != -1) {
						scrollView1.scrollTo(0,
								channelItems.get(indexPin[index]).yPosition);
					}

					textview_show.setText(indexStr[index]);
					textview_show.setVisibility(View.VISIBLE);
				}
				// Darkens the strip while pressed; on release it gets its light colour back and
				// the big letter is hidden, while moves in between keep updating the letter and
				// scroll.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ll_sortindex.setBackgroundColor(Color.parseColor("#ff606060"));

					break;
				case MotionEvent.ACTION_UP:
					ll_sortindex.setBackgroundColor(Color.parseColor("#7ff0f0f0"));
					textview_show.setVisibility(View.GONE);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Shows a loading dialog, asks the player service for a stream address off the UI thread, then
	 * dismisses the dialog and plays or reports failure.
	 */
	private class LoadLiveURLTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		String returnString = null;
		String tid, type, title;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(HometownChannelActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Params are read by position, so the caller must pass token, title, type and tid in
			// that order.
			try {
				tid = (String) params[3];
				type = (String) params[2];
				title = (String) params[1];
				// The token is URL-encoded because its Base64 form can hold characters such as "+"
				// and "/".
				String uRLString = "http://player.belvenix.com/live.php?token="
						+ URLEncoder.encode((String) params[0], "UTF-8");
				returnString = WAPIUtil.postLiveURL(uRLString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
			// A reply of "0" means the server gave no data; a null or empty reply, as after an
			// encoding failure, just closes the dialog.
			if ("0".equals(returnString)) {
				CommonUtil.makeToast(HometownChannelActivity.this,
						"服务器数据获取失败！");
			} else {
				// Replaces one host name in the reply with another before handing the address to
				// the player along with fid and tid.
				if (null != returnString && !"".equals(returnString)) {
					Log.e(tag, "returnString替换前 = " + returnString);
					returnString = returnString.replace("tsl1.hls.belvenix.com",
							"yao.hls.belvenix.com");
					Log.e(tag, "returnString替换后 = " + returnString);
					CommonUtil.playVideo(HometownChannelActivity.this,
							returnString, title, type, fid, tid);
				}
			}
		}
	}

	// 生成直播地址的 token
	public String getLiveURL(String channelId) {
		// Builds the token from the channel id c, a fixed a and the current time t: two MD5 rounds
		// produce a five-character check, the fields are Base64-encoded, and some letters are then
		// shifted in place.
		String CHECKSTR = null;
		String TOKEN_RAW = null;
		String str4 = null;
		String str2;
		String str3;
		String a = "y01";
		String MD5ID_CUTV = "cUtv";
		String MD5ID_UCTV = "uCTv";
		String c = channelId;
		// t is the Unix time in seconds, so the token differs from second to second.
		String t = Long.toString(System.currentTimeMillis() / 1000);
		Log.e(tag, "t == " + t + "--a == " + a + "--c == " + c);
		// Hashes c with a fixed suffix and a, then reassembles characters taken from the digest in
		// a fixed order: positions 0–1, 4–7, 14, 13, 12, 25–28, 30, 29, 28, 27, 26.
		str2 = MD5Util.stringToMD5(c + MD5ID_CUTV + a);
		str2 = str2.substring(0, 2) + str2.substring(4, 8)
				+ str2.substring(14, 15) + str2.substring(13, 14)
				+ str2.substring(12, 13) + str2.substring(25, 29)
				+ str2.substring(30, 31) + str2.substring(29, 30)
				+ str2.substring(28, 29) + str2.substring(27, 28)
				+ str2.substring(26, 27);

		// Hashes a fixed prefix, t and str2 again; the check value is the characters at positions
		// 4, 16, 31, 17 and 8 of this digest.
		str3 = MD5Util.stringToMD5(MD5ID_UCTV + t + str2);
		CHECKSTR = str3.substring(4, 5) + str3.substring(16, 17)
				+ str3.substring(31, 32) + str3.substring(17, 18)
				+ str3.substring(8, 9);
		// The plain token is a query-style string of t, c, a and the check value v.
		TOKEN_RAW = "t=" + t + "&c=" + c + "&a=" + a + "&v=" + CHECKSTR;
		str4 = Base64.encodeToString(TOKEN_RAW.getBytes(), Base64.DEFAULT);
		// Base64 padding "=" is swapped for "|".
		str4 = str4.replace("=", "|");
		{
			// shunxu[k] marks position k of str4 for shifting; only the first nine positions can
			// be marked.
			boolean[] shunxu = new boolean[9];
			int i;
			for (i = 0; i < shunxu.length; i++) {
				shunxu[i] = false;
			}

			// Each digit d found anywhere in str4 marks position d-1, e.g. a "3" marks the third
			// character; repeated digits just mark it again.
			for (i = 0; i < str4.length(); i++) {
				String str = str4.substring(i, i + 1);
				if (CommonUtil.isNUM(str)) {
					int a1 = Integer.valueOf(str) - 1;
					shunxu[a1] = true;
				}
			}
			String yuanSZM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			// Marked positions are visited in ascending order and each is changed at most once,
			// only if CommonUtil.isChar accepts the character there.
			for (i = 0; i < shunxu.length; i++) {
				if (shunxu[i]) {
					String tempSubString = str4.substring(i, i + 1);
					if (CommonUtil.isChar(tempSubString)) {
						int curIndex = yuanSZM.indexOf(tempSubString);
						int sumIndex = 0;
						// The shift is the position number p = i+1 when p is odd and p squared
						// when p is even, wrapping over the 52 letters; e.g. 'a' at p = 2 moves by
						// 4 to 'e', and 'Z' at p = 3 becomes index 54 mod 52 = 2, 'c'.
						sumIndex = curIndex
								+ (((i + 1) % 2 == 0) ? (i + 1) * (i + 1)
										: (i + 1));
						sumIndex = sumIndex % yuanSZM.length();
						char replaceChar = yuanSZM.charAt(sumIndex);
						StringBuffer stringBuffer_str4 = new StringBuffer(str4);
						stringBuffer_str4.setCharAt(i, replaceChar);
						str4 = stringBuffer_str4.toString();
					}

				}
			}
		}
		Log.e(tag, "str4 ========" + str4);
		return str4;
	}

	/**
	 * Only the back button is handled: it closes the screen with a slide-out animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Frees the toast that CommonUtil keeps for its messages once the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * Reports this screen's resume to both statistics services; onPause makes the matching pause
	 * calls.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}
}
