/*
 * Lets the user pick a department from the locally stored department tree and returns it to the
 * caller as the "selDeptInfo" extra with RESULT_OK. The starting department comes from the intent
 * and is then replaced according to the user's job permissions in a background task that loads
 * matching rows, marks which ones have children and shows the direct children of the current
 * department. Tapping a department with children pushes the current id onto deptIds and shows the
 * next level. The back control pops to the previous level, and a "dept_update" observer reloads
 * the data.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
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

import renralix.kaoqin.app.adapter.DeptListAdapter;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.UserInfo;

/**
 * 部门选择界面
 */
@SuppressLint("NewApi") 
public class DeptSelectActivity extends BaseActivity{
	
	// 文本框，判断是否不存在不在部门
	private TextView mTextAll;
	
	private TextView mTitle;
	
	// 文本框，用于当前部门没有子部门时的提示
	private TextView mNoneTipTv = null;
	
	// 列表框
	private ListView mDeptListView = null;
	
	// 适配器
	private DeptListAdapter mDeptAdapter = null;
	
	// 存放部门数据
	private List<DeptInfo> mAllDeptInfos = null;
	
	/**
	 * Id of the department whose children are listed; "" selects the top level, and null makes
	 * getDeptInfos return nothing.
	 */
	private String curDeptId = "";
	
	/**
	 * When 1, the background task reads the job's authorize level instead of its address-book
	 * level.
	 */
	private int mSelectType = 0;
	/**
	 * Any value other than 0 skips the permission override, so curDeptId keeps the value from the
	 * intent or from loadData.
	 */
	private int mFlag = 0;
	
