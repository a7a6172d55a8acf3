/*
 * Robolectric tests that drive the app's bind screens against a StubServer and check both the
 * screens that follow and the bind records the server keeps. Each test gets its server in setUp
 * and stops it in tearDown. The helpers form a chain: login, then invitations, then codeScreen,
 * enterCode and confirm. Along it the app moves from LoadingActivity onward, each next intent
 * taken with AppRun.nextStarted and started with AppRun.launch. The last two tests hold or wrap a
 * server route, then check that a reply or notice arriving after its screen closed leads to
 * nothing.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zbar.lib.CaptureActivity;

import renralix.kaoqin.app.ac.BindActivity;
import renralix.kaoqin.app.ac.BindListActivity;
import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.SetNickNameActivity;
import renralix.kaoqin.app.ac.SettingActivity;
import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import stubserver.StubServer;

/** Binding the account to a company: by code, by QR, a pending request, cancelling it, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
	/**
	 * Account id whose bind record most tests read through server.bind; invitations() logs in with
	 * the phone for this account.
	 */
	private static final int WANG = 10003;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		// bindByQrCode sets the scanned text as a system property, and it would stay set for later
		// tests in the same JVM unless cleared here.
		System.clearProperty(CaptureActivity.KEY_TEXT);
		server.stop();
	}

	@Test
	public void bindByInvitation() throws Exception {
		ListView rows = (ListView) invitations().findViewById(R.id.bind_list);
		// Row 0 is the invitation from the sample company, checked in invitations(); clicking it
		// binds at once with no confirm dialog.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertMain();
		assertBound(1, 4);
	}

	@Test
	public void bindByCodeFromTheHelpScreen() throws Exception {
		invitations().findViewById(R.id.txt_bindHelp).performClick();
		// The help link starts an activity whose intent is taken off the started queue and
		// launched; its first help text must not be empty.
		Activity help = AppRun.launch(AppRun.nextStarted());
		assertTrue(((TextView) help.findViewById(R.id.tv_bindHelpOne)).getText().length() > 0);
		help.findViewById(R.id.btn_useBindCode).performClick();
		BindActivity bind = AppRun.launch(AppRun.nextStarted());
		enterCode(bind, "AB1234");
		confirm("王强", "示例科技有限公司");
		assertMain();
		assertBound(1, 4);
	}

	@Test
	public void bindByQrCode() throws Exception {
		BindActivity bind = codeScreen();
		bind.findViewById(R.id.btn_scanBind).performClick();
		Intent scan = AppRun.nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Set before launching the scan screen so it reads this text as the scan result; the code
		// travels in the URL's wangcaiId parameter.
		System.setProperty(CaptureActivity.KEY_TEXT, "http://bind.example/?wangcaiId=AB1234");
		AppRun.launch(scan);
		// After the scan, the app goes through LoadingActivity, which starts a BindActivity with
		// the code already filled in.
		Intent launcher = AppRun.nextStarted();
		assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
		AppRun.launch(launcher);
		BindActivity filled = AppRun.launch(AppRun.nextStarted());
		assertEquals("AB1234", ((EditText) filled.findViewById(R.id.edit_inviteCode)).getText().toString());
		confirm("王强", "示例科技有限公司");
		assertMain();
		assertBound(1, 4);
	}

	@Test
	public void aPendingRequestIsApprovedOnReCheck() throws Exception {
		BindActivity after = pending();
		// The stub server's review of the pending request runs before the re-check, so pressing
		// btn_bind finds it approved: company 2, user 1.
		server.binds.review();
		after.findViewById(R.id.btn_bind).performClick();
		assertMain();
		assertBound(2, 1);
	}

	@Test
	public void cancelAPendingRequest() throws Exception {
		BindActivity after = pending();
		after.findViewById(R.id.btn_cancel).performClick();
		// Only the positive button confirms the cancel; the app then returns to the invitation
		// list and the server holds no record for the account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = AppRun.nextStarted();
		assertEquals(BindListActivity.class.getName(), next.getComponent().getClassName());
		assertNull(server.bind(WANG));
	}

	@Test
	public void unbind() throws Exception {
		login("13800000001");
		// This account is already bound, so LoadingActivity goes straight to MainActivity.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ViewGroup) setting.findViewById(R.id.layout_add)).getChildAt(1).performClick();
		// The child at index 1 opens a popup, and its disbind button sends the unbind.
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_disbind).performClick();
		Intent next = AppRun.nextStarted();
		assertEquals(setting.getString(R.string.str_disBindSuccess), ShadowToast.getTextOfLatestToast());
		// After unbinding, the next BindActivity carries flag 5; the server has dropped the bind
		// and reset the employee's account to 0.
		assertEquals(5, next.getIntExtra("flag", 0));
		assertNull(server.bind(10001));
		assertEquals(0, server.company(1).getJSONArray("employees").getJSONObject(0).getInt("account"));
		final CountDownLatch later = new CountDownLatch(1);
		// The bind-list reply is held until the flag-5 screen has finished and been destroyed, so
		// it arrives late. A code-entry BindActivity is still expected to start, with status 0,
		// where assertMain expects 1.
		AppRun.hold(server, NetConstants.BIND_LIST, later);
		final ActivityController<BindActivity> five = Robolectric.buildActivity(BindActivity.class, next).setup();
		// The flag-5 screen finishes itself asynchronously, so the test polls for it rather than
		// checking once.
		AppRun.until("the screen to finish", new AppRun.Check() {
			public boolean holds() {
				return five.get().isFinishing();
			}
		});
		five.pause().stop().destroy();
		later.countDown();
		Intent code = AppRun.nextStarted();
		assertEquals(BindActivity.class.getName(), code.getComponent().getClassName());
		assertEquals(0, BindResultInfo.getInstance(AppRun.app()).getStatus());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		BindActivity bind = codeScreen();
		enterCode(bind, "ZZ9999");
		AppRun.until("the refusal", new AppRun.Check() {
			public boolean holds() {
				// Polls until the latest toast equals NetErrorCode's message for 2020002. After
				// that, neither a confirm dialog nor a bind record may exist.
				return NetErrorCode.getCodeMsg(2020002).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(server.bind(WANG));
	}

	/** Logs in as the server's account with that phone and saves it as LoginActivity does. */
	private void login(String phone) throws Exception {
		NetWorkUtils.getApiHost(AppRun.app(), null);
		// The listener runs on another thread, so the result goes through a one-element array and
		// the latch waits up to AppRun.WAIT_MS for it.
		final NetBaseResult[] answer = new NetBaseResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		String md5 = Md5.getMd5String("abc12345");
		NetWorkUtils.getInstance().login(MyUtils.getDeviceUUID(), "+86", phone, md5, "", "", new NetListener() {
			public void onResult(NetBaseResult result) {
				answer[0] = result;
				done.countDown();
			}
		});
		assertTrue(done.await(AppRun.WAIT_MS, TimeUnit.MILLISECONDS));
		assertEquals(0, answer[0].code);
		// The same hash that was sent is stored with the id from the login reply, so later screens
		// act as this account.
		SettingInfo.getInstance(AppRun.app()).updateValue(AppRun.app(), "+86", phone, md5, answer[0].object.getInt("id"));
	}

	/** Account 10003 starts the app: its invitation list. */
	private BindListActivity invitations() throws Exception {
		login("13800000003");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		BindListActivity list = AppRun.launch(AppRun.nextStarted());
		ListView rows = (ListView) list.findViewById(R.id.bind_list);
		// Row 0 must be the sample company, since bindByInvitation clicks that row.
		assertEquals("示例科技有限公司", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_company)).getText().toString());
		return list;
	}

	/** The invitation list's "use bind code". */
	private BindActivity codeScreen() throws Exception {
		invitations().findViewById(R.id.btn_useBindCode).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	private void enterCode(Activity bind, String code) {
		((EditText) bind.findViewById(R.id.edit_inviteCode)).setText(code);
		bind.findViewById(R.id.btn_bindSubmit).performClick();
	}

	/** Accepts the confirm dialog, which names the employee and the company. */
	private void confirm(final String name, final String company) throws Exception {
		// The dialog only appears once the server answers the code, so it is polled for.
		AppRun.until("the confirm dialog", new AppRun.Check() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
		// The message argument puts the dialog text in the failure report.
		assertTrue(text, text.contains(name) && text.contains(company));
		dialog.findViewById(R.id.confirm_button).performClick();
	}

	/** Submits company 2's code, whose requests wait for the admin: the pending screen. */
	private BindActivity pending() throws Exception {
		BindActivity bind = codeScreen();
		enterCode(bind, "CD5678");
		confirm("王强", "远航物流有限公司");
		Intent next = AppRun.nextStarted();
		// Status 2 marks a pending request; the server's record for the account must also show 2.
		assertEquals(2, next.getIntExtra("status", 0));
		BindActivity after = AppRun.launch(next);
		// AppRun.texts gathers the visible text under the decor view; the pending screen must name
		// the company after the str_bindCompany label.
		assertTrue(AppRun.texts(after.getWindow().getDecorView()).contains(after.getString(R.string.str_bindCompany) + "远航物流有限公司"));
		assertEquals(2, server.bind(WANG).getInt("status"));
		return after;
	}

	private void assertMain() throws Exception {
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// 1 is the saved bind status every successful bind must leave.
		assertEquals(1, BindResultInfo.getInstance(AppRun.app()).getStatus());
	}

	private void assertBound(int company, int userId) throws Exception {
		JSONObject bind = server.bind(WANG);
		assertEquals(1, bind.getInt("status"));
		assertEquals(company, bind.getInt("company"));
		assertEquals(userId, bind.getInt("userId"));
	}

	@Test
	public void aClosedBindScreenDoesNotAnswerALaterBindNotice() throws Exception {
		login("13800000003");
		// Opens the code-entry screen directly with status 0 and flag 0, skipping the loading
		// flow.
		Intent code = new Intent(AppRun.app(), BindActivity.class).putExtra("status", 0).putExtra("flag", 0);
		ActivityController<BindActivity> bind = Robolectric.buildActivity(BindActivity.class, code).setup();
		final CountDownLatch asked = new CountDownLatch(1);
		final StubServer.Api[] result = new StubServer.Api[1];
		// The wrapper counts the request, then hands it to the handler that route returned, so
		// replies are unchanged while the test learns whether BIND_RESULT was called.
		result[0] = server.route(NetConstants.BIND_RESULT, new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				asked.countDown();
				return result[0].call(session, body);
			}
		});
		back(bind.get());
		bind.pause().stop().destroy();
		// A bind_result notice with 4, sent after the screen is destroyed, must not make the app
		// ask BIND_RESULT within 3 seconds.
		ObserverManager.getInstance().callObserver("bind_result", 4);
		assertFalse(asked.await(3, TimeUnit.SECONDS));
	}

	@Test
	public void aNicknameAnsweredAfterItsScreenClosedOpensNoScreen() throws Exception {
		login("13800000004");
		final CountDownLatch later = new CountDownLatch(1);
		// The rename reply is held until the nickname screen has been backed out of and destroyed.
		AppRun.hold(server, NetConstants.USER_UPDATENAME, later);
		ActivityController<SetNickNameActivity> nick = Robolectric.buildActivity(SetNickNameActivity.class).setup();
		((EditText) nick.get().findViewById(R.id.edit_nick)).setText("小王");
		nick.get().findViewById(R.id.btn_save).performClick();
		back(nick.get());
		nick.pause().stop().destroy();
		later.countDown();
		// 150 rounds of 20 ms give the main looper about 3 seconds to run any late reaction to the
		// reply.
		for (int i = 0; i < 150; i++) {
			AppRun.idle();
			Thread.sleep(20);
		}
		// The rename still reaches the server, yet no activity may have been started.
		assertEquals("小王", server.account(10004).getString("name"));
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	private void back(Activity activity) {
		// A back press needs both the down and up events; afterwards the activity must be
		// finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
