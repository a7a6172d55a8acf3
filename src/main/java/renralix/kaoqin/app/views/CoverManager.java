/*
 * Keeps one shared state for a bubble drag. init remembers the current Activity, and start
 * snapshots the WaterDrop and adds a full-screen DropCover to that window's decor view. update
 * moves the cover as the finger moves. finish either dismisses the bubble or animates it back to
 * where it started, then removes the cover and notifies the WaterDrop. start refuses a new drag
 * while a cover is still showing.
 */
package renralix.kaoqin.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import java.lang.ref.WeakReference;

/**
 * 管理拖动气泡的覆盖层<br>
 * init时记下当前界面, 拖动WaterDrop时把DropCover加到该界面窗口的最上层。
 */
public class CoverManager {

	private static CoverManager mInstance;

	/**
	 * A weak reference, so the singleton does not keep a finished Activity alive. start fails once
	 * that Activity has been collected.
	 */
	private WeakReference<Activity> mActivity;
	/** 松手时超过这个距离(像素)气泡消失 */
	private int mMaxDragDistance = 100;

	private DropCover mCover;
	private WaterDrop mTarget;
	private ViewGroup mDecorView;
	private final int[] mDecorLocation = new int[2];

	private CoverManager() {
	}

	public static synchronized CoverManager getInstance() {
		if (mInstance == null) {
			mInstance = new CoverManager();
		}
		return mInstance;
	}

	public void init(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	public void setMaxDragDistance(int distance) {
		mMaxDragDistance = distance;
	}

	/**
	 * 开始拖动: 截取气泡图像并显示覆盖层
	 * 
	 * @return 没有init过界面或上一次拖动还没结束时返回false
	 */
	boolean start(WaterDrop target, float rawX, float rawY) {
		Activity activity = mActivity == null ? null : mActivity.get();
		// One drag at a time. A view that has not been laid out cannot be snapshotted.
		if (activity == null || mCover != null || target.getWidth() <= 0 || target.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
		// The bubble is drawn into a bitmap, and the cover moves that image while the real view
		// stays in place.
		target.draw(new Canvas(bitmap));

		mDecorView = (ViewGroup) activity.getWindow().getDecorView();
		mDecorView.getLocationOnScreen(mDecorLocation);
		int[] loc = new int[2];
		target.getLocationOnScreen(loc);
		// The centre of the bubble in decor-view coordinates. The cover fills the decor view, so
		// raw screen points are shifted by the same offset on every update.
		float originX = loc[0] - mDecorLocation[0] + target.getWidth() / 2f;
		float originY = loc[1] - mDecorLocation[1] + target.getHeight() / 2f;

		mTarget = target;
		mCover = new DropCover(activity, bitmap, originX, originY, mMaxDragDistance);
		mDecorView.addView(mCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The first update puts the dragged image under the finger at once.
		mCover.update(rawX - mDecorLocation[0], rawY - mDecorLocation[1]);
		return true;
	}

	void update(float rawX, float rawY) {
		if (mCover != null) {
			mCover.update(rawX - mDecorLocation[0], rawY - mDecorLocation[1]);
		}
	}

	/**
	 * 松手: 超过最大距离则消除, 否则弹回原位
	 */
	void finish(float rawX, float rawY) {
		if (mCover == null) {
			return;
		}
		mCover.update(rawX - mDecorLocation[0], rawY - mDecorLocation[1]);
		if (mCover.isOverMax()) {
			// The target is copied first, because removeCover clears mTarget.
			WaterDrop target = mTarget;
			removeCover();
			target.onDropDismiss();
			return;
		}
		final DropCover cover = mCover;
		final float fromX = cover.getDropX();
		final float fromY = cover.getDropY();
		// Clears the broken state before the spring-back, so the bridge is drawn again as the
		// bubble nears its origin.
		cover.reconnect();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.setInterpolator(new OvershootInterpolator(3f));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Moves from the release point toward the origin. The overshoot interpolator takes
				// f past 1, so the bubble briefly passes the origin before it settles.
				cover.update(fromX + (cover.getOriginX() - fromX) * f, fromY + (cover.getOriginY() - fromY) * f);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// mTarget is still this drag's target here, because start refuses a new drag until
				// removeCover has run.
				WaterDrop target = mTarget;
				removeCover();
				target.onDropRestore();
			}
		});
		animator.start();
	}

	private void removeCover() {
		// Clears all per-drag fields, which lets start accept the next drag.
		mDecorView.removeView(mCover);
		mCover = null;
		mTarget = null;
		mDecorView = null;
	}
}
