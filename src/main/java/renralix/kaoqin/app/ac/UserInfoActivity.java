/*
 * Shows the details of one person passed as the serializable "userInfo" extra, and lets the user
 * call that person's phone number. If the extra is missing the activity finishes at once.
 * Otherwise findViewFromXml fills the title and appends label/value rows, built by parseView, to
 * layout_add: number, gender, department, job, phone and email. Tapping the call row goes through
 * requestCall, which dials only when a phone number is present.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CommonUtils;

public class UserInfoActivity extends BaseActivity {

    private UserInfo mInfo = null;
    private LinearLayout mAddLayout = null;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.layout_call:
                    requestCall();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);

        Intent intent = getIntent();
        if (null != intent) {
            mInfo = (UserInfo) intent.getSerializableExtra("userInfo");
        }


        // Without a user there is nothing to show, so no views are wired and mAddLayout stays
        // null.
        if (null == mInfo) {
            finish();
        } else {
            findViewFromXml();
        }
    }



    @Override
    protected void onDestroy() {
        if (null != mAddLayout) {
            mAddLayout.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Turns null into an empty string so setText never gets null.
     */
    private String getStringText(String str) {
        return null == str ? "" : str;
    }
    private void findViewFromXml() {
        if (null != mInfo) {
            ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
            backBtn.setOnClickListener(mOnClickListener);
            RelativeLayout mCallLayout = (RelativeLayout) findViewById(R.id.layout_call);
            mCallLayout.setOnClickListener(mOnClickListener);

            TextView mTextView = (TextView) findViewById(R.id.tv_title);
            mTextView.setText(getStringText(mInfo.getName()));


            mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
            // The user number is passed as is, without the null-to-empty conversion used for the
            // other rows.
            View view = parseView(getString(R.string.str_employeeId), mInfo.getUserNo());
            mAddLayout.addView(view);

            String gender = getString(R.string.unit_man);
            // Gender 0 shows the man label; any other value shows the woman label.
            if (mInfo.getGender() != 0) {
                gender = getString(R.string.unit_woman);
            }

            view = parseView(getString(R.string.str_sex), getStringText(gender));
            mAddLayout.addView(view);

            // The department row appears only when CommonMethod finds a DeptInfo for the id, but
            // its text comes from the user's own department name.
            DeptInfo mDeptInfo = CommonMethod.getDeptInfoById(mInfo.getDeptId());
            if (null != mDeptInfo) {
                view = parseView(getString(R.string.str_dept), getStringText(mInfo.getDeptName()));
                mAddLayout.addView(view);
            }



            view = parseView(getString(R.string.str_job), getStringText(mInfo.getJob()));
            mAddLayout.addView(view);

            view = parseView(getString(R.string.str_tel), getStringText(mInfo.getPhone()));
            mAddLayout.addView(view);

            view = parseView(getString(R.string.str_email), getStringText(mInfo.getEmail()));
            mAddLayout.addView(view);

        }

    }

    private void requestCall(){
        // Repeated fast taps are ignored, so only one call intent is started.
        if (!CommonUtils.isFastDoubleClick()) {
            if (null != mInfo && !TextUtils.isEmpty(mInfo.getPhone())) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mInfo.getPhone()));
                startActivity(intent);
            } else {
                // A missing or empty phone number shows a toast instead of calling.
                AlertUtil.showToast(this, "呼叫号码不能为空!");
            }
        }
    }


    /**
     * Inflated with a null root, so the row's root layout attributes from XML are not applied and
     * addView gives it the parent's default layout params.
     */
    private View parseView(String textName, String textInfo) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_userinfo, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(textName);

        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_info.setText(textInfo);

        return view;
    }

}
