/*
 * Shows one person's daily attendance records filtered by the category in the "type" extra, with
 * month headings between records. Records come ready-made in the "data" extra or from
 * statisticsUser over the begin/end range. Either way they go through LoadDataTask, whose
 * background step builds mCountItems under the activity lock and filters them in loadAdapter.
 * onPostExecute drops the first entry, shows the last month heading in tv_date and gives the daily
 * items to the adapter, whose row clicks open ChartActvity. onDestroy, holding the same lock,
 * empties mCountItems and sets destroyed so later network results are ignored.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import renralix.kaoqin.app.adapter.PersonKaoqinCountListAdapter;
import renralix.kaoqin.app.model.Model;
import renralix.kaoqin.app.model.count.CountParseHelper;
import renralix.kaoqin.app.model.count.DailyItem;
import renralix.kaoqin.app.model.count.TitleModel;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class PersonCountListActivity extends BaseActivity {
	/**
	 * Checked by the network callback so a result arriving after onDestroy does not start a new
	 * load.
	 */
	private boolean destroyed = false;// 是否已经销毁
	private TextView mTitle = null;	
	private TextView mTextLoading;
	// 考勤汇总列表界面
	private ListView mCountListView = null;
	private TextView tv_date;
	private TextView tv_bg;

	private int userId = 0;
	private int flag = 0;
	private String userName = "";// 用户名
	private int wangcaiId = 0;// 网财员工Id

	private long beginTime = 0;// 查询开始时间戳
	private long endTime = 0;// 查询结尾时间戳
	/**
	 * Category filter: 0 to 10 and 21 to 23 are base categories; 503, 506 and 508 to 510 use the
	 * matching "over" checks in loadAdapter, and 906 and 908 to 910 accept either the base or the
	 * over check.
	 */
	private int curType = 3;

	private List<Object> mCountItems = null;// 考勤信息列表数据
	/**
	 * Receives a map whose key 0 holds the Model and key 1 the user id; for a DailyItem the day is
	 * also passed as a formatted date string and as milliseconds.
	 */
	private PersonKaoqinCountListAdapter.CountCallBack mCallBack = new PersonKaoqinCountListAdapter.CountCallBack() {
		
		@Override
		public void onClick(Object object) {
			Map<Integer, Object> mMaps=(Map)object;
			Model  model = (Model)mMaps.get(0);
			Integer  mUserId = (Integer)mMaps.get(1);
			Intent intent = new Intent(PersonCountListActivity.this,ChartActvity.class);
			intent.putExtra("userId", mUserId);
			intent.putExtra("data", model);
			if(model instanceof DailyItem){
				// getDay() is in seconds, and the 1000L factor keeps the product in long
				// arithmetic, so 1,000,000,000 s becomes 1,000,000,000,000 ms without int
				// overflow.
				long timemillis=1000L*((DailyItem) model).getDay();
				intent.putExtra("time", CalendarUtil.getYearMonthDayChinaString(timemillis));
				intent.putExtra("date", timemillis);
			}
			startActivity(intent);
		}
	};
	
	// 返回按钮点击
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcount_list);

		destroyed = false;
		List<Object> data = null;
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getIntExtra("userId", 0);
			userName = intent.getStringExtra("userName");
			flag = intent.getIntExtra("flag", 0);
			// 不同的类型
			curType = intent.getIntExtra("type",3);
			// Default range runs from the start of the current month to one millisecond before the
			// value CalendarUtil returns as today's end.
			beginTime = intent.getLongExtra("beginTime",CalendarUtil.getCurMonthStartTime());
			endTime = intent.getLongExtra("endTime",CalendarUtil.getTodayEndTime() - 1);
			// When the caller supplies parsed items, no network request is made.
			data = (ArrayList<Object>)intent.getSerializableExtra("data");
		}

		wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		
		findViewFromXml(data);
	}

	// Synchronized with LoadDataTask's work on mCountItems, so the list is not released under it.
	@Override
	protected synchronized void onDestroy() {
		if (mCountItems != null) {
			mCountItems.clear();
			mCountItems = null;
		}
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean hasBeenDestroyed() {
		return destroyed;
	}

	private void findViewFromXml(List<Object> data) {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);
		
		tv_date=(TextView) findViewById(R.id.tv_date);
		mTextLoading=(TextView) findViewById(R.id.tv_loading);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getTitleByType());

		tv_bg=(TextView) findViewById(R.id.tv_bg);
		mCountListView = (ListView) findViewById(R.id.list_count);
		// Both sources are processed by LoadDataTask, so parsing and filtering run off the main
		// thread.
		if (data != null) {
			new LoadDataTask().execute(data);
		} else {
			getJsonFromNet();
		}
	}

	/**
	 * Base and derived codes share a label; for example 8, 508 and 908 are all shown as late, and
	 * for 3 and 503 the flag extra chooses between full attendance and actual attendance. An
	 * unknown type gives an empty label.
	 */
	private String getTitleByType() {
		String title = "";
		switch (curType) {
		case 0:
			title = "个人考勤";
			break;
		case 1:
			title = "异常";
			break;
		case 2:
			title = "正常";
			break;
		case 3:
		case 503:
			if(flag == 1){
				title = "全勤";
			}else{
				title = "实出";
			}			
			break;
		case 4:
			title = "请假";
			break;
		case 5:
			title = "加班";
			break;
		case 6:
		case 506:
		case 906:
			title = "出差";
			break;
		case 7:
			title = "调休";
			break;
			
		case 8:
		case 508:
		case 908:
			title = "迟到";
			break;
		case 9:
		case 509:
		case 909:
			title = "早退";
			break;
		case 10:
		case 510:
		case 910:
			title = "旷工";
			break;
		case 21:
			title = "平时额外工时";
			break;
		case 22:
			title = "周末额外工时";
			break;
		case 23:
			title = "节假日额外工时";
			break;
		default:
			break;
		}

		if (!TextUtils.isEmpty(userName)) {
			// With a name, the label is wrapped, so type 4 gives userName(请假).
			title = userName + "(" + title + ")";
		}
		return title;
	}
	
	/**
	 * Keeps only the DailyItem entries, in order, and puts the describe text of the last
	 * TitleModel seen into tv_date; with no TitleModel the date label is set to an empty string.
	 */
	public List<DailyItem> addHeaderData(List<Object> mObjects){
		List<DailyItem> list=new ArrayList<DailyItem>();
		 String describe="";
		for(Object object:mObjects){
			if (object instanceof TitleModel) {
				describe=((TitleModel) object).getDescribe();
			}
			if (object instanceof DailyItem) {
				list.add((DailyItem) object);
			}
		}
		tv_date.setText(describe);
		return list;
	}

	private void getJsonFromNet() {
		// Converts milliseconds to whole seconds and moves the start one second later; a beginTime
		// of 5000 ms becomes 6 and an endTime of 9999 ms becomes 9.
		int beg = (int)(beginTime/1000) + 1;	
		int end = (int)(endTime/1000);
		NetWorkUtils.getInstance().statisticsUser(wangcaiId, userId, beg, end,new NetListener() {	
			@Override
			public void onResult(NetBaseResult result) {
				if (hasBeenDestroyed() == false) {
					dealGetFinish(result);
				}
			}
		});
		
	}

	/**
	 * 按当前类型筛选每日考勤项，并在每个新月份前插入月份标题
	 * 
	 * @param type
	 * @return
	 */
	private List<Object> loadAdapter(int type) {
		// Index 0 is copied unfiltered and every later entry is cast to DailyItem, so only
		// DailyItem may follow the first slot. A null or empty list returns null, and nothing is
		// shown.
		if (mCountItems != null && mCountItems.size() > 0) {
			List<Object> list=new ArrayList<Object>();
			list.add(mCountItems.get(0));
			
			boolean bAdd = false;
			// Starting at 0, which is never a real month (1 to 12), gives the first kept item a
			// heading.
			int lastMonth = 0;
			// Months are computed in GMT+08:00 regardless of the device time zone.
			Calendar mCalendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			for (int i = 1; i < mCountItems.size(); ++i) {
				bAdd = false;
				DailyItem mDailyItem = (DailyItem) mCountItems.get(i);
				
				switch (curType) {
				case 0:
					bAdd = true;
					break;
				case 1:
					bAdd = mDailyItem.isError();
					break;
				case 2:
					if (mDailyItem.isError()) {
						bAdd = false;
					} else {
						bAdd = true;
					}
					break;
				case 3:
					if(flag==1){
						bAdd =  mDailyItem.isPresent();
					}else{
						bAdd = mDailyItem.isRealTime();
					}					
					break;
				case 4:
					bAdd = mDailyItem.isVacation();
					break;
				case 5:
					bAdd = mDailyItem.isOverTime();
					break;
				case 6:
					bAdd = mDailyItem.isTravel();
					break;
				case 7:
					bAdd = mDailyItem.isRest();
					break;
				case 8:
					bAdd = mDailyItem.isLate();
					break;
				case 9:
					bAdd = mDailyItem.isLeave();
					break;
				case 10:
					bAdd = mDailyItem.isAbsenteeism();
					break;
				case 21:
					bAdd = mDailyItem.isUsualExtra();
					break;
				case 22:
					bAdd = mDailyItem.isWeekExtra();
					break;
				case 23:
					bAdd = mDailyItem.isHolidayExtra();
					break;
					
				case 503:
					bAdd = mDailyItem.isOverRealTime();
					break;
					
				case 506:
					bAdd = mDailyItem.isOverTravel();
					break;
					
				case 508:
					bAdd = mDailyItem.isOverLate();
					break;
					
				case 509:
					bAdd = mDailyItem.isOverLeave();
					break;
					
				case 510:
					bAdd = mDailyItem.isOverAbsenteeism();
					break;
					
				// These codes keep a day that matches either the base or the over variant of the
				// category.
				case 906:
					if(mDailyItem.isTravel() || mDailyItem.isOverTravel()){
						bAdd = true;
					}else {
						bAdd = false;
					}
					break;
					
				case 908:
					if(mDailyItem.isLate() || mDailyItem.isOverLate()){
						bAdd = true;
					}else {
						bAdd = false;
					}
					break;
					
				case 909:
					if(mDailyItem.isLeave() || mDailyItem.isOverLeave()){
						bAdd = true;
					}else {
						bAdd = false;
					}
					break;
					
				case 910:
					if(mDailyItem.isAbsenteeism() || mDailyItem.isOverAbsenteeism()){
						bAdd = true;
					}else {
						bAdd = false;
					}
					break;

				// An unknown type keeps no days, leaving only the first entry.
				default:
					break;
				}
				if (bAdd) {
					long time=mDailyItem.getDay() * 1000L;
					mCalendar.setTimeInMillis(time);
					int month = mCalendar.get(Calendar.MONTH)+1;
					// A heading is added whenever the month changes between kept items. Kept days
					// on 30 and 31 March and 1 April give: first entry, March heading, two March
					// days, April heading, April day.
					if (lastMonth != month) {
						lastMonth = month;
						
						TitleModel monthModel=new TitleModel();
						monthModel.setDescribe(CalendarUtil.getYearMonthChinaString(time));
						list.add(monthModel);
					}
					
					list.add(mDailyItem);
				}
			}
			return list;
		}
		return null;
	}

	// 处理访问网络数据结束 成功或失败
	private void dealGetFinish(final NetBaseResult result) {
		// AsyncTask has to be started from the main thread, so a successful result is posted
		// there; an error only shows a toast.
		if (result.code== 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LoadDataTask().execute(result.object);
				}
			});
		} else {
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
		}
	}

	private class LoadDataTask extends AsyncTask<Object, Object, List<Object>> {
		@Override
		protected List<Object> doInBackground(Object... params) {
			synchronized (PersonCountListActivity.this) {
				List<Object> list=null;
				// A null argument leaves mCountItems unchanged and returns null, so onPostExecute
				// only switches the views and sets no adapter.
				if (params[0] != null) {
					if (params[0] instanceof JSONObject) {
						// mCountItems is replaced on the background thread, while onDestroy may clear
						// it on the main thread; both hold the activity's lock.
						if (mCountItems != null) {
							mCountItems.clear();
							mCountItems = null;						
						}
						mCountItems = CountParseHelper
								.getCountItems((JSONObject) params[0]);
					}else{
						// A list from the intent is used as mCountItems itself and filtered in the
						// same way as parsed data.
						mCountItems = (List<Object>)params[0];
					}
					list=loadAdapter(curType);
				}
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<Object> mObjects) {
			super.onPostExecute(mObjects);
			mTextLoading.setVisibility(View.GONE);
			tv_bg.setVisibility(View.VISIBLE);
			tv_date.setVisibility(View.VISIBLE);
			if (mObjects != null) {
				List<Object> objects=mObjects;
				// The first entry, which loadAdapter copied unfiltered from index 0, is dropped
				// before display.
				if (mObjects.size()>0) {
					objects=mObjects.subList(1, mObjects.size());
				}
				// Month headings are removed here and only the last one reaches tv_date; the
				// adapter receives daily items alone.
				List<DailyItem> list=addHeaderData(objects);
				PersonKaoqinCountListAdapter mAdapter=new PersonKaoqinCountListAdapter(
						PersonCountListActivity.this, 
						list, 
						curType, 
						userId, 
						flag, 
						mCallBack);
				mCountListView.setAdapter(mAdapter);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the date and background views while loading; onPostExecute shows them again
			// whether or not data arrived.
			mTextLoading.setVisibility(View.VISIBLE);
			tv_bg.setVisibility(View.INVISIBLE);
			tv_date.setVisibility(View.INVISIBLE);
		}
	}
}
