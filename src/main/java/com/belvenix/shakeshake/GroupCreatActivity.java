/*
 * Shows a form for a group's name and introduction. The create button sends a user who is not
 * logged in to LoginActivity, and otherwise shows a toast for whichever field is blank. When both
 * fields are filled nothing further happens, so no group is sent anywhere.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

/**
 * 创建群组：填写群名称和群介绍。群组列表本身只是示例数据，没有后台接口：只检查输入，不提交
 */
public class GroupCreatActivity extends BaseActivity implements View.OnClickListener {

	private Button buttonleft;
	private TextView textViewtitle;
	private EditText et_groupname;
	private EditText et_groupintroduct;
	private Button bt_creatgroup;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_groupcreatactivity;
	}

	@Override
	protected void initBase() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText("创建群组");
		et_groupname = (EditText) findViewById(R.id.et_groupname);
		et_groupintroduct = (EditText) findViewById(R.id.et_groupintroduct);
		bt_creatgroup = (Button) findViewById(R.id.bt_creatgroup);
		bt_creatgroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes with the reverse slide animation.
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.bt_creatgroup:
			// A negative login state sends the user to LoginActivity before any field is checked.
			if (ProfileUtil.get_LoginState(this) < 0) {
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else if (TextUtils.isEmpty(et_groupname.getText().toString().trim())) {
				CommonUtil.makeToast(this, "群名称不能为空");
			} else if (TextUtils.isEmpty(et_groupintroduct.getText().toString().trim())) {
				CommonUtil.makeToast(this, "群介绍不能为空");
			}
			break;
		}
	}
}
