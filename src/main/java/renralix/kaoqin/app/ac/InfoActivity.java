/*
 * Shows one of three info cards, chosen by the intent extra "activityType": the personal profile,
 * a job card for the bound user, or a company card. onResume rebuilds the card each time through
 * refreshView, which clears mAddLayout and adds one parseView row per field, passing true only for
 * rows that get click listeners. For the personal card, onCreate also asks the server for fresh
 * data; the callback posts a message to mHandler, which saves the server copy when its version is
 * newer and reloads the rows. Tapping name, phone or sex opens ModifyNickActivity,
 * ModifyPhoneActivity or a SexPopwindow whose finish callback redraws the rows.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.dialog.SexPopwindow;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.PersonInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class InfoActivity extends BaseActivity {

	/**
	 * Values of the "activityType" extra matched in refreshView; any other value leaves the list
	 * empty and the title unchanged.
	 */
	public static final int TYPE_PERSONINFO = 0;
    
    public static final int TYPE_JOBINFO = 1;
    
    public static final int TYPE_COMPANYINFO = 2;
    
    /**
     * One shared set of full-width, wrap-height params reused for every added row.
     */
    private static final LinearLayout.LayoutParams M_PARAMS = 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
    private LinearLayout mAddLayout = null;
    
    private TextView mTitleTextView = null;
    
    /**
     * Gender shown on the personal card, passed to SexPopwindow as the current value; 0 displays
     * unit_man.
     */
    private int gender = 0;
    /**
     * Account id from SettingInfo, used to load and save PersonInfo and to request it from the
     * server.
     */
    private int wangcaiId = 0;

    private int type=0;
    
    private boolean isDestroyed=false;

    /**
     * Message id that mHandler routes to dealGetPersonInfoFinish.
     */
    private static final int MSG_GETPERINFOFINISH = 0x1122;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        
        //先在activity里把基本信息获取一次
        wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
        // Without an intent no fetch is made and type stays TYPE_PERSONINFO.
        Intent intent=getIntent();
        if(intent != null)
        {
            type=intent.getIntExtra("activityType", TYPE_PERSONINFO);
            
            if(type == TYPE_PERSONINFO)
            {
                getJsonPersonInfo();
            }
        }
        // Runs after the request is sent; the result arrives as a queued handler message, so it is
        // handled only after onCreate returns and mAddLayout is set.
        findViewFromXml();
    }

    @Override
    protected void onResume() {
        // Rebuilding on every resume makes the rows reflect what PersonInfo and SettingInfo hold
        // after returning from an edit screen.
        refreshView();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if (mAddLayout != null) {
            mAddLayout.removeAllViews();
        }
        super.onDestroy();
    }
    
    private void findViewFromXml() {
        ImageButton button = (ImageButton) findViewById(R.id.btn_back);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
        mTitleTextView = (TextView)findViewById(R.id.tv_title);
    }
    
    private void refreshView() {
        switch (type) {
        case TYPE_PERSONINFO:
            loadPersonInfo();
            break;
        case TYPE_JOBINFO:
            loadJobInfo();
            break;
        case TYPE_COMPANYINFO:
            loadCompanyInfo();
            break;
        default:
            break;
        }
    }
    
    /**
     * Rebuilds the personal rows in a fixed order: id, name, phone and sex, with the last three
     * tappable. wangcaiId is reread from SettingInfo first.
     */
    private void loadPersonInfo() {
        if (mAddLayout != null) {
            mAddLayout.removeAllViews();
            
            SettingInfo mDeviceSettings=SettingInfo.getInstance(this);
            
            wangcaiId = mDeviceSettings.getWangcaiId();
            
            PersonInfo mInfo = new PersonInfo(this, wangcaiId);
            String text;
            if(InfoConstants.APP_TYPE == 0)
            {
                text = getString(R.string.str_wangcai) + wangcaiId;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            else {
                text = getString(R.string.str_wangcai) + wangcaiId;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            String nickName;
            // A null name is shown as empty and is passed as empty to ModifyNickActivity.
            if (mInfo.getName() == null) {
                nickName = "";
            } else {
                nickName = mInfo.getName();
            }
            
            text = getString(R.string.str_name) + nickName;
            View view = parseView(text, true);
            // A final copy is needed so the anonymous listener can capture the value.
            final String nickNameValue = nickName;
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InfoActivity.this, ModifyNickActivity.class);
                    intent.putExtra("wangcaiId", wangcaiId);
                    intent.putExtra("nickName", nickNameValue);
                    startActivity(intent);
                }
            });
            mAddLayout.addView(view, M_PARAMS);

            String phoneNum;
            if(mDeviceSettings.getPhone() == null)
                phoneNum = "";
            else phoneNum = mDeviceSettings.getPhone();
            
            text = getString(R.string.str_phone) + phoneNum;
            view = parseView(text,true);
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                  Intent intent=new Intent(InfoActivity.this,ModifyPhoneActivity.class);
                  startActivity(intent);
                }
            });
            mAddLayout.addView(view, M_PARAMS);
            
            gender = mInfo.getGender();
            // 0 shows unit_man; any other value shows unit_woman.
            if (gender == 0) {
                text = getString(R.string.unit_man);
            } else {
                text = getString(R.string.unit_woman);
            }
            
            text = getString(R.string.str_sex) + text;
            view = parseView(text, true);
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                  // Passes the current id and gender; the onFinish callback calls refreshView so
                  // the row shows the new choice.
                  SexPopwindow mPopwindow =new SexPopwindow(InfoActivity.this, wangcaiId,gender);
                  mPopwindow.setmBack(new SexPopwindow.SexCallBack() {
					
					@Override
					public void onFinish() {
						refreshView();
					}
				});
                  mPopwindow.showMenu(v);
                }
            });
            mAddLayout.addView(view, M_PARAMS);
            
            mTitleTextView.setText(getString(R.string.btn_personInfo));
        }
    }
    
    /**
     * Sends the locally stored PersonInfo version with the request so the server data can be
     * compared against it.
     */
    private void getJsonPersonInfo()
    {
        PersonInfo mInfo = new PersonInfo(this, wangcaiId);
        SettingInfo mDeviceSettings=SettingInfo.getInstance(this);
        wangcaiId = mDeviceSettings.getWangcaiId();
        NetWorkUtils.getInstance().personInfo(wangcaiId, mInfo.getVersion(),new NetListener() {
            
            @Override
            public void onResult(NetBaseResult result) {
                // The listener may run off the main thread; handing the result to mHandler keeps
                // view changes on the main thread.
                Message msg=new Message();
                msg.what=MSG_GETPERINFOFINISH;
                msg.obj=result;
                mHandler.sendMessage(msg);
            }
        });
    }
    
    /**
     * Acts only on code 0: it parses result.object into a new PersonInfo and saves it only when
     * its version is strictly greater than the stored one (server 5 over local 3 saves, 3 over 3
     * does not), then reloads the rows either way. Other codes leave the local rows as they are.
     */
    private void dealGetPersonInfoFinish(Message msg)
    {
        NetBaseResult mBaseResult=(NetBaseResult)msg.obj;
        if(mBaseResult.code == 0)
        {
            PersonInfo mInfo=new PersonInfo();
            mInfo.setJson(mBaseResult.object);
            
            PersonInfo mPersonInfo=new PersonInfo(this, wangcaiId);
            if(mInfo.getVersion() > mPersonInfo.getVersion())
            {
                mInfo.saveInfo(this, wangcaiId);
            }
            
            loadPersonInfo();
        }
    }
    
    /**
     * Looks up the UserInfo for the bound user id; if none is found only the title is set.
     * Otherwise it adds six non-clickable rows, with null name, phone, email and job shown as
     * empty.
     */
    private void loadJobInfo() {
        if (mAddLayout != null) {
            mAddLayout.removeAllViews();
            
            BindResultInfo mInfo=BindResultInfo.getInstance(this);
            UserInfo mUserInfo=null;
            if(mInfo != null)
            {
                mUserInfo=CommonMethod.getUserInfoById(mInfo.getUserId());
            }
            
            if (mUserInfo!= null) {
                String workNo = mUserInfo.getUserNo();
                String text = getString(R.string.str_employeeId) + workNo;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
                
                String name = mUserInfo.getName();
                if (name == null) {
                    name = "";
                }
                text = getString(R.string.str_name) + name;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
                
                int genderInt = mUserInfo.getGender();
                if (genderInt == 0) {
                    text = getString(R.string.unit_man);
                } else {
                    text = getString(R.string.unit_woman);
                }
                text = getString(R.string.str_sex) + text;
                mAddLayout.addView(parseView(text,false), M_PARAMS);
                
                String phoneNum;
                if(mUserInfo.getPhone() == null)
                    phoneNum = "";
                else phoneNum = mUserInfo.getPhone();
                
                text = getString(R.string.str_phone) + phoneNum;
                mAddLayout.addView(parseView(text,false), M_PARAMS);

                String email;
                if(mUserInfo.getEmail() == null)
                    email = "";
                else email = mUserInfo.getEmail();
                
                text = getString(R.string.str_email) + email;
                mAddLayout.addView(parseView(text,false), M_PARAMS);

                String job=mUserInfo.getJob();
                if(job == null)
                    job="";
                text = getString(R.string.str_job) + job;
                mAddLayout.addView(parseView(text,false), M_PARAMS);
            }
            
            mTitleTextView.setText(getString(R.string.view_myCard));
        }
    }
    
    /**
     * Each of the six company fields gets a row only when non-empty, so the card may show fewer
     * rows; the title is set regardless.
     */
    private void loadCompanyInfo() {
        if (mAddLayout != null) {
            mAddLayout.removeAllViews();
            
            CompanyInfo mInfo=CommonMethod.getCompanyInfo(this);
            String text = mInfo.getName();
            if(!TextUtils.isEmpty(text))
            {
                text = getString(R.string.str_companyName) + text;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            text = mInfo.getTel();
            if(!TextUtils.isEmpty(text))
            {
                text = getString(R.string.str_tel) + text;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            text = mInfo.getFax();
            if(!TextUtils.isEmpty(text))
            {
                text = getString(R.string.str_fax) + text;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            text = mInfo.getEmail();
            if(!TextUtils.isEmpty(text))
            {
                text = getString(R.string.str_email) + text;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            text = mInfo.getWww();
            if(!TextUtils.isEmpty(text))
            {
                text = getString(R.string.str_www) + text;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            text = mInfo.getAddress();
            if(!TextUtils.isEmpty(text))
            {
                text = getString(R.string.str_address) + text;
                mAddLayout.addView(parseView(text, false), M_PARAMS);
            }
            
            mTitleTextView.setText(getString(R.string.view_companyCard));
        }
    }
    

    
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread here. Messages other than MSG_GETPERINFOFINISH are passed to the default
     * handling only.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(!isDestroyed)
            {
                if(msg.what == MSG_GETPERINFOFINISH)
                {
                    dealGetPersonInfoFinish(msg);
                }
            }
            
            super.handleMessage(msg);
        };
    };
}
