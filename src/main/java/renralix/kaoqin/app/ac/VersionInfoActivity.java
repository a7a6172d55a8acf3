package renralix.kaoqin.app.ac;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.model.info.BindResultInfo;

public class VersionInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shows the version name that getVersionDesc returns.
     */
    private TextView viewVerDesc;

    private LinearLayout mAddLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        // 初始化布局
        setupView();
        findViewFromXml();
    }

    /**
     * 初始化主布局
     */
    private void setupView(){
        // mAddLayout must be set here before findViewFromXml adds to it, so setupView has to run
        // first.
        mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
        ImageView iv_launcher=(ImageView) findViewById(R.id.iv_launcher);
        // APP_TYPE 0 selects ic_launcher; every other value selects the alternative icon.
        if (InfoConstants.APP_TYPE==0) {
            iv_launcher.setBackgroundResource(R.drawable.ic_launcher);
		}else {
			iv_launcher.setBackgroundResource(R.drawable.ic_new_luncher);
		}
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        viewVerDesc = (TextView) findViewById(R.id.tv_verDesc);
        viewVerDesc.setText(getVersionDesc(this));
        TextView btnProt = (TextView) findViewById(R.id.tv_protocol);
        TextView tv_copyright=(TextView) findViewById(R.id.tv_copyright);
        btnProt.setOnClickListener(this);
        if (InfoConstants.APP_TYPE==0) {
            btnProt.setText(getString(R.string.str_protocol_1));
            tv_copyright.setVisibility(View.VISIBLE);
		}else {
			btnProt.setText(getString(R.string.str_protocol_2));
			tv_copyright.setVisibility(View.GONE);
		}
    }

    /**
     * 从布局文件中获取View
     */
    private void findViewFromXml(){
        // The row is built by parseView from the update-button label. Its listener is set before
        // it is added to mAddLayout.
        View view = parseView(getString(R.string.btn_verUpdate), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BindResultInfo mBindInfo = BindResultInfo
                        .getInstance(getApplicationContext());
                // A null instance or any status other than 1 makes the tap do nothing, with no
                // message to the user.
                if (mBindInfo != null && mBindInfo.getStatus() == 1) {

                    checkVersion(VersionInfoActivity.this,
                            mBindInfo.getCompanyId(), true);
                }
            }
        });
        mAddLayout.addView(view);
    }

    /**
     * 返回当前版本名称
     * @param context
     * @return String
     */
    private String getVersionDesc(Context context) {
        // Despite its name this holds versionName, not a version code. It stays "" when the
        // package lookup fails, so the TextView then shows nothing.
        String versionCode = "";
        try {
            // The version comes from the package named by InfoConstants.APP_NAME. Flags 0 request
            // no extra package details.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    InfoConstants.APP_NAME, 0);
            versionCode = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the protocol link use this listener. The update row has its own
        // anonymous listener.
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.tv_protocol:
            Intent intent = new Intent(this,ProtocolActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        } 
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onDestroy that runs before setupView has assigned the layout.
        if(mAddLayout != null){
            mAddLayout.removeAllViews();
        }
        super.onDestroy();
    }

}
