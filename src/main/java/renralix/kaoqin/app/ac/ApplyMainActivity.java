/*
 * Hosts a MainApplyView and refreshes its count badges whenever the "data_tips_apply" observer
 * fires or the screen resumes. The nested receiver stores counts from two broadcasts in shared
 * preferences under "apply" and "copy", then fires that observer. onCreate registers the observer
 * before building views and then sets up CoverManager with a maximum drag distance of 150.
 */
package renralix.kaoqin.app.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.utils.SpUtils;
import renralix.kaoqin.app.views.CoverManager;
import renralix.kaoqin.app.views.MainApplyView;

public class ApplyMainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mAddLayout = null;

    private MainApplyView mApplyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_main);
        initObserver();
        setupView();
        CoverManager.getInstance().init(this);
        CoverManager.getInstance().setMaxDragDistance(150);
    }

    private void setupView() {
        mAddLayout = (LinearLayout) findViewById(R.id.layout_add);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        setView();
    }

    private void setView() {
        // The view is created once and reused; clearing the layout first keeps it from being added
        // a second time.
        if (mApplyView == null) {
            mApplyView = new MainApplyView(this);
        }
        mAddLayout.removeAllViews();
        mAddLayout.addView(mApplyView.getView());
    }

    @Override
    public void onClick(View arg0) {
        finish();
    }

    private void initObserver(){
        ObserverManager.getInstance().addObserverCallListener("data_tips_apply", new ObserverManager.OnObserverCallListener() {
            @Override
            public void onCall(int resId, Object arg) {
                // The update is posted to the UI thread, whichever thread calls the observer.
                ApplyMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshApplyView();
                    }
                });
            }
        });

    }

    public static class ApplyForMeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("renralix.kaoqin.receiver.ApplyForMe")){
                String datas = intent.getStringExtra("data");
                if(!TextUtils.isEmpty(datas)) {
                    // Null or empty data is skipped, but non-numeric text makes Integer.parseInt
                    // throw NumberFormatException.
                    SpUtils.putInt(context, "apply", Integer.parseInt(datas));
                }
            }else if(intent.getAction().equals("renralix.kaoqin.receiver.ApplySendToMe")){
                // getInt gives 0 when the "id" extra is absent.
                SpUtils.putInt(context,"copy",intent.getExtras().getInt("id"));
            }
            // Fires for every received action, including ones matching neither branch.
            ObserverManager.getInstance().callObserver("data_tips_apply");

        }
    }

    private void refreshApplyView(){

        // Guards against the observer firing before setView has created the view.
        if(mApplyView != null){
            mApplyView.showApplyCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts stored while the screen was in the background show up when it returns.
        refreshApplyView();
    }
}
