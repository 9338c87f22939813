/*
 * Builds a WheelTextAdapter of display strings for one profile field chosen by a TYPE_ constant:
 * gender, age, zodiac sign, home province, height, weight or blood type. Each call creates new
 * arrays and a new adapter; an unknown type leaves the adapter null, so callers get null back.
 */
package com.belvenix.wheel.adapters;

import android.content.Context;

import com.belvenix.xiangyang.R;

public class WheelTextAdapterFactory {
	public static final int TYPE_AGE = 2;
	public static final int TYPE_STAR = 3;
	public static final int TYPE_GENDER = 1;
	public static final int TYPE_HOME = 4;
	public static final int TYPE_HEIGHT = 5;
	public static final int TYPE_WEIGHT = 6;
	public static final int TYPE_BLOOD = 7;
	private Context context;
	public WheelTextAdapterFactory(Context context){
		this.context = context;
	}
	public WheelTextAdapter getAdapter(int type){
		WheelTextAdapter wheelTextAdapter = null;
		switch (type) {
		case TYPE_GENDER:
			final String GENDERS[] = new String[] {"女", "男" };
		    // GENDERS images
			final int GENDER_ICONS[] = new int[] {R.drawable.female, R.drawable.male };
			wheelTextAdapter = new WheelTextAdapter(context, GENDERS, GENDER_ICONS);
			break;
		case TYPE_AGE:
			final String AGES[] = new String[101];
			for(int age = 0;age<AGES.length;age++){
				// Entry i holds i+1, so the 101 items run from 1岁 at index 0 to 101岁 at index 100.
				AGES[age] = (age+1)+"岁";
			}
			wheelTextAdapter = new WheelTextAdapter(context, AGES);
			break;
		case TYPE_STAR:
			// Twelve entries, each label carrying its own date range.
			final String STARS[] = new String[]{"白羊座(3/21～4/19)","金牛座(4/20～5/20)","双子座(5/21～6/21)","巨蟹座(6/22～7/22)","狮子座(7/23～8/22)","处女座(8/23～9/22)","天秤座(9/23～10/23)","天蝎座(10/24～11/22)","射手座(11/23～12/21)","摩羯座(12/22～1/19)","水瓶座(1/20～2/18)","双鱼座(2/19～3/20)" };
			wheelTextAdapter = new WheelTextAdapter(context, STARS);
			break;
		case TYPE_HOME:
			final String PROVINCES[] = new String[] {  "广东", "山西", "辽宁", "吉林", "江苏", "黑龙江", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "河北", "海南", "四川", "贵州", "云南", "陕西", "甘肃", "青海","台湾", "内蒙古", "广西", "宁夏", "新疆", "西藏","香港","澳门","北京", "天津", "重庆", "上海" };
			wheelTextAdapter = new WheelTextAdapter(context, PROVINCES);
			break;
		case TYPE_HEIGHT:
			final String HEIGHTS[] = new String[101];
			for(int height = 0;height <HEIGHTS.length;height++){
				// Entry i holds i+100, so index 0 is 100CM and index 100 is 200CM.
				HEIGHTS[height] = (height+100)+"CM";
			}
			wheelTextAdapter = new WheelTextAdapter(context, HEIGHTS);
			break;
		case TYPE_WEIGHT:
			final String WEIGHTS[] = new String[101];
			for(int weight = 0;weight <WEIGHTS.length;weight++){
				// Entry i holds i+40, so items run from 40KG at index 0 to 140KG at index 100.
				WEIGHTS[weight] = (weight+40)+"KG";
			}
			wheelTextAdapter = new WheelTextAdapter(context, WEIGHTS);
			break;
		case TYPE_BLOOD:
			final String BLOODS[] = new String[] { "A型", "B型", "AB型","O型"};
			wheelTextAdapter = new WheelTextAdapter(context, BLOODS);
			break;
		default:
			break;
		}
		return wheelTextAdapter;
	}

}