	/**
	 * Stack of parent ids visited while descending; the last entry is where the back button
	 * returns. It is reassigned in findViewFromXml.
	 */
	private List<String> deptIds = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_deptsel);
		Intent intent = getIntent();
		if(intent!=null){
			curDeptId = intent.getStringExtra("curDeptId");
		}
		if(curDeptId==null){
			curDeptId = "";
		}
		
		// The permission task reads these two values, so they must be set before findViewFromXml
		// starts it.
		mSelectType = intent.getIntExtra("selectType", 0);
		
		mFlag = intent.getIntExtra("flag", 0);
		
		findViewFromXml();
		
		initObserver();
	}
	
	private void initObserver()
	{
		// The key must match the removeObserver call in onDestroy, so updates stop once the screen
		// is gone.
		ObserverManager.getInstance().addObserverCallListener("dept_update", new ObserverManager.OnObserverCallListener() {
			
			@Override
			public void onCall(int param, Object obj) {
				loadData();
			}
		});
	}
	
	/**
	 * Pops every entry of the navigation stack, resolves curDeptId from the address-book level,
	 * then reloads in the background. Level 4 gives null (empty list), 1 and 3 give "" (top
	 * level), and 2 gives the user's own department. With mFlag 0 the task recomputes curDeptId
	 * anyway.
	 */
	protected void loadData()
	{
		// 删除所有的适配器
		if(deptIds.size()>0){
			// Walks from the end so removals do not shift the entries not yet visited.
			int size = deptIds.size()-1;
			for (int i = size; i >= 0 ; i--) {
				closeAdapter(deptIds.get(i));
			}
		}
		BindResultInfo bind = BindResultInfo.getInstance(this); 
		JobInfo info = CommonMethod.getJobInfoByUserId(bind.getUserId());
		
		if(info == null)
		{
			curDeptId = null;
		}
		else
		{
			// 需要先判断权限
			if(info.getAddrBook()==4)
			{
				// 没有通讯录权限
				curDeptId = null;
			}
			else if(info.getAddrBook()==1)
			{
				// 公司权限
				curDeptId = "";
			}
			else if(info.getAddrBook()==3)
			{
				//持卡人权限 
				curDeptId = "";
			}
			else if(info.getAddrBook()==2)
			{
				// 特殊权限
				UserInfo user = CommonMethod.getUserInfoById(bind.getUserId());
				if(user!=null){
					curDeptId = user==null?"":user.getDeptId();
				}
			}
		}
		loadAsyncTask();
	}
	
	
	@Override
	protected void onDestroy() {
		if(mAllDeptInfos!=null){
			mAllDeptInfos.clear();
			mAllDeptInfos = null;
		}
		ObserverManager.getInstance().removeObserver("dept_update");
		super.onDestroy();
	}
	
	/**
	 * btn_back breaks out of the switch into the shared "go up one level" step; tv_close first
	 * empties the stack, so the same step then finishes the screen.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				break;
			case R.id.tv_close:
				if (deptIds.size() > 0) {
					int size = deptIds.size() - 1;
					for (int i = size; i >= 0; i--) {
						closeAdapter(deptIds.get(i));
					}
				}
				break;
			// Returns the current department, or no department extra when at the top level or when
			// the query yields nothing.
			case R.id.text_all:
				Intent data = new Intent();
				if(!TextUtils.isEmpty(curDeptId))
				{
					ModelQueryList modeQueryList = ModelQuery.findList(new DeptInfo(), "id = "+ curDeptId, null);
					if(modeQueryList != null)
					{
						DeptInfo mDeptInfo = (DeptInfo) modeQueryList.getFirstModel();
						modeQueryList.close();
						data.putExtra("selDeptInfo", mDeptInfo);
					}
				}
				setResult(RESULT_OK,data);
				finish();
				return;
			default:
				return;
			}
			// 返回上一级部门，没有上一级时关闭界面
			if (deptIds.size() == 0) {
				finish();
			} else {
				loadAdapter(deptIds.get(deptIds.size() - 1), 0);
			}
		}
	};
	
	/**
	 * 部门选中回调
	 * 
	 */
	private DeptListAdapter.DeptCallBack mBack = new DeptListAdapter.DeptCallBack() {
		@Override
		public void onSelect(int position) {
			// 选中部门
			if (mDeptAdapter != null) {
				DeptInfo mDeptInfo = (DeptInfo)mDeptAdapter.getItem(position);
				if (mDeptInfo != null) {
					Intent data = new Intent();
					data.putExtra("selDeptInfo", mDeptInfo);
					setResult(RESULT_OK,data);
					finish();
				}
			}
		}
	};
	
	/**
	 * 部门条目点击事件
	 * 
	 */
	private AdapterView.OnItemClickListener mDeptItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Uses the row id reported by the adapter as the index into its items.
			int position = (int) arg3;
			DeptInfo curDeptInfo = (DeptInfo) mDeptAdapter.getItem(position);
			// Departments with children open the next level, and leaf departments are returned at
			// once.
			if (curDeptInfo.isHasChild()) {
				loadAdapter(curDeptInfo.getId(), 1);
			} else {
				Intent data = new Intent();
				data.putExtra("selDeptInfo", curDeptInfo);
				setResult(RESULT_OK,data);
				finish();
				
			}
		}
	};
	
	/** 查找控件 */
	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mOnClickListener);
		
		TextView tvClose =  (TextView)findViewById(R.id.tv_close);
		tvClose.setOnClickListener(mOnClickListener);
		
		mTextAll = (TextView) findViewById(R.id.text_all);
		mTextAll.setOnClickListener(mOnClickListener);
		
		mTitle = (TextView) findViewById(R.id.tv_deptName);
		mNoneTipTv = (TextView) findViewById(R.id.tv_noneTip);
		mDeptListView = (ListView) findViewById(R.id.list_dept);
		mDeptListView.setOnItemClickListener(mDeptItemClickListener);
		deptIds = new ArrayList<String>();
		// Runs the first load once the views it fills exist.
		loadAsyncTask();
	}
	
	private void loadAsyncTask()
	{
		GetDepartAsyncTask mAsyncTask = new GetDepartAsyncTask();
		mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 关闭树
	 * 
	 * @param deptId
	 */
	private void closeAdapter(String deptId) {
		deptIds.remove(deptId);
		this.mDeptAdapter.notifyDataSetChanged();
	}
	
	// 加载适配器
	private void loadAdapter(String deptId,int flag) {
		if (flag == 1) {
			deptIds.add(curDeptId);
		} else {
			deptIds.remove(deptId);
		}
		curDeptId = deptId;
		List<DeptInfo> deptInfos = getDeptInfos(curDeptId);
		setChildFlag(deptInfos);
		List<DeptInfo> mChildInfos = getFirstChild(curDeptId, deptInfos);
		mDeptAdapter = new DeptListAdapter(this, mChildInfos, mBack);
		this.mDeptListView.setAdapter(mDeptAdapter);
		
		DeptInfo mDeptInfo = CommonMethod.getDeptInfoById(curDeptId);
		if (mDeptInfo != null) {
			mTitle.setText(mDeptInfo.getName());
		}
		else{
			// No department row matches curDeptId (for example ""), so the company name is used as
			// the title.
			CompanyInfo mCompanyInfo = CommonMethod.getCompanyInfo(DeptSelectActivity.this);
			mTitle.setText(mCompanyInfo.getName());
		}
		
	}
	
	/**
	 * 展开树
	 * 
	 * @param parentInfo
	 */
	public void openDept(DeptInfo parentInfo) {
		if (mAllDeptInfos == null || parentInfo == null) {
			return;
		}
		//点击部门前的个数
		int index = mDeptAdapter.getmDeptInfos().indexOf(parentInfo);
		
		mDeptAdapter.setnCurItem(index);
		
		List<DeptInfo> mChildInfos = getFirstChild(parentInfo.getId(), mAllDeptInfos);
		
		if(mChildInfos != null && mChildInfos.size() > 0){
			mDeptAdapter.addItems(index + 1, mChildInfos);
		}
		parentInfo.setOpen(true);
	}
	
	/**
	 * 关闭树
	 * 
	 * @param parentInfo
	 */
	public void closeDept(DeptInfo parentInfo) {
		if (mDeptAdapter == null || parentInfo == null) {
			return;
		}
	
		String parentId = parentInfo.getId();
		// 当前显示所有部门的列表
		List<DeptInfo> mLoadDeptInfos = mDeptAdapter.getmDeptInfos();
		// 当前要关闭的部门的所有子列表
		List<DeptInfo> childLists = new ArrayList<DeptInfo>();
		
		// This is a prefix test, so rows whose parentId only starts with the parent's id are
		// removed as well. For example, closing "12" removes children of "120".
		for (DeptInfo deptInfo : mLoadDeptInfos) {
			if (deptInfo.getParentId().startsWith(parentId)) {
				childLists.add(deptInfo);
			}
		}
		
		mDeptAdapter.removeItems(childLists);
		parentInfo.setOpen(false);
		
		int index = mDeptAdapter.getmDeptInfos().indexOf(parentInfo);
		mDeptAdapter.setnCurItem(index);
	}
	
	/**
	 * 设置所有的部门 是否有子节点
	 * 
	 * @param mDeptInfos
	 */
	private void setChildFlag(List<DeptInfo> mDeptInfos) {
		if (mDeptInfos == null) {
			return;
		}
		
		int count = mDeptInfos.size();
		for (int i = 0; i < count; i++) {
			DeptInfo deptInfo = mDeptInfos.get(i);
			String id = deptInfo.getId();
			for (int j = 0; j < count; j++) {
				if (mDeptInfos.get(j).getParentId().equals(id)) {
					deptInfo.setHasChild(true);
					break;
				}
			}
		}
	}
	
	/**
	 * 获得第一级部门
	 * 
	 * @param parentId
	 * @param mDeptInfos
	 * @return
	 */
	private List<DeptInfo> getFirstChild(String parentId,
			List<DeptInfo> mDeptInfos) {
		// Returns only direct children (exact parentId match), each reset to closed. It returns
		// null for a null parent or an empty list.
		List<DeptInfo> mChildInfos = null;
		if (parentId == null || mDeptInfos == null || !(mDeptInfos.size() > 0)) {
			return mChildInfos;
		}
		mChildInfos = new ArrayList<DeptInfo>();
		for (DeptInfo deptInfo : mDeptInfos) {
			String localParentId = deptInfo.getParentId();
			if (localParentId != null) {
				if (localParentId.equals(parentId)) {
					deptInfo.setOpen(false);
					mChildInfos.add(deptInfo);
				}
			}
		}
		return mChildInfos;
	}
	
	/**
	 * 根据部分编号获得列表
	 * 
	 * @param parentId
	 * @return
	 */
	public static List<DeptInfo> getDeptInfos(String parentId) {
		List<DeptInfo> mDeptInfos = null;
		
		if (parentId == null) {
			return mDeptInfos;
		}
		
		// LIKE with a trailing % is a prefix match: "" matches every non-null parentId and "12"
		// matches "12" and "123". Quotes are doubled to keep the literal intact.
		String where = "parentId like '" + parentId.replace("'", "''") + "%'";
		String orderBy = "_order asc";
		ModelQueryList modeQueryList = ModelQuery.findList(new DeptInfo(), where,
				orderBy);
		if (modeQueryList != null) {
			mDeptInfos = new ArrayList<DeptInfo>();
			for (int i = 0; i < modeQueryList.getCount(); i++) {
				mDeptInfos.add((DeptInfo) modeQueryList.getModel(i));
			}
			modeQueryList.close();
		}
		
		return mDeptInfos;
	}
	
	/**
	 * Resolves the starting department from permissions and loads its rows off the UI thread.
	 * onPostExecute then builds the list and title and stores the rows in mAllDeptInfos for
	 * openDept.
	 */
	class GetDepartAsyncTask extends AsyncTask<Void, Void, List<DeptInfo>>
	{
		
		@Override
		protected List<DeptInfo> doInBackground(Void... arg0) {

			BindResultInfo bind = BindResultInfo.getInstance(DeptSelectActivity.this);
			JobInfo info = CommonMethod.getJobInfoByUserId(bind.getUserId());
			
			if(info == null)
			{
				curDeptId = null;
			}
			else
			{
				// 需要先判断权限
				
				int tag = info.getAddrBook();
				
				// With mFlag 0: tag 4 gives null (nothing listed), 3 gives "" (top level), 2 gives
				// the user's department, and any other value gives null.
				if(mSelectType == 1)
				{
					tag = info.getAuthorize();
				}
				
				if(mFlag == 0)
				{
					if(tag==4)
					{
						// 没有通讯录权限
						curDeptId = null;
					}
					else if(tag==3)
					{
						//持卡人权限 
						curDeptId = "";
					}
					else if(tag==2)
					{
						// 特殊权限
						UserInfo user = CommonMethod.getUserInfoById(bind.getUserId());
						if(user!=null){
							curDeptId = user.getDeptId();
						}
					}
					else
					{
						curDeptId = null;
					}
				}
				
			}
			
			List<DeptInfo> mDeptInfos = null;
			mDeptInfos = getDeptInfos(curDeptId);
			if(mDeptInfos!=null && mDeptInfos.size()>0){
				setChildFlag(mDeptInfos);
			}
			return mDeptInfos;
		}
		
		@Override
		protected void onPostExecute(List<DeptInfo> result) {
			// 显示部门信息列表
			if (result != null && result.size() > 0) {
				mNoneTipTv.setVisibility(View.GONE);
				List<DeptInfo> mDeptInfos = getFirstChild(curDeptId, result);
				
				mDeptAdapter = new DeptListAdapter(DeptSelectActivity.this, mDeptInfos,
						mBack);
				mDeptListView.setAdapter(mDeptAdapter);
			} else {
				// Nothing to show: the empty tip appears and the "all" option is hidden.
				mDeptAdapter = null;
				mDeptListView.setAdapter(null);
				mNoneTipTv.setVisibility(View.VISIBLE);
				mTextAll.setVisibility(View.GONE);
			}
			
			DeptInfo mDeptInfo = CommonMethod.getDeptInfoById(curDeptId);
			if (mDeptInfo != null) {
				mTitle.setText(mDeptInfo.getName());
			}
			else {
				CompanyInfo mCompanyInfo = CommonMethod.getCompanyInfo(DeptSelectActivity.this);
				mTitle.setText(mCompanyInfo.getName());
			}
			
			
			// 释放先前部门列表；
			if (mAllDeptInfos != null) {
				mAllDeptInfos.clear();
				mAllDeptInfos = null;
			}
			
			// 将部门信息准备好，以便于操作；
			mAllDeptInfos = result;
			
			super.onPostExecute(result);
		}
		
	}
}
