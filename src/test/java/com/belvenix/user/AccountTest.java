/*
 * Walks the login, registration and password screens as a user would, checking each toast, the
 * login state ProfileUtil keeps and the rows in Store's users table. captcha() and sms() read the
 * codes the backend stored, keyed by the fixed IMEI for the picture code and by mobile for the SMS
 * code, so a test can type the right one. logIn() fills the two login fields and taps the button.
 * USERNAME, PASSWORD and UID come from UserBase and name a user who logs in successfully. Each
 * flow goes screen by screen through follow(), whose cast fails if a step opens a screen other
 * than the one expected.
 */
package com.belvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;

import com.belvenix.shakeshake.ChangePasswordActivity;
import com.belvenix.shakeshake.CheckSucceedActivity;
import com.belvenix.shakeshake.EditMyDataActivity_V1;
import com.belvenix.shakeshake.EnterCheckCodeActivity;
import com.belvenix.shakeshake.EnterNewPasswordActivity;
import com.belvenix.shakeshake.FindPasswordActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.RegisterActivity;
import com.belvenix.shakeshake.RegisterActivity_V1;
import com.belvenix.shakeshake.RegisterActivity_V2;
import com.belvenix.shakeshake.UserCenterActivity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

import backend.Store;
import backend.UserApi;

/** Log in, register, reset a forgotten password, change the password. */
public class AccountTest extends UserBase {

	/**
	 * Key under which Store's captchas table holds the picture code that captcha() reads back.
	 */
	static final String IMEI = "000001699000001";

	static String captcha() {
		// String.valueOf turns the stored code into the text typed into the field; with no
		// matching row Store.find returns null and get throws NullPointerException.
		return String.valueOf(Store.find("captchas", "imei", IMEI).get("code"));
	}

	static String sms(String mobile) {
		// The SMS code Store recorded for this mobile, read the same way; the code must have been
		// requested first or the lookup finds no row.
		return String.valueOf(Store.find("sms", "mobile", mobile).get("code"));
	}

