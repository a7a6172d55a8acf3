package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.WelComeActivity;
import renralix.kaoqin.app.constats.NetConstants;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Set only by the test that starts a server; the other tests leave it null.
	 */
	private StubServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void withoutAccountTheAppReachesTheWelcomePagerThroughTheGateway() throws Exception {
		server = AppRun.server();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent next = AppRun.nextStarted();
		assertEquals(WelComeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://" + server.host(), NetConstants.BASE_URL);

		WelComeActivity welcome = AppRun.launch(next);
		// The welcome pager must have at least one page.
		assertTrue(((android.support.v4.view.ViewPager) welcome.findViewById(R.id.viewpager_show)).getAdapter().getCount() > 0);
		assertEquals(welcome.getString(R.string.btn_login), ((TextView) welcome.findViewById(R.id.btn_login)).getText().toString());
		welcome.findViewById(R.id.btn_register).performClick();
		Intent register = AppRun.nextStarted();
		// A default of -1 makes a missing extra fail, so the register screen must be started with
		// type 0.
		assertEquals(0, register.getIntExtra("type", -1));
	}

	@Test
	public void whenNoServerAnswersTheNetworkDialogShows() throws Exception {
		// Port 1 on the loopback address, where no server answers, so every request fails.
		AppRun.gateway("127.0.0.1:1");
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AppRun.until("the network dialog", new AppRun.Check() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertNotNull(message);
		// android.R.id.message is the standard AlertDialog text view.
		assertEquals(loading.getString(R.string.str_netErrorTip_suggest), message.getText().toString());
	}

	@Test
	public void theNetworkDialogShowsWhenTheUserComesBackToTheLoadingScreen() throws Exception {
		AppRun.gateway("127.0.0.1:1");
		// The user has switched away while loading and looks back in now and then.
		final ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup().pause();
		// Each check resumes the activity, samples the latest dialog and pauses again, so the
		// dialog must appear during one of these short resumed windows and each round starts
		// paused.
		AppRun.until("the network dialog after coming back", new AppRun.Check() {
			public boolean holds() {
				loading.resume();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				loading.pause();
				return dialog != null && dialog.isShowing();
			}
		});
	}

	@Test
	public void aSavedAccountNotYetBoundGetsTheNetworkDialogWhenNoServerAnswers() throws Exception {
		AppRun.gateway("127.0.0.1:1");
		// Saves account 10002 as logged in, so LoadingActivity starts from a saved account before
		// failing to reach the gateway.
		AppRun.loggedIn(10002, "13800000002", "abc12345");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AppRun.until("the network dialog", new AppRun.Check() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
