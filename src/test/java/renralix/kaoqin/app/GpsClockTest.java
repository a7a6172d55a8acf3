/*
 * Robolectric tests of the GPS and travel clock-in screens and of the map address picker, each run
 * against a StubServer whose stored data the test inspects. Most tests log in through main(),
 * which also waits for synced GPS points, then use open() to start a row of the GPS tab and act on
 * the clock button. The system properties amap.lat and amap.lng set the device position the
 * screens see, and tearDown clears them and stops the server so each test starts from the default
 * position. The picker tests start ApplyAddActivity for a trip and pass each screen's result back
 * by hand with receiveResult.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps.MapView;

import renralix.kaoqin.app.ac.ApplyAddActivity;
import renralix.kaoqin.app.ac.GpsClockActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.MapAddressActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.SearchAddressActivity;
import renralix.kaoqin.app.ac.TravelAddressActivity;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.GpsSetInfo;
import renralix.kaoqin.app.utils.MyUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GpsClockTest {
	/**
	 * Set by main() or picker(); every test calls one of them, so tearDown always has a server to
	 * stop.
	 */
	private StubServer server;
	private GpsClockActivity gps;
	/**
	 * Kept by picker() so that confirm() can deliver the map's result to the trip application
	 * under the same request intent.
	 */
	private ApplyAddActivity apply;
	private Intent mapIntent;

	@After
	public void tearDown() {
		server.stop();
		// Cleared after each test so a position set by one test does not carry into the next one.
		System.clearProperty("amap.lat");
		System.clearProperty("amap.lng");
	}

	/** Logs in through the screens, lets the sync fill the GPS points and shows the GPS tab. */
	private MainActivity main() throws Exception {
		server = AppRun.server();
		AppRun.startedService();
		MainActivity main = AppRun.launch(AppRun.logIn("13800000002"));
		// The GPS screen opens only after the sync has stored at least one GpsSetInfo row, so it
		// has points to check the position against.
		AppRun.until("the GPS points", new AppRun.Check() {
			public boolean holds() {
				return ModelQuery.findList(new GpsSetInfo(), null, null).getCount() > 0;
			}
		});
		main.findViewById(R.id.btn_gpsClock).performClick();
		return main;
	}

	/**
	 * row is the view id of a GPS tab row, such as layout_gpsClock_gps or layout_gpsClock_travel;
	 * the activity that the click started is then launched and returned.
	 */
	private GpsClockActivity open(MainActivity main, int row) throws Exception {
		main.findViewById(row).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	private Button button() {
		return (Button) gps.findViewById(R.id.btn_clock);
	}

	private JSONArray clockIns() throws Exception {
		// The stub has no clockIns key until the first clock-in arrives, so an absent key reads as
		// an empty array of length 0.
		return server.data.optJSONArray("clockIns") == null ? new JSONArray() : server.data.getJSONArray("clockIns");
	}

	private void buttonShown() throws Exception {
		// The button stays hidden while the screen has no position inside a point, so tests wait
		// for it rather than checking at once.
		AppRun.until("the clock button", new AppRun.Check() {
			public boolean holds() {
				return button().getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void insideAPointTheClockInIsStoredOnTheServer() throws Exception {
		gps = open(main(), R.id.layout_gpsClock_gps);
		buttonShown();
		assertEquals("打卡", button().getText().toString());
		assertEquals(gps.getString(R.string.str_gpsClock_inCircle), ((TextView) gps.findViewById(R.id.tv_tip)).getText().toString());
		button().performClick();
		AppRun.until("the clock-in", new AppRun.Check() {
			public boolean holds() throws Exception {
				return clockIns().length() == 1;
			}
		});
		JSONObject clockIn = clockIns().getJSONObject(0);
		// type 1 for this clock-in, against 2 for the travel clock-in below; point and userId must
		// match the synced fixture and the logged-in account.
		assertEquals(1, clockIn.getInt("type"));
		assertEquals(1, clockIn.getInt("point"));
		assertEquals(2, clockIn.getInt("userId"));
		assertEquals(MyUtils.getDeviceUUID(), clockIn.getString("token"));
		AppRun.until("the success toast", new AppRun.Check() {
			public boolean holds() {
				return "打卡成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void afterAClockInTheButtonIsLockedForAMinuteAlsoOnAReopenedScreen() throws Exception {
		MainActivity main = main();
		gps = open(main, R.id.layout_gpsClock_gps);
		buttonShown();
		button().performClick();
		// The disabled button is the sign that the lock has started after the click.
		AppRun.until("the lock", new AppRun.Check() {
			public boolean holds() {
				return !button().isEnabled();
			}
		});
		// Reopening shows that the lock lives beyond one screen instance, not only in the first
		// screen's button.
		gps = open(main, R.id.layout_gpsClock_gps);
		buttonShown();
		assertFalse(button().isEnabled());
		assertTrue(button().getText().toString().contains("秒后操作"));
		// The one-minute countdown must end within these sixty idle rounds, after which the label
		// returns to the plain text.
		for (int i = 0; i < 60; i++) {
			AppRun.idle();
		}
		assertTrue(button().isEnabled());
		assertEquals("打卡", button().getText().toString());
	}

	@Test
	public void outsideEveryPointThereIsNoButtonUntilTheDeviceWalksIn() throws Exception {
		System.setProperty("amap.lat", "30.28275"); // 1.1 km north of the point 总部
		MainActivity main = main();
		main.findViewById(R.id.layout_gpsClock_gps).performClick();
		// Built with a controller instead of open() so the same screen can be paused and resumed
		// later.
		ActivityController<GpsClockActivity> screen = Robolectric.buildActivity(GpsClockActivity.class, AppRun.nextStarted()).setup();
		gps = screen.get();
		final TextView tip = (TextView) gps.findViewById(R.id.tv_tip);
		AppRun.until("the outside tip", new AppRun.Check() {
			public boolean holds() {
				return gps.getString(R.string.str_gpsClock_noInCircle).equals(tip.getText().toString());
			}
		});
		assertEquals(View.GONE, button().getVisibility());
		// The latitude is set after the resume, and buttonShown then waits for a reading at
		// 30.27275, which is 0.01 degrees, about 1.1 km, south of the outside one.
		screen.pause().resume();
		System.setProperty("amap.lat", "30.27275");
		buttonShown();
		assertEquals(gps.getString(R.string.str_gpsClock_inCircle), tip.getText().toString());
	}

	@Test
	public void aPointTheServerNoLongerHasIsRefused() throws Exception {
		gps = open(main(), R.id.layout_gpsClock_gps);
		buttonShown();
		// The company's first GPS set is deleted on the server after the screen has loaded it, so
		// the click names a point the server no longer has.
		JSONObject company = server.company(1);
		server.delete(company, "gpsSets", "gpsSet", company.getJSONArray("gpsSets").getJSONObject(0));
		button().performClick();
		AppRun.until("the refusal", new AppRun.Check() {
			public boolean holds() {
				return "打卡失败，您的打卡设置发生变化".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused clock-in leaves no record on the server.
		assertEquals(0, clockIns().length());
	}

	@Test
	public void travelClockInAtTodaysTripAddressShowsInTheDaysTravelClockIns() throws Exception {
		// Start of the current day in UTC+8 as epoch seconds: shift by 8 hours, floor to a
		// multiple of 86400, shift back; e.g. at 1000000000 s, 1000028800 / 86400 = 11574, times
		// 86400 is 999993600, minus 28800 gives 999964800.
		long day = (System.currentTimeMillis() / 1000 + 8 * 3600) / 86400 * 86400 - 8 * 3600;
		MainActivity main = main();
		// An apply with eType 3 and status 2 that spans the whole day and has one address, aId
		// 701, is added after the login and before the travel screen opens.
		server.data.put("applies", new JSONArray().put(new JSONObject().put("id", 7).put("account", 10002).put("userId", 2)
				.put("company", 1).put("eType", 3).put("type", 0).put("status", 2).put("startTime", day)
				.put("endTime", day + 86399).put("address", new JSONArray().put(new JSONObject().put("aId", 701)
						.put("name", "西湖文化广场").put("address", "中山北路西湖文化广场19号").put("lx", 120.16815).put("ly", 30.27878)))));
		// The device is placed about 17 m from the trip address at 120.16815, 30.27878.
		System.setProperty("amap.lat", "30.27870");
		System.setProperty("amap.lng", "120.16800");
		gps = open(main, R.id.layout_gpsClock_travel);
		buttonShown();
		assertEquals("出差打卡", button().getText().toString());
		button().performClick();
		AppRun.until("the travel clock-in", new AppRun.Check() {
			public boolean holds() throws Exception {
				return clockIns().length() == 1;
			}
		});
		assertEquals(2, clockIns().getJSONObject(0).getInt("type"));
		// The travel clock-in records the trip address's aId as its point.
		assertEquals(701, clockIns().getJSONObject(0).getInt("point"));

		// date is in milliseconds, hence day * 1000, while time is in seconds: 9 * 3600 = 32400.
		Intent intent = new Intent(main, TravelAddressActivity.class).putExtra("userId", 2).putExtra("tag", 0)
				.putExtra("date", day * 1000).putExtra("time", 9 * 3600);
		final TravelAddressActivity list = Robolectric.buildActivity(TravelAddressActivity.class, intent).setup().get();
		AppRun.until("the day's travel clock-ins", new AppRun.Check() {
			public boolean holds() {
				// Waits for the trip address text among the screen's texts, then checks that the
				// row is marked as clocked in.
				return AppRun.texts(list.getWindow().getDecorView()).contains("中山北路西湖文化广场19号");
			}
		});
		assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("已打卡"));
	}

	@Test
	public void withoutATripTodayTheTravelScreenSaysSo() throws Exception {
		// No apply is added here, so the travel screen has no address for the day and shows the
		// tip instead of the button.
		gps = open(main(), R.id.layout_gpsClock_travel);
		final TextView title = (TextView) gps.findViewById(R.id.tip_title);
		AppRun.until("the no-address tip", new AppRun.Check() {
			public boolean holds() {
				return title.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(gps.getString(R.string.str_gps_notraddress_tip), title.getText().toString());
		assertEquals(View.GONE, button().getVisibility());
	}

	/** The trip application's address row opens the map picker, as ApplyAddActivity does for a trip. */
	private MapAddressActivity picker() throws Exception {
		server = AppRun.server();
		Intent intent = new Intent(AppRun.app(), ApplyAddActivity.class).putExtra("type", 2);
		apply = Robolectric.buildActivity(ApplyAddActivity.class, intent).setup().get();
		apply.findViewById(R.id.tv_address_name).performClick();
		// Kept so the map's result can be delivered to apply under this same request intent.
		mapIntent = AppRun.nextStarted();
		final MapAddressActivity map = AppRun.launch(mapIntent);
		// No position property is set, so the map shows the name of the device's default position.
		AppRun.until("the device's address", new AppRun.Check() {
			public boolean holds() {
				return AppRun.texts(map.getWindow().getDecorView()).contains("武林广场");
			}
		});
		return map;
	}

	/** Confirms the map's address and hands the result back to the trip application. */
	private String confirm(MapAddressActivity map) {
		map.findViewById(R.id.btn_enter).performClick();
		// 521 is the code the map finishes with; receiveResult then hands its result to apply,
		// because Robolectric does not route results between activities by itself.
		assertEquals(521, shadowOf(map).getResultCode());
		shadowOf(apply).receiveResult(mapIntent, 521, shadowOf(map).getResultIntent());
		return ((TextView) apply.findViewById(R.id.tv_address_name)).getText().toString();
	}

	@Test
	public void aTripAddressIsPickedBySearchingAsTheUserTypes() throws Exception {
		MapAddressActivity map = picker();
		map.findViewById(R.id.et_search).performClick();
		Intent searchIntent = AppRun.nextStarted();
		// Setting the text runs the search with no submit, and one idle round lets the results
		// arrive.
		SearchAddressActivity search = AppRun.launch(searchIntent);
		((EditText) search.findViewById(R.id.keyWord)).setText("湿地");
		AppRun.idle();
		ListView list = (ListView) search.findViewById(R.id.list_count);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// 528 is the code the search screen returns to the map.
		assertEquals(528, shadowOf(search).getResultCode());
		shadowOf(map).receiveResult(searchIntent, 528, shadowOf(search).getResultIntent());
		AppRun.idle();
		// The map shows the picked result's full address, and confirming gives its name to the
		// trip application.
		assertTrue(AppRun.texts(map.getWindow().getDecorView()).contains("浙江省杭州市西湖区天目山路518号"));
		assertEquals("西溪国家湿地公园", confirm(map));
	}

	@Test
	public void aSearchedAddressKeepsItsNameWhenTheMapMovesToIt() throws Exception {
		MapAddressActivity map = picker();
		map.findViewById(R.id.et_search).performClick();
		Intent searchIntent = AppRun.nextStarted();
		// A point of interest beside 西湖文化广场, which the geocoder would name after the square.
		AddressInfo station = new AddressInfo("西湖文化广场地铁站", "浙江省杭州市拱墅区中山北路", 120.16830, 30.27900);
		// A hand-made AddressInfo stands in for a search result, so the name the map must keep is
		// known exactly.
		shadowOf(map).receiveResult(searchIntent, 528, new Intent().putExtra("address", station));
		AppRun.idle();
		assertEquals("西湖文化广场地铁站", confirm(map));
		// The map's result also carries the full address string under the key address.
		assertEquals("浙江省杭州市拱墅区中山北路", shadowOf(map).getResultIntent().getStringExtra("address"));
	}

	@Test
	public void aTripAddressIsPickedByTappingTheMap() throws Exception {
		MapAddressActivity map = picker();
		MapView view = (MapView) map.findViewById(R.id.map);
		// 西湖文化广场 lies north-east of the device, at zoom 15 (Web Mercator, as the map draws).
		double world = 256 * Math.pow(2, 15) * map.getResources().getDisplayMetrics().density;
		float x = view.getWidth() / 2f + (float) ((120.16815 - 120.16466) / 360 * world);
		// The map centre is the device's default position at 120.16466, 30.27275; mercator() falls
		// as latitude rises, so the northern square lands above the centre.
		float y = view.getHeight() / 2f + (float) ((mercator(30.27878) - mercator(30.27275)) * world);
		// A down and an up at the same spot make a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Confirmed before the geocoder names the tapped spot, the map gives no address yet.
		map.findViewById(R.id.btn_enter).performClick();
		// While no address is known the confirm is ignored and the screen stays open.
		assertFalse(map.isFinishing());
		AppRun.idle();
		assertEquals("西湖文化广场", confirm(map));
		Intent result = shadowOf(map).getResultIntent();
		// The returned latitude must lie within 0.0005 degrees, about 55 m, of the square's
		// latitude.
		assertEquals(30.27878, result.getDoubleExtra("ly", 0), 0.0005);
	}

	/**
	 * Normalised Web Mercator y, 0.5 at the equator and smaller to the north; at 30.27878, sin ≈
	 * 0.50421 and ln(1.50421 / 0.49579) ≈ 1.1099, giving 0.5 - 1.1099 / 12.566 ≈ 0.4117. At ±90
	 * degrees the log becomes infinite.
	 */
	private static double mercator(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
