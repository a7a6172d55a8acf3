/*
 * Robolectric tests of the account screens (register, log in, password reset and change, phone
 * change, log out) against a stub HTTP server. setUp starts a fresh server through AppRun.server,
 * which clears the app's static singletons and points the gateway setting at that server. Each
 * test builds an activity, types into its fields and clicks it, then follows each activity the app
 * starts, using AppRun.nextStarted to find the intent and AppRun.launch to build it. Checks are
 * made against the server's stored accounts and the local SettingInfo. Because the app does its
 * network work off the main thread, waits go through AppRun.until or nextStarted, both of which
 * keep the main looper running until a condition holds or a timeout fails the test.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import renralix.kaoqin.app.ac.BindListActivity;
import renralix.kaoqin.app.ac.IndefityActivity;
import renralix.kaoqin.app.ac.LoginActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.ModifyPassword;
import renralix.kaoqin.app.ac.ModifyPhoneActivity;
import renralix.kaoqin.app.ac.PasswordActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.SetNickNameActivity;
import renralix.kaoqin.app.ac.WelComeActivity;
import renralix.kaoqin.app.core.MyDialog;
import renralix.kaoqin.app.model.info.CountryCode;
import renralix.kaoqin.app.model.info.PersonInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.NetWorkUtils;
import stubserver.StubServer;

/** Register, log in, forgotten password, change password and phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Matches the password that AppRun.logIn types for seed accounts; the server and SettingInfo
	 * both store its MD5, not the plain text.
	 */
	private static final String PASSWORD = "abc12345";
	/**
	 * A new server for each test, stopped in tearDown.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		NetWorkUtils.getApiHost(AppRun.app(), null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerWithAnSmsCodeThenSetTheNickname() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		click(welcome, R.id.btn_register);
		// The register button starts IndefityActivity; nextStarted returns its intent once the
		// main looper has run the click.
		Activity indefity = AppRun.launch(AppRun.nextStarted());
		type(indefity, R.id.edit_phone, "13900000009");
		click(indefity, R.id.tv_getIdentify);
		Intent next = AppRun.nextStarted();
		// Asking for a code with a phone filled in moves on to PasswordActivity.
		assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());

		Activity password = AppRun.launch(next);
		// The test reads the SMS code that the stub server issued for this country code and phone,
		// instead of receiving a real message.
		type(password, R.id.edit_identify, server.smsCode("+86", "13900000009"));
		type(password, R.id.edit_password, PASSWORD);
		click(password, R.id.btn_finish);
		next = AppRun.nextStarted();
		// The intent that follows registration carries flag -1, not the default 0 that getIntExtra
		// would otherwise give.
		assertEquals(-1, next.getIntExtra("flag", 0));
		JSONObject account = server.find("accounts", "phone", "13900000009");
		assertEquals(Md5.getMd5String(PASSWORD), account.getString("password"));
		// The new account's server id has become the locally saved wangcai id, so the app is now
		// logged in as it.
		assertEquals(account.getInt("id"), SettingInfo.getInstance(AppRun.app()).getWangcaiId());

		AppRun.launch(next);
		// Launching the next screen starts the nickname screen in turn, which is built from the
		// intent that follows.
		final Activity nick = AppRun.launch(AppRun.nextStarted());
		assertTrue(nick instanceof SetNickNameActivity);
		type(nick, R.id.edit_nick, "小王");
		click(nick, R.id.btn_save);
		// The nickname screen finishes only after the save returns, so both stores can be checked
		// once it is finishing.
		AppRun.until("the saved nickname", () -> nick.isFinishing());
		assertEquals("小王", account.getString("name"));
		assertEquals("小王", new PersonInfo(AppRun.app(), account.getInt("id")).getName());
	}

	@Test
	public void logIn() throws Exception {
		// Seed account 13800000001 has id 10001 and lands on MainActivity.
		Intent next = logIn("13800000001", PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SettingInfo settings = SettingInfo.getInstance(AppRun.app());
		assertEquals(10001, settings.getWangcaiId());
		assertEquals(Md5.getMd5String(PASSWORD), settings.getPassWord());
		assertTrue(server.loggedIn(10001));
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgotten-password path marks its intent with type 1, while registration uses type
		// 0.
		click(login, R.id.btn_forgetPassword);
		Intent next = AppRun.nextStarted();
		assertEquals(1, next.getIntExtra("type", 0));
		Activity indefity = AppRun.launch(next);
		type(indefity, R.id.edit_phone, "13800000002");
		click(indefity, R.id.tv_getIdentify);
		Activity password = AppRun.launch(AppRun.nextStarted());
		type(password, R.id.edit_identify, server.smsCode("+86", "13800000002"));
		type(password, R.id.edit_password, "new12345");
		click(password, R.id.btn_finish);

		// After the reset, the app goes straight to MainActivity, logged in with the new password.
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(Md5.getMd5String("new12345"), server.account(10002).getString("password"));
		assertTrue(server.loggedIn(10002));
	}

	@Test
	public void changePassword() throws Exception {
		logIn("13800000001", PASSWORD);
		// Built directly, because logIn has already saved the credentials the screen needs.
		Activity modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		type(modify, R.id.edit_oldPassword, PASSWORD);
		type(modify, R.id.edit_newPassword, "pass5678");
		type(modify, R.id.edit_ensurePassword, "pass5678");
		click(modify, R.id.btn_enter);

		// A password change sends the user back to LoginActivity; both the server and SettingInfo
		// hold the new hash.
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(Md5.getMd5String("pass5678"), server.account(10001).getString("password"));
		assertEquals(Md5.getMd5String("pass5678"), SettingInfo.getInstance(AppRun.app()).getPassWord());
	}

	@Test
	public void changePhoneWithAChosenCountry() throws Exception {
		logIn("13800000002", PASSWORD);
		final ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
		click(modify, R.id.tv_countryCode);
		// The country picker is started for a result; Robolectric does not return that result by
		// itself, so the test launches the picker and then hands its result intent back through
		// receiveResult.
		Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
		final Activity select = AppRun.launch(pick);
		final ListView list = (ListView) select.findViewById(R.id.lv_country);
		// The list becomes visible only once the country codes have loaded.
		AppRun.until("the country list", () -> list.getVisibility() == View.VISIBLE);
		int china = -1;
		// Walks every row, so china ends as the index of the last +86 entry.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("+86".equals(((CountryCode) list.getAdapter().getItem(i)).getCountryCode())) {
				china = i;
			}
		}
		list.performItemClick(null, china, china);
		shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("+86", ((TextView) modify.findViewById(R.id.tv_countryCode)).getText().toString());

		type(modify, R.id.edit_phone, "13900000012");
		click(modify, R.id.btn_getIdentify);
		// The test waits for the success toast before typing the code, so the server has issued a
		// code by then.
		final String sent = modify.getString(R.string.str_smsCodeSuccess);
		AppRun.until("the SMS code", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(modify, R.id.edit_password, PASSWORD);
		type(modify, R.id.edit_identify, server.smsCode("+86", "13900000012"));
		click(modify, R.id.btn_save);
		AppRun.until("the phone change", () -> modify.isFinishing());
		assertEquals("13900000012", server.account(10002).getString("phone"));
		assertEquals("13900000012", SettingInfo.getInstance(AppRun.app()).getPhone());
	}

	@Test
	public void logOutFromTheNicknameScreen() throws Exception {
		Intent next = logIn("13800000004", PASSWORD);
		// This seed account's log-in leads to SetNickNameActivity instead of MainActivity.
		assertEquals(SetNickNameActivity.class.getName(), next.getComponent().getClassName());
		Activity nick = AppRun.launch(next);
		click(nick, R.id.btn_exitLogin);

		assertEquals(WelComeActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertFalse(server.loggedIn(10004));
		// Logging out ends the server session and leaves an empty string as the saved password.
		assertEquals("", SettingInfo.getInstance(AppRun.app()).getPassWord());
	}

	@Test
	public void anEmptyPhoneGetsNoSmsCode() throws Exception {
		// Type 0 is the registration path, and no phone is typed before the click.
		Intent intent = new Intent(AppRun.app(), IndefityActivity.class).putExtra("type", 0);
		Activity indefity = AppRun.launch(intent);
		click(indefity, R.id.tv_getIdentify);
		// One looper pass is enough, because the empty-phone check runs on the main thread and
		// starts nothing.
		AppRun.idle();
		assertEquals(indefity.getString(R.string.str_inputPhoneNum), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordIsRefusedAndRepeatedFailuresAskForACaptcha() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final View captchaRow = login.findViewById(R.id.layout_captcha);
		type(login, R.id.edit_login, "13800000001");
		for (int i = 0; i < 3; i++) {
			// The captcha row stays hidden for each of the first three wrong attempts and shows
			// after the third.
			assertEquals(View.GONE, captchaRow.getVisibility());
			type(login, R.id.edit_password, "wrong123");
			click(login, R.id.btn_enter);
			// Waits for the latest dialog to close; its title_text then holds the refusal that the
			// server's error produced.
			AppRun.until("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
			TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
			assertEquals("用户密码错误", title.getText().toString());
		}
		assertEquals(View.VISIBLE, captchaRow.getVisibility());
		final ImageView image = (ImageView) login.findViewById(R.id.iv_captcha);
		// The captcha image loads asynchronously after the row appears.
		AppRun.until("the captcha image", () -> image.getDrawable() != null);
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

		type(login, R.id.edit_password, PASSWORD);
		// The stub server gives the captcha text that it expects for this phone.
		type(login, R.id.edit_captcha, server.captcha("13800000001"));
		click(login, R.id.btn_enter);
		// Only returns if the app moves on, which a refused log-in would not do.
		AppRun.nextStarted();
		assertTrue(server.loggedIn(10001));
	}

	@Test
	public void aWrongSmsCodeIsRefused() throws Exception {
		// Opens PasswordActivity with the extras that IndefityActivity would pass, skipping the
		// code request, so the typed code cannot match.
		Intent intent = new Intent(AppRun.app(), PasswordActivity.class).putExtra("type", 0)
				.putExtra("phone", "13900000009").putExtra("code", "+86")
				.putExtra("lastTime", System.currentTimeMillis());
		Activity password = AppRun.launch(intent);
		type(password, R.id.edit_identify, "000000");
		type(password, R.id.edit_password, PASSWORD);
		click(password, R.id.btn_finish);
		AppRun.until("the refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must not leave a half-created account behind.
		assertNull(server.find("accounts", "phone", "13900000009"));
	}

	@Test
	public void aLogInOnAnotherDeviceEndsThisOneWithTheLoggedInElsewhereDialog() throws Exception {
		logIn("13800000001", PASSWORD);
		// A second log-in for the same account, sent directly over HTTP with another device token,
		// takes over from the app's session.
		HttpURLConnection other = (HttpURLConnection) new URL("http://" + server.host() + "/phone/account/login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(new JSONObject().put("token", "other-device").put("countryCode", "+86")
				.put("phone", "13800000001").put("password", Md5.getMd5String(PASSWORD)).toString().getBytes("UTF-8"));
		assertEquals(200, other.getResponseCode());
		Activity modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		type(modify, R.id.edit_oldPassword, PASSWORD);
		type(modify, R.id.edit_newPassword, "pass5678");
		type(modify, R.id.edit_ensurePassword, "pass5678");
		click(modify, R.id.btn_enter);
		// The app's next request is answered as logged in elsewhere, which shows a platform
		// AlertDialog rather than a SweetAlertDialog, so ShadowAlertDialog finds it.
		AppRun.until("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(modify.getString(R.string.str_reloginMsg), message.getText().toString());
		// The change was refused, so the server keeps the old password hash.
		assertEquals(Md5.getMd5String(PASSWORD), server.account(10001).getString("password"));
	}

	/** Logs in through LoginActivity; gives the intent of the screen the app goes on to. */
	private static Intent logIn(String phone, String password) throws Exception {
		// Fills only phone and password, so it works only while no captcha is required.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_login, phone);
		type(login, R.id.edit_password, password);
		click(login, R.id.btn_enter);
		// Returns the intent without launching it, so callers can check where the app went.
		return AppRun.nextStarted();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void theMessageDialogTakesItsMessageAndButtonBeforeItShows() throws Exception {
		Activity password = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		final boolean[] clicked = new boolean[1];
		// Message and listener are set before show; the assertions check that both reach the views
		// once the dialog exists.
		MyDialog dialog = new MyDialog(password, R.style.MyDialog);
		dialog.setMessage(password.getString(R.string.str_smsCodeOvertime));
		dialog.setOkClickListener(v -> clicked[0] = true);
		dialog.show();
		assertEquals(password.getString(R.string.str_smsCodeOvertime),
				((TextView) dialog.findViewById(R.id.dialog_text_msg_cnt)).getText().toString());
		// A click on the OK button calls the listener that was given.
		dialog.findViewById(R.id.dialog_btn_msg_ok).performClick();
		assertTrue(clicked[0]);
	}
}