	static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.editTextUserName, name);
		type(login, R.id.editTextUserPassword, password);
		// Both fields are typed before the tap, so passing "" leaves a field empty for the
		// empty-field checks.
		click(login, R.id.buttonLogin);
	}

	@Test
	public void logInFromTheUserCentre() {
		UserCenterActivity centre = open(UserCenterActivity.class);
		// Logged out, the centre shows the login prompt in place of a nickname.
		assertTrue(texts(centre).contains("立即登录"));
		click(centre, R.id.tv_message);
		LoginActivity login = (LoginActivity) follow(centre);
		logIn(login, USERNAME, PASSWORD);
		assertEquals(context().getString(R.string.login_suc), toast());
		assertTrue(login.isFinishing());
		// After a good login the saved login state holds the user's uid.
		assertEquals(UID, ProfileUtil.get_LoginState(context()));
		// Back on the centre, the logged-in nickname and the score of 100 appear.
		back(centre, login);
		assertTrue(texts(centre).toString(), texts(centre).containsAll(java.util.Arrays.asList("汉江边", "积分：100")));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswords() {
		LoginActivity login = open(LoginActivity.class);
		// Checks are met in this order: empty name, empty password, wrong password, unknown user,
		// each ending in its own toast.
		logIn(login, "", PASSWORD);
		assertEquals(context().getString(R.string.enterphone), toast());
		logIn(login, USERNAME, "");
		assertEquals(context().getString(R.string.enterpwd), toast());
		logIn(login, USERNAME, "654321");
		assertEquals("密码错误", toast());
		logIn(login, "13899999999", PASSWORD);
		assertEquals("用户不存在，或者被删除", toast());
		// No failed attempt closes the login screen.
		assertFalse(login.isFinishing());
		// a user name logs in as well as the mobile
		logIn(login, "xiaozhang", PASSWORD);
		// 4 is the uid Store holds for xiaozhang, so the name alone found the right row.
		assertEquals(4, ProfileUtil.get_LoginState(context()));
	}

	@Test
	public void registerBySmsThenLogIn() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.buttonRegister);
		RegisterActivity_V2 register = (RegisterActivity_V2) follow(login);
		type(register, R.id.editTextPhone, "13911112222");
		// Asking for a code sends the SMS and disables the button, so a second request cannot go
		// out at once.
		click(register, R.id.buttonGetCode);
		assertEquals("短信验证码已发送至13911112222，请注意查收", toast());
		assertFalse(register.findViewById(R.id.buttonGetCode).isEnabled());
		// The code is read from Store's sms table, so stage 1 accepts it.
		type(register, R.id.editTextCode, sms("13911112222"));
		click(register, R.id.buttonStage1);
		assertTrue(register.isFinishing());
		back(login, register);
		Map<String, Object> user = Store.find("users", "mobile", "13911112222");
		// Registration also logs in: the login state equals the new row's uid.
		assertEquals(String.valueOf(user.get("uid")), String.valueOf(ProfileUtil.get_LoginState(context())));
		assertEquals("13911112222", ProfileUtil.get_UserName(context()));
	}

	@Test
	public void registerChecksPhoneCodeAndTakenNumbers() {
		RegisterActivity_V2 register = open(RegisterActivity_V2.class);
		// With no phone typed, asking for a code gives the enterphone toast.
		click(register, R.id.buttonGetCode);
		assertEquals(context().getString(R.string.enterphone), toast());
		type(register, R.id.editTextPhone, USERNAME);
		click(register, R.id.buttonGetCode);
		// A number already in users is refused before any SMS.
		assertEquals("该手机号已注册", toast());
		type(register, R.id.editTextPhone, "13911113333");
		// Stage 1 without a code gives the entercheckcode toast.
		click(register, R.id.buttonStage1);
		assertEquals(context().getString(R.string.entercheckcode), toast());
		// A code is requested first so that a wrong code is compared against a real one.
		click(register, R.id.buttonGetCode);
		type(register, R.id.editTextCode, "000000");
		click(register, R.id.buttonStage1);
		assertEquals("短信验证码错误", toast());
		type(register, R.id.editTextCode, sms("13911113333"));
		// A valid SMS code with an unknown invite code still fails, and no user row is made.
		type(register, R.id.editTextInviteCode, "XX9999");
		click(register, R.id.buttonStage1);
		assertEquals("邀请码不存在", toast());
		assertNull(Store.find("users", "mobile", "13911113333"));
	}

	@Test
	public void olderRegisterScreensMakeUsersThatLogIn() {
		// another app's broadcast with the login screen's action and a user's name and password: no login
		LoginActivity login = open(LoginActivity.class);
		// Login state before the broadcast, to compare with afterwards.
		int loggedOut = ProfileUtil.get_LoginState(context());
		context().sendBroadcast(new Intent("receivedata").putExtra("username", USERNAME).putExtra("pwd", PASSWORD));
		// settle runs pending work, so any receiver has had its chance before the state is
		// compared.
		settle();
		assertEquals(loggedOut, ProfileUtil.get_LoginState(context()));

		// RegisterActivity_V1: SMS code, then a chosen name and password; the login screen logs in
		Activity v1 = open(RegisterActivity_V1.class);
		type(v1, R.id.editTextPhone, "13922223333");
		click(v1, R.id.buttonGetCode);
		type(v1, R.id.editTextCode, sms("13922223333"));
		// A valid code reveals the stage-2 panel where the name and password are chosen.
		click(v1, R.id.buttonStage1);
		assertEquals(android.view.View.VISIBLE, v1.findViewById(R.id.rl_stage2).getVisibility());
		type(v1, R.id.editTextName, "hanshui");
		type(v1, R.id.editTextPWD, "abc123");
		click(v1, R.id.buttonStage2);
		assertEquals("hanshui", ProfileUtil.get_UserName(context()));
		// The stored password equals what was typed.
		assertEquals("abc123", Store.find("users", "username", "hanshui").get("password"));

		// RegisterActivity: name, password, mobile and the picture code, then the SMS code, then back to login
		Activity old = open(RegisterActivity.class);
		type(old, R.id.editTextUserName, "longzhong");
		type(old, R.id.editTextUserPassword, "xyz789");
		type(old, R.id.editTextMobile, "13922224444");
		// The picture code from captcha() passes the first check, and only then does the SMS step
		// open.
		type(old, R.id.editTextCheckCode, captcha());
		click(old, R.id.buttonRegister);
		EnterCheckCodeActivity code = (EnterCheckCodeActivity) follow(old);
		type(code, R.id.editTextCheckCode, sms("13922224444"));
		click(code, R.id.buttonNext);
		CheckSucceedActivity done = (CheckSucceedActivity) follow(code);
		// The success screen names the registered user.
		assertTrue(texts(done).contains("注册成功！\n您的用户名：longzhong"));
		click(done, R.id.buttonBackLogin);
		assertEquals("longzhong", ProfileUtil.get_UserName(context()));
		// Going back to login leaves the new user logged in, by the uid of its row.
		assertEquals(String.valueOf(Store.find("users", "username", "longzhong").get("uid")), String.valueOf(ProfileUtil.get_LoginState(context())));
	}

	@Test
	public void resetForgottenPasswordThenLogInWithTheNewOne() {
		// The user is made directly through UserApi, so only the reset flow is exercised.
		Map<String, Object> user = UserApi.newUser("wangwu", "13933334444", "oldpass");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.textViewFindPwd);
		FindPasswordActivity find = (FindPasswordActivity) follow(login);
		type(find, R.id.editTextMobile, "13933334444");
		// A wrong picture code is refused with entercheckcode2 before any SMS is sent.
		type(find, R.id.editTextCheckCode, "0");
		click(find, R.id.buttonGetSMSCode);
		assertEquals(context().getString(R.string.entercheckcode2), toast());
		type(find, R.id.editTextCheckCode, captcha());
		click(find, R.id.buttonGetSMSCode);
		EnterCheckCodeActivity code = (EnterCheckCodeActivity) follow(find);
		type(code, R.id.editTextCheckCode, sms("13933334444"));
		click(code, R.id.buttonNext);
		EnterNewPasswordActivity next = (EnterNewPasswordActivity) follow(code);
		type(next, R.id.editTextNewPassword, "newpass");
		click(next, R.id.buttonCommit);
		CheckSucceedActivity done = (CheckSucceedActivity) follow(next);
		click(done, R.id.buttonBackLogin);
		// After the reset, going back to login logs the user in.
		assertEquals(String.valueOf(user.get("uid")), String.valueOf(ProfileUtil.get_LoginState(context())));

		LoginActivity again = open(LoginActivity.class);
		logIn(again, "13933334444", "oldpass");
		// The old password no longer works.
		assertEquals("密码错误", toast());
	}

	@Test
	public void findPasswordStepsCheckTheServersAnswers() {
		FindPasswordActivity find = open(FindPasswordActivity.class);
		type(find, R.id.editTextMobile, "13899999999");
		type(find, R.id.editTextCheckCode, captcha());
		click(find, R.id.buttonGetSMSCode);
		// Resetting for a number not in users is refused at the first step.
		assertEquals("该手机号未注册", toast());
		type(find, R.id.editTextMobile, USERNAME);
		click(find, R.id.buttonGetSMSCode);
		EnterCheckCodeActivity code = (EnterCheckCodeActivity) follow(find);
		// An empty SMS code gives the entercheckcode toast; a wrong one gives its own error next.
		click(code, R.id.buttonNext);
		assertEquals(context().getString(R.string.entercheckcode), toast());
		type(code, R.id.editTextCheckCode, "1");
		click(code, R.id.buttonNext);
		assertEquals("短信验证码错误", toast());
		// a new password without a checked code is refused
		EnterNewPasswordActivity skip = open(EnterNewPasswordActivity.class);
		type(skip, R.id.editTextNewPassword, "hacked");
		click(skip, R.id.buttonCommit);
		assertEquals("请先验证手机号码", toast());
		assertEquals(PASSWORD, user(UID).get("password"));
	}

	@Test
	public void changePasswordFromTheProfile() {
		Map<String, Object> user = UserApi.newUser("zhaoliu", "13944445555", "oldpass");
		// The UserBase overload logs in as the given row.
		logIn(user);
		EditMyDataActivity_V1 profile = open(EditMyDataActivity_V1.class);
		click(profile, R.id.rl_change_password);
		ChangePasswordActivity change = (ChangePasswordActivity) follow(profile);
		type(change, R.id.editTextOldPWD, "oldpass");
		type(change, R.id.editTextNewPWD, "newpass");
		type(change, R.id.editTextConfirmPWD, "newpas");
		click(change, R.id.buttonright);
		// The mismatch between new and confirm is caught first, although the old password is right
		// here.
		assertEquals(context().getString(R.string.enternewpwderror), toast());
		type(change, R.id.editTextOldPWD, "wrong");
		type(change, R.id.editTextConfirmPWD, "newpass");
		click(change, R.id.buttonright);
		// With matching new passwords, a wrong old password is refused.
		assertEquals("原密码错误", toast());
		type(change, R.id.editTextOldPWD, "oldpass");
		click(change, R.id.buttonright);
		assertEquals("密码修改成功", toast());
		assertTrue(change.isFinishing());
		// The map returned by newUser is read directly, so the change must show in that same map.
		assertEquals("newpass", user.get("password"));
	}
}
