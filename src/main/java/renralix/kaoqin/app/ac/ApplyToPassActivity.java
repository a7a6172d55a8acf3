/*
 * Shows a paged list of applications that either await the user's review (type 1) or were copied
 * to the user (type 2), with an optional filter (eType). onCreate reads both values from the
 * intent, marks copied items as read on the server for type 2, binds the views, then requests page
 * 0 through getListFromNet. The network callback parses the JSON on a worker thread and posts a
 * message to handler, which appends the page to mList and rebinds the adapter on the main thread.
 * Pulling the footer asks for the next page until count times pages reaches total. Picking a
 * filter clears the list and reloads page 0.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.ApplyToMeAdapter;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.ApplyPro;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;
import renralix.kaoqin.app.widgets.SwipeListView;

/**
* 文件描述 ：申请
*/
public class ApplyToPassActivity extends BaseActivity implements View.OnClickListener{
	
	/**申请人列表*/
	private SwipeListView mListView;
	/**申请人列表数据容器*/
	private List<ApplyInfo> mList = new ArrayList<ApplyInfo>();
	/**上拉增量数据*/
	private List<ApplyInfo> addList = new ArrayList<ApplyInfo>();
	/**无申请时的提示文字、标题与过滤按钮*/
	private TextView tv_no_apply,tv_title,tv_filter;
	/**返回按钮*/
	private ImageButton btn_back;
	/**某一级申请*/
	private int type;
	/**过滤类型*/
	private int eType = 0;
	/**适配器用来与页面打交道*/
	private ApplyToMeAdapter adapter;
	/**
	 * Each successful response overwrites these from its "total", "page" and "count" fields; pages
	 * is also the page index sent with the next footer request.
	 */
	private int total,pages,count;
	
