package renralix.kaoqin.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Callers on worker threads (network callbacks) are handed over to the main
 * thread, because a toast can only be shown from a thread with a Looper.
 */
public class AlertUtil {

	public static void showToast(final Context context, final String msg) {
		// Shown at once on the main thread; from other threads it is posted, so the call returns
		// before the toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
