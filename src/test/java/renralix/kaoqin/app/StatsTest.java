/*
 * Runs the statistics screens end to end. setUp switches the default zone to GMT+8 and gives
 * company 1 a schedule holding only today. Helpers put clock-ins and approved applications into
 * the server's data before login, log in and wait for the first sync, then tap the main screen's
 * attendance menu and launch each started intent. Result-returning screens (range selection, date
 * picking) report back through result(). Lists are read either from laid-out children or straight
 * from adapters. The last tests build adapters and the parser directly with hand-made figures.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.highlight.Highlight;

import renralix.kaoqin.app.ac.ApplyAddActivity;
import renralix.kaoqin.app.ac.ChartActvity;
import renralix.kaoqin.app.ac.DeptCountActivity;
import renralix.kaoqin.app.ac.DeptCountListActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.RuleInfoActivity;
import renralix.kaoqin.app.ac.ScheduleActivity;
import renralix.kaoqin.app.adapter.PersonCountListAdapter;
import renralix.kaoqin.app.adapter.PersonKaoqinCountListAdapter;
import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.model.count.CountParseHelper;
import renralix.kaoqin.app.model.count.DailyExtra;
import renralix.kaoqin.app.model.count.DailyItem;
import renralix.kaoqin.app.model.count.DeptCount;
import renralix.kaoqin.app.model.count.GatherItem;
import renralix.kaoqin.app.model.count.Should;
import renralix.kaoqin.app.model.net.SectionInfo;
import renralix.kaoqin.app.model.view.KaoqinItemModel;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.SerializableMap;
import stubserver.StubServer;

/**
 * Statistics and the schedule calendar, reached from the main screen's attendance menu. Only today
 * is a working day (白班 09:00-18:00) unless a test says otherwise, so the figures come from the
 * records that the test puts in the server's state, whatever the date.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	/**
	 * Captured at construction, before setUp changes the default, so tearDown can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private StubServer server;
	private JSONObject company;
	/**
	 * Today's zero time from CalendarUtil in seconds; offsets such as 9 * 3600 + 30 * 60 give
	 * 09:30 that day.
	 */
	private final long today = CalendarUtil.getTodayZeroTime() / 1000;

	@Before
	public void setUp() throws Exception {
		// A phone in China: the calendar screens lay out months in the phone's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		server = AppRun.server();
		company = server.company(1);
		// Replaces the schedule with a days map holding one entry, keyed by today's date string;
		// tests that need another schedule put their own.
		company.put("schedule", new JSONObject().put("days", new JSONObject().put(day(today), 1)));
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/**
	 * Converts seconds to the date string used as schedule keys and holiday dates.
	 */
	private static String day(long sec) {
		return CalendarUtil.getYearMonthDayString(sec * 1000);
	}

	/**
	 * Creates the named array in the server data on first use, so clockIn and approved work
	 * whether or not it exists yet.
	 */
	private JSONArray records(String key) throws Exception {
		if (!server.data.has(key)) {
			server.data.put(key, new JSONArray());
		}
		return server.data.getJSONArray(key);
	}

	/**
	 * The account is 10000 + userId, e.g. user 2 gives 10002, the account approved() also uses.
	 */
	private void clockIn(int userId, long time) throws Exception {
		records("clockIns").put(new JSONObject().put("account", 10000 + userId).put("userId", userId).put("company", 1)
				.put("time", time).put("type", 1).put("point", 1).put("name", "总部").put("token", "device"));
	}

	private void approved(int eType, long start, long end) throws Exception {
		JSONArray applies = records("applies");
		// Ids follow the array length, so the first application gets 1 and the second gets 2;
		// every one is for user 2 with status 2.
		JSONObject apply = new JSONObject().put("id", applies.length() + 1).put("account", 10002).put("userId", 2)
				.put("company", 1).put("eType", eType).put("type", 1).put("typeName", "年假").put("startTime", start)
				.put("endTime", end).put("signTime", 0).put("desc", "回家").put("content", "").put("sendDate", start)
				.put("status", 2).put("flowId", 1).put("applyPro", new JSONArray()).put("address", new JSONArray())
				.put("cc", new JSONArray()).put("read", true).put("leader", "").put("refuse", "");
		server.changed(apply);
		applies.put(apply);
	}

	/** Logs in as 13800000002 (李娜) through the screens, lets the sync fill the tables, opens the main screen. */
	private MainActivity login() throws Exception {
		// Set by the first data_update; login waits for it so the tables are filled before the
		// main screen opens.
		final boolean[] synced = new boolean[1];
		ObserverManager.getInstance().addObserverCallListener("data_update", new ObserverManager.OnObserverCallListener() {
			public void onCall(int position, Object arg) {
				synced[0] = true;
			}
		});
		AppRun.startedService();
		Intent main = AppRun.logIn("13800000002");
		AppRun.until("the sync", new AppRun.Check() {
			public boolean holds() {
				return synced[0];
			}
		});
		return AppRun.launch(main);
	}

	/** The attendance menu's row with this text, or null. */
	private KaoqinItemModel menuItem(final MainActivity main, String text) throws Exception {
		// The attendance list may not exist yet when MainActivity is launched, so its presence is
		// awaited before its adapter is read.
		AppRun.until("the attendance menu", new AppRun.Check() {
			public boolean holds() {
				return main.findViewById(R.id.main_list_count) != null;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.main_list_count);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			KaoqinItemModel item = (KaoqinItemModel) list.getAdapter().getItem(i);
			if (item.text.equals(text)) {
				// Clicks the first row whose text matches, which makes MainActivity start that
				// row's screen.
				list.performItemClick(null, i, i);
				return item;
			}
		}
		// null when the menu has no such row, as for a user whose job level hides it.
		return null;
	}

	/** Taps the menu row and starts the screen it asks for. */
	private <T extends Activity> T open(MainActivity main, String text) throws Exception {
		menuItem(main, text);
		return AppRun.launch(AppRun.nextStarted());
	}

	/** Hands the result of a screen that an activity started back to that activity. */
	private void result(Activity from, Intent started, Activity to) {
		// Delivers the callee's result code and intent to the caller as onActivityResult, then
		// idles so the caller acts on them.
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		AppRun.idle();
	}

	/** Picks the previous month in the screen's range selection. */
	private void previousMonth(Activity screen) throws Exception {
		screen.findViewById(R.id.tv_time).performClick();
		Intent select = AppRun.nextStarted();
		Activity selectTime = AppRun.launch(select);
		// Picks the previous month, then hands the range screen's result back to the screen that
		// opened it.
		selectTime.findViewById(R.id.btn_countPreMonth).performClick();
		result(screen, select, selectTime);
	}

	private static void tap(View view) {
		// A down and an up at (0,0) go through the view's touch handling instead of performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows, as its adapter makes them. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each row afresh, including rows that are not
			// laid out on screen.
			out.append(AppRun.texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	private static ListView listed(Activity activity, int id) throws Exception {
		return listed(activity, id, null);
	}

	/** Waits until the list of id, another one than old, shows at least one row. */
	private static ListView listed(final Activity activity, final int id, final ListView old) throws Exception {
		// The list must be a different object from old, have an adapter with rows and have
		// laid-out children, so getChildAt(0) returns a row afterwards.
		AppRun.until("rows of " + activity.getResources().getResourceEntryName(id), new AppRun.Check() {
			public boolean holds() {
				ListView list = (ListView) activity.findViewById(id);
				return list != null && list != old && list.getAdapter() != null && list.getAdapter().getCount() > 0
						&& list.getChildCount() > 0;
			}
		});
		return (ListView) activity.findViewById(id);
	}

	@Test
	public void todayShowsTheLateClockInAndItsRowOpensAMissedClockInApplication() throws Exception {
		// 09:30 against the 09:00 shift start: 30 minutes late.
		clockIn(2, today + 9 * 3600 + 30 * 60);
		MainActivity main = login();
		Activity day = open(main, "今日考勤");
		ListView list = listed(day, R.id.list_add);
		String onDuty = AppRun.texts(list.getChildAt(0)).toString();
		assertTrue(onDuty, onDuty.contains("上班, 09:00, 09:30 签到, 迟到 30分钟"));
		assertTrue(rows(list).contains("下班, 18:00"));
		// The late row starts ApplyAddActivity with type 4 and startTime at the shift start in
		// milliseconds, (today + 9 * 3600) * 1000.
		list.getChildAt(0).performClick();
		Intent apply = AppRun.nextStarted();
		assertEquals(ApplyAddActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(4, apply.getIntExtra("type", 0));
		assertEquals((today + 9 * 3600) * 1000, apply.getLongExtra("startTime", 0));
	}

	@Test
	public void personalFiguresCountTheLateDayOverAPickedRangeDownToTheDaysDetail() throws Exception {
		clockIn(2, today + 9 * 3600 + 30 * 60);
		Activity person = open(login(), "个人考勤统计");
		// The rows for the default range; this list is passed later as old so the list after the
		// range change is told apart.
		ListView monthly = listed(person, R.id.lv_person_should_work, null);
		assertTrue(rows(monthly).contains("迟到: , 30分钟"));

		// The range: from today, picked on the calendar, to today.
		person.findViewById(R.id.tv_time).performClick();
		Intent select = AppRun.nextStarted();
		Activity selectTime = AppRun.launch(select);
		selectTime.findViewById(R.id.tv_beginTime).performClick();
		Intent pick = AppRun.nextStarted();
		Activity calendar = AppRun.launch(pick);
		assertEquals("选择日期", text(calendar, R.id.tv_title));
		// Today's day of month in the default zone, GMT+8 after setUp, selects today's cell.
		cell(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
		// Results go back in order: the date picker to the range screen, then the range screen to
		// the personal screen.
		result(selectTime, pick, calendar);
		selectTime.findViewById(R.id.btn_count).performClick();
		result(person, select, selectTime);
		String range = CalendarUtil.getYearMonthDayString(today * 1000);
		assertEquals(range + " 至 " + range, text(person, R.id.tv_time));

		ListView should = listed(person, R.id.lv_person_should_work, monthly);
		assertTrue(rows(should).contains("迟到: , 30分钟"));
		tap(should.getChildAt(0));
		Activity late = AppRun.launch(AppRun.nextStarted());
		assertEquals("迟到", text(late, R.id.tv_title));
		ListView days = listed(late, R.id.list_count);
		// The first day row reads 今日, today's weekday name and the late minutes.
		assertEquals("[今日, " + CalendarUtil.getWeekChinaString(today * 1000) + ", 迟到30分钟]",
				AppRun.texts(days.getChildAt(0)).toString());
		days.getChildAt(0).performClick();
		Activity detail = AppRun.launch(AppRun.nextStarted());
		String shown = AppRun.texts(detail.getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("排班与考勤明细") && shown.contains("09:30 签到, 迟到 30分钟"));
	}

	@Test
	public void aLeaveDayCountsAsLeaveAndShowsItsApplication() throws Exception {
		// 09:00 to 18:00 approved gives 9 hours, shown as 1天/9小时 and as the only row.
		approved(1, today + 9 * 3600, today + 18 * 3600);
		Activity person = open(login(), "个人考勤统计");
		ListView should = listed(person, R.id.lv_person_should_work);
		assertEquals("[请假: , 1天/9小时]\n", rows(should));
		tap(should.getChildAt(0));
		Activity leave = AppRun.launch(AppRun.nextStarted());
		ListView days = listed(leave, R.id.list_count);
		assertTrue(AppRun.texts(days.getChildAt(0)).contains("请假9小时"));
		days.getChildAt(0).performClick();
		final Activity detail = AppRun.launch(AppRun.nextStarted());
		// The applicant's name arrives after the screen opens, so it is awaited before the texts
		// are read.
		AppRun.until("the applicant's name", new AppRun.Check() {
			public boolean holds() {
				return AppRun.texts(detail.getWindow().getDecorView()).contains("李娜");
			}
		});
		String shown = AppRun.texts(detail.getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("请假, 09:00 - 18:00") && shown.contains("上班, 09:00, --:--, 请假"));
	}

	@Test
	public void departmentFiguresCountTheLatePersonAndListTheirDays() throws Exception {
		clockIn(2, today + 9 * 3600 + 30 * 60);
		// 08:50 is before 09:00, so user 3 is on time: 2 people in total, 1 with full attendance.
		clockIn(3, today + 8 * 3600 + 50 * 60);
		final DeptCountActivity dept = open(login(), "部门考勤统计");
		AppRun.until("the department's figures", new AppRun.Check() {
			public boolean holds() {
				return text(dept, R.id.tv_total).equals("2人");
			}
		});
		assertEquals("1人", text(dept, R.id.tv_allTheWork));
		final PieChart chart = (PieChart) dept.findViewById(R.id.view_chart);
		// Selects the entry at x 1 of data set 0, the slice the legend is then expected to show as
		// 迟到.
		chart.highlightValues(new Highlight[] { new Highlight(1, 0) });
		View legend = dept.findViewById(R.id.include);
		assertEquals("[迟到 :, 1人]", AppRun.texts(legend).toString());
		legend.performClick();
		Activity late = AppRun.launch(AppRun.nextStarted());
		assertEquals("迟到", text(late, R.id.tv_title));
		ListView people = listed(late, R.id.list_count);
		assertEquals("[研发部]\n[李娜, 迟到1次]\n", rows(people));
		// Position 1 skips the department header at position 0.
		people.performItemClick(people.getChildAt(1), 1, 1);
		Activity days = AppRun.launch(AppRun.nextStarted());
		assertEquals("李娜(迟到)", text(days, R.id.tv_title));
		assertTrue(AppRun.texts(listed(days, R.id.list_count).getChildAt(0)).contains("迟到30分钟"));
		// The previous month, without shifts: nobody has a figure, the chart and its legend go.
		previousMonth(dept);
		// rl_bg becoming visible marks the empty state; the chart and its legend are then
		// INVISIBLE, not GONE.
		AppRun.until("the empty range", new AppRun.Check() {
			public boolean holds() {
				return dept.findViewById(R.id.rl_bg).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.INVISIBLE, chart.getVisibility());
		assertEquals(View.INVISIBLE, dept.findViewById(R.id.ll_include).getVisibility());
	}

	@Test
	public void theCalendarShowsTheMonthAndADaysShiftWithItsRules() throws Exception {
		Calendar month = Calendar.getInstance();
		int year = month.get(Calendar.YEAR);
		int m = month.get(Calendar.MONTH);
		// The 15th of the current month, as year-MM-15 with the month zero-padded.
		String holiday = String.format("%d-%02d-15", year, m + 1);
		// A default entry replaces setUp's single-day map; the expected summary then counts every
		// weekday except the 15th as a working day.
		company.put("schedule", new JSONObject().put("default", 1));
		company.put("holidays", new JSONArray().put(new JSONObject().put("date", holiday).put("name", "测试节")));
		int workdays = 0, rest = 0, leaveDay = 0;
		// Mirrors the expected summary: the 15th counts only as the holiday, weekends as rest
		// days, the rest as working days, and leaveDay ends as the first working day. E.g. a
		// 30-day month starting on a Monday has its 15th on a Monday: 21 working days, 8 rest
		// days, leaveDay 1.
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			Calendar c = Calendar.getInstance();
			c.set(year, m, d);
			int weekday = c.get(Calendar.DAY_OF_WEEK);
			if (d == 15) {
				continue;
			} else if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
				rest++;
			} else {
				workdays++;
				leaveDay = leaveDay == 0 ? d : leaveDay;
			}
		}
		Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// clear() zeroes the time fields, so leave is midnight GMT+8 of leaveDay, in seconds.
		china.clear();
		china.set(year, m, leaveDay);
		long leave = china.getTimeInMillis() / 1000;
		approved(1, leave + 9 * 3600, leave + 18 * 3600);

		final Activity calendar = open(login(), "排班日历");
		AppRun.until("the month's summary", new AppRun.Check() {
			public boolean holds() {
				return text(calendar, R.id.tv_total).length() > 0;
			}
		});
		assertEquals("排班日历", text(calendar, R.id.tv_title));
		assertEquals("工作日" + workdays + "天,节假日1天,休息日" + rest + "天", text(calendar, R.id.tv_total));
		cell(calendar, 15).performClick();
		// The holiday has no shift, so tapping it only shows a toast.
		assertEquals("无排班信息", ShadowToast.getTextOfLatestToast());

		cell(calendar, leaveDay).performClick();
		// A rotation recreates the screen, which reads the day's sections again.
		Activity schedule = Robolectric.buildActivity(ScheduleActivity.class, AppRun.nextStarted()).setup().recreate()
				.get();
		// rows reads the adapter, so the lists of the recreated screen are checked without layout.
		assertEquals("[白班 , 09:00 - 18:00]\n", rows((ListView) schedule.findViewById(R.id.list_schedule)));
		assertTrue(rows((ListView) schedule.findViewById(R.id.list_apply)).contains("09:00 - 18:00"));
		ListView sections = (ListView) schedule.findViewById(R.id.list_schedule);
		sections.performItemClick(null, 0, 0);
		Activity rules = AppRun.launch(AppRun.nextStarted());
		assertEquals("白班", text(rules, R.id.tv_name));
		assertEquals("09:05之后打卡计迟到", text(rules, R.id.tv_late));
		assertEquals("17:55之前打卡计早退", text(rules, R.id.tv_leave));
		assertEquals("18:30之后开始计算额外工时，额外工时最少要满足30分钟，最大不超过240分钟", text(rules, R.id.tv_extra));
	}

	@Test
	public void aRangeWithoutWorkingDaysShowsNoData() throws Exception {
		final Activity person = open(login(), "个人考勤统计");
		final ViewPager pages = (ViewPager) person.findViewById(R.id.viewpager_show);
		AppRun.until("this month's figures", new AppRun.Check() {
			public boolean holds() {
				return pages.getAdapter() != null;
			}
		});
		previousMonth(person);
		AppRun.until("the empty range", new AppRun.Check() {
			public boolean holds() {
				return text(person, R.id.tv_loading).equals("暂无数据");
			}
		});
		assertEquals(0, pages.getAdapter().getCount());
	}

	@Test
	public void aJobLevelBelowTwoMayNotSeeTheDepartment() throws Exception {
		// Lowers user 2's jobId to 3 before login; the menu then lacks the department row, and a
		// direct start finishes with a toast.
		StubServer.find(company.getJSONArray("employees"), "userId", 2).put("jobId", 3);
		MainActivity main = login();
		assertEquals(null, menuItem(main, "部门考勤统计"));
		// Builds the intent the menu would have sent, to show that the screen itself refuses
		// access.
		Intent intent = new Intent(main, DeptCountActivity.class).putExtra("userId", 2)
				.putExtra("jobInfo", CommonMethod.getJobInfoByUserId(2)).putExtra("deptId", "101101");
		Activity dept = Robolectric.buildActivity(DeptCountActivity.class, intent).setup().get();
		assertTrue(dept.isFinishing());
		assertEquals("无访问权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMonthWithoutCalendarDaysClearsTheSummary() throws Exception {
		final Activity calendar = open(login(), "排班日历");
		AppRun.until("the month's summary", new AppRun.Check() {
			public boolean holds() {
				return text(calendar, R.id.tv_total).length() > 0;
			}
		});
		// The server has no calendar for the month before.
		final StubServer.Api[] month = new StubServer.Api[1];
		// server.route returns the handler it replaces, and the wrapper empties calendarList in
		// that handler's answer. The handler is read from the array at call time because the
		// anonymous class is created before route returns.
		month[0] = server.route(NetConstants.SCHEDULE_CALENDAR, new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				return month[0].call(session, body).put("calendarList", new JSONArray());
			}
		});
		// Asks for the previous month, which the wrapped route answers with an empty calendar
		// list.
		calendar.findViewById(R.id.btn_prev).performClick();
		AppRun.until("the summary cleared", new AppRun.Check() {
			public boolean holds() {
				return text(calendar, R.id.tv_total).isEmpty();
			}
		});
	}

	@Test
	public void anElasticRuleWithOneAbsenteeismRuleShowsItAndHidesTheExtraRow() throws Exception {
		// A section built by hand with workTime 480 and one enabled late-absenteeism rule of value
		// 60, passed straight to RuleInfoActivity without the server.
		SectionInfo section = new SectionInfo();
		section.setName("弹性班");
		section.setType(1);
		section.setRuleElastic(new JSONObject().put("workTime", 480)
				.put("lateAbsenteeism", new JSONObject().put("disable", 0).put("type", 1).put("value", 60)).toString());
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("section", section);
		SerializableMap params = new SerializableMap();
		params.setMap(values);
		// RuleInfoActivity gets the section through a SerializableMap under the params extra.
		Intent intent = new Intent(AppRun.app(), RuleInfoActivity.class).putExtra("params", params);
		Activity rules = Robolectric.buildActivity(RuleInfoActivity.class, intent).setup().get();
		assertTrue(text(rules, R.id.tv_abs), text(rules, R.id.tv_abs).endsWith("迟到超过60分钟计旷工4小时"));
		assertEquals(View.GONE, rules.findViewById(R.id.tv_extra).getVisibility());
	}

	@Test
	public void aTripsAddressesAnsweredAfterTheDayIsClosedAreDropped() throws Exception {
		approved(3, today + 9 * 3600, today + 18 * 3600);
		Activity person = open(login(), "个人考勤统计");
		tap(listed(person, R.id.lv_person_should_work).getChildAt(0));
		Activity trips = AppRun.launch(AppRun.nextStarted());
		listed(trips, R.id.list_count).getChildAt(0).performClick();
		// The controller is kept so the screen can be paused, stopped and destroyed while its
		// request is held.
		final ActivityController<ChartActvity> day = Robolectric.buildActivity(ChartActvity.class, AppRun.nextStarted())
				.setup();
		final CountDownLatch later = new CountDownLatch(1);
		// The trip-address route is held on later, which is released only after the screen is
		// destroyed; served is awaited to know the held request was answered.
		final CountDownLatch served = AppRun.hold(server, NetConstants.STATISTICS_TRADDR, later);
		AppRun.until("the trip's row", new AppRun.Check() {
			public boolean holds() {
				return day.get().findViewById(R.id.ll_item) != null;
			}
		});
		day.get().findViewById(R.id.ll_item).performClick();
		day.pause().stop().destroy();
		later.countDown();
		assertTrue(served.await(AppRun.WAIT_MS, TimeUnit.MILLISECONDS));
		// The answer reaches the closed screen's handler within a moment.
		for (int i = 0; i < 50; i++) {
			// Fifty rounds of idling with 20 ms sleeps, about a second, give the late answer time
			// to reach the destroyed screen; the test passes if nothing throws.
			AppRun.idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void theDepartmentsNormalAndAbnormalListsAndAFailedPageAskedAgain() throws Exception {
		JSONArray employees = company.getJSONArray("employees");
		// 21 extra staff in department 101101, with ids 100 to 120 and phones 13900001000 to
		// 13900001020, enough for the normal list to ask for another page.
		for (int i = 0; i < 21; i++) {
			JSONObject e = new JSONObject().put("userId", 100 + i).put("account", 0).put("name", "员工" + i)
					.put("userNo", "B" + i).put("deptId", "101101").put("jobId", 3).put("phone", "1390000" + (1000 + i))
					.put("email", "").put("gender", 1).put("annualDays", 5).put("restMinutes", 0);
			server.changed(e);
			employees.put(e);
		}
		clockIn(2, today + 9 * 3600 + 30 * 60);
		MainActivity main = login();
		// The abnormal list, type 2, holds only the late 李娜 under her department.
		assertEquals("[研发部]\n[李娜, 迟到1次]\n", rows(listed(deptList(main, 2), R.id.list_count)));
		final DeptCountListActivity normal = deptList(main, 1);
		final ListView list = listed(normal, R.id.list_count);
		// The normal list must leave out the late user and include others, such as 赵敏.
		assertTrue(rows(list), !rows(list).contains("李娜") && rows(list).contains("赵敏"));

		// The next page fails once; scrolling to the end again asks for it again.
		final int[] failed = new int[1];
		final StubServer.Api[] dept = new StubServer.Api[1];
		dept[0] = server.route(NetConstants.STATISTICS_DEPT, new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				// Only page-1 requests reach the counter because && short-circuits; the first of
				// them gets code 1, which shows the busy toast, and later ones go to the replaced
				// handler.
				return body.optInt("page") == 1 && failed[0]++ == 0 ? StubServer.code(1) : dept[0].call(session, body);
			}
		});
		// First visible 0 with 21 of 23 items visible, then the idle state, as when scrolling
		// stops at the end.
		normal.onScroll(list, 0, 21, 23);
		normal.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.until("the failure", new AppRun.Check() {
			public boolean holds() {
				return "服务器繁忙,请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The same scroll again must ask for page 1 once more, now answered normally.
		normal.onScroll(list, 0, 21, 23);
		normal.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.until("the next page", new AppRun.Check() {
			public boolean holds() {
				// 员工20, the last employee added, appears only once the next page has loaded.
				return rows(list).contains("员工20");
			}
		});
	}

	/** The department's list of a type (1 normal, 2 abnormal), as the department screen opens it. */
	private static DeptCountListActivity deptList(MainActivity main, int type) {
		Intent intent = new Intent(main, DeptCountListActivity.class).putExtra("type", type)
				.putExtra("jobInfo", CommonMethod.getJobInfoByUserId(2)).putExtra("deptId", "101101");
		return Robolectric.buildActivity(DeptCountListActivity.class, intent).setup().get();
	}

	/** The calendar's cell of a day of the month, once the grid has it. */
	private static View cell(final Activity calendar, final int dayOfMonth) throws Exception {
		AppRun.until("the cell of day " + dayOfMonth, new AppRun.Check() {
			public boolean holds() {
				return find(calendar, dayOfMonth) != null;
			}
		});
		return find(calendar, dayOfMonth);
	}

	private static View find(Activity calendar, int dayOfMonth) {
		// Scans the grid row by row and returns the first cell whose tv_cl_day text is the day
		// number, or null.
		ViewGroup grid = (ViewGroup) calendar.findViewById(R.id.layout_calendar);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView day = (TextView) row.getChildAt(c).findViewById(R.id.tv_cl_day);
				if (day.getText().toString().equals(String.valueOf(dayOfMonth))) {
					return row.getChildAt(c);
				}
			}
		}
		return null;
	}

	/** A day of March 2026 (GMT+8, the 2nd a Monday) with its figures. */
	private static DailyItem dayOf(int dayOfMonth, Should should, DailyExtra extra) {
		// clear() then set gives midnight of that day in GMT+8, stored as int seconds.
		Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		china.clear();
		china.set(2026, Calendar.MARCH, dayOfMonth);
		DailyItem item = new DailyItem();
		item.setDay((int) (china.getTimeInMillis() / 1000));
		item.setmShould(should);
		item.setmExtra(extra);
		return item;
	}

	private static DailyExtra extra(int work, int offWork) {
		DailyExtra extra = new DailyExtra();
		extra.setWorkMinute(work);
		extra.setOffWorkMinute(offWork);
		// totalMinute is the sum, e.g. extra(30, 60) gives 90.
		extra.setTotalMinute(work + offWork);
		return extra;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aRecycledDayRowOfThePersonalListShowsOnlyItsOwnDaysFigures() throws Exception {
		ListView parent = new ListView(AppRun.app());
		Should late = new Should();
		late.setLateMinute(30);
		PersonKaoqinCountListAdapter lateDays = new PersonKaoqinCountListAdapter(AppRun.app(),
				Arrays.asList(dayOf(2, late, null), dayOf(3, null, null)), 8, 2, 0, null);
		// Reusing the first row for day 3, which has no Should, must blank the late text.
		View row = lateDays.getView(0, null, parent);
		assertEquals("迟到30分钟", text(row, R.id.tv_hours));
		assertEquals("", text(lateDays.getView(1, row, parent), R.id.tv_hours));

		// Day 2's 60 off-work minutes show as 1小时 in tv_declare; day 3 reuses the row, shows its
		// 45 work minutes in tv_hours and must blank tv_declare.
		PersonKaoqinCountListAdapter extraDays = new PersonKaoqinCountListAdapter(AppRun.app(),
				Arrays.asList(dayOf(2, new Should(), extra(30, 60)), dayOf(3, new Should(), extra(45, 0))), 21, 2, 0, null);
		row = extraDays.getView(0, null, parent);
		assertEquals("下班额外工时1小时", text(row, R.id.tv_declare));
		row = extraDays.getView(1, row, parent);
		assertEquals("上班额外工时45分钟", text(row, R.id.tv_hours));
		assertEquals("", text(row, R.id.tv_declare));
	}

	@Test
	public void aDayRowReusingTheSummaryRowShowsNoneOfItsTexts() throws Exception {
		ListView parent = new ListView(AppRun.app());
		Should month = new Should();
		month.setVacationMinute(540);
		GatherItem gather = new GatherItem();
		gather.setmShould(month);
		PersonCountListAdapter adapter = new PersonCountListAdapter(AppRun.app(),
				Arrays.<Object>asList(gather, dayOf(3, null, null)), 8, 2, 0, null);
		// 540 vacation minutes in the summary row give the leave label; the day row that reuses
		// the view must blank both texts.
		View row = adapter.getView(0, null, parent);
		assertEquals("申请：请假", text(row, R.id.tv_declare));
		row = adapter.getView(1, row, parent);
		assertEquals("", text(row, R.id.tv_should));
		assertEquals("", text(row, R.id.tv_declare));
	}

	@Test
	public void departmentCountsSortByDepartment() throws Exception {
		List<DeptCount> counts = CountParseHelper.getDeptCounts(new JSONObject("{list:[{userId:2,deptId:'101102'},"
				+ "{userId:4,deptId:'101103'},{userId:3,deptId:'101102'},{userId:5,deptId:'101103'}]}"));
		// DeptCount's natural order is expected to sort by deptId, 101102 twice, then 101103
		// twice.
		Collections.sort(counts);
		StringBuilder depts = new StringBuilder();
		for (DeptCount count : counts) {
			depts.append(count.getDeptId()).append(' ');
		}
		assertEquals("101102 101102 101103 101103 ", depts.toString());
	}
}