		/**
		 * The handler is created while the activity is built on the main thread, so every case
		 * here runs there; the worker thread in getListFromNet reaches the views only through
		 * these messages.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					mListView.hideFooterView();
					tv_no_apply.setVisibility(View.GONE);
					
					// obj holds the list built by parseJSONArray; it is appended rather than
					// assigned, so earlier pages stay visible.
					List<ApplyInfo> list = (List<ApplyInfo>) msg.obj;
					mList.addAll(list);
					
					// Each new page builds a fresh adapter over the whole accumulated mList, not
					// just the page that just arrived.
					adapter = new ApplyToMeAdapter(ApplyToPassActivity.this, mList, type,tv_no_apply);
					adapter.notifyDataSetChanged();
					mListView.setAdapter(adapter);
					break;
				case ERROR:
					AlertUtil.showToast(ApplyToPassActivity.this, "获取数据失败!");
					break;
				case NO_APPLY:
					tv_no_apply.setVisibility(View.VISIBLE);
					tv_no_apply.setText("没有需要您审核的申请!");
					break;
				case NO_SEND:
					tv_no_apply.setVisibility(View.VISIBLE);
					tv_no_apply.setText("没有抄送给您的申请!");
					break;
				}
			}
		};
		/**
		 * Each message code selects one case in handleMessage; SUCCESS must be sent with the parsed
		 * list in obj.
		 */
		private static final int SUCCESS = 1;
		private static final int ERROR = 2;
		private static final int NO_APPLY = 4;
		private static final int NO_SEND = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applytopass);
		// eType 0 matches index 0 of the filter menu, "查看所有".
		eType = getIntent().getIntExtra("eType", 0);
		type = getIntent().getIntExtra("type", 0);
		
		refreshTips();////请求服务器,刷新申请抄送给我的消息
		
		initView();//初始化所有的控件
		initData();//初始化所有的数据
		initOther();//初始化其它
	}
	
	/**
	 * 请求服务器<br>
	 * 功能:刷新申请抄送给我的消息<br>
	 */
	private void refreshTips() {
		if(type == 2){//如果是抄送给我的申请
			// The read-state type sent to the server is one above the list type, so the copied
			// list (2) sends 3.
			getIsReadFromNet(SettingInfo.getInstance(this).getWangcaiId(),type+1);
		}
	}
	/**
	 * 请求服务器,从而将状态变为已读<br>
	 * 功能:请求服务器,从而将状态变为已读
	 * @param wid 旺财ID
	 * @param type 类型
	 */
	private void getIsReadFromNet(int wid,int type){
		NetWorkUtils.getInstance().isRead(wid, type, new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The stored "copy" value is reset only on code 0; any other code leaves
						// it untouched.
						if(result.code == 0){//成功
							SpUtils.putInt(ApplyToPassActivity.this, "copy", 0);
						}
					}
				});
			}
		});
	}
	private void initOther() {
		tv_filter.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// Listeners are attached after initView has assigned the fields, because before that they
		// are still null.
		mListView.setOnPullDownRefreshListener(new MyOnPullDownRefreshListener());
		mListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * 初始化所有的控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_no_apply = (TextView) findViewById(R.id.tv_no_apply);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		mListView = (SwipeListView) findViewById(R.id.swipe_listview);
	}
	
	/**
	 * 从网上获取数据<br>
	 * 功能:按申请类型、过滤类型和页码获取申请列表
	 * @param type 申请类型
	 * @param eType 过滤类型
	 * @param pages 页码
	 */
	private void getListFromNet(final int type, final int eType, final int pages){
		int aUserId = SettingInfo.getInstance(this).getWangcaiId();
		NetWorkUtils.getInstance().getApplyAuditList(aUserId,type,eType,pages, new NetListener() {
			
			@Override
			public void onResult(final NetBaseResult result) {
				// Parsing runs on a new thread, so no view is touched here; results go out only as
				// handler messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(result.code == 0){//表示成功
							try {
								JSONArray array = result.object.getJSONArray("list");
								// These fields are written from the worker thread and later read
								// by loadFooterData on the main thread.
								total = result.object.getInt("total");
								ApplyToPassActivity.this.pages = result.object.getInt("page");
								count = result.object.getInt("count");
								// An empty page sends NO_APPLY for type 1 and NO_SEND for type 2;
								// any other type sends no message.
								if(array.length() == 0){//表示无数据
									if(type == 1){//表示需要我审核的申请
										handler.sendEmptyMessage(NO_APPLY);
									}else if(type == 2){//表示抄送给我的申请
										handler.sendEmptyMessage(NO_SEND);
									}
								}else{
									addList = parseJSONArray(array);
									// Message.obtain sets handler as the target, so sendToTarget
									// delivers SUCCESS with the parsed list in obj.
									Message msg = Message.obtain(handler, SUCCESS, addList);
									msg.sendToTarget();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(ERROR);
							}
						}
					}
				}).start();
			}
		});
	}
	
	/**
	 * 解析JSONArray数据源<br>
	 * 功能:解析JSONArray数据源,以便填充申请集合,以给页面使用
	 * @param arr 想要解析的JSONArray数据源
	 * @return 解析出的申请集合,arr为null时返回null
	 */
	private List<ApplyInfo> parseJSONArray(JSONArray arr){
		// Returns null only when arr is null; an array with no entries yields an empty list.
		List<ApplyInfo> list = null;
		if(arr == null){
			
		}else{
			list = new ArrayList<ApplyInfo>();
			for(int i=0;i<arr.length();i++){
				// The try is per entry, so an entry that throws is dropped and the others are
				// still kept; for example, three entries where the second fails give a list of
				// two.
				try {
					ApplyInfo applyInfo = new ApplyInfo();
					JSONObject info = arr.getJSONObject(i);
					applyInfo.setJson(info);
					JSONArray array = null;
					// setApplyPro and setAddress are called only when their key exists, so entries
					// without them keep the ApplyInfo defaults.
					if(info.has("applyPro")){
						array = info.getJSONArray("applyPro");
					}
					JSONArray address = null;
					if(info.has("address")){
						address = info.getJSONArray("address");
					}
					
					//申请流程数据源
					ArrayList<ApplyPro> applyProList = new ArrayList<ApplyPro>();
					//抄送给集合容器
					ArrayList<AddressInfo> addressList = new ArrayList<AddressInfo>();
					
					if(array != null){
						for(int j=0;j<array.length();j++){
							JSONObject obj = array.getJSONObject(j);
							ApplyPro applyPro = new ApplyPro();
							applyPro.setJson(obj);
							applyProList.add(applyPro);
						}
						applyInfo.setApplyPro(applyProList);
					}
					
					if(address != null){
						for(int k=0;k<address.length();k++){
							JSONObject obj = address.getJSONObject(k);
							AddressInfo addressInfo = new AddressInfo();
							addressInfo.setJson(obj);
							addressList.add(addressInfo);
						}
						applyInfo.setAddress(addressList);
					}
					list.add(applyInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * 初始化所有的数据<br>
	 * 功能:从网络请求列表并初始化<br>
	 */
	private void initData() {
		if(type == 1){//需要我审核的
			tv_title.setText("需要我审核的申请");
		}else if(type == 2){//抄送给我的
			tv_title.setText("抄送给我的申请");
		}
		tv_no_apply.setText("数据正在加载中,请稍后....");
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(cm.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(cm.TYPE_MOBILE);
		NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();
		NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
		// The no-network text is shown only when both network infos exist and neither is
		// CONNECTED; if either info is null, the request is still sent.
		if(wifiState != null && mobileState != null &&
			    NetworkInfo.State.CONNECTED != wifiState && 
			    NetworkInfo.State.CONNECTED != mobileState){
			tv_no_apply.setText(getString(R.string.str_no_net_access));
		}else{
			getListFromNet(type,eType,0);//获取申请当前类型的列表,默认是0
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_filter:
			// The menu positions 0 to 6 are the eType values. The current eType goes out as
			// "selected", and 38 is used both as the "code" extra and as the request code.
			Intent intent = new Intent(this, MenuDialogActivity.class);
			ArrayList<CharSequence> strs = new ArrayList<CharSequence>();
			strs.add("查看所有");
			strs.add("只看请假");
			strs.add("只看加班");
			strs.add("只看出差");
			strs.add("只看调休");
			strs.add("只看补签");
			strs.add("只看其他");
			intent.putExtra("selected" ,eType );
			intent.putExtra("code", 38);
			intent.putCharSequenceArrayListExtra("menu", strs);
			startActivityForResult(intent, 38);
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// A reload needs both requestCode and resultCode to equal 38; other results leave the list
		// as it is.
		if(requestCode == 38 && resultCode == 38){
			
			/**刷新数据*/
			addList.clear();
			mList.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			
			int pos = data.getIntExtra("pos", 0);
			if(eType != pos){
				eType = pos;
			}
			getListFromNet(type,eType,0);
			
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ApplyToPassActivity.this, ApprovalProcessActivity.class);
			// position indexes mList directly, and the ApplyInfo is cast to Serializable to travel
			// as an extra.
			intent.putExtra("info", (Serializable)mList.get(position));
			intent.putExtra("type", type);
			intent.putExtra("eType", eType);
			
			startActivity(intent);
			
			// This list screen closes once the detail screen has been started.
			finish();
		}
	}
	private class MyOnPullDownRefreshListener implements SwipeListView.OnPullDownRefreshListener{
		@Override
		public void loadFooterData() {
			// Clears only the increment list; mList keeps the pages already shown, and the
			// handler's SUCCESS case appends the new page to it.
			addList.clear();
			// Example with count 10 and total 25: after page 0, pages becomes 1 and 10 < 25, so
			// page 1 is fetched; next 2 gives 20 < 25, so page 2 is fetched; then 3 gives 30 >= 25
			// and the footer is hidden. This holds when each response's "page" equals the page
			// that was requested.
			pages++;
			if(count * pages >= total){
				mListView.hideFooterView();
			}else{
				getListFromNet(type, eType, pages);
			}
		}

	}
}
