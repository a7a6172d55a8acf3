package renralix.kaoqin.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * View animations of the main pages (rows sliding in one after another) and of the expandable
 * travel details in the day chart (fade in open, fade out closed and removed).
 */
public class AnimationCtrl {

	/** How long one row takes to slide in, in milliseconds. */
	private static final long SLIDE_DURATION = 400;

	/**
	 * Slides view in from the right while fading it in, starting after delay milliseconds;
	 * until then the view stays hidden at its starting point, so rows given growing delays
	 * arrive one after another.
	 */
	public void slideIn(View view, long delay) {
		AnimationSet set = new AnimationSet(true);
		// The set shares its interpolator (true), so the slide and the fade both decelerate.
		set.setInterpolator(new DecelerateInterpolator());
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(SLIDE_DURATION);
		set.setStartOffset(delay);
		set.setFillBefore(true);
		view.startAnimation(set);
	}

	/**
	 * Shows child, fading it in and unfolding it downwards from its top edge over duration
	 * milliseconds.
	 */
	public void alphaIn(View child, int duration) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// Pivot Y is 0, the top edge, so the height grows downwards.
		set.addAnimation(new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(duration);
		// Made visible before starting, so the animation does not run on a hidden view.
		child.setVisibility(View.VISIBLE);
		child.startAnimation(set);
	}

	/**
	 * Folds child up towards its top edge while fading it out over duration milliseconds, then
	 * removes it from parent.
	 */
	public void alphaUpOut(final View child, int duration, final LinearLayout parent) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.addAnimation(new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(duration);
		// Keeps the folded, transparent end state until removal, so the child does not flash back
		// at full size.
		set.setFillAfter(true);
		child.startAnimation(set);
		// Removed on a timer rather than from an AnimationListener: a view animation only
		// advances while its view is drawn, and the child must go even if it never is.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				// Drops the kept end state before removal, so a child added again later is not
				// left invisible.
				child.clearAnimation();
				parent.removeView(child);
			}
		}, duration);
	}
}
