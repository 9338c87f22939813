/*
 * Lets the user enter or edit one vehicle record (plate prefix, plate number, vehicle type, frame
 * number, engine number, owner name) and save or delete it through a remote plate API. When the
 * launching intent carries a serialized ViolationData, initData fills the form from it and the
 * screen edits that record; otherwise it creates a new one. Saving checks the four text fields in
 * order, turns the type label into a two-digit code with changeCarType2Index, and runs
 * SaveCarInfoTask, which posts to the create or update endpoint depending on whether violationData
 * is set. A successful save or delete finishes with RESULT_OK and a "status"="ok" extra.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.DeleteCarInfoResponse;
import com.belvenix.response.SaveCarInfoResponse;
import com.belvenix.response.ViolationData;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ViolationAddActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "ViolationAddActivity";
	Button buttonleft, buttonright, buttonSave;
	TextView textViewtitle, textViewCarNumFirst, textViewCarType;
	EditText editTextCarNumLast, editTextCarBodyNum, editTextEngineNum, editTextName;
	RelativeLayout relativeLayoutCarNumFirst, relativeLayoutCarType;
	/**
	 * Working copies of the form values; onClick refills them from the views just before
	 * SaveCarInfoTask reads them on its background thread.
	 */
	String carNum, carType, carBodyNum, carEngineNum, carHostName;
	/**
	 * Choices for the plate's one-character prefix; the picked entry is shown in
	 * textViewCarNumFirst and put in front of carNum when the request is built.
	 */
	String[] provinceArray = {"粤", "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新", "港", "澳"};
	/**
	 * Type labels in type-code order: position i carries code i+1, except positions 24 and 25,
	 * which carry i+2. initData and changeCarType2Index both rely on this order, so inserting or
	 * reordering entries shifts every code.
	 */
	String[] carTypeArray = {"大型汽车", "小型汽车", "使馆汽车", "领馆汽车", "境外汽车", "外籍汽车", "两、三轮摩托车", "轻便摩托车", "使馆摩托车", "领馆摩托车", "境外摩托车", "外籍摩托车 ", "农用运输车", "拖拉机", "挂车", "教练汽车", "教练摩托车", "试验汽车", "试验摩托车", "临时入境汽车", "临时入境摩托车", "临时行驶车", "警用汽车", "警用摩托车", "香港入出境车", "澳门入出境车"};
	/**
	 * Record being edited, or null when creating; it decides the create or update endpoint,
	 * whether pid is sent, and whether the right button deletes or just closes.
	 */
	ViolationData violationData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violationadd);
		// initView must run first so the views exist before initData writes into them.
		initView();
		initData();
	}

	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setBackgroundResource(R.drawable.rubbish_btn);
		buttonright.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_violationadd);

		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(this);
		
		relativeLayoutCarNumFirst = (RelativeLayout) findViewById(R.id.relativeLayoutCarNumFirst);
		relativeLayoutCarNumFirst.setOnClickListener(this);
		textViewCarNumFirst = (TextView) findViewById(R.id.textViewCarNumFirst);
		editTextCarNumLast = (EditText) findViewById(R.id.editTextCarNumLast);
		
		relativeLayoutCarType = (RelativeLayout) findViewById(R.id.relativeLayoutCarType);
		relativeLayoutCarType.setOnClickListener(this);
		textViewCarType = (TextView) findViewById(R.id.textViewCarType);
		
		editTextCarBodyNum = (EditText) findViewById(R.id.editTextCarBodyNum);
		editTextEngineNum = (EditText) findViewById(R.id.editTextEngineNum);
		editTextName = (EditText) findViewById(R.id.editTextName);
	}

	public void initData() {
		violationData = (ViolationData) getIntent().getSerializableExtra("violationData");
		if (violationData != null) {
			// The first character of the stored plate is the prefix and the rest is the number; an
			// empty vehicle string would make substring throw here.
			String carNum1 = violationData.vehicle.substring(0, 1);
			carNum = violationData.vehicle.substring(1, violationData.vehicle.length());
			carType = violationData.vehicle_type;
			// Type codes above 24 skip one code, so they map back by two
			int tempIndex = Integer.parseInt(carType);
			// Examples: "02" gives index 1, "26" gives index 24, "27" gives index 25; a
			// non-numeric code makes parseInt throw.
			if (tempIndex > 24) {
				tempIndex = tempIndex - 2;
			} else {
				tempIndex = tempIndex - 1;
			}
			// Codes that land outside the array, such as "00" giving -1, fall back to index 1
			// instead of throwing.
			if (tempIndex < 0 || tempIndex >= carTypeArray.length) {
				tempIndex = 1;
			}
			textViewCarType.setText(carTypeArray[tempIndex]);
			carBodyNum = violationData.frame_no;
			carEngineNum = violationData.engine_no;
			carHostName = violationData.owner_name;
			// Values go into the views, so a later save reads back whatever the user has changed.
			textViewCarNumFirst.setText(carNum1);
			editTextCarNumLast.setText(carNum);
			editTextCarBodyNum.setText(carBodyNum);
			editTextEngineNum.setText(carEngineNum);
			editTextName.setText(carHostName);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonright:
			// With nothing loaded there is no server record to delete, so the rubbish button only
			// closes the screen.
			if (violationData == null) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else {
				// Deletion starts only after the user confirms; cancelling dismisses the dialog
				// and sends no request.
				new AlertDialog.Builder(this).setTitle("确定删除？").setMessage("删除此条车辆信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteCarInfoTask().execute();
					}
				}).setNegativeButton("取消", null).show();
			}
			break;
		case R.id.buttonSave:
			// Fields are checked one at a time in screen order; the first empty one shows its own
			// toast, shakes the save button and breaks out, so later fields are not read and no
			// request is sent.
			carNum = editTextCarNumLast.getText().toString().trim();
			if ("".equals(carNum) || carNum == null) {
				CommonUtil.makeToast(ViolationAddActivity.this, R.string.entercarnum);
				Animation shake = AnimationUtils.loadAnimation(ViolationAddActivity.this, R.anim.shake);
				buttonSave.startAnimation(shake);
				break;
			}
			// The type comes from the label text, not a stored index; a label that matches no
			// array entry yields an empty code, which is sent as it is.
			carType = changeCarType2Index(textViewCarType.getText().toString());
			carBodyNum = editTextCarBodyNum.getText().toString().trim();
			if ("".equals(carBodyNum) || carBodyNum == null) {
				CommonUtil.makeToast(ViolationAddActivity.this, R.string.entercarbodynum);
				Animation shake = AnimationUtils.loadAnimation(ViolationAddActivity.this, R.anim.shake);
				buttonSave.startAnimation(shake);
				break;
			}
			carEngineNum = editTextEngineNum.getText().toString().trim();
			if ("".equals(carEngineNum) || carEngineNum == null) {
				CommonUtil.makeToast(ViolationAddActivity.this, R.string.entercarenginenum);
				Animation shake = AnimationUtils.loadAnimation(ViolationAddActivity.this, R.anim.shake);
				buttonSave.startAnimation(shake);
				break;
			}
			carHostName = editTextName.getText().toString().trim();
			if ("".equals(carHostName) || carHostName == null) {
				CommonUtil.makeToast(ViolationAddActivity.this, R.string.entercarhostname);
				Animation shake = AnimationUtils.loadAnimation(ViolationAddActivity.this, R.anim.shake);
				buttonSave.startAnimation(shake);
				break;
			}
			// Reached only when all four text fields are non-empty after trimming.
			new SaveCarInfoTask().execute();
			break;
		case R.id.relativeLayoutCarNumFirst:
            // Picking a prefix only changes the label; the label is read back when the request is
            // built.
            new AlertDialog.Builder(this).setTitle("省份").setItems(provinceArray, new DialogInterface.OnClickListener() {
            	@Override
                public void onClick(DialogInterface dialog, int which) {
            		textViewCarNumFirst.setText(provinceArray[which]);
                }
            }).setNegativeButton("取消", null).show();
			break;
		case R.id.relativeLayoutCarType:
            // Picking a type replaces the label text, which changeCarType2Index later maps back to
            // a code.
            new AlertDialog.Builder(this).setTitle("车辆类型").setItems(carTypeArray, new DialogInterface.OnClickListener() {
            	@Override
                public void onClick(DialogInterface dialog, int which) {
            		textViewCarType.setText(carTypeArray[which]);
                }
            }).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Posts the form to the plate API in the background while a loading dialog covers the screen;
	 * the parsed reply lands in saveCarInfoResponse for onPostExecute.
	 */
	private class SaveCarInfoTask extends AsyncTask<Object, Void, Void> {
		SaveCarInfoResponse saveCarInfoResponse;
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for each run, so a status from an earlier run is never read
			// again.
			saveCarInfoResponse = new SaveCarInfoResponse();
			progressDialog = LoadingDialog.createLoadingDialog(ViolationAddActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String input = "";
			// Create and update requests differ only by the pid of the existing record; the plate
			// is sent as the prefix label followed by the uppercased number, so "b1234" is sent as
			// "B1234" after the prefix.
			if (violationData == null) {
	        	input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ViolationAddActivity.this)
	        			+ "&uid=" + ProfileUtil.get_LoginState(ViolationAddActivity.this)
	        			+ "&time_str=" + Long.toString(System.currentTimeMillis())
	        			+ "&vehicle="+textViewCarNumFirst.getText().toString() + carNum.toUpperCase()
	        			+ "&vehicle_type=" + carType
	        			+ "&frame_no=" + carBodyNum
	        			+ "&engine_no=" + carEngineNum
	        			+ "&owner_name=" + carHostName;
			}else {
	        	input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ViolationAddActivity.this)
	        			+ "&uid=" + ProfileUtil.get_LoginState(ViolationAddActivity.this)
	        			+ "&time_str=" + Long.toString(System.currentTimeMillis())
	        			+ "&pid="+ violationData.pid
	        			+ "&vehicle="+textViewCarNumFirst.getText().toString() + carNum.toUpperCase()
	        			+ "&vehicle_type=" + carType
	        			+ "&frame_no=" + carBodyNum
	        			+ "&engine_no=" + carEngineNum
	        			+ "&owner_name=" + carHostName;
			}
        	String path = "";
			// The same violationData check picks the endpoint, so pid only goes to the update
			// path.
			if (violationData == null) {
				path = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_create_plate";
			}else {
				path = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_update_plate";
			}
			// The reply JSON is copied into saveCarInfoResponse, whose status decides the outcome
			// in onPostExecute.
			String json = WAPIUtil.postParam(path, input);
			WAPIUtil.convertSingleObject(saveCarInfoResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only "ok" closes the screen with a result; "no" shows the server's message and
			// leaves the form open for correction, and any other status shows nothing.
			if (saveCarInfoResponse != null && "ok".equals(saveCarInfoResponse.status)) {
				CommonUtil.makeToast(ViolationAddActivity.this, saveCarInfoResponse.message);
				Intent intent = new Intent();
				intent.putExtra("status", "ok");
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if (saveCarInfoResponse != null && "no".equals(saveCarInfoResponse.status)) {
				CommonUtil.makeToast(ViolationAddActivity.this, saveCarInfoResponse.message);
			}
		}
	}
	
	/**
	 * Deletes the loaded record by its pid; started only from the confirm dialog, which appears
	 * only when violationData is set.
	 */
	private class DeleteCarInfoTask extends AsyncTask<Object, Void, Void> {
		DeleteCarInfoResponse deleteCarInfoResponse;
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			deleteCarInfoResponse = new DeleteCarInfoResponse();
			progressDialog = LoadingDialog.createLoadingDialog(ViolationAddActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Without a record no request is made, the status stays unset and onPostExecute only
			// closes the dialog.
			if (violationData != null) {
	        	String input = "&source=yaoyiyao&cflag=" + ProfileUtil.get_Flag(ViolationAddActivity.this)
	        			+ "&uid=" + ProfileUtil.get_LoginState(ViolationAddActivity.this)
	        			+ "&time_str=" + Long.toString(System.currentTimeMillis())
	        			+ "&pid=" + violationData.pid;
				String json = WAPIUtil.postParam("http://api.shake.example/plugin.php?id=cutv_shake:api_wz_delete_plate", input);
				WAPIUtil.convertSingleObject(deleteCarInfoResponse, json);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Success returns the same "status"="ok" result as saving, so the caller handles
			// delete and save alike.
			if (deleteCarInfoResponse != null && "ok".equals(deleteCarInfoResponse.status)) {
				CommonUtil.makeToast(ViolationAddActivity.this, "删除成功！");
				Intent intent = new Intent();
				intent.putExtra("status", "ok");
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if (deleteCarInfoResponse != null && "no".equals(deleteCarInfoResponse.status)) {
				CommonUtil.makeToast(ViolationAddActivity.this, deleteCarInfoResponse.message);
			}
		}
	}
	
	/**
	 * Maps a type label back to its two-digit code string, the inverse of the mapping in initData:
	 * index 1 gives "02", index 9 gives "10", index 24 gives "26". Null, empty or unknown labels
	 * give an empty string.
	 */
	public String changeCarType2Index(String ct) {
		if (ct == null || "".equals(ct)) {
			return "";
		}
		for (int i = 0; i < carTypeArray.length; i++) {
			if (carTypeArray[i].equals(ct)) {
				// The last two types skip one type code
				if (i == 24 || i == 25) {
					i += 2;
				} else {
					i += 1;
				}
				// Codes below 10 get a leading zero so every code has two characters; changing i
				// inside the loop does no harm because the method returns right after.
				if (i < 10) {
					return "0" + i;
				} else {
					return i + "";
				}
			}
		}
		return "";
	}

}
