package renralix.kaoqin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.LoginActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.constats.SpConstants;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.SpUtils;
import stubserver.StubServer;

/** Runs the app as its own code joins it: the stub server, the gateway setting, the main looper. */
public class AppRun {
	/**
	 * Bound on every wait below: 20 seconds. After that the wait fails with an AssertionError
	 * instead of hanging the run.
	 */
	public static final long WAIT_MS = 20000;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Points the app's gateway host setting at the server (or at a host where nothing answers),
	 * after clearing what the app keeps in statics, which outlive a test.
	 */
	public static void gateway(String host) throws Exception {
		// Statics outlive a test in the same JVM. Without these resets, one test's settings, bind
		// result and observers would carry into the next.
		SettingInfo.mInfo = null;
		for (Field field : new Field[] { BindResultInfo.class.getDeclaredField("mInfo"),
				ObserverManager.class.getDeclaredField("sManager") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// Emptied so that no base URL from an earlier server is kept beside the new gateway host.
		NetConstants.BASE_URL = "";
		NetConstants.FILE_BASE_URL = "";
		SpUtils.putString(app(), SpConstants.GATE_HOST, host);
	}

	/**
	 * Starts the app, goes on to LoginActivity as the welcome screen does and logs in with the seed's
	 * password; gives the intent of the screen that the app goes on to.
	 */
	public static Intent logIn(String phone) throws Exception {
		// The welcome screen runs only for the activity it starts. nextStarted takes that intent
		// off the queue, so the intent returned below is the login's.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		nextStarted();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText("abc12345");
		login.findViewById(R.id.btn_enter).performClick();
		return nextStarted();
	}

	/** Saves an account as a log in does, so that the app starts logged in. */
	public static void loggedIn(int wangcaiId, String phone, String password) {
		SettingInfo.getInstance(app()).updateValue(app(), "+86", phone, Md5.getMd5String(password), wangcaiId);
	}

	/** Starts the service that the app asked for, as the system would: the manifest resolves it. */
	public static Service startedService() throws Exception {
		// Precondition: the app has asked for a service since the last one was taken.
		Intent intent = shadowOf(app()).getNextStartedService();
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	public static StubServer server() throws Exception {
		StubServer server = StubServer.start();
		gateway(server.host());
		return server;
	}

	/**
	 * Holds the server's answers on a path until later opens, as a slow network would; the latch
	 * that it gives opens once a held answer is let through.
	 */
	public static CountDownLatch hold(StubServer server, String path, final CountDownLatch later) {
		final CountDownLatch served = new CountDownLatch(1);
		// A one-element array, because the anonymous class can only capture final locals, and the
		// value it needs is known only once route returns.
		final StubServer.Api[] api = new StubServer.Api[1];
		// The held answer is made by api[0], the handler that route gives back for this path.
		api[0] = server.route(path, new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				try {
					// This blocks the server's thread for the request, not the app's, until later
					// opens.
					later.await();
				} catch (InterruptedException e) {
					// call may only throw JSONException, so the interrupt leaves unchecked.
					throw new IllegalStateException(e);
				}
				// Opened before the answer is made, so a waiter can wake while the answer is still
				// on its way to the app.
				served.countDown();
				return api[0].call(session, body);
			}
		});
		return served;
	}

	/** Lets the main looper and the app's worker threads run until the app starts another activity. */
	public static Intent nextStarted() throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(WAIT_MS);
		while (System.nanoTime() < end) {
			// Idle first, then look: the start may come from a callback that a worker thread
			// posted to the main looper.
			idle();
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity was started");
	}

	/** Waits until check holds, letting the main looper run. */
	public static void until(String what, Check check) throws Exception {
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(WAIT_MS);
		// Checked before any idling, so a condition that already holds returns at once.
		while (!check.holds()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
			Thread.sleep(20);
		}
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/** Runs what is due on the main looper, with the clock moved on so that delays pass. */
	public static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each call moves the clock 1 second. A message delayed longer needs several calls, which
		// the waits above make.
		looper.idleFor(1, TimeUnit.SECONDS);
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		// The intent must name its component. An implicit intent gives null here and a
		// NullPointerException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the visible TextViews (buttons too) of a view tree. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view is skipped with all its children, even visible ones.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. Button is a TextView, so button labels count.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
