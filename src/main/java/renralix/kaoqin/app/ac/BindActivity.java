/*
 * Runs the screen for entering or managing a binding, hosting one of two views in layout_add:
 * BindAfterView when the "status" extra is 2, otherwise BindBeforeView. Both views report back
 * through a single OnItemViewNextListener, which routes results to the BaseBindActivity handlers,
 * to checkUserBind or to other screens. A "bind_result" observer, registered in setupView and
 * removed in finish, sends a bindResult request whose reply reaches the listener with the
 * observer's param as its type. onCreate must run setupView before initView, since initView may
 * fire that observer for flag 4 or 5.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zbar.lib.CaptureActivity;

import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;
import renralix.kaoqin.app.views.BindAfterView;
import renralix.kaoqin.app.views.BindBeforeView;

public class BindActivity extends BaseBindActivity {

    
    private LinearLayout mAddLayout;
    private BindAfterView mViewAfter;
    private BindBeforeView mViewBefore;
    private SettingInfo mSettings;
    private Button mBtnExit;
    /**
     * Read from the intent: 4 or 5 fire "bind_result" at start, 0 turns on the back-key handling
     * in onKeyDown, and the value is also handed to BindBeforeView.
     */
    private int flag;
    private int mWangcaiId;
    private String bindCode;

    /**
     * When true, the back key opens LoginActivity instead of calling closeAll.
     */
    private boolean login = false;
    private OnItemViewNextListener mListener;

    /**
     * Callbacks from the hosted views: onChange delivers a server result with a type code,
     * toActivity asks for navigation, getBindInfo hands over a typed code for lookup.
     */
    public static interface OnItemViewNextListener {
        public void onChange(NetBaseResult r, int type);
        public void toActivity(int type);
        public void getBindInfo(String code);
    }


    public BindActivity() {
        mAddLayout = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        setupView();
        initView();
    }

    private void setupView() {
        mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
        mBtnExit = (Button) findViewById(R.id.btn_exitLogin);
        mBtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitLogin();
            }
        });

		ObserverManager.getInstance().addObserverCallListener("bind_result",
				new ObserverManager.OnObserverCallListener() {
					@Override
					public void onCall(final int param, Object obj) {
						pushBindResult(param);
					}
				});
	}
    
	/**
	 * The reply is passed on as it is; the null check covers an observer call that arrives before
	 * initListener has run.
	 */
	private void pushBindResult(final int param) {
		NetWorkUtils.getInstance().bindResult(mWangcaiId,
				new NetListener() {
					@Override
					public void onResult(NetBaseResult result) {
						if (mListener != null) {
							mListener.onChange(result, param);
						}
					}
				});
	}

    private void initView() {
        mSettings = SettingInfo.getInstance(this);
        mWangcaiId = mSettings.getWangcaiId();
        int status = 0;
        Intent intent = getIntent();
        if (intent != null) {
            status = intent.getIntExtra("status", 0);
            flag = intent.getIntExtra("flag", 0);
            login = intent.getBooleanExtra("login", false);
        }
        // Stored bind code, null if none was saved; it is handed to BindBeforeView.
        bindCode = SpUtils.getString(BindActivity.this, "dimension_bind_code", null);
        // Must come before the observer calls and view creation below, because pushBindResult's
        // reply and the views both use mListener.
        initListener();

        if(flag == 4){
        	// Flag 4 passes 4 as the observer param, so the bindResult reply reaches onChange with
        	// type 4.
        	ObserverManager.getInstance().callObserver("bind_result", 4);
        }
        if(flag == 5){
        	ObserverManager.getInstance().callObserver("bind_result");
        }

        if (status == 2) {
            setAfterView();
        } else {
            setBeforeView();
        }
    }

    private void initListener(){
		mListener = new OnItemViewNextListener() {
			@Override
			public void onChange(final NetBaseResult r, final int type) {
				// Type codes: 0 is a submit reply; 1, 4 and 6 go to checkUserBind, where the
				// boolean after the id is true for 4 and the third boolean is true for 6, with
				// login passed last; 2 is a cancel-binding reply. Any other type is ignored.
				if (type == 0) {
					bindSubmitResult(BindActivity.this, r);
				}else if(type == 1 ||
						  type == 4 ||
						  type == 6){
					checkUserBind(BindActivity.this, mWangcaiId,
							type == 4,
							false, type == 6, login);
				} else if (type == 2) {
					cancelBind(r);
				}
			}

			@Override
			public void toActivity(int type) {
				gotoActivity(type);
			}

			@Override
			public void getBindInfo(final String code) {
				showBindInfo(BindActivity.this, code);
			}
		};
	}

    /**
     * Type 1 opens BindListActivity with flag 0, and type 2 opens the barcode capture screen.
     */
    private void gotoActivity(int type) {
        Intent intent = null;
        if (type == 1) {
            intent = new Intent(BindActivity.this, BindListActivity.class);
            intent.putExtra("flag", 0);
        } else if (type == 2) {
            intent = new Intent(this, CaptureActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Posted to the UI thread because the reply may arrive off it. On success it re-runs
     * checkUserBind for the stored id; otherwise it shows the mapped error message.
     */
    private void cancelBind(final NetBaseResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result.code == 0) {
                    checkUserBind(BindActivity.this, SettingInfo.getInstance(BindActivity.this).getWangcaiId());
                } else {
                    AlertUtil.showToast(BindActivity.this,
                            NetErrorCode.getCodeMsg(result.code));
                }
            }

        });
    }

    private void setAfterView() {
        // Views are built once and reused; a later call only swaps them into layout_add.
        if (this.mViewAfter == null) {
            mViewAfter = new BindAfterView(BindActivity.this, mWangcaiId);
            mViewAfter.setOnItemViewNextListener(mListener);

        }
        // Hides the soft keyboard, if a view has focus, before the views are swapped.
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            in.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mAddLayout.removeAllViews();
        mAddLayout.addView(mViewAfter.getView());
    }

    private void setBeforeView() {
        if (mViewBefore == null) {
            mViewBefore = new BindBeforeView(BindActivity.this, mWangcaiId,
            		 mSettings.getPhone(), bindCode, flag);
            mViewBefore.setOnItemViewNextListener(mListener);
        }
        mAddLayout.removeAllViews();
        mAddLayout.addView(mViewBefore.getView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when flag is 0, and super.onKeyDown still runs afterwards in
        // every case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (flag == 0)) {
        	if(login){
        		Intent intent = new Intent(this, LoginActivity.class);
        		startActivity(intent);
        		finish();
        	}else{
        		closeAll();
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Dropped on finish, not on destroy: the screen started just before finishing registers
        // its own "bind_result" listener before this one is destroyed.
        ObserverManager.getInstance().removeObserver("bind_result");
        super.finish();
    }

	@Override
	public void exitLogin() {
		// Only a code 0 reply clears the login info, opens WelComeActivity and closes all screens;
		// any other reply leaves the user on this screen.
		NetWorkUtils.getInstance().exit(SettingInfo.getInstance(this)
				.getWangcaiId(), new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				if (result.code == 0) {
					CommonMethod.cleanLoginInfo();//清除当前登录的账号信息
					Intent intent = new Intent(BindActivity.this,WelComeActivity.class);
					startActivity(intent);
					MyApplication.closeAll();
				}
			}
		});

	}
}
