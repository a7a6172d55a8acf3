/*
 * Builds the attendance menu list and keeps today's summary flag up to date. The constructor reads
 * the bound user id, fills the list once with an empty schedule list, then starts a background
 * fetch of today's records. parseJsonArray turns the response into ScheduleData, and the result
 * goes through the handler so refreshView rebuilds the items on the handler's thread. Menu entries
 * depend on the user's job authorization level and on the flag field.
 */
package renralix.kaoqin.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.ac.ApplyMainActivity;
import renralix.kaoqin.app.ac.CalendarActivity;
import renralix.kaoqin.app.ac.DayCountActivity;
import renralix.kaoqin.app.ac.DeptCountActivity;
import renralix.kaoqin.app.ac.PersonCountActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.adapter.MainKaoqinAdapter;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.model.count.Sign;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.model.net.ScheduleData;
import renralix.kaoqin.app.model.view.KaoqinItemModel;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class MainKaoqinView {
	private View mView;
	private ListView mList;
	private Context mContext;
	private int mUserId;

	private JobInfo mJobInfo;
	private MainKaoqinAdapter mAdapter;

	/**
	 * Read only by refreshView, so a setFlag call shows no change until the next refreshView.
	 */
	private boolean flag;
	
	/**
	 * Starts empty so the first refreshView, run from the constructor before any network reply,
	 * produces an empty summary flag.
	 */
	private List<ScheduleData> list=new ArrayList<ScheduleData>();
	
	private final int SUCCESS=1;
	private final int FAIL=2;
	/**
	 * Created when the field is initialized, so it binds to the Looper of the thread that
	 * constructs this view. Network callbacks reach refreshView only through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				list=(List<ScheduleData>)msg.obj;
				refreshView();
				break;

			// FAIL and any other code fall through here without changing the list.
			default:
				break;
			}
		};
	};
	public MainKaoqinView(Context context,boolean flag) {
		mContext = context;
		this.flag=flag;
		mView = LayoutInflater.from(context).inflate(R.layout.view_kaoqin_main,
				null);
		mList = (ListView) mView.findViewById(R.id.main_list_count);
		
		mAdapter = new MainKaoqinAdapter(context);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Items without a target class ignore the click.
				KaoqinItemModel m = mAdapter.getItem(arg2);
				if (m.cls != null) {
					Intent intent = new Intent(mContext, m.cls);
					intent.putExtra("userId", mUserId);
					// 传值userid
					if (m.cls.getName()
							.indexOf("DeptCountActivity") >= 0) {
						intent.putExtra("jobInfo", mJobInfo);
						UserInfo info = CommonMethod
								.getUserInfoById(mUserId);
						intent.putExtra("deptId",
								info != null ? info.getDeptId() : "");
					}
					mContext.startActivity(intent);
				}
			}
		});
		// Set before refreshView and the fetch, since both read mUserId. The click listener reads
		// it later, when a click happens.
		mUserId = BindResultInfo.getInstance(context).getUserId();
		mList.setAdapter(mAdapter);
		refreshView();
		refreshDayKaoqin();
	}
	public void refreshDayKaoqin(){
		getSignInfoFromNet();
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * The adapter is cleared and refilled on every call, and the job info is reread each time.
	 * Without authorization only the calendar and apply entries appear. Department or company
	 * authorization adds the department statistics entry.
	 */
	public void refreshView() {
		mJobInfo = CommonMethod.getJobInfoByUserId(mUserId);
		mAdapter.clearItem();
		if (mJobInfo != null && mJobInfo.getAuthorize() != JobInfo.AUTHORIZE_NONE) {
			String flagString="";
			// Picks one label for today from the sign records. Absenteeism ends the scan at once.
			// A late record overrides an earlier leave label. A leave label never replaces late.
			// Example: records late then leave give the late label, while leave, late, absent give
			// the absenteeism label.
			for (ScheduleData mData : list) {
				Sign sign=mData.getSign();
				if(sign.getAbsenteeism()>0){
					flagString="旷工";
					break;
				}
				if(sign.getLate()>0){
					flagString="迟到";
				}else if(sign.getLeave()>0&&!"迟到".equals(flagString)){
					flagString="早退";
				}
			}
			
			mAdapter.addItem(new KaoqinItemModel(R.drawable.day_count_flag,
					"今日考勤", "0",false,flagString, DayCountActivity.class));
			
			mAdapter.addItem(new KaoqinItemModel(R.drawable.personcount_flag,
					"个人考勤统计", "1",false,null, PersonCountActivity.class));
			if (mJobInfo.getAuthorize() == JobInfo.AUTHORIZE_DEPT
					|| mJobInfo.getAuthorize() == JobInfo.AUTHORIZE_COMPANY) {
				mAdapter.addItem(new KaoqinItemModel(
						R.drawable.depat_count_flag, "部门考勤统计", "1",false,null,
						DeptCountActivity.class));
			}
		}
			mAdapter.addItem(new KaoqinItemModel(R.drawable.schedule_calendar_flag,
					"排班日历", "2",false,null, CalendarActivity.class));
		// Both branches add the same apply entry and differ only in the boolean argument.
		if(flag){
			mAdapter.addItem(new KaoqinItemModel(R.drawable.count_apply_flag,
					"考勤申请", "2",true,null, ApplyMainActivity.class));
		}else{
			mAdapter.addItem(new KaoqinItemModel(R.drawable.count_apply_flag,
					"考勤申请", "2",false,null, ApplyMainActivity.class));
		}
		
	}

	public View getView() {
		return mView;
	}
	
	
	/**
	 * The request runs on a new thread. The result is handed to the handler rather than touching
	 * the adapter from the callback.
	 */
	private void getSignInfoFromNet(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int wangCaiId=SettingInfo.getInstance(mContext).getWangcaiId();
				// The window covers today in seconds. The end is taken one millisecond before the
				// value getTodayEndTime returns, then divided by 1000.
				int startTime=(int)(CalendarUtil.getTodayZeroTime()/1000);
				int endTime=(int)((CalendarUtil.getTodayEndTime()-1)/1000);
				NetWorkUtils.getInstance().statisticsUser(wangCaiId, mUserId, startTime, endTime, new NetListener() {
					
					@Override
					public void onResult(NetBaseResult result) {
						// Any non-zero code is dropped silently, so the list keeps its previous
						// contents.
						if(result.code==0){
							try {
								JSONArray dayList=result.object.getJSONArray("dayList");
								
								List<ScheduleData> mList=parseJsonArray(dayList);
								Message msg=Message.obtain(handler, SUCCESS, mList);
								
								msg.sendToTarget();
								
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(FAIL);
							}
							
						}
					}
				});
				
			}
		}).start();
	}
	/**
	 * Only the first array is read. Each day's "scheduling" object holds a "scheduling" array and
	 * a "sign" array, paired by index into one ScheduleData per entry. A JSONException on one day
	 * skips that day and keeps the others.
	 */
	private List<ScheduleData> parseJsonArray(JSONArray... arr){
		if(arr!=null&&arr[0]!=null){
			List<ScheduleData> list=new ArrayList<ScheduleData>();
			JSONArray data=arr[0];
			for(int i=0;i<data.length();i++){
				try {
					JSONObject scheduling=data.getJSONObject(i).getJSONObject("scheduling");
					if(scheduling!=null){
						JSONArray info=scheduling.getJSONArray("scheduling");
						JSONArray sign=scheduling.getJSONArray("sign");
						for(int j=0;j<info.length();j++){
							ScheduleData sd=new ScheduleData();
							sd.setInfo(info.getJSONObject(j));
							sd.setSign(sign.getJSONObject(j));
							list.add(sd);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
		return null;
	}
}
