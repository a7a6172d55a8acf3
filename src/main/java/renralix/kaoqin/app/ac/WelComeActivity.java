/*
 * Welcome screen with login and register buttons over an auto-advancing image pager with dot
 * indicators. setupView adds one gray dot per adapter page, darkens the first dot and starts a
 * PlayThread. Each page selection swaps the dot colors and restarts the thread, so the pager
 * advances about three seconds after the last page change. A PlayThread advances the pager at most
 * once and then ends, and the next advance is started by the resulting onPageSelected. bPause is
 * written on the UI thread and read by the worker thread.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import renralix.kaoqin.app.adapter.MainViewPageAdapter;
import renralix.kaoqin.app.utils.MyUtils;

public class WelComeActivity extends BaseActivity implements View.OnClickListener{



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_well_come);
		setupView();
	}

	private ViewPager mViewPager = null;

	private LinearLayout dotLayout = null;

	private MainViewPageAdapter mAdapter = null;

	private PlayThread mPlayThread = null;

	private void setupView(){
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		Button btnReg = (Button) findViewById(R.id.btn_register);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_show);
		dotLayout = (LinearLayout) findViewById(R.id.layout_dot);
		btnLogin.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		mAdapter = new MainViewPageAdapter(this);
		mViewPager.setAdapter(mAdapter);
		// 8dp converted to pixels gives each dot's width, its height and its right margin.
		int size = MyUtils.dip2px(this, 8);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(size, size);
		mLayoutParams.setMargins(0, 0, size, 0);
		dotLayout.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setBackgroundResource(R.drawable.circle_graybg);
			dotLayout.addView(mImageView,mLayoutParams);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				refreshDotLayout(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The adapter must report at least one page, because dot 0 has to exist here.
		dotLayout.getChildAt(0).setBackgroundResource(R.drawable.circle_darkbg);
		startPlayThread();
	}


	/**
	 * Index of the dot that is currently dark. It starts at 0 to match the first dot darkened in
	 * setupView.
	 */
	private int oldPosition = 0;
	/**
	 * 刷新小点的布局
	 */
	private void refreshDotLayout(int position){
		//黑点变灰
		dotLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.circle_graybg);
		//灰点变黑
		dotLayout.getChildAt(position).setBackgroundResource(R.drawable.circle_darkbg);
		oldPosition = position;
		// Restarting here resets the three-second countdown after both automatic and manual page
		// changes.
		startPlayThread();
	}

	private void showNextImage(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// With one page or fewer nothing advances.
				if(mAdapter != null && mAdapter.getCount() > 1){
					int nCurItem = mViewPager.getCurrentItem() + 1;
					mViewPager.setCurrentItem(nCurItem);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register:
			// Registration opens IndefityActivity with the extra "type" set to 0.
			Intent intent1 = new Intent(this,IndefityActivity.class);
			intent1.putExtra("type", 0);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	class PlayThread extends Thread{

		/**
		 * bPause set to true makes the loop exit at its next check. timer counts the one-second
		 * sleeps done so far.
		 */
		private boolean bPause = false;
		private int timer = 0;

		public PlayThread(){

		}

		public boolean isbPause() {
			return bPause;
		}

		public void setbPause(boolean bPause) {
			this.bPause = bPause;
			// Any pause change also resets the countdown to zero.
			timer = 0;
		}

		@Override
		public void run() {
			// Each pass sleeps one second. After three sleeps (timer == 3) the thread posts one
			// advance and breaks out. An interrupted sleep is only logged, and that pass still
			// counts as a second.
			while (!bPause) {
				if (timer >= 3) {
					showNextImage();
					break;
				} else {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					timer++;
				}
			}
			super.run();
		}
	}

	/**
	 * 启动播放图片的线程
	 */
	protected void startPlayThread(){
		// The old thread is paused before it is replaced, so it stops at its next loop check
		// instead of posting a second advance. It may still be inside a sleep of up to one second
		// when this happens.
		if (mPlayThread != null) {
			mPlayThread.setbPause(true);
		}
		mPlayThread = new PlayThread();
		mPlayThread.start();
	}

	/**
	 * 停止播放图片的线程
	 */
	protected void stopPlayThread(){
		if (mPlayThread != null) {
			mPlayThread.setbPause(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pausing the thread lets the worker exit at its next loop check once the activity is
		// gone.
		stopPlayThread();
	}

}
