/*
 * Drives PushReceiver's handling of Getui broadcasts through the whole app in Robolectric. Each
 * test gets its own StubServer from AppRun.server(), logs in through AppRun, and then either saves
 * a client id or delivers a payload with PushManager.sendPayload. It then checks the outcome on
 * the server's account record, the next started activity, the posted notification or the local
 * tables.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.igexin.sdk.PushManager;

import renralix.kaoqin.app.ac.ApplyToPassActivity;
import renralix.kaoqin.app.ac.BindActivity;
import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import stubserver.StubServer;

/** Getui's broadcasts to PushReceiver: the client id, and payloads by logic id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Started before every test and stopped after it; tests edit its data directly to set up their
	 * cases.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewClientIdIsSavedAndUploadedOnStart() throws Exception {
		AppRun.logIn("13800000001");
		// Puts cid-new into the getui_stand_in preferences before LoadingActivity starts, so
		// start-up finds a client id that the app has not saved yet.
		AppRun.app().getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE).edit().putString("clientid", "cid-new").commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		final JSONObject account = server.account(10001);
		// The upload is not finished when setup() returns, so the check reads the account's
		// notification field on the server until it equals the new id.
		AppRun.until("the client id upload", new AppRun.Check() {
			public boolean holds() {
				return "cid-new".equals(account.optString("notification"));
			}
		});
		// Besides the upload, the id must also be kept locally in SettingInfo.
		assertEquals("cid-new", SettingInfo.getInstance(AppRun.app()).getNotification());
	}

	@Test
	public void anApprovedBindRequestOpensTheMainScreen() throws Exception {
		// A bind record for account 10003 with status 2 is added before login, so logIn returns an
		// intent carrying status 2 and the app stays on BindActivity.
		server.data.getJSONArray("binds").put(new JSONObject("{account:10003,company:2,userId:0,status:2}"));
		Intent next = AppRun.logIn("13800000003");
		assertEquals(2, next.getIntExtra("status", 0));
		BindActivity after = AppRun.launch(next);
		assertEquals(BindActivity.class, after.getClass());
		// The record is reviewed on the server first; the logicId 4 payload that follows is
		// expected to make the receiver start MainActivity.
		server.binds.review();
		PushManager.sendPayload(AppRun.app(), "{logicId:4,isSync:0,desc:'加入公司的申请已通过'}");
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pendingApprovalsPostANotificationThatOpensTheApprovals() throws Exception {
		AppRun.logIn("13800000002");
		// The assertions expect desc as the ticker text and a type extra of 1 in the intent behind
		// the notification.
		PushManager.sendPayload(AppRun.app(), "{logicId:12,isSync:0,desc:'您有1条待审批的申请',data:'1'}");
		// Runs the pending work so the notification is posted before the manager is read.
		AppRun.idle();
		NotificationManager manager = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("您有1条待审批的申请", posted.get(0).tickerText);
		// getSavedIntent recovers the Intent wrapped in the notification's PendingIntent.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(ApplyToPassActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("type", 0));
	}

	@Test
	public void aSyncPushBringsTheServersChanges() throws Exception {
		// One-element array so the anonymous listener can count: 1 after login's sync, 2 after the
		// one the push asks for.
		final int[] syncs = new int[1];
		ObserverManager.getInstance().addObserverCallListener("data_update", new ObserverManager.OnObserverCallListener() {
			public void onCall(int position, Object arg) {
				syncs[0]++;
			}
		});
		AppRun.startedService();
		AppRun.logIn("13800000002");
		AppRun.until("the first sync", new AppRun.Check() {
			public boolean holds() {
				return syncs[0] == 1;
			}
		});
		JSONObject hired = new JSONObject("{userId:5,account:0,name:'孙丽',userNo:'A005',deptId:'101102',jobId:3,"
				+ "phone:'13800000006',email:'sunli@company.example',gender:1}");
		// The new employee is added to company 1 and marked changed, so the next sync has
		// something new to bring.
		server.company(1).getJSONArray("employees").put(hired);
		server.changed(hired);
		// An isSync:1 payload with an empty desc; only a second data_update shows that it started
		// a sync.
		PushManager.sendPayload(AppRun.app(), "{logicId:3,isSync:1,desc:''}");
		AppRun.until("the sync that the push asks for", new AppRun.Check() {
			public boolean holds() {
				return syncs[0] == 2;
			}
		});
		// userId 5 must now be in the local tables.
		assertEquals("孙丽", CommonMethod.getUserInfoById(5).getName());
		assertEquals(5, ModelQuery.findList(new UserInfo(), null, null).getCount());
		assertEquals(3, ModelQuery.findList(new DeptInfo(), null, null).getCount());
	}

}
