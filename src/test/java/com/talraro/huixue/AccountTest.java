/*
 * Drives the account screens under Robolectric against the stub server set up by TestSupport. Each
 * test types into fields and clicks buttons by id, then checks the toast shown, whether the screen
 * finishes and which user is saved in SharedPreferences. Every test starts from a fresh server and
 * no saved user. Network replies arrive in the background and are awaited with waitFor, while
 * checks made on the device are asserted at once. Verification codes are read from the server with
 * codeFor, never from the app.
 */
package com.talraro.huixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.talraro.huixue.http.DataRequest;
import com.talraro.huixue.http.JsonToEntity;
import com.talraro.huixue.model.UserInfoEntity;
import com.talraro.huixue.util.SharedPreferencesUtils;
import com.talraro.huixue.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in (password, WeChat), register, bind a phone and reset a password through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Cleared after the server restart, so each test begins logged out and saved() reads null
		// until a login succeeds.
		SharedPreferencesUtils.clearUserInfo(TestSupport.context());
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are ready to
		// type into and click.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static UserInfoEntity saved() {
		return SharedPreferencesUtils.getUserInfo(TestSupport.context());
	}

	private static void toastSays(String text) throws InterruptedException {
		// The toast follows an HTTP reply, so it is polled for rather than read at once.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordLoginSavesUserWithVip() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.edit_username, "13800000002");
		type(login, R.id.edit_passwd, "123456");
		click(login, R.id.btn_login);
		// A successful login stores the user from the reply and then finishes the screen. The uid
		// and VIP flag come from the stub server's seed account.
		TestSupport.waitFor(login::isFinishing);
		assertEquals("1002", saved().getUid());
		assertTrue(saved().IsOpenVip());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.edit_username, "13800000001");
		type(login, R.id.edit_passwd, "bad");
		click(login, R.id.btn_login);
		toastSays("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A refused login stores nothing, so the saved user stays null.
		assertEquals(null, saved());
	}

	@Test
	public void weixinLoginThroughWXEntryActivity() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_login_weixin);
		Intent wx = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Building WXEntryActivity with the intent the login screen sent completes the login
		// without any further input.
		Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
		TestSupport.waitFor(login::isFinishing);
		assertTrue(saved().getNickname().startsWith("微信用户"));
	}

	@Test
	public void registerWithSmsCodeLogsInAndClosesTheLoginForm() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_register);
		Intent register = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity reg = open(RegisterActivity.class, register);
		type(reg, R.id.edit_phone, "13900000009");
		click(reg, R.id.btn_getcode);
		Button getcode = reg.findViewById(R.id.btn_getcode);
		// After the code is sent, the button shows a 60-second countdown and stays disabled.
		// Advancing the paused main looper clock by 61 s ends the countdown and enables it again.
		TestSupport.waitFor(() -> "60秒后重新获取".equals(getcode.getText().toString()));
		assertFalse(getcode.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getcode.isEnabled());
		type(reg, R.id.edit_code, TestSupport.server.codeFor("13900000009"));
		type(reg, R.id.edit_passwd, "abc123");
		click(reg, R.id.btn_register);
		TestSupport.waitFor(reg::isFinishing);
		assertEquals("13900000009", saved().getMobile());
		// The login screen receives the register screen's result code and closes itself, as it
		// would on a device.
		shadowOf(login).receiveResult(register, shadowOf(reg).getResultCode(), null);
		assertTrue(login.isFinishing());
		// The new account then passes an ordinary password login against the server.
		assertNotNull(JsonToEntity.jsonToUserInfo(DataRequest.login("13900000009", "abc123")));
	}

	@Test
	public void bindPhoneForLoggedInUser() throws Exception {
		TestSupport.login("xiaolin");
		PhoneBindActivity bind = open(PhoneBindActivity.class, null);
		type(bind, R.id.edit_phone, "13900000008");
		click(bind, R.id.btn_getcode);
		toastSays("验证码已发送到您手机");
		type(bind, R.id.edit_code, TestSupport.server.codeFor("13900000008"));
		click(bind, R.id.btn_commit);
		TestSupport.waitFor(bind::isFinishing);
		// Binding keeps the logged-in user's uid and marks the phone as bound.
		assertEquals("1004", saved().getUid());
		assertTrue(saved().isMobileBinding());
	}

	/** FindPassWdActivity sends the code and opens ResetPassWdActivity, which sets the new password. */
	private static void resetPassword(String body, int type) throws Exception {
		FindPassWdActivity find = open(FindPassWdActivity.class, null);
		type(find, R.id.edit_body, body);
		click(find, R.id.btn_commit);
		TestSupport.waitFor(find::isFinishing);
		Intent next = shadowOf(find).getNextStartedActivity();
		// The type extra tells ResetPassWdActivity how the code was sent: the two tests pass 10
		// for a phone number and 11 for an email address.
		assertEquals(type, next.getIntExtra("type", 0));
		ResetPassWdActivity reset = open(ResetPassWdActivity.class, next);
		type(reset, R.id.edit_code, TestSupport.server.codeFor(body));
		type(reset, R.id.edit_passwd, "newpw1");
		type(reset, R.id.edit_repasswd, "newpw1");
		click(reset, R.id.btn_commit);
		TestSupport.waitFor(reset::isFinishing);
		assertNotNull(JsonToEntity.jsonToUserInfo(DataRequest.login(body, "newpw1")));
		// The old password must now fail, which jsonToUserInfo reports as null.
		assertEquals(null, JsonToEntity.jsonToUserInfo(DataRequest.login(body, "123456")));
		// The code reaches the phone or mailbox only, never the app that asked for it.
		String reply = type == 10 ? DataRequest.getCode(body) : DataRequest.getCodeEmail("get", body, null);
		assertFalse(reply.contains(TestSupport.server.codeFor(body)));
	}

	@Test
	public void resetPasswordByPhone() throws Exception {
		resetPassword("13800000001", 10);
	}

	@Test
	public void resetPasswordByEmail() throws Exception {
		resetPassword("xh@example.com", 11);
	}

	@Test
	public void screensCheckInputBeforeAsking() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_login);
		// Checks made on the device are asserted immediately, without waiting, which also shows
		// that no request was needed. Errors that come back from the server use toastSays instead.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		click(login, R.id.txt_reset_pwd);
		assertEquals(FindPassWdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		RegisterActivity reg = open(RegisterActivity.class, null);
		click(reg, R.id.btn_getcode);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_phone, "12345");
		click(reg, R.id.btn_getcode);
		assertEquals("请输入正确有效的手机号码", ShadowToast.getTextOfLatestToast());
		// With no code entered, register refuses before anything is sent.
		click(reg, R.id.btn_register);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_phone, "13900000007");
		type(reg, R.id.edit_code, "000000");
		type(reg, R.id.edit_passwd, "abc123");
		click(reg, R.id.btn_register);
		// Well-formed input with a wrong code goes to the server and is refused there, and the
		// screen stays open.
		toastSays("验证码错误或已过期");
		assertFalse(reg.isFinishing());

		FindPassWdActivity find = open(FindPassWdActivity.class, null);
		type(find, R.id.edit_body, "13900000007");
		click(find, R.id.btn_commit);
		// An unknown account is refused by the server, not on the device.
		toastSays("该帐号不存在,请您重新输入");

		// ResetPassWdActivity is opened directly with the extras that FindPassWdActivity would
		// send.
		Intent intent = new Intent().putExtra("type", 10).putExtra("body", "13800000001");
		ResetPassWdActivity reset = open(ResetPassWdActivity.class, intent);
		type(reset, R.id.edit_code, "123456");
		type(reset, R.id.edit_passwd, "a1");
		type(reset, R.id.edit_repasswd, "a2");
		click(reset, R.id.btn_commit);
		// Mismatched passwords are caught on the device. Once they match, the wrong code reaches
		// the server and is refused.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edit_repasswd, "a1");
		click(reset, R.id.btn_commit);
		toastSays("验证码错误或已过期");
	}
}
