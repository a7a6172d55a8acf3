package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renralix.kaoqin.app.ac.ApplyAddActivity;
import renralix.kaoqin.app.ac.ApplyMainActivity;
import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.LoginActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.widgets.wheelview.WheelView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
	private static final String LINA = "13800000002";
	private static final String ZHANG = "13800000001";
	private StubServer server;
	private TimeZone zone;
	private int syncs;
	private final Map<String, String> cookies = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		// A device in China: the app's pickers use the device's zone, the server counts days in GMT+8.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		server = AppRun.server();
		ObserverManager.getInstance().addObserverCallListener("data_update", (position, arg) -> syncs++);
		AppRun.startedService();
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/** Logs in through the screens, lets the sync fill the tables, opens the hub from the attendance menu. */
	private ApplyMainActivity login(String phone) throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppRun.nextStarted();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText("abc12345");
		int before = syncs;
		login.findViewById(R.id.btn_enter).performClick();
		Intent next = AppRun.nextStarted();
		// Before the main screen, which takes the observer of data_update over.
		AppRun.until("the sync", () -> syncs > before);
		MainActivity main = AppRun.launch(next);
		ListView menu = (ListView) main.findViewById(R.id.main_list_count);
		AppRun.until("the attendance menu", () -> menu.getAdapter().getCount() > 0);
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
		return AppRun.launch(AppRun.nextStarted());
	}

	private static <T extends Activity> T open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	/** A new application of the hub's icon, with its flow loaded. */
	private static ApplyAddActivity form(ApplyMainActivity hub, int icon) throws Exception {
		ApplyAddActivity add = open(hub, icon);
		AppRun.until("the flow", () -> text(add, R.id.tv_manager).length() > 0);
		return add;
	}

	/** Picks a day of this year and an hour in the time dialog of a field. */
	private static void pick(Activity form, int field, Calendar day, int hour) {
		form.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.request_date)).setCurrentItem(day.get(Calendar.DAY_OF_YEAR) - 1);
		((WheelView) dialog.findViewById(R.id.request_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.request_mins)).setCurrentItem(0);
		dialog.findViewById(R.id.dialog_request_date_ok).performClick();
	}

	/** Types the reason, sends and waits for the success and the end of the screen. */
	private static void send(ApplyAddActivity add, String desc) throws Exception {
		((EditText) add.findViewById(R.id.edit_desc)).setText(desc);
		add.findViewById(R.id.btn_send).performClick();
		AppRun.until("the submit", add::isFinishing);
	}

	/** The toast that sending shows, the form staying open. */
	private static String refused(ApplyAddActivity add, String desc) {
		((EditText) add.findViewById(R.id.edit_desc)).setText(desc);
		add.findViewById(R.id.btn_send).performClick();
		AppRun.idle();
		assertFalse(add.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 00:00 of the first such weekday after January 7th of this year (GMT+8). */
	private static Calendar day(int weekday) {
		Calendar day = Calendar.getInstance();
		day.set(day.get(Calendar.YEAR), Calendar.JANUARY, 8, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
			day.add(Calendar.DATE, 1);
		}
		return day;
	}

	private JSONArray applies() throws Exception {
		return server.data.getJSONArray("applies");
	}

	/** The last push that the server sent to an account. */
	private String pushTo(int account) throws Exception {
		JSONArray pushes = server.data.getJSONArray("pushes");
		for (int i = pushes.length() - 1; i >= 0; i--) {
			if (pushes.getJSONObject(i).getInt("account") == account) {
				return pushes.getJSONObject(i).getString("payload");
			}
		}
		return null;
	}

	/** What the account's app on another phone asks the server (logged in there first). */
	private JSONObject device(String phone, String path, JSONObject body) throws Exception {
		if (!cookies.containsKey(phone)) {
			cookies.put(phone, "");
			JSONObject account = device(phone, "/phone/account/login", new JSONObject().put("countryCode", "+86")
					.put("phone", phone).put("password", Md5.getMd5String("abc12345")).put("token", "phone-" + phone));
			cookies.put(phone + "id", "" + account.getInt("id"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL("http://" + server.host() + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Cookie", cookies.get(phone));
		body.put("id", Integer.parseInt(cookies.getOrDefault(phone + "id", "0")));
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		if (con.getHeaderField("Set-Cookie") != null) {
			cookies.put(phone, con.getHeaderField("Set-Cookie").split(";")[0]);
		}
		return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void leaveTakesItsKindFromTheSyncedVacationsShowsTheBalanceAndGoesToTheApprover() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_holiday);
		assertEquals("事假", text(add, R.id.tv_vacation));
		add.findViewById(R.id.layout_vacation).performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		assertEquals("[事假, 病假, 年假, 产假, 婚假]", request.getCharSequenceArrayListExtra("menu").toString());
		Activity menu = AppRun.launch(request);
		ListView list = (ListView) menu.findViewById(R.id.list_menu);
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_menu).performClick();
		shadowOf(add).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals("年假", text(add, R.id.tv_vacation));
		Calendar wednesday = day(Calendar.WEDNESDAY);
		pick(add, R.id.tv_start_time, wednesday, 9);
		pick(add, R.id.tv_end_time, wednesday, 18);
		AppRun.until("the balance", () -> text(add, R.id.tv_rest_time).equals("1天"));
		assertEquals("5天", text(add, R.id.tv_all_time));

		// Leave has two flows: the screen lets the user pick one.
		add.findViewById(R.id.layout_apply).performClick();
		Activity flows = AppRun.launch(request = shadowOf(add).getNextStartedActivity());
		ListView flowList = (ListView) flows.findViewById(R.id.lv_flow);
		AppRun.until("the flows", () -> flowList.getAdapter() != null);
		flowList.performItemClick(null, 1, 1);
		shadowOf(add).receiveResult(request, shadowOf(flows).getResultCode(), shadowOf(flows).getResultIntent());
		assertEquals("长假审批", text(add, R.id.tv_apply_time));
		send(add, "回老家");

		JSONObject apply = applies().getJSONObject(0);
		assertEquals(1, apply.getInt("eType"));
		assertEquals(1, apply.getInt("type"));
		assertEquals(2, apply.getInt("flowId"));
		assertEquals(wednesday.getTimeInMillis() / 1000 + 9 * 3600, apply.getLong("startTime"));
		assertEquals("张伟", apply.getJSONArray("applyPro").getJSONObject(0).getString("userName"));
		assertEquals(2, apply.getJSONArray("cc").length());
		assertTrue(pushTo(10001).contains("\"logicId\":12"));
	}
}
