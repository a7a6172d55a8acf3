/*
 * Runs the main screen, which has four tabs: attendance, GPS clock-in, address book and a personal
 * page. onCreate binds the views and registers listeners with ObserverManager. A no-op AsyncTask
 * then builds the tab views in onPostExecute on the UI thread, shows the attendance tab, fetches
 * the system notice and refreshes the tip dot. Observer callbacks that touch views post their work
 * through runOnUiThread. The fields mPermit and flag carry address-book permission and tip state
 * between the callbacks and tab switches.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.core.ObserverManager.OnObserverCallListener;
import renralix.kaoqin.app.dialog.CommonShowWindow;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.NoticeInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.AnimationCtrl;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;
import renralix.kaoqin.app.views.MainAddressView;
import renralix.kaoqin.app.views.MainGpsView;
import renralix.kaoqin.app.views.MainKaoqinView;
import renralix.kaoqin.app.views.MainUserView;

public class MainActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the department picker's reply.
	 */
	private final static int REQUEST_DEPTSEL = 0x1111;

	/**
	 * Slide-in start delays in milliseconds, looked up by a row's position in the attendance list:
	 * the first row waits 200, the second 400, and each row after that waits 100 more.
	 */
	private static final long animationDelays[] = { 200, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600 };

	private ImageButton mCountBtn = null;
	private TextView mCountTv = null;

	private ImageButton mGpsBtn = null;
	private TextView mGpsTv = null;

	private ImageButton mAddressBtn = null;
	private TextView mAddressTv = null;

	private ImageButton mMeBtn = null;
	private TextView mMeTv = null;

	private TextView mTextLoading = null;
	private TextView mTextNetError = null;
	private LinearLayout mLayoutAdd = null;
	private TextView mTextTitle = null;
	private Button mBtnDeptSel = null;

	private MainAddressView mAddressView = null;
	private MainUserView mUserView = null;
	private MainGpsView mGpsView = null;
	private MainKaoqinView mKaoqinView = null;

	/**
	 * Permission level returned by MainAddressView.refreshDeptInfo; the value 4 hides the
	 * department selection button.
	 */
	private int mPermit = 2;
	/**
	 * True while the tip dot is shown; passed to MainKaoqinView when it is built and refreshed.
	 */
	private boolean flag = false;
	private AnimationCtrl animationCtrl = new AnimationCtrl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setupView();
		initView();

		new LoadDataTask().execute(0); // 异步载入布局

		initExec();
	}

	private void setupView() {
		mLayoutAdd = (LinearLayout) findViewById(R.id.layout_addfragment);
		mTextLoading = (TextView) findViewById(R.id.text_loading_msg);
		mTextNetError = (TextView) findViewById(R.id.text_net_erro);

		mCountBtn = (ImageButton) findViewById(R.id.btn_kaoqinCount);
		mCountBtn.setOnClickListener(this);
		mCountTv = (TextView) findViewById(R.id.tv_kaoqin);
		mCountTv.setOnClickListener(this);

		mGpsBtn = (ImageButton) findViewById(R.id.btn_gpsClock);
		mGpsBtn.setOnClickListener(this);
		mGpsTv = (TextView) findViewById(R.id.tv_gpsClock);
		mGpsTv.setOnClickListener(this);

		mAddressBtn = (ImageButton) findViewById(R.id.btn_addressList);
		mAddressBtn.setOnClickListener(this);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mAddressTv.setOnClickListener(this);

		mMeBtn = (ImageButton) findViewById(R.id.btn_me);
		mMeBtn.setOnClickListener(this);
		mMeTv = (TextView) findViewById(R.id.tv_me);
		mMeTv.setOnClickListener(this);

		mTextTitle = (TextView) findViewById(R.id.tv_title);

		mBtnDeptSel = (Button) findViewById(R.id.btn_deptSel);
		mBtnDeptSel.setOnClickListener(this);
	}

	private void initView() {
		// A negative "code" extra from the launching intent shows the network error banner
		// straight away; a missing extra reads as 0 and leaves the banner hidden.
		int errorCode = getIntent().getIntExtra("code", 0);
		if (errorCode < 0) {
			mTextNetError.setVisibility(View.VISIBLE);
		}

		ObserverManager.getInstance().addObserverCallListener("net_update", new OnObserverCallListener() {
			@Override
			public void onCall(int identifier, Object object) {
				setNetStatus(identifier);
			}
		});

		ObserverManager.getInstance().addObserverCallListener("data_update", new OnObserverCallListener() {
			@Override
			public void onCall(int identifier, Object object) {
				refreshData();
			}
		});

		// The callback may arrive off the UI thread, so the view work is posted to it.
		ObserverManager.getInstance().addObserverCallListener("data_tips_main", new OnObserverCallListener() {

			@Override
			public void onCall(int identifier, Object object) {

				MainActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshTipsAndKaoqin();
					}
				});

			}
		});

		ObserverManager.getInstance().addObserverCallListener("bind_result", new OnObserverCallListener() {

			@Override
			public void onCall(int identifier, Object object) {
				// Unlike the other listeners, this one calls checkUserBind directly on the
				// caller's thread.
				int wangcaiId = SettingInfo.getInstance(getApplicationContext()).getWangcaiId();
				checkUserBind(MainActivity.this, wangcaiId, false, true, false, false);
			}
		});
	}


	/**
	 * The tip dot appears when apply is above zero or when copy, pass or reject equals exactly 1.
	 * For example, apply=0 and copy=2 hide it. This method is called from onResume, onPostExecute
	 * and the observer; before the tab views exist, only the dot is updated.
	 */
	private void refreshTipsAndKaoqin() {
		int apply = SpUtils.getInt(MainActivity.this, "apply", 0);
		int copy = SpUtils.getInt(MainActivity.this, "copy", 0);
		int pass = SpUtils.getInt(MainActivity.this, "pass", 0);
		int reject = SpUtils.getInt(MainActivity.this, "reject", 0);

		TextView mSmallpoint = (TextView) findViewById(R.id.iv_small_point);
		if (apply > 0 || copy == 1 || pass == 1 || reject == 1) {
			mSmallpoint.setVisibility(View.VISIBLE);
			flag = true;
		} else {
			mSmallpoint.setVisibility(View.GONE);
			flag = false;
		}

		if (mKaoqinView != null) {
			mKaoqinView.setFlag(flag);
			mKaoqinView.refreshDayKaoqin();
			mKaoqinView.refreshView();
		}
	}

	/**
	 * Checks the version only when the stored bind status is 1, and passes the bound company id.
	 */
	private void initExec() {
		BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
		if (mBindInfo != null) {

			if (mBindInfo.getStatus() == 1) {
				// 检查APP版本
				checkVersion(this, mBindInfo.getCompanyId(), false);
			}
		}
	}

	/**
	 * Sends the locally stored notice version. On code 0 the stored notice is reloaded and
	 * compared with the response. If the stored version is 3 and the response is 5, the notice is
	 * saved and its message pops up over the attendance view. A response of 3 does nothing.
	 * Exceptions are printed and swallowed.
	 */
	private void getSystemNotice() {

		SettingInfo setInfo = SettingInfo.getInstance(this);

		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.getInfoFromXml(getApplicationContext());
		NetWorkUtils.getInstance().getSystemNotice(setInfo.getWangcaiId(), noticeInfo.getVersion(), new NetListener() {

			@Override
			public void onResult(NetBaseResult result) {
				try {
					if (result.code == 0) {
						NoticeInfo noticeInfo = new NoticeInfo();
						noticeInfo.getInfoFromXml(getApplicationContext());

						int oldCode = noticeInfo.getVersion();

						noticeInfo.setJson(result.object);

						// 需要更新
						if (oldCode < noticeInfo.getVersion()) {
							noticeInfo.saveInfoToXml(getApplicationContext());
							if (!TextUtils.isEmpty(noticeInfo.getMsg())) {
								CommonShowWindow mPopupWindow = new CommonShowWindow(MainActivity.this, noticeInfo.getMsg());
								if (mKaoqinView != null) {
									// The popup needs an anchor view, so it is skipped if the
									// attendance view has not been built yet.
									mPopupWindow.showMenu(mKaoqinView.getView());
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only code -1 shows the banner; any other code hides it.
	 */
	private void setNetStatus(final int code) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (code == -1) {
					mTextNetError.setVisibility(View.VISIBLE);
				} else {
					mTextNetError.setVisibility(View.GONE);
				}
			}
		});
	}

	private void refreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mKaoqinView != null) {
					mKaoqinView.refreshView();
				}

				if (mAddressView != null) {
					// This keeps mPermit current. The button's visibility changes here only while
					// the address tab is selected; otherwise setCurView applies mPermit on the
					// next switch.
					mPermit = mAddressView.refreshDeptInfo();

					if (mAddressBtn.isSelected()) {
						if (mPermit == 4) {
							mBtnDeptSel.setVisibility(View.GONE);
						} else {
							mBtnDeptSel.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Clears the selected state of every tab, hides the department button and empties the content
	 * area, then selects one tab. Any id other than the first three falls through to the personal
	 * tab.
	 */
	private void setCurView(int btnId) {
		mCountBtn.setSelected(false);
		mCountTv.setSelected(false);
		mGpsBtn.setSelected(false);
		mGpsTv.setSelected(false);
		mAddressBtn.setSelected(false);
		mAddressTv.setSelected(false);
		mMeBtn.setSelected(false);
		mMeTv.setSelected(false);
		mBtnDeptSel.setVisibility(View.GONE);
		mLayoutAdd.removeAllViews();

		if (btnId == R.id.btn_kaoqinCount) {
			mCountBtn.setSelected(true);
			mCountTv.setSelected(true);
			mTextTitle.setText(getString(R.string.btn_kaoqinCount));

			if (mKaoqinView != null) {
				mLayoutAdd.addView(mKaoqinView.getView());
				View v = mKaoqinView.getView();
				View item = v.findViewById(R.id.main_list_count);
				if (item instanceof ListView) {
					ListView view = (ListView) item;
					// Animates only the rows currently attached to the list; the third row, for
					// example, starts after 500 ms.
					for (int i = 0; i < view.getChildCount(); i++) {
						View child = view.getChildAt(i);
						animationCtrl.slideIn(child, animationDelays[i]);
					}
				}
			}
		} else if (btnId == R.id.btn_gpsClock) {
			mGpsBtn.setSelected(true);
			mGpsTv.setSelected(true);
			mTextTitle.setText(getString(R.string.str_gpsClock));

			if (mGpsView != null) {
				mLayoutAdd.addView(mGpsView.getView());
			}
		} else if (btnId == R.id.btn_addressList) {
			mAddressBtn.setSelected(true);
			mAddressTv.setSelected(true);
			mTextTitle.setText(getString(R.string.btn_addressList));

			if (mAddressView != null) {
				mLayoutAdd.addView(mAddressView.getView());
			}

			// The address tab shows the department button unless the permission level is 4.
			mBtnDeptSel.setVisibility(View.VISIBLE);
			if (mPermit == 4) {
				mBtnDeptSel.setVisibility(View.GONE);
			}

		} else {
			mMeBtn.setSelected(true);
			mMeTv.setSelected(true);
			mTextTitle.setText(getString(R.string.btn_me));

			if (mUserView != null) {
				mLayoutAdd.addView(mUserView.getView());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab's icon and label route to the same case. A click on the tab already selected is
		// ignored. The GPS and personal views are rebuilt each time their tab is entered, while
		// the attendance and address views are reused.
		switch (v.getId()) {
		case R.id.btn_kaoqinCount:
		case R.id.tv_kaoqin:
			if (!mCountBtn.isSelected()) {
				setCurView(R.id.btn_kaoqinCount);
			}
			break;
		case R.id.btn_gpsClock:
		case R.id.tv_gpsClock:
			if (!mGpsBtn.isSelected()) {
				mGpsView = new MainGpsView(this);
				setCurView(R.id.btn_gpsClock);
			}
			break;
		case R.id.btn_addressList:
		case R.id.tv_address:
			if (!mAddressBtn.isSelected()) {
				setCurView(R.id.btn_addressList);
			}
			break;
		case R.id.btn_me:
		case R.id.tv_me:
			if (!mMeBtn.isSelected()) {
				mUserView = new MainUserView(this);
				setCurView(R.id.btn_me);
			}
			break;
		case R.id.btn_deptSel:
			toDeptSelActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * doInBackground does nothing; the work happens in onPostExecute, which runs on the UI thread
	 * after onCreate has queued the task. The views must be built before setCurView adds them, and
	 * mKaoqinView must exist before getSystemNotice uses it as the popup anchor.
	 */
	private class LoadDataTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			mUserView = new MainUserView(MainActivity.this);
			mGpsView = new MainGpsView(MainActivity.this);
			mKaoqinView = new MainKaoqinView(MainActivity.this, flag);
			mAddressView = new MainAddressView(MainActivity.this);

			mTextLoading.setVisibility(View.GONE);

			// 默认显示考勤列表
			setCurView(R.id.btn_kaoqinCount);

			// 获取系统通知消息
			getSystemNotice();

			refreshTipsAndKaoqin();

		}// end onPostExecute
	}// end LoadDataTask

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released before the listeners are removed; the other tab views get no release call.
		if (mAddressView != null) {
			mAddressView.release();
		}

		// "bind_result" stays registered after destroy: BindActivity may hold that action by now.
		ObserverManager.getInstance().removeObserver("net_update");
		ObserverManager.getInstance().removeObserver("data_update");
		ObserverManager.getInstance().removeObserver("data_tips_main");
	}

	/**
	 * Passes the address tab title as the back label and waits for the result under
	 * REQUEST_DEPTSEL.
	 */
	private void toDeptSelActivity(){
		Intent intent = new Intent(this, DeptSelectActivity.class);
		intent.putExtra("backInfo", getString(R.string.btn_addressList));
		startActivityForResult(intent, REQUEST_DEPTSEL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A returned department switches the address view to that
		// id; a result without one makes the view reload its stored department.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_DEPTSEL:
					if (data != null) {
						DeptInfo mDeptInfo = (DeptInfo) data.getSerializableExtra("selDeptInfo");
						if (mDeptInfo != null) {
							if (mAddressView != null) {
								mAddressView.setDeptInfo(mDeptInfo.getId());
							}
						} else {
							if (mAddressView != null) {
								mAddressView.refreshDeptInfo();
							}
						}
					}
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so counts changed elsewhere show up on the tip
		// dot and the attendance view.
		refreshTipsAndKaoqin();
	}

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long firstTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local flag hides the field of the same name. Returning true consumes the back key,
		// so the activity is never finished by the default handler.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			// A second press within 2000 ms closes the app: a press at t followed by one at t+1500
			// calls closeAll, while one at t+2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - firstTime) > 2000) {
				// APP_TYPE 0 selects the WANGCAI name for the toast; any other value selects
				// SMART.
				String app = InfoConstants.APP_TYPE == 0 ? InfoConstants.WANGCAI : InfoConstants.SMART;
				String msg = getString(R.string.str_press_again, app);
				AlertUtil.showToast(this, msg);
				firstTime = System.currentTimeMillis();
			} else {
				MyApplication.closeAll();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
