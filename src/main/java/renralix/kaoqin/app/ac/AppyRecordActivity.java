/*
 * Lists application records stored on the device, filtered by a list mode taken from the launch
 * intent ("type") and a category ("eType"), and opens the approval-process screen for a tapped
 * record. Each load runs a LoadDataTask. Its background step builds a filter string, queries
 * ApplyInfo rows, and fills in each record's missing user name, ApplyPro rows and AddressInfo
 * rows. onPostExecute then shows the list, a loading message or an empty message. Loads start on
 * create, on a "data_apply" notification and after the filter menu returns, while onResume checks
 * stored "pass" and "reject" flags and asks the server to mark items read.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.adapter.ApplyAdapter;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.ApplyPro;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;

public class AppyRecordActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListApply;
    private TextView mTextLoading;
    private TextView mTextTitle;

    private int mType = 0;//0表示批准 1表示申请 2表示驳回
    private int eType = 0;//0全部，1请假，2加班，3出差，4调休，5补签，6其他，7由我提交
    private ApplyAdapter mAdapter;
    /**
     * Result of the last load that finished. onPostExecute closes it, except when it returns early
     * on the loading path; onDestroy closes whatever is still held.
     */
    private ModelQueryList mQueryList;
    /**
     * Records bound to the list, taken from mQueryList's model in onPostExecute and cleared in
     * onPreExecute before each new load.
     */
    private List<ApplyInfo> appInfoList = null;
    private LoadDataTask mLoadTask;
    /**
     * False until the first load starts, so the empty-list text is preset only in the first
     * onPreExecute.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        Intent data = getIntent();
        // Both extras default to 0, which is the approved list with every category.
        mType = data.getIntExtra("type", 0);
        eType = data.getIntExtra("eType", 0);
        setupView();
        loadData();
    }

    /**
     * Maps the list mode to the server's read-state kind: mode 0 sends 1 and mode 2 sends 2, while
     * mode 1 sends nothing. On success getIsReadFromNet clears the matching stored flag.
     */
    public void refreshTips(){
        if (mType == 0) {
            getIsReadFromNet(SettingInfo.getInstance(AppyRecordActivity.this).getWangcaiId(), mType + 1);
        } else if (mType == 2) {
            getIsReadFromNet(SettingInfo.getInstance(AppyRecordActivity.this).getWangcaiId(), mType);
        }
    }

    private void setupView()
    {
        mListApply = (ListView) findViewById(R.id.list_cnt);
        mTextLoading = (TextView) findViewById(R.id.tv_loading);
        mTextTitle = (TextView) findViewById(R.id.tv_title);
        if (mType == 1) {
            mTextTitle.setText(getString(R.string.btn_applyRequest));
        } else if (mType == 2) {
            mTextTitle.setText(getString(R.string.btn_applyReject));
        } else {
            mTextTitle.setText(getString(R.string.btn_applyPass));
        }
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        TextView textFilter = (TextView) findViewById(R.id.tv_filter);
        textFilter.setOnClickListener(this);

        // Opening a record passes the current mode and category along and finishes this screen. A
        // tap is ignored while appInfoList is null or empty, as it is after onPreExecute clears
        // it.
        mListApply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if(appInfoList != null && appInfoList.size() >0){
                    ApplyInfo info = appInfoList.get(position);
                    Intent intent = new Intent(AppyRecordActivity.this, ApprovalProcessActivity.class);
                    intent.putExtra("info", info);
                    intent.putExtra("mType", mType);
                    intent.putExtra("eType", eType);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Any "data_apply" notification reloads the list. refreshData posts the reload to the UI
        // thread because an AsyncTask must be started there.
        ObserverManager.getInstance().addObserverCallListener("data_apply",
                new ObserverManager.OnObserverCallListener() {

                    @Override
                    public void onCall(int action, Object args) {
                        refreshData();
                    }
                });
    }

    private void refreshData()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        });
    }

    private void loadData()
    {
        // cancel(true) makes AsyncTask skip the older task's onPostExecute, so only the newest
        // load updates the screen, even if the older query still runs to its end.
        if(mLoadTask != null){
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        mLoadTask = new LoadDataTask();
        mLoadTask.execute(0);
    }

    private class LoadDataTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {

            // Example: mType 2 with eType 3 gives "applyType = 0 and eType = 3 and status = 1",
            // while mType 0 with eType 7 gives "applyType = 1 and active = 1" with no status term.
            int applyType = (mType == 0) ? 1 : 0;
            Integer status = null;
            if (mType == 1) {// 申请列表
                status = 0;
            } else if (mType == 2) {// 驳回列表
                status = 1;
            }

            String where = "applyType = " + applyType;
            if (eType == 7) {
                where += " and active = 1";
            } else if (eType > 0) {
                where += " and eType = " + eType;
            }
            if (status != null) {
                where += " and status = " + status;
            }
            // The current user's row supplies a name for records stored without one.
            UserInfo userInfo = (UserInfo) ModelQuery.find(new UserInfo(), "id="+BindResultInfo.getInstance(AppyRecordActivity.this).getUserId());
            // Newest first, ordered by the sum of startTime and signTime.
            ModelQueryList queryList = ModelQuery.findList(new ApplyInfo(),where,"(startTime+signTime) desc");
            if (queryList != null) {
                // The task fills its own list; onPostExecute hands it to the screen on the UI
                // thread, so a task cancelled by a newer load leaves the screen's list alone.
                List<ApplyInfo> infoList = (List<ApplyInfo>) queryList.getModel();
                if (infoList != null && infoList.size() > 0) {
                    for (ApplyInfo info : infoList) {
                        // isEmpty treats null and empty names alike. If the user row is missing,
                        // the loop returns at once and leaves this record and the later ones
                        // unfilled. A record whose name is still null then makes onPostExecute
                        // show the loading text.
                        if(TextUtils.isEmpty(info.getUserName())){
                            if(userInfo == null)
                                return queryList;
                            String name = userInfo.getName();
                            info.setUserName(name);
                        }
                        // Child rows are matched by the record's id and applyType and fetched only
                        // when the record has none yet. Each child query is closed once its model
                        // has been taken.
                        String subWhere = "logId =" + info.getId() + " and applyType=" + info.getApplyType();
                        if(info.getApplyPro() == null || info.getApplyPro().size() == 0){
                            ModelQueryList findList = ModelQuery.findList(new ApplyPro(),subWhere,null);
                            if(findList != null){
                                List<ApplyPro> applyPros = (List<ApplyPro>) findList.getModel();
                                info.setApplyPro(applyPros);
                                findList.close();
                            }
                        }
                        if(info.getAddress() == null || info.getAddress().size() == 0){
                            ModelQueryList findList = ModelQuery.findList(new AddressInfo(),subWhere,null);
                            if(findList != null){
                                List<AddressInfo> addressInfos = (List<AddressInfo>) findList.getModel();
                                info.setAddress(addressInfos);
                                findList.close();
                            }
                        }
                    }
                }
            }
            return queryList;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The result is either the filled query list or null when the query failed.
            mQueryList = (ModelQueryList) result;
            appInfoList = mQueryList == null ? null : (List<ApplyInfo>) mQueryList.getModel();
            if (mQueryList != null) {
                if(appInfoList != null && appInfoList.size() >0){
                    // A single record with a null name counts as incomplete data: the loading text
                    // is shown, no adapter is set, and the return skips the close further down.
                    boolean isExit = false;
                    for(ApplyInfo info : appInfoList){
                        if(info.getUserName() == null){
                            isExit = true;
                            break;
                        }
                    }
                    if(isExit){
                        mTextLoading.setVisibility(View.VISIBLE);
                        mTextLoading.setText(getString(R.string.str_app_data_loading));
                        return;
                    }else{
                        // Each successful load builds a fresh adapter instead of updating the old
                        // one.
                        if (mQueryList.getCount() > 0) {
                            mTextLoading.setVisibility(View.GONE);
                            mAdapter = new ApplyAdapter(AppyRecordActivity.this,appInfoList, mType, mTextLoading);
                            mListApply.setAdapter(mAdapter);
                        }
                    }
                }else {
                    // For an empty list the old adapter, if there is one, is only notified, and
                    // the empty text is shown.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mTextLoading.setVisibility(View.VISIBLE);
                    mTextLoading.setText(getString(R.string.str_no_apply));
                }
                mQueryList.close();
                mQueryList = null;
            } else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mTextLoading.setVisibility(View.VISIBLE);
                mTextLoading.setText(getString(R.string.str_no_apply));
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the previous result before the new one arrives.
            if (appInfoList != null) {
                appInfoList.clear();
            }
            if (!flag) {
                // Shows the empty text as a placeholder during the first load only.
                mTextLoading.setText(getString(R.string.str_no_apply));
                mTextLoading.setVisibility(View.VISIBLE);
            }
            flag = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_filter:
                Intent intent = new Intent(this, MenuDialogActivity.class);
                ArrayList<CharSequence> strs = new ArrayList<CharSequence>();
                strs.add("查看所有");
                strs.add("只看请假");
                strs.add("只看加班");
                strs.add("只看出差");
                strs.add("只看调休");
                strs.add("只看补签");
                strs.add("只看其他");
                // The eighth entry, at index 7, matches eType 7 (active = 1) and is offered only
                // in mode 0.
                if (mType == 0) {
                    strs.add("由我提交");
                }
                // The current category is preselected, and the request code is also sent as the
                // "code" extra.
                intent.putExtra("selected", eType);
                intent.putExtra("code", 518);
                intent.putCharSequenceArrayListExtra("menu", strs);
                startActivityForResult(intent, 518);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 518 carries a chosen position. Any other return, such as leaving the
        // menu, still reloads with the old category.
        if (resultCode == 518 && requestCode == 518) {
            int pos = data.getIntExtra("pos", 0);
            if (eType != pos) {
                eType = pos;
            }
        }
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Broadcasts a sync request when the screen closes.
        Intent intent = new Intent("com.wangcaidevice.activity.request_syncdata");
        sendBroadcast(intent);
        // This is non-null only if the last onPostExecute took the early loading return.
        if(mQueryList != null){
            mQueryList.close();
            mQueryList = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags default to 0. A value of 1 triggers a read-state call for the matching mode
        // on each resume until a call succeeds.
        int pass = SpUtils.getInt(AppyRecordActivity.this,"pass",0);
        int reject = SpUtils.getInt(AppyRecordActivity.this,"reject",0);
        if (mType == 0) {
            if(pass == 1){
                refreshTips();
            }
        }
        if (mType == 2) {
            if(reject == 1){
                refreshTips();
            }
        }
    }

    /**
     * 获取申请信息是否阅读
     */

    private void getIsReadFromNet(int wangCaiId,final int i) {
        NetWorkUtils.getInstance().isRead(wangCaiId, i, new NetListener() {

            @Override
            public void onResult(final NetBaseResult result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only result code 0 clears the flag, so a failed call leaves it set and
                        // the next resume tries again.
                        if (result.code == 0) {
                            if (i == 1) {
                                SpUtils.putInt(AppyRecordActivity.this,"pass",0);
                            } else if (i == 2) {
                                SpUtils.putInt(AppyRecordActivity.this,"reject",0);
                            }
                        }

                    }
                });
            }
        });
    }
}
