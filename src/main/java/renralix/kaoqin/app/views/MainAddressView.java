/*
 * Shows a contact list of userinfo rows from the local database. Tapping an item opens a user
 * detail screen, and the search controls open a search screen. The rows are chosen by mDeptId and
 * mUserId. refreshDeptInfo derives these from the current user's address-book permission, and
 * setDeptInfo sets the department directly. Both then call loadData, which cancels any pending
 * GetDepartAsyncTask and starts a new one on the thread pool. The task's result becomes models,
 * the list the adapter reads and item clicks index into, and the previous list is closed.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.SearchUserActivity;
import renralix.kaoqin.app.ac.UserInfoActivity;
import renralix.kaoqin.app.adapter.AddressAdapter;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.UserInfo;

/**
 * 通讯录显示视图
 * 
 */
public class MainAddressView implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private View mView = null;

    private Context mContext;
    private ListView mListView = null;
    private ModelQueryList models = null;

    private TextView mTextMsg;

    /**
     * Set by release and checked only in onPostExecute. A running query still finishes, but its
     * result is closed instead of shown.
     */
    private boolean isDestroyed = false;

    private GetDepartAsyncTask mAsyncTask;

    /**
     * null means no contacts may be seen and skips the query. An empty string becomes the prefix
     * "%" and so matches every department.
     */
    private String mDeptId = "";
    /**
     * Non-zero only under the own-info permission. It then makes the query select a single user by
     * id.
     */
    private int mUserId = 0;
    /**
     * 构造函数
     */
    public MainAddressView(Context ac) {
        mContext = ac;
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_address_main, null);

        // 显示列表
        mListView = (ListView) mView.findViewById(R.id.address_list);
        mListView.setOnItemClickListener(this);
        
        // 触发搜索事件
        ImageView mSearchBtn = (ImageView) mView.findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
        TextView mSearchTv = (TextView) mView.findViewById(R.id.tv_search);
        mSearchTv.setOnClickListener(this);
        // 文本消息
        mTextMsg = (TextView) mView.findViewById(R.id.text_msg);
        
        // 加载部门及人员
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Cancelling the previous task keeps one load active at a time. A cancelled AsyncTask does
        // not reach onPostExecute, so an older query cannot replace a newer result.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        mAsyncTask = new GetDepartAsyncTask();
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * 获取视图
     * @return
     */
    public View getView() {
        return mView;
    }

    public void release() {
        isDestroyed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
            case R.id.tv_search:
                Intent intent = new Intent(mContext, SearchUserActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        // The adapter's row id, not the position, indexes into models. models is the same list the
        // current adapter was built from.
        intent.putExtra("userInfo", models.getModel((int) id));
        mContext.startActivity(intent);
        
    }

    /**
     * 获取公司、部门、人员信息
     * 
     * @return
     */
    private ModelQueryList getDeptAndUsers() {
        String strSql = "";
        // mUserId takes precedence over mDeptId. The department filter is a prefix match, so
        // deptId "01" also matches "0102". Sorting by deptId keeps each department's users
        // together. Doubling single quotes stops a quote in the id from ending the SQL string
        // literal.
        if (mUserId > 0) {
            // 个人信息
            strSql = "select * from userinfo"
                    + " where id=" + mUserId;
        } else {
            // 部门信息，单引号转义后拼入 SQL
            strSql = "select * from userinfo where deptId like '"
                + mDeptId.replace("'", "''") + "%' order by deptId asc,id asc";
        }
        
        return ModelQuery.findList(strSql, UserInfo.class);
    }
    
    /**
     * 获取部门及人员
     */
    private class GetDepartAsyncTask extends AsyncTask<Void, Void, ModelQueryList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading text until onPostExecute hides it or replaces it with an
            // empty-list message.
            mTextMsg.setVisibility(View.VISIBLE);
            mTextMsg
                    .setText(mContext.getString(R.string.str_data_loading));
        }

        @Override
        protected ModelQueryList doInBackground(Void... params) {
            // A null department means no access. No query runs, and the empty branch then shows
            // str_userLookEmpty.
            if (mDeptId == null) {
                return null;
            }
            
            // 获取部门与人员
            return getDeptAndUsers();
        }

        @Override
        protected void onPostExecute(ModelQueryList result) {
            // Results that arrive after release or cancellation are closed at once, and the
            // current models list is kept.
            if (isDestroyed || isCancelled()) {
                if (result != null) {
                    result.close();
                    result = null;
                }
                mTextMsg.setVisibility(View.GONE);
            } else {
                // A missing or empty result clears the list. The message tells an empty department
                // (mDeptId set) apart from no access (mDeptId null).
                if (result == null || result.getCount() <= 0) {
                    mListView.setAdapter(null);
                    if (mDeptId != null) {
                        mTextMsg.setText(mContext
                                .getString(R.string.str_userEmpty));
                    } else {
                        mTextMsg.setText(mContext
                                .getString(R.string.str_userLookEmpty));
                    }
                } else {
                    AddressAdapter adapter = new AddressAdapter(mContext, result);
                    mListView.setAdapter(adapter);
                    mTextMsg.setVisibility(View.GONE);
                }

                // The old list is closed only after the new adapter is attached, so the list view
                // does not read a closed result. models may become null or empty here.
                if (models != null) {
                    models.close();
                    models = null;
                }
                models = result;
            }
            super.onPostExecute(result);

        }
    }
    /**
     * 更新部门及可见人信息
     * 控制可查看数据
     * @return
     */
    public int refreshDeptInfo() {
        // Returns the raw addrBook permission, or 0 when the user has no job info. mUserId is
        // reset to 0 on every call. For example, under AUTHORIZE_DEPT with a user whose deptId is
        // "0102", the query becomes deptId like '0102%'. If that user is not found, or the
        // permission matches none of the four branches, mDeptId keeps its previous value.
        BindResultInfo binder = BindResultInfo.getInstance(mContext);
        JobInfo jobInfo = CommonMethod.getJobInfoByUserId(binder.getUserId());
        int retPerm =0; 
        mUserId = 0;
        if (jobInfo == null ) {
            mDeptId = null;
        } else {
            retPerm = jobInfo.getAddrBook();
            if (jobInfo.getAddrBook() == JobInfo.AUTHORIZE_NONE) {
                mDeptId = null;
            } else if (jobInfo.getAddrBook() == JobInfo.AUTHORIZE_OWN) {
                // 查看自己的信息
                mDeptId = "";
                mUserId = binder.getUserId();
            } else if (jobInfo.getAddrBook() == JobInfo.AUTHORIZE_COMPANY) {
                // 查看全公司的信息
                mDeptId = "";
            } else if (jobInfo.getAddrBook() == JobInfo.AUTHORIZE_DEPT) {
                // 查看本部门的信息
                UserInfo userInfo = CommonMethod.getUserInfoById(binder.getUserId());
                if (userInfo != null) {
                    mDeptId = userInfo == null ? "" : userInfo.getDeptId();
                }
            }
        }
        loadData();
        return retPerm;
    }
    
    /**
     * 跳转至对应的部门,显示子部，及用户
     * @param deptId
     */
    public void setDeptInfo(String deptId) {
        // Passing null shows the no-access message. mUserId keeps the value refreshDeptInfo gave
        // it, so under the own-info permission the user-id query still takes precedence over this
        // department.
        mDeptId = deptId;
        loadData();
    }
    
}
