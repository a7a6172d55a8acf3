/*
 * Collects a phone number, requests an SMS code for it and, once that request succeeds, forwards
 * the number, the fixed "+86" country code, the mode and the request time to PasswordActivity. The
 * intent extra "type" picks the mode: 0 shows a protocol checkbox that must stay ticked, and 1
 * retitles the screen and returns to LoginActivity on back. bIsGetCode keeps requests from
 * overlapping, and the network callback moves to the UI thread to record lastGetTime, lastPhone
 * and lastCountryCode and to start a 60-second resend countdown. isPhoneModify later compares the
 * current input against those recorded values before navigation is allowed.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.RegularUtils;

public class IndefityActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTextTitle;
    private TextView mTextIdentify;
    private EditText mEditPhone;
    private CheckBox mCheckProt;
    
    private LinearLayout mLayoutProt;
    /**
     * Mode from the "type" extra: 0 requires the protocol checkbox and 1 sets the
     * str_identifyForget title. It is also sent with the SMS request and passed on to
     * PasswordActivity.
     */
    private int mIntType=0;
    /**
     * True from sending an SMS request until refreshIdentify handles its result. It blocks a
     * second request meanwhile, and onDestroy clears it so that a late result is dropped.
     */
    private boolean bIsGetCode=false;
    private CountDownTimer mCountTimer;
    /**
     * Time in milliseconds of the last successful code request; 0 means no code yet, which
     * isPhoneModify reports as "get a code first".
     */
    private long lastGetTime=0;
    
    /**
     * Recorded on success and cleared on failure, so navigation is refused if the phone or country
     * changed after the code was sent.
     */
    private String lastPhone;
    private String lastCountryCode="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indefity);
        setupView();
        initView();
    }
    
    private void setupView()
    {
        ImageButton btnBack=(ImageButton)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        
        Button btnNext=(Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // The next button stays hidden until a code request succeeds.
        showNextBtn(btnNext,View.GONE);
        TextView btnProt=(TextView)findViewById(R.id.tv_protocol);
        btnProt.setOnClickListener(this);
        
        TextView tv_copyright=(TextView)findViewById(R.id.tv_copyright);
        if(InfoConstants.APP_TYPE==0)
        {
            btnProt.setText(getString(R.string.str_protocol_1));
            tv_copyright.setVisibility(View.VISIBLE);
        }
        else
        {
            btnProt.setText(getString(R.string.str_protocol_2));
            tv_copyright.setVisibility(View.GONE);
        }
        mTextTitle=(TextView)findViewById(R.id.tv_title);
        mTextIdentify=(TextView)findViewById(R.id.tv_getIdentify);
        mTextIdentify.setOnClickListener(this);
        mEditPhone=(EditText)findViewById(R.id.edit_phone);
        mCheckProt=(CheckBox)findViewById(R.id.check_box);
        mLayoutProt=(LinearLayout)findViewById(R.id.protocol_layout);
    }
    
    private void initView()
    {
        mIntType=getIntent().getIntExtra("type", 0);
        if(mIntType==0)
        {
            mLayoutProt.setVisibility(View.VISIBLE);
            mCheckProt.setChecked(true);  //默认设置选择
        }
        else if(mIntType==1)
        {
            mTextTitle.setText(R.string.str_identifyForget);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    { 
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Checks in order country code, empty phone, then RegularUtils.isPhone format, toasting for
     * the first failure and returning false; true only when all three pass.
     */
    private boolean checkPhone(String countryCode, String phone)
    {
        boolean bRet=false;
        if(TextUtils.isEmpty(countryCode))
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_selectCountry));
        }
        else if(TextUtils.isEmpty(phone))
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_inputPhoneNum));
        }
        else if(!RegularUtils.isPhone(phone))
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_phoneFormat));
        }
        else
        {
            bRet=true;
        }
        return bRet;
    }
    
    private void clickWithIdentify()
    {
        // The country code is fixed; no selector is read.
        String mCountryCode="+86";
        String mPhoneNum=mEditPhone.getText().toString();
        
        if(checkPhone(mCountryCode,mPhoneNum))
        {
            if(!bIsGetCode)
            {
                bIsGetCode=true;
                // Locks the field while the request runs so the number recorded as lastPhone on
                // success is the one sent; refreshIdentify re-enables it in every case.
                mEditPhone.setEnabled(false);
                
                // Drops anything before the first "+"; "+86" has none, so it passes through
                // unchanged.
                int index=mCountryCode.indexOf("+");
                if(index!=-1)
                {
                    mCountryCode=mCountryCode.substring(index,mCountryCode.length());
                }
                NetWorkUtils.getInstance().smsCode(mCountryCode,mPhoneNum,mIntType,new NetListener() {
                    
                    @Override
                    public void onResult(NetBaseResult result) {
                        // The callback is not assumed to be on the UI thread; refreshIdentify
                        // posts its work there.
                        refreshIdentify(result);
                    }
                });
            }
        }
    }
    
    private void refreshIdentify(NetBaseResult result)
    {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // If bIsGetCode was already cleared (for example by onDestroy), the result is
                // ignored, but the field is still re-enabled below.
                if(bIsGetCode)
                {
                    bIsGetCode=false;
                    if(result.code==0)
                    {
                        AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_smsCodeSuccess));
                        // The field is still disabled here, so lastPhone equals the number that
                        // was sent.
                        lastGetTime=System.currentTimeMillis();
                        lastCountryCode="+86";
                        lastPhone=mEditPhone.getText().toString();
                        
                        mTextIdentify.setEnabled(false);
                        showNextBtn(null,View.VISIBLE);
                        // Navigates right away; the isPhoneModify check passes because lastGetTime
                        // was just set, though in mode 0 an unticked checkbox still stops it with
                        // a toast.
                        clickNextActivity();
                        resetCountTimer();
                    }
                    else
                    {
                        // On failure the record is cleared, so a later Next tap reports that a
                        // code must be fetched first.
                        lastGetTime=0;
                        lastPhone="";
                        lastCountryCode="";
                        AlertUtil.showToast(IndefityActivity.this, NetErrorCode.getCodeMsg(result.code));
                    }
                }
                mEditPhone.setEnabled(true);
            }
        });
    }
    
    private void resetCountTimer()
    {
        // Cancels any running countdown so that two timers never update the label at once.
        if(mCountTimer != null)
        {
            mCountTimer.cancel();
            mCountTimer=null;
        }
        
        // 60 seconds with 1-second ticks; the remaining time is truncated to whole seconds, e.g.
        // 45800 ms left shows "45秒后可重发". onFinish re-enables the label for a new request.
        mCountTimer=new CountDownTimer(60*1000, 1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                mTextIdentify.setText(String.valueOf(millisUntilFinished/1000)+"秒后可重发");
            }
            
            @Override
            public void onFinish() {
                mTextIdentify.setEnabled(true);
                mTextIdentify.setText("获取验证码");
            }
        };
        mCountTimer.start();
    }
    
    /**
     * A null button is looked up by id, so callers without a reference can pass null.
     */
    private void showNextBtn(Button btnNext,int show)
    {
        if(btnNext == null)
            btnNext=(Button)findViewById(R.id.btn_next);
        btnNext.setVisibility(show);
    }
    
    /**
     * Chains checkPhone, isPhoneModify and checkBoxIsChecked; each shows its own toast and stops
     * the chain, so only a fully valid state starts PasswordActivity with the request time.
     */
    private void clickNextActivity()
    {
       String phone=mEditPhone.getText().toString();
       String countryCode="+86";
        
        if(checkPhone(countryCode, phone))
        {
            if(!isPhoneModify())
            {
                if(checkBoxIsChecked())
                {
                    Intent intent=new Intent(this,PasswordActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", countryCode);
                    intent.putExtra("type", mIntType);
                    intent.putExtra("lastTime", lastGetTime);
                    startActivity(intent);
                }
            }
        }
    }
    
    /**
     * Only mode 0 enforces the checkbox; every other mode passes.
     */
    private boolean checkBoxIsChecked()
    {
        boolean bRet=true;
        if(mIntType==0 && mCheckProt!=null)
        {
            bRet=mCheckProt.isChecked();
            if(!bRet) 
            {
                AlertUtil.showToast(IndefityActivity.this,getString( R.string.str_checkProtocal));
            }
        }
        return bRet;
    }
    
    /**
     * Returns true (blocking) unless a code was obtained within 30 minutes (1,800,000 ms) for the
     * same country and phone. E.g. a request at t checked at t+1,900,000 gives the overtime toast;
     * a null lastPhone skips the phone comparison.
     */
    private boolean isPhoneModify()
    {
        boolean bRet=true;
        
        String phone=mEditPhone.getText().toString();
        String country="+86";
        if(lastGetTime == 0)
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_pleaseGetCode));
        }
        else if(System.currentTimeMillis() - lastGetTime > 30*60*1000)
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_smsCodeOvertime));
        }
        else if(lastCountryCode !=null && !lastCountryCode.equals(country))
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_countryChange));
        }
        else if(lastPhone != null && !lastPhone.equals(phone))
        {
            AlertUtil.showToast(IndefityActivity.this, getString(R.string.str_phoneChange));
        }
        else
        {
            bRet=false;
        }
        return bRet;
    }

    @Override
    public void onClick(View v) {
       int id=v.getId();
       if(id == R.id.btn_back)
       {
           // In mode 1 the back button reopens LoginActivity before finishing, the same as
           // onBackPressed.
           if(mIntType == 1)
           {
               Intent intent=new Intent(this,LoginActivity.class);
               startActivity(intent);
           }
           finish();
       }
       else if(id == R.id.btn_next)
       {
           clickNextActivity();
       }
       else if(id == R.id.tv_protocol)
       {
           Intent intent=new Intent(this,ProtocolActivity.class);
           startActivity(intent);
       }
       else if(id == R.id.tv_getIdentify)
       {
           clickWithIdentify();
       }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Clearing this makes refreshIdentify skip the success and failure handling of any result
        // that arrives after destruction.
        bIsGetCode=false;
        if(mCountTimer != null)
        {
            mCountTimer.cancel();
            mCountTimer=null;
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mIntType == 1)
        {
            Intent intent=new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
