/*
 * Robolectric tests of the application screens: leave, overtime, trips, missed clock-ins and other
 * requests, along with approving, withdrawing, copying and deleting them, all against a stub
 * server. setUp fixes the default time zone at GMT+8, starts the server and the service the app
 * asked for, and counts data_update notifications. login drives the real log-in, waits for a sync
 * and opens the hub from the main menu. form, pick, send and refused then drive ApplyAddActivity.
 * device plays the same account's second phone over raw HTTP, logging it in once per phone and
 * keeping its session cookie, so it can submit, approve or withdraw out of band. Assertions read
 * the server's applies and pushes arrays.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.igexin.sdk.PushManager;

import renralix.kaoqin.app.ac.ApplyAddActivity;
import renralix.kaoqin.app.ac.ApplyInfoActivity;
import renralix.kaoqin.app.ac.ApplyToPassActivity;
import renralix.kaoqin.app.ac.ApprovalProcessActivity;
import renralix.kaoqin.app.ac.AppyRecordActivity;
import renralix.kaoqin.app.ac.ApplyMainActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.dialog.DateTimePickerDialog;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.widgets.wheelview.WheelView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
	/**
	 * LINA is the applicant, with id 10002; ZHANG is the approver 张伟, with id 10001, and his ids
	 * are the ones checked in pushTo.
	 */
	private static final String LINA = "13800000002";
	private static final String ZHANG = "13800000001";
	private StubServer server;
	/**
	 * Holds the default zone found at setUp, which tearDown restores.
	 */
	private TimeZone zone;
	/**
	 * Counts data_update notifications, so login can wait for a sync that finishes after it
	 * starts.
	 */
	private int syncs;
	/**
	 * Maps each phone to its session cookie, and phone + "id" to the account id that the log-in
	 * returned.
	 */
	private final Map<String, String> cookies = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		// A device in China: the app's pickers use the device's zone, the server counts days in GMT+8.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		server = AppRun.server();
		// Registered after AppRun.server has reset the ObserverManager singleton, so it listens on
		// the fresh manager.
		ObserverManager.getInstance().addObserverCallListener("data_update", (position, arg) -> syncs++);
		AppRun.startedService();
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	private MainActivity main;

	/** Logs in through the screens, lets the sync fill the tables, opens the hub from the attendance menu. */
	private ApplyMainActivity login(String phone) throws Exception {
		// Taken before logIn, so a sync that completes during the log-in still counts.
		int before = syncs;
		Intent next = AppRun.logIn(phone);
		// Before the main screen, which takes the observer of data_update over.
		AppRun.until("the sync", () -> syncs > before);
		main = AppRun.launch(next);
		ListView menu = (ListView) main.findViewById(R.id.main_list_count);
		// The menu fills asynchronously; its last row opens the hub.
		AppRun.until("the attendance menu", () -> menu.getAdapter().getCount() > 0);
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
		return AppRun.launch(AppRun.nextStarted());
	}

	private static <T extends Activity> T open(Activity from, int id) throws Exception {
		// Launches whatever activity the click started; a caller expecting another type fails with
		// a ClassCastException.
		from.findViewById(id).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	/** A new application of the hub's icon, with its flow loaded. */
	private static ApplyAddActivity form(ApplyMainActivity hub, int icon) throws Exception {
		ApplyAddActivity add = open(hub, icon);
		// The approver name appears only once the flow has loaded.
		AppRun.until("the flow", () -> text(add, R.id.tv_manager).length() > 0);
		return add;
	}

	/** Picks annual leave in the menu of leave kinds; gives the menu's request. */
	private static Intent annual(ApplyAddActivity add) throws Exception {
		// The kind menu is started for a result that Robolectric does not deliver, so the test
		// launches it, presses a row button and hands the result back.
		add.findViewById(R.id.layout_vacation).performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		Activity menu = AppRun.launch(request);
		ListView list = (ListView) menu.findViewById(R.id.list_menu);
		// Row 2 is 年假, the third entry of the list [事假, 病假, 年假, 产假, 婚假].
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_menu).performClick();
		shadowOf(add).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		settled(add);
		return request;
	}

	/** Waits for the balance that the form asks for its times, if it shows one and asks (one at a time). */
	private static void settled(ApplyAddActivity add) throws Exception {
		// Done when the balance tip is hidden, or when the start text sorts after the end text, or
		// when the rest-time text has lost its "--" placeholder.
		AppRun.until("the balance", () -> add.findViewById(R.id.lv_time_tip).getVisibility() != View.VISIBLE
				|| text(add, R.id.tv_start_time).compareTo(text(add, R.id.tv_end_time)) > 0
				|| !text(add, R.id.tv_rest_time).startsWith("--"));
	}

	/** Picks a day of this year and an hour in the time dialog of a field. */
	private static void pick(ApplyAddActivity form, int field, Calendar day, int hour) throws Exception {
		form.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.request_date)).setCurrentItem(day.get(Calendar.DAY_OF_YEAR) - 1);
		((WheelView) dialog.findViewById(R.id.request_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.request_mins)).setCurrentItem(0);
		dialog.findViewById(R.id.dialog_request_date_ok).performClick();
		settled(form);
	}

	/** Types the reason, sends and waits for the success and the end of the screen. */
	private static void send(ApplyAddActivity add, String desc) throws Exception {
		((EditText) add.findViewById(R.id.edit_desc)).setText(desc);
		add.findViewById(R.id.btn_send).performClick();
		// The form finishes only after a successful submit, so this wait also waits for the
		// server.
		AppRun.until("the submit", add::isFinishing);
	}

	/** The toast that sending shows, the form staying open. */
	private static String refused(ApplyAddActivity add, String desc) {
		((EditText) add.findViewById(R.id.edit_desc)).setText(desc);
		add.findViewById(R.id.btn_send).performClick();
		// One pass is enough, because these refusals come from the form's own checks and send
		// nothing to the server.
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
		// Starts at January 8th at 00:00 in the GMT+8 default zone and steps up to six days
		// forward; for example, if the 8th is a Monday, asking for WEDNESDAY gives the 10th.
		day.set(day.get(Calendar.YEAR), Calendar.JANUARY, 8, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
			day.add(Calendar.DATE, 1);
		}
		return day;
	}

	/** An application that the account's other phone submits: leave of a kind, or overtime, 09:00-18:00 of a day. */
	private JSONObject submitted(String phone, String kind, Calendar day) throws Exception {
		// The day's 00:00 in epoch seconds plus nine hours gives 09:00; the end adds nine more
		// hours, which gives 18:00.
		long nine = day.getTimeInMillis() / 1000 + 9 * 3600;
		// A null kind sends overtime (eType 2, flow 3); otherwise it sends leave (eType 1, flow
		// 1). In org.json, putting a null type removes the key.
		device(phone, "/phone/statistics/applySubmit", new JSONObject().put("eType", kind == null ? 2 : 1)
				.put("type", kind).put("startTime", nine).put("endTime", nine + 9 * 3600).put("desc", "有事")
				.put("flowId", kind == null ? 3 : 1));
		// Returns the object the server holds, so later reads of it, such as of status, see what
		// the server changes.
		return applies().getJSONObject(applies().length() - 1);
	}

	private static Calendar today() {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(CalendarUtil.getTodayZeroTime());
		return today;
	}

	/** The first row of a list once the screen has filled it. */
	private static View row(Activity screen, int id) throws Exception {
		ListView list = (ListView) screen.findViewById(id);
		// Waits until the adapter holds at least one item beyond its footers; getView(0) builds a
		// fresh row, not the one on screen.
		AppRun.until("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		return list.getAdapter().getView(0, null, list);
	}

	/** The swiping part of the first row that a list shows. */
	private static View shown(Activity screen, int id) throws Exception {
		row(screen, id);
		// A looper pass lays the list out, so getChildAt(0) is the row actually on screen.
		AppRun.idle();
		return ((ListView) screen.findViewById(id)).getChildAt(0).findViewById(R.id.record_item);
	}

	/** A finger down on a row, moving through the x positions, and up. */
	private static void touch(View row, int... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first x position is a down event, the last an up event, and those between are
			// moves, all at y 20 and 100 ms apart; two equal positions make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, xs[i], 20, 0));
		}
		AppRun.idle();
	}

	/** Taps the first row of a list: its detail. */
	private static ApprovalProcessActivity detail(Activity screen, int id) throws Exception {
		touch(shown(screen, id), 100, 100);
		return AppRun.launch(AppRun.nextStarted());
	}

	/** The title of the dialog that the screen shows. */
	private static String dialog() throws Exception {
		// Runs the looper so a pending dialog is shown, then reads the SweetAlertDialog
		// title_text.
		AppRun.idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString();
	}

	private JSONArray applies() throws Exception {
		return server.data.getJSONArray("applies");
	}

	/** The last push that the server sent to an account. */
	private String pushTo(int account) throws Exception {
		JSONArray pushes = server.data.getJSONArray("pushes");
		// Scans from the end so the newest push wins, and returns null if the account got none.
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
			// An empty cookie is stored first, so the nested log-in call finds the phone already
			// present and does not recurse.
			cookies.put(phone, "");
			JSONObject account = device(phone, "/phone/account/login", new JSONObject().put("countryCode", "+86")
					.put("phone", phone).put("password", Md5.getMd5String("abc12345")).put("token", "phone-" + phone));
			cookies.put(phone + "id", "" + account.getInt("id"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL("http://" + server.host() + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Cookie", cookies.get(phone));
		// Every body gets the account id; the log-in call itself sends 0, because no id is stored
		// yet.
		body.put("id", Integer.parseInt(cookies.getOrDefault(phone + "id", "0")));
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		if (con.getHeaderField("Set-Cookie") != null) {
			// Keeps only the name=value part, without attributes such as the path.
			cookies.put(phone, con.getHeaderField("Set-Cookie").split(";")[0]);
		}
		return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void leaveTakesItsKindFromTheSyncedVacationsShowsTheBalanceAndGoesToTheApprover() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_holiday);
		assertEquals("事假", text(add, R.id.tv_vacation));
		assertEquals("[事假, 病假, 年假, 产假, 婚假]", annual(add).getCharSequenceArrayListExtra("menu").toString());
		assertEquals("年假", text(add, R.id.tv_vacation));
		Calendar wednesday = day(Calendar.WEDNESDAY);
		pick(add, R.id.tv_start_time, wednesday, 9);
		pick(add, R.id.tv_end_time, wednesday, 18);
		// A Wednesday from 09:00 to 18:00 shows 1天, with 5天 as the annual total.
		AppRun.until("the balance", () -> text(add, R.id.tv_rest_time).equals("1天"));
		assertEquals("5天", text(add, R.id.tv_all_time));

		// Leave has two flows: the screen lets the user pick one.
		add.findViewById(R.id.layout_apply).performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		Activity flows = AppRun.launch(request);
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
		// The first approval step is 张伟's, two copies are listed, and the approver's push carries
		// logicId 12.
		assertEquals("张伟", apply.getJSONArray("applyPro").getJSONObject(0).getString("userName"));
		assertEquals(2, apply.getJSONArray("cc").length());
		assertTrue(pushTo(10001).contains("\"logicId\":12"));
	}

	@Test
	public void aFlowWithoutApproversShowsNoneAndCanBePicked() throws Exception {
		// Clears the first flow's approvers before log-in, so the synced flow has none.
		server.company(1).getJSONArray("flows").getJSONObject(0).put("auditors", new JSONArray());
		ApplyAddActivity add = open(login(LINA), R.id.iv_holiday);
		AppRun.until("the flow", () -> text(add, R.id.tv_apply_time).equals("请假审批"));
		assertEquals("", text(add, R.id.tv_manager));
		add.findViewById(R.id.layout_apply).performClick();
		Activity flows = AppRun.launch(shadowOf(add).getNextStartedActivity());
		ListView flowList = (ListView) flows.findViewById(R.id.lv_flow);
		AppRun.until("the flows", () -> flowList.getAdapter() != null);
		flowList.performItemClick(null, 0, 0);
		// Picking a flow without approvers returns an empty approver name.
		assertEquals("", shadowOf(flows).getResultIntent().getStringExtra("userName"));
	}

	@Test
	public void overtimeGoesWithItsTimesToTheOneFlowOfItsKind() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_addwork);
		// Overtime has a single flow, which the form fills in without a picker.
		assertEquals("加班出差审批", text(add, R.id.tv_apply_time));
		assertEquals("张伟", text(add, R.id.tv_manager));
		send(add, "版本发布");
		JSONObject apply = applies().getJSONObject(0);
		assertEquals(2, apply.getInt("eType"));
		assertEquals(3, apply.getInt("flowId"));
		// With no time picked, the end defaults to 18:00 today.
		assertEquals(today().getTimeInMillis() / 1000 + 18 * 3600, apply.getLong("endTime"));
	}

	@Test
	public void aTripCarriesTheAddressesPickedOnTheMap() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_evection);
		ViewGroup rows = (ViewGroup) add.findViewById(R.id.ll_add_evection);
		rows.getChildAt(0).findViewById(R.id.tv_address_name).performClick();
		Intent map = shadowOf(add).getNextStartedActivity();
		// The map screen answers with result code 521 and the place as extras, handed back by the
		// test.
		shadowOf(add).receiveResult(map, 521, new Intent().putExtra("name", "客户公司").putExtra("address", "杭州市西湖区")
				.putExtra("lx", 120.1).putExtra("ly", 30.2));
		add.findViewById(R.id.tv_add_evection).performClick();
		// A second, empty trip row is added, but only the filled one is sent.
		assertEquals(2, rows.getChildCount());
		send(add, "拜访客户");
		JSONArray address = applies().getJSONObject(0).getJSONArray("address");
		assertEquals(1, address.length());
		assertEquals("客户公司", address.getJSONObject(0).getString("name"));
		assertEquals(30.2, address.getJSONObject(0).getDouble("ly"), 0);
	}

	@Test
	public void aMissedClockInSendsOnlyItsSignTime() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_sign);
		assertEquals("补签时间", text(add, R.id.tv_start_tag));
		Calendar monday = day(Calendar.MONDAY);
		pick(add, R.id.tv_start_time, monday, 9);
		send(add, "忘记打卡");
		JSONObject apply = applies().getJSONObject(0);
		assertEquals(5, apply.getInt("eType"));
		assertEquals(monday.getTimeInMillis() / 1000 + 9 * 3600, apply.getLong("signTime"));
		// A missed clock-in sends its time as signTime and leaves startTime at 0.
		assertEquals(0, apply.getLong("startTime"));
	}

	@Test
	public void aPendingApplicationIsWithdrawnFromMyRecords() throws Exception {
		// Submitted before log-in, so the first sync brings it into the records.
		submitted(LINA, null, today());
		AppyRecordActivity records = open(login(LINA), R.id.btn_applyRequest);
		row(records, R.id.list_cnt);
		View row = shown(records, R.id.list_cnt);
		assertEquals("加班:", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		TextView withdraw = (TextView) row.findViewById(R.id.delete);
		assertEquals("撤销", withdraw.getText().toString());
		// A finger swipes the row to the left: the action shows.
		touch(row, 300, 225, 150, 75, 0);
		assertTrue(withdraw.getWidth() > 0);
		assertEquals(withdraw.getWidth(), row.getScrollX());
		withdraw.performClick();
		AppRun.until("the withdrawal", () -> applies().length() == 0);
		AppRun.until("the empty list", () -> text(records, R.id.tv_loading).equals("暂无申请记录"));
	}

	@Test
	public void theApproverSeesTheCountApprovesAndTheApplicantIsTold() throws Exception {
		submitted(LINA, null, today());
		ApplyMainActivity hub = login(ZHANG);
		// One pending application before log-in gives the count 1 and the dot on the main screen.
		assertEquals("1", text(hub, R.id.tv_need_to_pass));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_small_point).getVisibility());
		// Another one while the hub is open: the push server brings the count.
		JSONObject apply = submitted(LINA, null, today());
		// Hands the payload the server recorded for 10001 to PushManager.sendPayload, as the push
		// channel would deliver it.
		PushManager.sendPayload(AppRun.app(), pushTo(10001));
		AppRun.until("the pushed count", () -> text(hub, R.id.tv_need_to_pass).equals("2"));

		ApprovalProcessActivity detail = detail(open(hub, R.id.btn_need_to_pass), R.id.swipe_listview);
		assertEquals("审批流程", text(detail, R.id.tv_title));
		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("等待我处理"));
		((EditText) detail.findViewById(R.id.edit_desc)).setText("辛苦了");
		detail.findViewById(R.id.bt_ok).performClick();
		// Approving returns to the list; the server sets status 2, keeps the comment under refuse
		// and pushes logicId 9 to the applicant.
		assertEquals(ApplyToPassActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(2, apply.getInt("status"));
		assertEquals("辛苦了", apply.getJSONArray("applyPro").getJSONObject(0).getString("refuse"));
		assertTrue(pushTo(10002).contains("\"logicId\":9"));
	}

	@Test
	public void theApplicationsToApproveLoadOnADeviceWithoutMobileData() throws Exception {
		submitted(LINA, null, today());
		ApplyMainActivity hub = login(ZHANG);
		// Clears the mobile network info, yet the list must still load.
		shadowOf((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ApplyToPassActivity list = open(hub, R.id.btn_need_to_pass);
		assertEquals("李娜", ((TextView) row(list, R.id.swipe_listview).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void leaveWithoutAShiftCannotBeApprovedAndIsRejectedInstead() throws Exception {
		// A Saturday has no shift in the default schedule, so approval fails with a dialog whose
		// confirm button rejects the leave instead.
		JSONObject apply = submitted(LINA, "事假", day(Calendar.SATURDAY));
		ApprovalProcessActivity detail = detail(open(login(ZHANG), R.id.btn_need_to_pass), R.id.swipe_listview);
		((EditText) detail.findViewById(R.id.edit_desc)).setText("周六不上班");
		detail.findViewById(R.id.bt_ok).performClick();
		AppRun.until("the warning", () -> dialog().equals("该员工排班冲突或无排班，无法通过"));
		Button reject = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button);
		assertEquals("驳回申请", reject.getText().toString());
		reject.performClick();
		assertEquals(ApplyToPassActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The rejection leaves status 1 on the application and 0 on its step, and pushes logicId
		// 10 to the applicant.
		assertEquals(1, apply.getInt("status"));
		assertEquals(0, apply.getJSONArray("applyPro").getJSONObject(0).getInt("status"));
		assertTrue(pushTo(10002).contains("\"logicId\":10"));
	}

	@Test
	public void anApplicationWithdrawnMeanwhileCannotBeApproved() throws Exception {
		JSONObject apply = submitted(LINA, null, today());
		ApprovalProcessActivity detail = detail(open(login(ZHANG), R.id.btn_need_to_pass), R.id.swipe_listview);
		// Withdrawn from the applicant's other phone while the detail is open, so the later
		// approval gets the withdrawn error.
		device(LINA, "/phone/statistics/applyDelete", new JSONObject().put("applyId", apply.getInt("id")));
		detail.findViewById(R.id.bt_ok).performClick();
		AppRun.until("the error", () -> dialog().equals("本申请已经被申请撤销"));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void theApplicantFindsTheApprovedLeaveInHerRecordsAndHerBalanceLess() throws Exception {
		// A Saturday that the schedule makes a working day.
		Calendar saturday = day(Calendar.SATURDAY);
		// The schedule's days map is keyed by the ISO date that %tF gives; a value of 1 makes that
		// Saturday a working day.
		server.company(1).getJSONObject("schedule").put("days", new JSONObject().put(String.format("%tF", saturday), 1));
		JSONObject apply = submitted(LINA, "年假", saturday);
		// ZHANG approves from his other phone before LINA logs in.
		device(ZHANG, "/phone/statistics/auditApplyFlow", new JSONObject().put("rsId", apply.getInt("id"))
				.put("agree", 1).put("desc", "好"));
		ApplyMainActivity hub = login(LINA);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_applyPass_point).getVisibility());
		AppyRecordActivity passed = open(hub, R.id.btn_applyPass);
		assertEquals("年假:", ((TextView) row(passed, R.id.list_cnt).findViewById(R.id.tv_type)).getText().toString());
		// Opening the passed list marks the application as read on the server.
		AppRun.until("read", () -> apply.getBoolean("read"));
		ApprovalProcessActivity detail = detail(passed, R.id.list_cnt);
		assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("同意理由 : 好"));

		ApplyAddActivity add = form(hub, R.id.iv_holiday);
		annual(add);
		// The approved day comes off the annual total: 5天 becomes 4天.
		AppRun.until("the balance", () -> text(add, R.id.tv_all_time).equals("4天"));
	}

	@Test
	public void aCopyIsReadOpenedAndDeleted() throws Exception {
		// ZHANG submits, and LINA is the first copy recipient.
		JSONObject apply = submitted(ZHANG, null, today());
		ApplyMainActivity hub = login(LINA);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_give_to_me).getVisibility());
		ApplyToPassActivity copies = open(hub, R.id.btn_give_to_me);
		assertEquals("张伟", ((TextView) row(copies, R.id.swipe_listview).findViewById(R.id.tv_name)).getText().toString());
		JSONObject cc = apply.getJSONArray("cc").getJSONObject(0);
		AppRun.until("read", () -> cc.getBoolean("read"));
		ApprovalProcessActivity detail = detail(copies, R.id.swipe_listview);
		// A copy's detail has no approval section.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_approval).getVisibility());
		ApplyToPassActivity again = open(detail, R.id.btn_back);
		// Deleting a copy marks its cc entry as deleted; the entry stays in the array.
		row(again, R.id.swipe_listview).findViewById(R.id.delete).performClick();
		AppRun.until("the empty list", () -> text(again, R.id.tv_no_apply).equals("没有抄送给您的申请!"));
		assertTrue(cc.getBoolean("deleted"));
	}

	@Test
	public void otherTakesItsContentAndApplyInfoShowsAndDeletesIt() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_other);
		assertEquals(View.GONE, add.findViewById(R.id.layout_start).getVisibility());
		((EditText) add.findViewById(R.id.edit_content)).setText("申请一台新电脑");
		send(add, "旧电脑坏了, 开不了机");
		assertEquals("申请一台新电脑", applies().getJSONObject(0).getString("content"));

		// Waits for the sync to write the local ApplyInfo of the other kind (eType 6).
		AppRun.until("the sync", () -> ModelQuery.find(new ApplyInfo(), "eType = 6") != null);
		ApplyInfo info = (ApplyInfo) ModelQuery.find(new ApplyInfo(), "eType = 6");
		ApplyInfoActivity screen = Robolectric.buildActivity(ApplyInfoActivity.class,
				new Intent(AppRun.app(), ApplyInfoActivity.class).putExtra("info", info)).setup().get();
		assertEquals("其他申请：", text(screen, R.id.tv_tag));
		assertEquals("审核中", text(screen, R.id.tv_status));
		screen.findViewById(R.id.btn_del).performClick();
		// Deleting from ApplyInfoActivity starts a screen with type 1 and removes the application
		// from the server.
		assertEquals(1, AppRun.nextStarted().getIntExtra("type", -1));
		assertEquals(0, applies().length());
	}

	@Test
	public void otherWithoutContentIsRefused() throws Exception {
		assertEquals("请填写申请内容", refused(form(login(LINA), R.id.iv_other), "电脑"));
	}

	@Test
	public void anEndBeforeTheStartIsRefused() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_holiday);
		// An end at 08:00 today falls before the form's start.
		pick(add, R.id.tv_end_time, today(), 8);
		assertEquals("开始时间不能晚于结束时间", refused(add, "家中有事"));
	}

	@Test
	public void overtimeOver24HoursIsRefused() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_addwork);
		Calendar monday = day(Calendar.MONDAY);
		pick(add, R.id.tv_start_time, monday, 9);
		// The next day, at the hour the dialog shows (the end's 18:00).
		add.findViewById(R.id.tv_end_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.request_date)).setCurrentItem(monday.get(Calendar.DAY_OF_YEAR));
		dialog.findViewById(R.id.dialog_request_date_ok).performClick();
		assertEquals("加班时长不能超过24小时", refused(add, "通宵"));
	}

	@Test
	public void annualLeaveOverTheBalanceIsRefused() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_holiday);
		annual(add);
		Calendar monday = day(Calendar.MONDAY);
		pick(add, R.id.tv_start_time, monday, 9);
		monday.add(Calendar.DATE, 7);
		pick(add, R.id.tv_end_time, monday, 18);
		// Monday 09:00 to the next Monday 18:00 covers six weekdays, which gives 6天, over the 5天
		// balance.
		AppRun.until("the balance", () -> text(add, R.id.tv_rest_time).equals("6天"));
		assertEquals("申请年假时长超过剩余年假时长", refused(add, "出国旅行"));
	}

	@Test
	public void aRowReusedForAnEntryOfTheScheduleShowsNoDeleteButton() throws Exception {
		int nine = (int) (today().getTimeInMillis() / 1000) + 9 * 3600;
		java.util.List<ApplyInfo> list = new java.util.ArrayList<ApplyInfo>();
		// The two entries differ only in their last two arguments; the first row shows its delete
		// button.
		list.add(new ApplyInfo(2, "版本发布", nine, nine + 9 * 3600, 0, 1, 0));
		list.add(new ApplyInfo(2, "版本发布", nine, nine + 9 * 3600, 0, 0, 1));
		renralix.kaoqin.app.adapter.ApplyAdapter adapter = new renralix.kaoqin.app.adapter.ApplyAdapter(AppRun.app(),
				list, 1, new TextView(AppRun.app()));
		ListView parent = new ListView(AppRun.app());
		View row = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		// The list hands the pending application's row to the entry of the schedule.
		assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void anApplyItemsDeletionIsReportedOnTheMainThread() throws Exception {
		JSONObject apply = submitted(LINA, null, today());
		login(LINA);
		ApplyInfo info = (ApplyInfo) ModelQuery.find(new ApplyInfo(), "id = " + apply.getInt("id"));
		renralix.kaoqin.app.views.ApplyItemView item = new renralix.kaoqin.app.views.ApplyItemView(main, 1);
		item.setApplyInfo(info);
		Thread[] reported = new Thread[1];
		// Records the thread that reports data_apply, so it can be compared with the main looper's
		// thread.
		ObserverManager.getInstance().addObserverCallListener("data_apply", (position, arg) -> reported[0] = Thread.currentThread());
		item.mView.findViewById(R.id.delete).performClick();
		AppRun.until("the deletion", () -> reported[0] != null);
		assertEquals(0, applies().length());
		assertEquals(android.os.Looper.getMainLooper().getThread(), reported[0]);
	}

	@Test
	public void theTimeDialogStartsAtTheHourAndMinuteGiven() throws Exception {
		ApplyAddActivity add = form(login(LINA), R.id.iv_addwork);
		add.findViewById(R.id.tv_start_time).performClick();
		// The start-time field opens a DateTimePickerDialog, whose start hour and minute are set
		// after it shows.
		DateTimePickerDialog dialog = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.setInitHourAndMinute(14, 30);
		dialog.findViewById(R.id.dialog_request_date_ok).performClick();
		// After OK, the field's text ends with the chosen 14:30.
		assertTrue(text(add, R.id.tv_start_time), text(add, R.id.tv_start_time).endsWith(" 14:30"));
	}
}
