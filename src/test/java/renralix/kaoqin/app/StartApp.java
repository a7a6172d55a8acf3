/*
 * Starts the app against the stub server in a single Robolectric run without assertions. It
 * follows LoadingActivity's first started intent by hand, prints the reached screen's texts and
 * renders its decor view into a Bitmap. NATIVE graphics mode is used so that drawing produces real
 * pixels.
 */
package renralix.kaoqin.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import renralix.kaoqin.app.ac.LoadingActivity;
import stubserver.StubServer;

/**
 * The start command (mvn -B test -Pstart): starts the stub server, points the app's gateway setting
 * at it, launches LoadingActivity, lets the app run, and prints the screen it reaches, saving a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = AppRun.server();
		try {
			Robolectric.buildActivity(LoadingActivity.class).setup();
			// LoadingActivity is only set up; the screen it chooses is read back from the next
			// started intent and launched here.
			Intent next = AppRun.nextStarted();
			Activity screen = AppRun.launch(next);
			AppRun.idle();
			View root = screen.getWindow().getDecorView();
			System.out.println("== screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
			for (String text : AppRun.texts(root)) {
				System.out.println("  " + text);
			}
			// The decor view is measured and laid out at exactly 480 by 800, the bitmap's size,
			// before drawing. Throwable is caught so that a rendering or file error leaves the
			// printed texts as the result.
			try {
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 480, 800);
				Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream("target/start-screen.png");
				// Quality 100 is passed, but PNG compression is lossless and ignores it.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("== screenshot: target/start-screen.png");
			} catch (Throwable e) {
				System.out.println("== no screenshot: " + e);
			}
		} finally {
			// Stops the server even when launching or printing throws.
			server.stop();
		}
	}
}
