/*
 * Robolectric tests that run the app's data sync against a StubServer and check what lands in its
 * tables, plus a round trip of a reflected model through a table, the preferences and JSON. Each
 * test first sets server from AppRun.server(), because tearDown stops it after every test. Sync
 * tests register an ObserverManager listener that bumps syncs[0], then start the service, log in
 * or broadcast a request. syncDone then waits, through AppRun.until, until the count reaches a
 * target.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renralix.kaoqin.app.ac.BaseActivity;
import renralix.kaoqin.app.ac.LoginActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.constats.AppConstants;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.DaoDatabase;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.XmlModel;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.GpsSetInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.model.info.VacationInfo;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private StubServer server;
	/**
	 * A one-element array, so the anonymous listeners can increment a count that syncDone reads.
	 */
	private final int[] syncs = new int[1];

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The count of the list that ModelQuery.findList gives for the model, with both further
	 * arguments null.
	 */
	private static int rows(renralix.kaoqin.app.model.Model model) {
		return ModelQuery.findList(model, null, null).getCount();
	}

	/**
	 * Waits for at least count notifications; with >=, an extra sync does not stall the wait. The
	 * label passed to AppRun.until is "sync " plus the target.
	 */
	private void syncDone(final int count) throws Exception {
		AppRun.until("sync " + count, new AppRun.Check() {
			public boolean holds() {
				return syncs[0] >= count;
			}
		});
	}

	@Test
	public void theServiceFillsTheTablesFromTheServerAndLaterSyncsBringOnlyChanges() throws Exception {
		server = AppRun.server();
		// Registered before the service starts and the login, so the first sync is counted too.
		ObserverManager.getInstance().addObserverCallListener("data_update", new ObserverManager.OnObserverCallListener() {
			public void onCall(int position, Object arg) {
				syncs[0]++;
			}
		});
		AppRun.startedService();
		assertEquals(MainActivity.class.getName(), AppRun.logIn("13800000002").getComponent().getClassName());
		syncDone(1);
		assertEquals(1, BindResultInfo.getInstance(AppRun.app()).getStatus());
		assertEquals(4, rows(new UserInfo()));
		assertEquals(3, rows(new DeptInfo()));
		assertEquals(4, rows(new VacationInfo()));
		assertEquals(1, rows(new GpsSetInfo()));
		assertEquals("研发部", CommonMethod.getUserInfoById(3).getDeptName());
		assertEquals(2, CommonMethod.getJobInfoByUserId(2).getAuthorize());
		assertEquals("示例科技有限公司", new CompanyInfo(AppRun.app(), 10002, 2).getName());

		// The later waits are relative to this count, so they are not thrown off by syncs beyond
		// the first.
		int before = syncs[0];
		// A sync request with nothing changed on the server; the user count must stay at 4.
		AppRun.app().sendBroadcast(new Intent(AppConstants.ACTION_REQUEST_SYNCDATA));
		syncDone(before + 1);
		assertEquals(4, rows(new UserInfo()));

		// Adds employee 5 and marks it changed, then deletes employee 4 from company 1, so the
		// next sync has one row to add and one to remove.
		JSONObject company = server.company(1);
		JSONObject hired = new JSONObject("{userId:5,account:0,name:'孙丽',userNo:'A005',deptId:'101102',jobId:3,"
				+ "phone:'13800000006',email:'sunli@company.example',gender:1}");
		company.getJSONArray("employees").put(hired);
		server.changed(hired);
		server.delete(company, "employees", "user", StubServer.find(company.getJSONArray("employees"), "userId", 4));
		AppRun.app().sendBroadcast(new Intent(AppConstants.ACTION_REQUEST_SYNCDATA));
		syncDone(before + 2);
		assertNotNull(CommonMethod.getUserInfoById(5));
		assertEquals(null, CommonMethod.getUserInfoById(4));
		// Still 4 rows: 4 plus the one hired, less the one deleted.
		assertEquals(4, rows(new UserInfo()));
	}

	@Test
	public void syncLoginKeepsTheAccountInTheAppAndTheServiceLogsIn() throws Exception {
		server = AppRun.server();
		AppRun.startedService();
		AppRun.logIn("13800000002");
		// Counts only calls at position 0 of "net_update". The listener is added after logIn, so
		// only notifications from here on count.
		ObserverManager.getInstance().addObserverCallListener("net_update", new ObserverManager.OnObserverCallListener() {
			public void onCall(int position, Object arg) {
				if (position == 0) {
					syncs[0]++;
				}
			}
		});
		SettingInfo settings = SettingInfo.getInstance(AppRun.app());
		// syncLogin is reached by reflection with setAccessible. It is invoked on a set-up
		// LoginActivity with the stored account id, password and notification value.
		Method syncLogin = BaseActivity.class.getDeclaredMethod("syncLogin", int.class, String.class, String.class);
		syncLogin.setAccessible(true);
		syncLogin.invoke(Robolectric.buildActivity(LoginActivity.class).setup().get(), settings.getWangcaiId(),
				settings.getPassWord(), settings.getNotification());
		List<Intent> sent = shadowOf(AppRun.app()).getBroadcastIntents();
		// The last broadcast sent must name the app's own package.
		assertEquals(AppRun.app().getPackageName(), sent.get(sent.size() - 1).getPackage());
		syncDone(1);
	}

	/** Fields that the reflection maps beyond the app's own models: boxed numbers, a flag, a column name of its own. */
	public static class Sample extends XmlModel {
		/**
		 * Stored under the column name "_amount" rather than the field's name.
		 */
		@Element(name = "_amount")
		public Double amount;
		@Element
		public Integer count;
		@Element
		public boolean open;
	}

	@Test
	public void boxedNumbersFlagsAndOwnNamesGoIntoTheTableThePreferencesAndTheJsonAndBack() throws Exception {
		server = AppRun.server();
		DaoDatabase db = DaoDatabase.config(AppRun.app(), AppRun.app().getFilesDir() + "/sample", "sample.db");
		db.addModel(Sample.class, db.getWritableDatabase());
		Sample sample = new Sample();
		sample.amount = 1.5;
		sample.count = 3;
		sample.open = true;
		ModelUpdate.insert(sample);
		sample.saveInfoToXml(AppRun.app());
		Sample row = (Sample) ModelQuery.findList(new Sample(), null, null).getFirstModel();
		Sample saved = new Sample();
		saved.getInfoFromXml(AppRun.app());
		Sample copy = new Sample();
		copy.setJson(sample.toString());
		// The table row, the preferences copy and the JSON copy must each give back the same three
		// values.
		for (Sample read : new Sample[] { row, saved, copy }) {
			// A delta of 0 works because 1.5 is exact in binary floating point.
			assertEquals(1.5, read.amount, 0);
			assertEquals(Integer.valueOf(3), read.count);
			assertTrue(read.open);
		}
	}
}
