/*
 * Robolectric tests that drive the login, registration, forgot-password and change-password
 * screens as a user would: typing into fields, clicking, and waiting for the expected toast or for
 * the screen to finish. SMS codes are read back from the server log file, and accounts are checked
 * through the ApplicationHelper customer and the CustomerLoginInfo preferences. The tests rely on
 * fixed server accounts: "viewer"/"abc123" as 10002, phone 13800000003 as 10003, and 10004 with
 * old password 222222. The static tap clock, the customer singleton and the preferences are shared
 * by all tests.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;

/** Login, registration and the password screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Time of the previous click across all tests; it starts at 0, so the first click never waits.
	 */
	private static long lastTap;

	/** Clicks as a user would, at least a second after the last click (the screens refuse faster double clicks). */
	static void tap(Activity a, int id) {
		// Example: a last tap at t=1000 and now t=1500 gives wait 510, so the click waits until
		// the clock passes 2010.
		long wait = lastTap + 1010 - System.currentTimeMillis();
		if (wait > 0)
			waitUntil(() -> System.currentTimeMillis() > lastTap + 1010);
		a.findViewById(id).performClick();
		lastTap = System.currentTimeMillis();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for that toast. */
	static void tapExpecting(Activity a, int id, String toast) {
		// Clears earlier toasts first, so an identical toast from a previous step cannot satisfy
		// the wait at once.
		ShadowToast.reset();
		tap(a, id);
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The last SMS code that the stand-in server "sent" to the phone (it writes them to its log). */
	static String smsCode(String phone) {
		String[] code = new String[1];
		// Rereads the whole log on each attempt and keeps the last six-digit match for this phone,
		// so the newest code wins; it waits until at least one line matches.
		waitUntil(() -> {
			Matcher m = Pattern.compile("SMS to " + phone + ": 验证码 (\\d{6})")
					.matcher(new String(Files.readAllBytes(Paths.get("target/stand-in-server.log")), "UTF-8"));
			while (m.find())
				code[0] = m.group(1);
			return code[0] != null;
		});
		return code[0];
	}

	static String newPhone() {
		// Eleven digits: "139" plus the last eight digits of nanoTime, zero-padded, so 4567 gives
		// "13900004567" and each run gets a number not yet registered.
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	@Test
	public void loginFromSettingsRefusesBadInputThenLogsInAndFetchesTheWeiboBinding() {
		PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent());
		tap(settings, R.id.more_wdws_layout_id);
		LoginActivity login = next(settings, LoginActivity.class);
		// Checks run in order: empty username, then empty password, then wrong credentials, each
		// with its own toast.
		tapExpecting(login, R.id.login_button, "请输入用户名");
		type(login, R.id.login_username_edit_text, "viewer");
		tapExpecting(login, R.id.login_button, "请输入密码");
		type(login, R.id.login_pass_edit_text, "wrong-password");
		tapExpecting(login, R.id.login_button, "账号或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.login_pass_edit_text, "abc123");
		((CheckBox) login.findViewById(R.id.login_autosave_checkbox)).setChecked(true);
		tap(login, R.id.login_button);
		waitUntil(login::isFinishing);
		ApplicationHelper app = ApplicationHelper.getApplicationHelper();
		assertEquals("10002", app.getCustomer().getCustomerID());
		assertEquals("viewer", prefs("CustomerLoginInfo").getString("username", ""));
		assertEquals("abc123", prefs("CustomerLoginInfo").getString("password", ""));
		// The access token arrives after the login screen has closed, so it is waited for rather
		// than asserted directly.
		waitUntil(() -> app.getCustomer().getAccessToken() != null);
		assertTrue(app.getCustomer().getUid().length() > 0);
	}

	@Test
	public void registrationFromLoginChecksTheSmsCodeCreatesTheAccountAndClosesLogin() throws Exception {
		String phone = newPhone();
		LoginActivity login = start(LoginActivity.class, new Intent());
		tap(login, R.id.login_title_register);
		RegistrationActivity registration = next(login, RegistrationActivity.class);
		type(registration, R.id.registration_phonenum, phone);
		tap(registration, R.id.registration_getCode);
		RegisterSMSCodeActivity sms = next(registration, RegisterSMSCodeActivity.class);
		assertEquals(phone, sms.getIntent().getStringExtra("phoneNum"));
		String code = smsCode(phone);
		// The wrong code is chosen to differ from the real one: a real "000000" gives "111111",
		// and anything else gives "000000".
		type(sms, R.id.register_sms_code_edit, code.equals("000000") ? "111111" : "000000");
		tapExpecting(sms, R.id.register_sms_send, "短信码验证失败,请重试");
		type(sms, R.id.register_sms_code_edit, code);
		tap(sms, R.id.register_sms_send);
		RegisterSetPassActivity setPass = next(sms, RegisterSetPassActivity.class);

		// untick the agreement, then open it from its link: that ticks it again
		tap(setPass, R.id.register_setpass_read);
		tap(setPass, R.id.registration_setpass_agreement);
		AgreementActivity agreement = next(setPass, AgreementActivity.class);
		WebView text = (WebView) agreement.findViewById(R.id.registration_agreement_web);
		assertEquals("file:///android_asset/sdgjpd/userFuwu.html", shadowOf(text).getLastLoadedUrl());
		assertNotNull(agreement.getAssets().open("sdgjpd/userFuwu.html"));
		type(setPass, R.id.registration_setpass_pawd_edit, "newpass1");
		type(setPass, R.id.registration_setpass_confirm_edit, "newpass1");
		type(setPass, R.id.registration_setpass_nickname_edit, "新观众");
		tapExpecting(setPass, R.id.registration_setpass_send, "注册成功");
		assertTrue(setPass.isFinishing());
		// A successful registration closes both the password screen and the login screen that
		// started it.
		assertTrue(login.isFinishing());
		// New accounts get IDs above the fixed accounts up to 10004.
		assertTrue(Integer.parseInt(ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()) > 10004);
	}

	@Test
	public void setPasswordScreenRefusesEachWrongFieldAndGoesBack() {
		// The extra key is spelled "phoneNUM" as the screen reads it.
		RegisterSetPassActivity setPass = start(RegisterSetPassActivity.class, new Intent().putExtra("phoneNUM", newPhone()));
		// Each step fixes the previous error and exposes the next one: empty password, too short,
		// mismatched confirmation, empty nickname, one-character nickname, then the unticked
		// agreement.
		tapExpecting(setPass, R.id.registration_setpass_send, str(R.string.registration_setpass_pawd_tishi));
		type(setPass, R.id.registration_setpass_pawd_edit, "12345");
		tapExpecting(setPass, R.id.registration_setpass_send, str(R.string.registration_setpass_pawd_checkcode));
		type(setPass, R.id.registration_setpass_pawd_edit, "123456");
		tapExpecting(setPass, R.id.registration_setpass_send, str(R.string.registration_setpass_inconsistent));
		type(setPass, R.id.registration_setpass_confirm_edit, "123456");
		tapExpecting(setPass, R.id.registration_setpass_send, str(R.string.registration_setpass_nickname_check_null));
		type(setPass, R.id.registration_setpass_nickname_edit, "甲");
		tapExpecting(setPass, R.id.registration_setpass_send, str(R.string.registration_setpass_nickname_check));
		type(setPass, R.id.registration_setpass_nickname_edit, "甲乙");
		tap(setPass, R.id.register_setpass_readme);
		tapExpecting(setPass, R.id.registration_setpass_send, str(R.string.registration_setpass_isreadme));
		tap(setPass, R.id.registration_setprass_back);
		assertTrue(setPass.isFinishing());
	}

	@Test
	public void forgotPasswordSendsTheCodeCountsDownAndSetsTheNewPassword() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		tap(login, R.id.login_resetpass_text);
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		// The phone checks run in order: empty, malformed, unregistered, and then a registered
		// number that receives a code.
		tapExpecting(forgot, R.id.forgotpasswordinfo_getCode, str(R.string.registration_phone_tishi));
		type(forgot, R.id.forgotpassword_phonenum, "12345");
		tapExpecting(forgot, R.id.forgotpasswordinfo_getCode, str(R.string.registration_checkphone));
		type(forgot, R.id.forgotpassword_phonenum, "13999999999");
		tapExpecting(forgot, R.id.forgotpasswordinfo_getCode, "该手机号尚未注册");
		type(forgot, R.id.forgotpassword_phonenum, "13800000003");
		tapExpecting(forgot, R.id.forgotpasswordinfo_getCode, str(R.string.forgotpassword_code_send));
		Button getCode = (Button) forgot.findViewById(R.id.forgotpasswordinfo_getCode);
		assertEquals("重新获取（60s）", getCode.getText().toString());
		// Waits until the countdown shows a value in the fifties; the button must stay unclickable
		// while it runs.
		waitUntil(() -> getCode.getText().toString().matches("重新获取\\(5\\ds\\)"));
		assertFalse(getCode.isClickable());

		String code = smsCode("13800000003");
		type(forgot, R.id.forgotpassword_codenum, "12345");
		tapExpecting(forgot, R.id.registration_setpass_send, "短信码输入错误，请重新输入");
		type(forgot, R.id.forgotpassword_codenum, code);
		// A correct code with an empty new password is still refused with the password prompt.
		tapExpecting(forgot, R.id.registration_setpass_send, str(R.string.registration_setpass_pawd_tishi));
		type(forgot, R.id.registration_setpass_pawd_edit, "renewed1");
		tapExpecting(forgot, R.id.registration_setpass_send, str(R.string.forgotpassword_sms_set_success));
		assertTrue(forgot.isFinishing());

		// A fresh login with the new password proves the reset reached the server.
		LoginActivity again = start(LoginActivity.class, new Intent());
		type(again, R.id.login_username_edit_text, "13800000003");
		type(again, R.id.login_pass_edit_text, "renewed1");
		tap(again, R.id.login_button);
		waitUntil(again::isFinishing);
		assertEquals("10003", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
	}

	@Test
	public void forgotPasswordSmsScreenResendsTheCodeAndResets() {
		// The screen reads the phone from the "phone" extra.
		ForgotPasswordSMSCodeActivity sms = start(ForgotPasswordSMSCodeActivity.class, new Intent().putExtra("phone", "13800000003"));
		tapExpecting(sms, R.id.forgotpassword_sms_againsend, str(R.string.registration_sms_againsend_tishi));
		String code = smsCode("13800000003");
		tapExpecting(sms, R.id.forgotpassword_sms_send, str(R.string.registration_sms_codeempty));
		type(sms, R.id.forgotpassword_sms_code_edit, code);
		type(sms, R.id.forgotpassword_sms_new_edit, "renewed2");
		type(sms, R.id.forgotpassword_sms_confirm_edit, "renewed3");
		tapExpecting(sms, R.id.forgotpassword_sms_send, str(R.string.forgotpassword_sms_code_confirm_toast));
		type(sms, R.id.forgotpassword_sms_confirm_edit, "renewed2");
		tapExpecting(sms, R.id.forgotpassword_sms_send, str(R.string.forgotpassword_sms_set_success));
		assertTrue(sms.isFinishing());
	}

	@Test
	public void changePasswordChecksTheOldOneAndSavesTheNewOneForAutoLogin() {
		// Sets the customer ID directly instead of logging in; the screen reads the account from
		// it.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10004");
		PersonalChangePasswordActivity change = start(PersonalChangePasswordActivity.class, new Intent());
		tapExpecting(change, R.id.presonal_changepsd_send, str(R.string.presonal_changepsd_nowcode_toast));
		type(change, R.id.presonal_changepsd_code_edit, "999999");
		type(change, R.id.presonal_changepsd_new_edit, "changed4");
		tapExpecting(change, R.id.presonal_changepsd_send, str(R.string.presonal_changepsd_confirmcode_toast));
		type(change, R.id.presonal_changepsd_confirm_edit, "changed4");
		// The old password is checked by the server only after both new fields agree.
		tapExpecting(change, R.id.presonal_changepsd_send, "原密码错误");
		type(change, R.id.presonal_changepsd_code_edit, "222222");
		tapExpecting(change, R.id.presonal_changepsd_send, str(R.string.presonal_changepsd_change_success));
		assertTrue(change.isFinishing());
		// The new password replaces the stored one so automatic login keeps working.
		assertEquals("changed4", prefs("CustomerLoginInfo").getString("password", ""));
	}
}
