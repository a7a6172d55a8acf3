/*
 * Robolectric tests of the main screen: its tabs and synced data, the address book with its
 * department filter and search, the network-error bar, the back-key exit, the attendance menu rows
 * and the notice popup. Each test gets a fresh StubServer from setUp, and logIn(), also used by
 * MeTest, logs in through the screens and waits for the tabs and the synced GPS points before
 * returning the started MainActivity. Some tests change the stub company's data before logging in,
 * so the sync brings in the changed rows. Screens that are started for a result get their result
 * delivered by hand with receiveResult.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renralix.kaoqin.app.ac.CardActivity;
import renralix.kaoqin.app.ac.DeptSelectActivity;
import renralix.kaoqin.app.ac.GpsClockActivity;
import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.SearchUserActivity;
import renralix.kaoqin.app.ac.UserInfoActivity;
import renralix.kaoqin.app.constats.AppConstants;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.dialog.CommonShowWindow;
import renralix.kaoqin.app.model.info.GpsSetInfo;
import renralix.kaoqin.app.utils.Md5;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test has its own server, and tearDown stops it.
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Logs in through the screens (13800000002 is 李娜, 13800000001 张伟), lets the service's sync
	 * fill the tables and opens the main screen that the log in started, with its tabs built.
	 */
	static MainActivity logIn(String phone) throws Exception {
		AppRun.startedService();
		Intent next = AppRun.logIn(phone);
		// The login must lead to MainActivity and not to another screen.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final MainActivity main = AppRun.launch(next);
		AppRun.until("the tabs and the sync", new AppRun.Check() {
			public boolean holds() {
				// Callers get a screen whose tab container is filled and whose sync has already
				// stored GpsSetInfo rows.
				return ((android.view.ViewGroup) main.findViewById(R.id.layout_addfragment)).getChildCount() > 0
						&& ModelQuery.findList(new GpsSetInfo(), null, null).getCount() > 0;
			}
		});
		return main;
	}

	static List<String> shown(Activity activity, int id) {
		// Idles first so pending UI work lands before the texts under the view id are gathered.
		AppRun.idle();
		return AppRun.texts(activity.findViewById(id));
	}

	@Test
	public void eachTabShowsTheSyncedDataOfTheUserAndTheSystemNoticePopsUp() throws Exception {
		final MainActivity main = logIn("13800000002");
		assertTrue(shown(main, R.id.layout_addfragment).contains("部门考勤统计"));
		AppRun.until("the notice", new AppRun.Check() {
			public boolean holds() {
				// The notice pops up after the sync, and its text must equal the first notice the
				// server holds.
				return shadowOf(AppRun.app()).getLatestPopupWindow() != null;
			}
		});
		PopupWindow notice = shadowOf(AppRun.app()).getLatestPopupWindow();
		assertTrue(notice.isShowing());
		assertEquals(server.data.getJSONArray("notices").getJSONObject(0).getString("msg"),
				((TextView) notice.getContentView().findViewById(R.id.tv_msg)).getText().toString());

		main.findViewById(R.id.tv_gpsClock).performClick();
		// The travel row of the GPS tab must start GpsClockActivity with type 2.
		main.findViewById(R.id.layout_gpsClock_travel).performClick();
		Intent gps = AppRun.nextStarted();
		assertEquals(GpsClockActivity.class.getName(), gps.getComponent().getClassName());
		assertEquals(2, gps.getIntExtra("type", 0));

		main.findViewById(R.id.tv_address).performClick();
		AppRun.until("her department's users only", new AppRun.Check() {
			public boolean holds() {
				List<String> address = shown(main, R.id.layout_addfragment);
				// The address book is limited to the user's own department: its header with two
				// employees and one of its users are listed, and a user of another department is
				// not.
				return address.contains("研发部(2名员工)") && address.contains("赵敏") && !address.contains("王强");
			}
		});

		main.findViewById(R.id.btn_me).performClick();
		main.findViewById(R.id.ll_jobInfo).performClick();
		Intent card = AppRun.nextStarted();
		assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
		// The job-info row of the me tab passes activityType 1 to CardActivity.
		assertEquals(1, card.getIntExtra("activityType", 0));
	}

	@Test
	public void theAddressBookIsFilteredByDepartmentAndSearched() throws Exception {
		final MainActivity main = logIn("13800000001");
		main.findViewById(R.id.tv_address).performClick();
		// The user 13800000001 first sees users of every department, including one outside 研发部.
		assertTrue(shown(main, R.id.layout_addfragment).contains("王强"));

		main.findViewById(R.id.btn_deptSel).performClick();
		// The request intent is kept so the selector's result can be delivered under it below.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		final DeptSelectActivity select = AppRun.launch(pick);
		final ListView depts = (ListView) select.findViewById(R.id.list_dept);
		AppRun.until("the departments", new AppRun.Check() {
			public boolean holds() {
				return depts.getAdapter() != null;
			}
		});
		assertEquals("示例科技有限公司", ((TextView) select.findViewById(R.id.tv_deptName)).getText().toString());
		// The click on row 0 opens a level that lists two departments; the click on row 1 picks
		// one and closes the selector.
		depts.performItemClick(null, 0, 0);
		assertEquals(2, depts.getAdapter().getCount());
		depts.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// Once the result arrives, users of the other department leave the list and 行政部 shows with
		// one employee.
		AppRun.until("the department's users", new AppRun.Check() {
			public boolean holds() {
				return !shown(main, R.id.layout_addfragment).contains("赵敏");
			}
		});
		assertTrue(shown(main, R.id.layout_addfragment).contains("行政部(1名员工)"));

		main.findViewById(R.id.tv_search).performClick();
		SearchUserActivity search = AppRun.launch(AppRun.nextStarted());
		((EditText) search.findViewById(R.id.edit_search)).setText("赵");
		ListView users = (ListView) search.findViewById(R.id.list_user);
		// A single typed character is enough to filter the list down to one user, with no submit.
		assertEquals(1, users.getAdapter().getCount());
		users.performItemClick(null, 0, 0);
		UserInfoActivity user = AppRun.launch(AppRun.nextStarted());
		List<String> info = shown(user, R.id.layout_add);
		// The info screen must show the job number, the department and the phone; on failure the
		// message prints every text found.
		assertTrue(info.toString(), info.contains("A003") && info.contains("研发部") && info.contains("13800000005"));
		user.findViewById(R.id.layout_call).performClick();
		Intent call = AppRun.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call row starts ACTION_CALL with a tel: URI for the phone shown.
		assertEquals("tel:13800000005", call.getDataString());
	}

	@Test
	public void theNetworkErrorBarShowsWithoutNetworkAndGoesWhenTheServiceLogsIn() throws Exception {
		AppRun.loggedIn(10002, "13800000002", "abc12345");
		AppRun.startedService();
		// LoadingActivity starts the main screen with the gateway's failure code when no network answers.
		Intent start = new Intent(AppRun.app(), MainActivity.class).putExtra("code", -2);
		final MainActivity main = AppRun.launch(start);
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_net_erro).getVisibility());
		// The request carries the account id and the MD5 of the password; once the login succeeds
		// the bar must be hidden.
		AppRun.app().sendBroadcast(new Intent(AppConstants.ACTION_REQUEST_LOGIN).putExtra("id", 10002)
				.putExtra("pwd", Md5.getMd5String("abc12345")));
		AppRun.until("the bar to go", new AppRun.Check() {
			public boolean holds() {
				return main.findViewById(R.id.text_net_erro).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void backPressedTwiceLeavesTheApp() throws Exception {
		// Built directly without a login, since only the back key is tested.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
		assertFalse(main.isFinishing());
		// The first press only shows the toast, and a second press right after it finishes the
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theAttendanceMenuDrawnUpwardsGivesEachGroupsFirstRowItsTopLine() throws Exception {
		MainActivity main = logIn("13800000002");
		final ListView menu = (ListView) main.findViewById(R.id.main_list_count);
		AppRun.until("the menu", new AppRun.Check() {
			public boolean holds() {
				// Waits until the menu has all five rows.
				return menu.getAdapter() != null && menu.getAdapter().getCount() == 5;
			}
		});
		// 考勤申请 then 排班日历, as when the list scrolls back up: the calendar opens its group.
		assertEquals(View.GONE, menu.getAdapter().getView(4, null, menu).findViewById(R.id.item_top_line).getVisibility());
		// Row 4 is built before row 3 and neither gets a convertView, so the top line must depend
		// on the row itself and not on the order rows are built.
		assertEquals(View.VISIBLE, menu.getAdapter().getView(3, null, menu).findViewById(R.id.item_top_line).getVisibility());
	}

	@Test
	public void anAddressRowReusedForAUserWithoutNameOrJobShowsNoneOfTheFormerOnes() throws Exception {
		// Blanks the third job's name and the fourth employee's name on the server before the sync
		// brings them in.
		server.company(1).getJSONArray("jobs").getJSONObject(2).put("name", "");
		server.company(1).getJSONArray("employees").getJSONObject(3).put("name", "");
		MainActivity main = logIn("13800000001");
		main.findViewById(R.id.tv_address).performClick();
		final ListView users = (ListView) main.findViewById(R.id.address_list);
		AppRun.until("the address book", new AppRun.Check() {
			public boolean holds() {
				return users.getAdapter() != null && users.getAdapter().getCount() == 4;
			}
		});
		// 李娜 (部门经理), then 赵敏 and the nameless one, both 工程师 without a job's name.
		View row = users.getAdapter().getView(1, null, users);
		// Texts of the user-info block, in view order.
		assertEquals("[李娜,  部门经理]", AppRun.texts(row.findViewById(R.id.layout_userInfo)).toString());
		// The former row is passed back as convertView, so rows 2 and 3 reuse one view and must
		// clear any text the earlier user set rather than keep it.
		row = users.getAdapter().getView(2, row, users);
		assertEquals("[赵敏]", AppRun.texts(row.findViewById(R.id.layout_userInfo)).toString());
		row = users.getAdapter().getView(3, row, users);
		assertEquals("[]", AppRun.texts(row.findViewById(R.id.layout_userInfo)).toString());
	}

	@Test
	public void theNoticeWindowAlsoShowsFromTheScreensOwnThread() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The window is shown directly on the main thread with a fixed message, without waiting
		// for a sync.
		new CommonShowWindow(main, "通知").showMenu(main.getWindow().getDecorView());
		PopupWindow notice = shadowOf(AppRun.app()).getLatestPopupWindow();
		assertTrue(notice.isShowing());
		assertEquals("通知", ((TextView) notice.getContentView().findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void aClosedDepartmentSelectorIsNotReloadedByALaterDepartmentUpdate() throws Exception {
		MainActivity main = logIn("13800000001");
		main.findViewById(R.id.tv_address).performClick();
		main.findViewById(R.id.btn_deptSel).performClick();
		org.robolectric.android.controller.ActivityController<DeptSelectActivity> select = Robolectric
				.buildActivity(DeptSelectActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		final ListView depts = (ListView) select.get().findViewById(R.id.list_dept);
		AppRun.until("the departments", new AppRun.Check() {
			public boolean holds() {
				return depts.getAdapter() != null;
			}
		});
		// The adapter the selector showed before it closed is kept so it can be compared after the
		// update.
		Object shown = depts.getAdapter();
		select.get().findViewById(R.id.btn_back).performClick();
		select.pause().stop().destroy();
		// The department update is fired after the selector has been destroyed.
		renralix.kaoqin.app.core.ObserverManager.getInstance().callObserver("dept_update");
		// A hundred idle rounds with 20 ms sleeps, about 2 s in all, give any background reload
		// time to land before the check.
		for (int i = 0; i < 100; i++) {
			AppRun.idle();
			Thread.sleep(20);
		}
		// Reference equality: the destroyed selector must still hold the very same adapter object.
		assertTrue(shown == depts.getAdapter());
	}
}
