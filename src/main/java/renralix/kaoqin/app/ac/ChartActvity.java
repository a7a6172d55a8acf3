/*
 * Shows the detail screen for one attendance record passed in as the "data" extra. A summary item
 * becomes chart cards for required time, each overtime kind and extra time. A daily item becomes a
 * declarations card and a schedule-and-sign card. Every card is built as a plain view into mList
 * and handed to a ViewListAdapter. Tapping a type-1 declaration fetches its clock addresses over
 * the network. That reply, and a background name lookup, come back through the main-thread
 * handler, which shares flag, map, map3 and the detail views pw, ll and tv_beizhu with
 * getTravelAddressFromNet.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.ViewListAdapter;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.count.DailyExtra;
import renralix.kaoqin.app.model.count.DailyItem;
import renralix.kaoqin.app.model.count.Declare;
import renralix.kaoqin.app.model.count.GatherExtra;
import renralix.kaoqin.app.model.count.GatherItem;
import renralix.kaoqin.app.model.count.OverTime;
import renralix.kaoqin.app.model.count.Scheduling;
import renralix.kaoqin.app.model.count.Should;
import renralix.kaoqin.app.model.count.Sign;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AnimationCtrl;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.CommonUtils;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.view.chart.PieChart;
import renralix.kaoqin.app.view.chart.TitleValueColorEntity;
import renralix.kaoqin.app.widgets.wheelview.ProgressWheel;

/**
 * 报表统计
 * <p/>
 * 显示汇总对象或日考勤对象的明细
 */
public class ChartActvity extends BaseActivity {
	
	private static final String TAG = "ChartActvity";
	
    private TextView mTitleTv = null;
    private ListView mListView = null;

    /**
     * Pie chart size, computed once in findViewFromXml from the shorter screen side and reused by
     * every chart card.
     */
    private LinearLayout.LayoutParams mLayoutParams = null;

    /**
     * One toggle for the whole screen, not one per declaration: true while a travel detail is
     * shown under some declare item. getTravelAddressFromNet reads it and the handler writes it,
     * so tapping a second item while one is open collapses the open one instead of opening the new
     * one.
     */
    private boolean flag = false;

    /**
     * Full-width, wrap-height params shared by every row added in getScheduleAndSignView.
     */
    private static final LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    private AnimationCtrl animationCtrl = new AnimationCtrl();
    
    /**
     * What codes carried by messages to handler: SUCCESS carries the JSON reply of the travel
     * clock request, SUCCESS_NAME carries the applicant name, HAS_GET_DATA carries nothing.
     */
    protected static final int SUCCESS = 1;
    protected static final int SUCCESS_NAME = 2;
    private static final int HAS_GET_DATA = 4;
    
    //存储用户信息界面的view
	private LinearLayout ll;
	/**
	 * These fields point at views inside the most recently inflated detail (or, for tv_name, the
	 * declarations card). They are replaced on each new detail, and pw's visibility doubles as the
	 * "request in flight" guard in getTravelAddressFromNet.
	 */
	private ProgressWheel pw;
	private TextView tv_name;
	private TextView tv_beizhu;
	
	// 列表中显示的各个view
    private List<View> mList = new ArrayList<View>();
    
    //存储外出出差地址信息的集合
    private List<AddressInfo> address = null;
    
    //外面传来的数据
    private Object mObject = null;
	/**
	 * Title shown for a daily record; only the daily view uses it.
	 */
	private String time = "";
	/**
	 * Id of the person whose record is shown; used for the name lookup and the travel request, and
	 * compared with loginUserId.
	 */
	private int userId;
    /**
     * Stays 0 unless the bind info has status 1, so the apply links in getScheduleAndSignView
     * appear only when this equals userId.
     */
    private int loginUserId;
    /**
     * Day of the record in milliseconds; getTravelAddressFromNet divides it by 1000 and adds a
     * declaration's start seconds.
     */
    private long date;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras, resolves the signed-in user, then either closes or builds the card
        // list; the views are looked up only when there is data to show.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        
        //接收外面穿来的值
        Intent intent = getIntent();
        if (intent != null) {
            // Either a GatherItem or a DailyItem; findViewFromXml picks the loader by its runtime
            // type.
            mObject = intent.getSerializableExtra("data");
            userId = intent.getIntExtra("userId", 0);
            time =  intent.getStringExtra("time");//日考勤就有传time
            date = intent.getLongExtra("date", 0);
		}
        //将bindresult中的存储的登录的userId取出来
		BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
		// When the bind info is missing or its status is not 1, loginUserId remains 0, e.g.
		// viewing userId 5 then shows no apply links.
		if(mBindInfo != null && mBindInfo.getStatus() == 1){
			loginUserId = mBindInfo.getUserId();
		}
        // Nothing can be shown without the record, so the activity finishes without touching any
        // views.
        if (mObject == null){
            finish();
        }else{
        	findViewFromXml();
        }
    }
    
    //设置外出出差地址信息数据
    private void setAddress(List<AddressInfo> address) {
    	this.address = address;
    }
    
    //获得外出出差地址信息
    private List<AddressInfo> getAddress(){
    	return this.address;
    }
    
    private LinearLayout view = null;
    
    /**
     * Holds the detail under the tapped item as "child" and the item layout it was added to as
     * "view"; the handler reads both to show or collapse it.
     */
    private Map<String ,View> map = new HashMap<String, View>();
    
    private Map<String ,Declare> map2 = new HashMap<String, Declare>();
    /**
     * Holds one "tag" entry, the clock state string of the tapped declare item, read by
     * showItemAddressInfo.
     */
    private Map<String ,String> map3 = new HashMap<String, String>();

    
    //设置view
    private void setView(LinearLayout view){
    	this.view = view;
    }
    
    //获得view
    private LinearLayout getView(){
    	return this.view;
    }
    
    //展示每个item的信息中的数据
    private void showItemAddressInfo(List<AddressInfo> address){
    	
    	//外出出差数据
    	View child = map.get("child");
    	// Relies on getTravelAddressFromNet having stored "child" first; addresses are appended to
    	// the detail inflated for the tapped item.
    	LinearLayout ll_chuchai = (LinearLayout) child.findViewById(R.id.ll_chuchai);
    	    	
    	// An empty or null list leaves ll_chuchai untouched and shows the no-data text instead,
    	// which the handler then uses to collapse the detail at once.
    	if(address != null && address.size() != 0){//数据存在
    		ll.setGravity(Gravity.LEFT);
        	tv_beizhu.setText("备注:");
            // Each address adds two rows: "地点N:" with the name and clock result, then the street
            // address in smaller grey text.
            for (int i = 0; i < address.size(); i++) {
            	String name = address.get(i).getName();
            	String address2 = address.get(i).getAddress();
            	int status = address.get(i).getStatus();
            	String result = "";
            	LinearLayout ll_biaoji = new LinearLayout(this);
            	ll_biaoji.setOrientation(LinearLayout.HORIZONTAL);
            	TextView tv_state = new TextView(this);
            	TextView tv_place = new TextView(this);
        		//前面 地点1：  总部    打了卡
        		tv_state.setText("地点" + (i + 1) + ":  ");
            	tv_state.setTextSize(15);
        		LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        		layoutParams3.bottomMargin = MyUtils.dip2px(ChartActvity.this, 2);
        		ll_biaoji.addView(tv_state, layoutParams3);
        		
        		tv_place.setTextSize(15);
        		// The "tag" entry is the clock state of the tapped type-1 declare. When it equals
        		// the no-clock state, every address shows the no-clock result regardless of its own
        		// status.
        		if (map3 != null && map3.size() > 0 && map3.get("tag").equals(this.getString(R.string.str_trclock_nothing))) {
        			result = this.getString(R.string.str_nothing_clock);
				} else {
					if(status == 1){
						result = this.getString(R.string.str_isclock);
					}else{
						result = this.getString(R.string.str_noclock);
					}
				}
        		tv_place.setText(name + "   " + result);
        		layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        		layoutParams3.leftMargin = MyUtils.dip2px(ChartActvity.this, 5);
        		layoutParams3.bottomMargin = MyUtils.dip2px(ChartActvity.this, 2);
        		ll_biaoji.addView(tv_place,layoutParams3);
        		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        		ll_chuchai.addView(ll_biaoji,layoutParams2);
        		//后面  总部
        		LinearLayout ll_address = new LinearLayout(this);
        		ll_address.setOrientation(LinearLayout.HORIZONTAL);
        		TextView tv_address = new TextView(this);
        		tv_address.setText(address2);
        		tv_address.setTextSize(13);
        		tv_address.setTextColor(getResources().getColor(R.color.litter_gray));
        		layoutParams3 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        		// The 55 dp indent places the street address under the name rather than under the
        		// "地点N:" label.
        		layoutParams3.leftMargin = MyUtils.dip2px(ChartActvity.this, 55);
        		layoutParams3.bottomMargin = MyUtils.dip2px(ChartActvity.this, 2);
        		ll_address.addView(tv_address,layoutParams3);
        		layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        		ll_chuchai.addView(ll_address,layoutParams2);
            }
    	}else{//没数据显示
    		// The handler compares tv_beizhu's text with this same string, so changing one needs
    		// changing the other.
    		tv_beizhu.setText(getResources().getString(R.string.str_no_data));
    	}
    	
    }
    
    
    /**
     * Handler on the main thread. SUCCESS parses the travel address list and toggles the detail
     * view. SUCCESS_NAME sets the applicant name. HAS_GET_DATA collapses the expanded detail, or
     * the one whose request failed.
     */
    private Handler handler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		// A reply that arrives after the activity is destroyed is dropped, since onDestroy has
    		// released the views and maps it would touch.
    		if (hasBeenDestroyed()) {
    			return;
    		}
    		if(msg.what == SUCCESS){
    			
    			// Hiding the wheel also releases the guard in getTravelAddressFromNet, so later
    			// taps are handled again.
    			pw.setVisibility(View.GONE);
    			
    			//json对象
    			JSONObject object = (JSONObject) msg.obj;
    			// A reply without a "list" array gives an empty address list and so the no-data
    			// path.
    			JSONArray list = object.optJSONArray("list");
    			List<AddressInfo> address = new ArrayList<AddressInfo>();
    			if(list != null && list.length() > 0){//数据不为空
    				for(int i = 0; i < list.length(); i++){//遍历数组
    					JSONObject object2 = null;
						try {
							object2 = (JSONObject) list.get(i);
							AddressInfo addr = new AddressInfo();
							addr.setJson(object2);//将json数据转化成实体对象
							address.add(addr);//添加到集合中
						} catch (JSONException e) {
							e.printStackTrace();
						}
    				}
    			}
    			LinearLayout view = (LinearLayout) map.get("view");
    			View child = map.get("child");
    			// Fills the detail first, so its tv_beizhu text can decide below whether anything
    			// was found.
    			showItemAddressInfo(address);//显示在相对于的item中
    				String comment = tv_beizhu.getText().toString();
    				String data = getResources().getString(R.string.str_no_data);
    				// From the collapsed state the detail fades in and flag becomes true, but if
    				// showItemAddressInfo wrote the no-data text it is faded out again at once and
    				// flag returns to false, so the next tap requests again.
    				if(flag == false){//条目为收缩状态
    					animationCtrl.alphaIn(child,500);
    					flag = true;
    					if (!TextUtils.isEmpty(comment) && data.equals(comment)) {
    						animationCtrl.alphaUpOut(child, 500,view);
    						flag = false;
    					}
    				}else if(flag == true){//条目为展开状态
    					animationCtrl.alphaUpOut(child, 500,view);
    					flag = false;
    				}
    			
    		}else if(msg.what == SUCCESS_NAME){
    			
    			// Sent by findNameFromDataBase; an empty name keeps whatever tv_name already
    			// shows.
    			String name = (String) msg.obj;
    			if(!TextUtils.isEmpty(name)){
    				tv_name.setText(name);
    			}
    		} else if (msg.what == HAS_GET_DATA) {
    			//收起已展开的条目
    			View child = map.get("child");
				LinearLayout view = (LinearLayout) map.get("view");
    			// Also used after a failed request, so the wheel is hidden and the half-built
    			// detail goes away with flag reset to false.
    			pw.setVisibility(View.GONE);
    			animationCtrl.alphaUpOut(child, 500,view);
				Log.i(TAG, child + "-----" + view + "子孩子个数------" + view.getChildCount());
    			flag = false;
			}
    	}
    };

    private OnClickListener mClickListener = new OnClickListener() {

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
    protected void onDestroy() {
        // Clears the view lists and maps the handler reads; the handler checks hasBeenDestroyed
        // first so a late reply does not reach them.
        if (mList != null)
            mList.clear();
        
        if(map != null){
        	map.clear();
        }
        if(map2 != null){
    		map2.clear();
    	}
		if (map3 != null) {
			map3.clear();
		}
        // Dropping pw also resets the loading guard, which tests pw for null.
        if(pw != null){
        	pw = null;
        }
        super.onDestroy();
    }

    private int mSize = 0;

    private void findViewFromXml() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(mClickListener);

        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.list_view);

        // 得到计算pie的参数
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Using the shorter side keeps the chart inside the screen in either orientation.
        mSize = Math.min(width, height);
        // Example: a 1080 x 1920 screen gives mSize 1080 and charts of 1080 x 918 pixels.
        mLayoutParams = new LinearLayout.LayoutParams(mSize, (int) (mSize * 0.85));
		// Any other record type leaves the list without an adapter, so it stays empty.
		if(mObject instanceof GatherItem){
        	loadGatherData((GatherItem)mObject);
        }else if(mObject instanceof DailyItem){
        	loadDailyData((DailyItem)mObject);

        }
    }

    private static final DecimalFormat df2 = new DecimalFormat("###.#");

    private void loadGatherData(GatherItem mGatherItem) {
        mTitleTv.setText("汇总明细");
        // Cards are added in this order: required time, each overtime, extra time, declarations; a
        // builder returning null simply skips its card.
        mList.clear();

        // 1*. 应出勤
        Should mShould = mGatherItem.getmShould();
        if (mShould != null) {
            View shouldView = getShouldView(mShould);
            if (shouldView != null) {
                // 得到图形
                mList.add(shouldView);
            }
        }

        // 2*. 加班
        List<OverTime> mOverTimes = mGatherItem.getmOverTimes();
        if (mOverTimes != null) {
            for (OverTime overTime : mOverTimes) {
                View overtimeView = getOverTimeView(overTime);
                if (overtimeView != null) {
                    // 得到图形
                    mList.add(overtimeView);
                }
            }
        }

        // 3*. 额外值
        if (mGatherItem.getmExtra() != null) {
            View extraView = getGatherExtraView(mGatherItem.getmExtra());
            if (extraView != null) {
                // 得到图形
                mList.add(extraView);
            }

        }

        //4*.申请
        View view = getDeclareView(mGatherItem);
        if( view != null){
        	mList.add(view);
        }
        
        ViewListAdapter mListAdapter = new ViewListAdapter(mList);
        mListView.setAdapter(mListAdapter);
    }

	private void loadDailyData(DailyItem mDailyItem) {
    	// Daily records are titled with the time extra rather than a fixed string.
    	mTitleTv.setText(time);
        mList.clear();
        
        // 1*.申请
        View view = getDeclareView(mDailyItem);
        if( view != null){//申请相关信息
        	/**
        	 * 名字
        	 */
        	findNameFromDataBase();
        	mList.add(view);
        }
        
        // 2*.排班和考勤
        View mScheduleAndSignView = getScheduleAndSignView(mDailyItem.getDay(),mDailyItem.getmSchedulings(), mDailyItem.getmSigns());

        if (mScheduleAndSignView != null)
            mList.add(mScheduleAndSignView);

        ViewListAdapter mListAdapter = new ViewListAdapter(mList);
        mListView.setAdapter(mListAdapter);
	}

	/**
	 * 根据userId去本地数据库查找到具体姓名
	 */
	private void findNameFromDataBase() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String name = "";
				// The database query runs off the main thread; the result is posted back through
				// handler so only the main thread touches tv_name.
				UserInfo userInfo = (UserInfo) ModelQuery.find(new UserInfo(), "id="+userId);
				
				// When no user matches the id, no message is sent and the name field keeps its
				// layout text.
				if(userInfo != null){
					name = userInfo.getName();
					Message msg = Message.obtain(handler, SUCCESS_NAME, name);
					msg.sendToTarget();
				}
			}
		}).start();
	}

    private View getGatherExtraView(GatherExtra mExtra) {
        View mExtraView = null;
        // No card at all when there is no extra time; otherwise the card is returned even if every
        // part below is zero and no chart is added.
        if (mExtra.getTotalMinute() <= 0)
            return mExtraView;
        mExtraView = getLayoutInflater().inflate(R.layout.char_schedul, null);

        String title = "额外工作时间(" + CalendarUtil.minuteToDayHourMinuteString(mExtra.getTotalDay(), mExtra.getTotalMinute())
                + ")";

        TextView mTitleTv = (TextView) mExtraView.findViewById(R.id.tv_chartSchedul);
        mTitleTv.setText(title);

        LinearLayout mAddLayout = (LinearLayout) mExtraView.findViewById(R.id.layout_addItem);

        List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();
        // A part is charted when either its day or its minute figure is positive; weekend, holiday
        // and usual parts are checked in that order.
        if (mExtra.getWeekendDay() > 0 || mExtra.getWeekendMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_weekend, mExtra.getWeekendDay(),
                    mExtra.getWeekendMinute(), R.color.real_color);
            // The weekend slice starts open; the single-slice check below closes it again when it
            // is the only slice.
            mEntity.setOpen(true);
            mColorEntities.add(mEntity);
        }

        if (mExtra.getHolidayDay() > 0 || mExtra.getHolidayMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_holiday, mExtra.getHolidayDay(),
                    mExtra.getHolidayMinute(), R.color.holiday_color);
            mColorEntities.add(mEntity);
        }

        if (mExtra.getUsualDay() > 0 || mExtra.getUsualMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_usual, mExtra.getUsualDay(),
                    mExtra.getUsualMinute(), R.color.holiday_color);
            mColorEntities.add(mEntity);
        }

        if (mColorEntities != null && mColorEntities.size() > 0) {
            PieChart mChart = new PieChart(this);
            mChart.setData(mColorEntities);
            mAddLayout.addView(mChart, mLayoutParams);

            // With one slice there is nothing to set apart, so that slice is marked not open after
            // the chart gets its data.
            if (mColorEntities.size() == 1) {
                mColorEntities.get(0).setOpen(false);
            }
        }
        return mExtraView;
    }

    private View getDailyExtraView(DailyExtra mExtra) {
        View mExtraView = null;

        // Like the summary version, returns null for a non-positive total.
        if (mExtra.getTotalMinute() <= 0)
            return mExtraView;

        mExtraView = getLayoutInflater().inflate(R.layout.char_schedul, null);
        // Daily figures carry no day count, so 0 is passed for the day part of every label here.
        String title = "额外工作时间(" + CalendarUtil.minuteToDayHourMinuteString(0, mExtra.getTotalMinute()) + ")";
        TextView mTitleTv = (TextView) mExtraView.findViewById(R.id.tv_chartSchedul);
        mTitleTv.setText(title);

        LinearLayout mAddLayout = (LinearLayout) mExtraView.findViewById(R.id.layout_addItem);

        List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();
        // Off-work minutes are labelled as before-work time and work minutes as after-work time,
        // in that order.
        if (mExtra.getOffWorkMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_beforeWork, 0, mExtra.getOffWorkMinute(), R.color.real_color);
            mColorEntities.add(mEntity);
        }
        if (mExtra.getWorkMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_afterWork, 0, mExtra.getWorkMinute(), R.color.holiday_color);
            mColorEntities.add(mEntity);
        }

        if (mColorEntities != null && mColorEntities.size() > 0) {
            PieChart mChart = new PieChart(this);
            mChart.setData(mColorEntities);
            mAddLayout.addView(mChart, mLayoutParams);
        }

        return mExtraView;
    }

    /**
     * Builds one slice: the label is the string resource followed by the formatted day/minute
     * text.
     */
    private TitleValueColorEntity getPieEntity(int titleId, double day, int minute, int colorId) {
        String title = getString(titleId) + CalendarUtil.minuteToDayHourMinuteString(day, minute);
        // The slice size is the minute argument only; the day value appears just in the label,
        // e.g. day 2 with minute 30 sizes the slice by 30.
        return new TitleValueColorEntity(title, minute, getResources().getColor(colorId));
    }

    private View getShouldView(Should mShould) {
        View mShouldView = null;
        boolean isNeed = false;
        // Inflated up front; isNeed decides at the end whether the card is kept or null is
        // returned.
        mShouldView = getLayoutInflater().inflate(R.layout.char_schedul, null);
        String title = "应出工作时间(" + CalendarUtil.minuteToDayHourMinuteString(mShould.getTotalDay(), mShould.getTotalMinute())
                + ")";

        TextView mTitleTv = (TextView) mShouldView.findViewById(R.id.tv_chartSchedul);
        mTitleTv.setText(title);

        LinearLayout mAddLayout = (LinearLayout) mShouldView.findViewById(R.id.layout_addItem);

        List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();
        int real = mShould.getRealMinute();
        // The real-work slice, when present, is the one opened by default.
        if (mShould.getRealDay() > 0 || real > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_real, mShould.getRealDay(), real, R.color.real_color);
            mColorEntities.add(mEntity);
            mEntity.setOpen(true);
        }

        if (mShould.getHolidayDay() > 0 || mShould.getHolidayMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_holiday, mShould.getHolidayDay(),
                    mShould.getHolidayMinute(), R.color.holiday_color);
            mColorEntities.add(mEntity);
        }

        if (mShould.getLateMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_late, 0, mShould.getLateMinute(), R.color.late_color);
            mColorEntities.add(mEntity);
        }

        if (mShould.getLeaveMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_leave, 0, mShould.getLeaveMinute(), R.color.leave_color);
            mColorEntities.add(mEntity);
        }

        if (mShould.getAbsenteeismDay() > 0 || mShould.getAbsenteeismMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_absenteeism, mShould.getAbsenteeismDay(),
                    mShould.getAbsenteeismMinute(), R.color.absenteeism_color);
            mColorEntities.add(mEntity);
        }

        if (mShould.getVacationDay() > 0 || mShould.getVacationMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_vacation, mShould.getVacationDay(),
                    mShould.getVacationMinute(), R.color.vacation_color);
            mColorEntities.add(mEntity);
        }

        if (mShould.getRestDay() > 0 || mShould.getRestMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_rest, mShould.getRestDay(), mShould.getRestMinute(),
                    R.color.rest_color);
            mColorEntities.add(mEntity);
        }

        if (mShould.getTravelDay() > 0 || mShould.getTravelMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_travel, mShould.getTravelDay(), mShould.getTravelMinute(),
                    R.color.travel_color);
            mColorEntities.add(mEntity);
        }

        // A chart alone is enough to keep the card.
        if (mColorEntities != null && mColorEntities.size() > 0) {
            isNeed = true;

            PieChart mChart = new PieChart(this);
            mChart.setData(mColorEntities);
            mAddLayout.addView(mChart, mLayoutParams);

            // As in the extra card, a lone slice is not shown open.
            if (mColorEntities.size() == 1) {
                mColorEntities.get(0).setOpen(false);
            }

        }

        // Sums the five counters only to decide whether the counts panel is needed; e.g. 0 fills,
        // 1 missed sign and 2 lates give 3, so the panel shows each count with "次".
        int total = mShould.getFillSign() + mShould.getNotSign() + mShould.getLateCount() + mShould.getLeaveCount()
                + mShould.getAbsenteeismCount();
        if (total > 0) {
            isNeed = true;
            View view = getLayoutInflater().inflate(R.layout.layout_sign, null);

            TextView mTextView = (TextView) view.findViewById(R.id.tv_fillSign);
            mTextView.setText(mShould.getFillSign() + "次");

            TextView mTextView1 = (TextView) view.findViewById(R.id.tv_noSign);
            mTextView1.setText(mShould.getNotSign() + "次");

            TextView mTextView2 = (TextView) view.findViewById(R.id.tv_late);
            mTextView2.setText(mShould.getLateCount() + "次");

            TextView mTextView3 = (TextView) view.findViewById(R.id.tv_leave);
            mTextView3.setText(mShould.getLeaveCount() + "次");

            TextView mTextView4 = (TextView) view.findViewById(R.id.tv_absenteeism);
            mTextView4.setText(mShould.getAbsenteeismCount() + "次");

            LinearLayout.LayoutParams mLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The 15 dp top margin separates the counts panel from the chart above it.
            mLayoutParams3.topMargin = MyUtils.dip2px(this, 15);
            mAddLayout.addView(view, mLayoutParams3);
        }

        // A card with neither slices nor counts would show only its title, so it is dropped.
        if (!isNeed) {
            mShouldView = null;
        }

        return mShouldView;
    }

    private View getOverTimeView(OverTime mOverTime) {
        View mOverTimeView = null;
        // Overtime kinds with no total minutes produce no card.
        if (mOverTime.getTotalMinute() <= 0)
            return mOverTimeView;

        boolean isNeed = false;
        mOverTimeView = getLayoutInflater().inflate(R.layout.char_schedul, null);
        String title = CalendarUtil.minuteToDayHourMinuteString(mOverTime.getTotalDay(), mOverTime.getTotalMinute());
        title = mOverTime.getTypeString() + "(" + title + ")";
        TextView mTitleTv = (TextView) mOverTimeView.findViewById(R.id.tv_chartSchedul);
        mTitleTv.setText(title);

        LinearLayout mAddLayout = (LinearLayout) mOverTimeView.findViewById(R.id.layout_addItem);
        List<TitleValueColorEntity> mColorEntities = new ArrayList<TitleValueColorEntity>();
        if (mOverTime.getRealDay() > 0 || mOverTime.getRealMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_real, mOverTime.getRealDay(), mOverTime.getRealMinute(),
                    R.color.real_color);
            mColorEntities.add(mEntity);
        }

        if (mOverTime.getLateMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_late, 0, mOverTime.getLateMinute(), R.color.late_color);
            mColorEntities.add(mEntity);
        }

        if (mOverTime.getLeaveMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_leave, 0, mOverTime.getLeaveMinute(), R.color.leave_color);
            mColorEntities.add(mEntity);
        }

        if (mOverTime.getAbsenteeismDay() > 0 || mOverTime.getAbsenteeismMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_absenteeism, mOverTime.getAbsenteeismDay(),
                    mOverTime.getAbsenteeismMinute(), R.color.absenteeism_color);
            mColorEntities.add(mEntity);
        }

        if (mOverTime.getTravelDay() > 0 || mOverTime.getTravelMinute() > 0) {
            TitleValueColorEntity mEntity = getPieEntity(R.string.str_travel, mOverTime.getTravelDay(), mOverTime.getTravelMinute(),
                    R.color.travel_color);
            mColorEntities.add(mEntity);
        }

        if (mColorEntities != null && mColorEntities.size() > 0) {
            PieChart mChart = new PieChart(this);
            mChart.setData(mColorEntities);
            mAddLayout.addView(mChart, mLayoutParams);

            // Unlike the required-time card, no slice is open by default; the first slice is
            // opened only when there are at least two.
            if (mColorEntities.size() > 1) {
                mColorEntities.get(0).setOpen(true);
            }

            isNeed = true;
        }

        int count = mOverTime.getFillSign() + mOverTime.getNotSign() + mOverTime.getLateCount() + mOverTime.getLeaveCount()
                + mOverTime.getAbsenteeismCount();
        if (count > 0) {
            View view = getLayoutInflater().inflate(R.layout.layout_sign, null);
            TextView mTextView = (TextView) view.findViewById(R.id.tv_fillSign);
            mTextView.setText(mOverTime.getFillSign() + "次");

            TextView mTextView1 = (TextView) view.findViewById(R.id.tv_noSign);
            mTextView1.setText(mOverTime.getNotSign() + "次");

            TextView mTextView2 = (TextView) view.findViewById(R.id.tv_late);
            mTextView2.setText(mOverTime.getLateCount() + "次");

            TextView mTextView3 = (TextView) view.findViewById(R.id.tv_leave);
            mTextView3.setText(mOverTime.getLeaveCount() + "次");

            TextView mTextView4 = (TextView) view.findViewById(R.id.tv_absenteeism);
            mTextView4.setText(mOverTime.getAbsenteeismCount() + "次");
            // Added with default params, unlike the required-time card, which sets a top margin.
            mAddLayout.addView(view);

            isNeed = true;
        }

        // The card survives when it has a chart, counts or both.
        if (!isNeed) {
            mOverTimeView = null;
        }

        return mOverTimeView;

    }

    /**
     * 得到申请的项
     */
    private View getDeclareView(Object object) {
        View mDeclareView = null;

        // Only a DailyItem can yield this card; for any other object the method falls through to
        // return null.
        if (object instanceof DailyItem) {

            DailyItem dailyItem = (DailyItem) object;
            List<Declare> mDeclares = dailyItem.getmDeclares();

            // A day without declarations returns null, so loadDailyData adds no card and starts no
            // name lookup.
            if (mDeclares != null && mDeclares.size() > 0) {
                mDeclareView = getLayoutInflater().inflate(R.layout.char_kaoqin_apply, null);
                
                //标题
                TextView tv_chartSchedul = (TextView) mDeclareView.findViewById(R.id.tv_chartSchedul);
                //名字
                tv_name = (TextView) mDeclareView.findViewById(R.id.tv_name);
                //申请事件类型及时间
                LinearLayout ll_apply_detail = (LinearLayout) mDeclareView.findViewById(R.id.ll_apply_detail);
                
                tv_chartSchedul.setText(getString(R.string.title_declare));
                
                // tv_name has just been set to this card's name view, which the later SUCCESS_NAME
                // message fills in.
                for (int i = 0; i < mDeclares.size(); i++) {
					final Declare declare = mDeclares.get(i);
					//显示声明事件的每个item
					View child = View.inflate(this, R.layout.apply_detai_item_x, null);
					
					final LinearLayout ll_item = (LinearLayout) child.findViewById(R.id.ll_item);
					TextView tv_apply = (TextView) child.findViewById(R.id.tv_apply);
					TextView tv_time = (TextView) child.findViewById(R.id.tv_time);
					
					//得到申请类型
					int type = declare.getDeclareType();
					String typeString = declare.getTypeString();
					tv_apply.setText(typeString);
					tv_time.setText(declare.getTimeString());
					
					//判断出差和外出
					if (type == 1) {
						// Only type-1 declarations are tappable; their state starts as the clocked
						// string and is replaced by status: null gives the no-clock-needed string,
						// 1 the not-clocked string, 2 the in-time string, any other value keeps
						// the default.
						int state = R.string.str_isclock;
						// getStatus may be null, so it is tested for null before the numeric
						// comparisons unbox it.
						if(declare.getStatus() == null){
							state = R.string.str_trclock_nothing;
						}else if(declare.getStatus() == 1){
							state = R.string.str_trclock_noclock;
						}else if(declare.getStatus() == 2){
							state = R.string.str_trclock_intime;
						}
						// Each item keeps its own state; getTravelAddressFromNet puts the tapped
						// one's in map3 as the single "tag" entry.
						ll_item.setTag(this.getResources().getString(state));
						// The listener captures this item's declare and layout so the detail and
						// request belong to the tapped row.
						ll_item.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								// Quick repeated taps are dropped here; a tap during an in-flight
								// request is dropped again inside getTravelAddressFromNet.
								if (!CommonUtils.isFastDoubleClick()) {
									getTravelAddressFromNet(declare, ll_item);
								}
							}
						});
					}
					//添加declare到ll_apply_detail中去
					ll_apply_detail.addView(child);
				}
            }else{
            	return mDeclareView;
            }
        }

        return mDeclareView;
    }

    @SuppressLint("InflateParams")
	private View getScheduleAndSignView(final int day,List<Scheduling> mSchedulings, List<Sign> mSigns) {
        View mScheduleAndSignView = null;
        // No schedule entries means no card; signs alone are never shown.
        if (mSchedulings == null || mSchedulings.size() <= 0)
            return mScheduleAndSignView;

        mScheduleAndSignView = getLayoutInflater().inflate(R.layout.char_schedul, null);
        TextView mTitleTv = (TextView) mScheduleAndSignView.findViewById(R.id.tv_chartSchedul);
        mTitleTv.setText("排班与考勤明细");

        final LinearLayout mAddLayout = (LinearLayout) mScheduleAndSignView.findViewById(R.id.layout_addItem);
        // The 5 dp top padding and the split line below set the card body apart from its title.
        mAddLayout.setPadding(0, MyUtils.dip2px(this, 5), 0, 0);

        View viewSplit = new View(this);
        int dip2px = MyUtils.dip2px(this, 1);
        viewSplit.setBackgroundColor(getResources().getColor(R.color.feedback_color));
        // This local params object shadows the field of the same name, so the split lines are 1 dp
        // high and full width instead of chart-sized.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px);
        mAddLayout.addView(viewSplit, mLayoutParams);

        // Collects the times that have an overtime shift on a holiday, keyed as time plus "_01",
        // so the plain holiday entry at the same time can be skipped below.
        Set<String> holiday = new HashSet<String>();
        for (Scheduling scheduling : mSchedulings) {
            if (TextUtils.isEmpty(scheduling.getHolidayName()))
                continue;

            if (scheduling.getIsOvertime() == 1) {
                holiday.add(scheduling.getTime() + "_01");
            }

        }

        // mSigns is read by the same index as mSchedulings, so it must hold at least as many
        // entries, one sign per schedule entry.
        for (int i = 0; i < mSchedulings.size(); i++) {

            View view = getLayoutInflater().inflate(R.layout.item_schedulsign, null);
            final Scheduling mScheduling = mSchedulings.get(i);
            Sign mSign = mSigns.get(i);

            if (!TextUtils.isEmpty(mScheduling.getHolidayName())) {
                String key = mScheduling.getTime() + "_01";
                // Example: two holiday entries at time 32400, one overtime: "32400_01" is in the
                // set, so the non-overtime entry is skipped and only the overtime row is drawn.
                if (holiday.contains(key) && mScheduling.getIsOvertime() != 1)
                    continue;
            }

            ImageView workFlag = (ImageView) view.findViewById(R.id.img_work_tag);
            TextView textFlag = (TextView) view.findViewById(R.id.tv_work_tag);
            TextView textSchFlag = (TextView) view.findViewById(R.id.tv_sch_tag);

            // The tag line joins the holiday name, the overtime string and "跨天" with commas, using
            // only the parts that apply.
            String schedulFlag = "";
            if (!TextUtils.isEmpty(mScheduling.getHolidayName())) {
                schedulFlag += mScheduling.getHolidayName();

            }

            if (mScheduling.getIsOvertime() == 1) {
                String overtimeStr = getString(R.string.str_overtime);
                if (TextUtils.isEmpty(schedulFlag)) {
                    schedulFlag = overtimeStr;
                } else {
                    schedulFlag += "," + overtimeStr;
                }

            }

            if (mScheduling.getIsMorrow() == 1) {
                String morrow = "跨天";
                if (TextUtils.isEmpty(schedulFlag)) {
                    schedulFlag = morrow;
                } else {
                    schedulFlag += "," + morrow;
                }
            }

            textSchFlag.setText(schedulFlag);

            String elastic = "";

            // Schedule type 1 prefixes the on/off work label with the elastic string.
            if (mScheduling.getScheduleType() == 1) {
                elastic = getString(R.string.elastic);
            }

            String schedul = "";
            // Type 0 is an on-work entry (sun icon), any other type an off-work entry (night
            // icon); the scheduled time text is formatted the same way for both.
            if (mScheduling.getType() == 0) {
                textFlag.setText(elastic + getString(R.string.onWork));
                workFlag.setBackgroundResource(R.drawable.sun_flag);
                schedul = CalendarUtil.secondFormat(mScheduling.getTime(), false);
            } else {
                textFlag.setText(elastic + getString(R.string.offWork));
                workFlag.setBackgroundResource(R.drawable.night_flag);
                schedul = CalendarUtil.secondFormat(mScheduling.getTime(), false);
            }

            TextView mSchedulTv = (TextView) view.findViewById(R.id.tv_schedulName);
            mSchedulTv.setText(schedul);

            String schedulTimeFlag = "";
            String schedulTime = "--:--";
            boolean isExec = true;
            int drawable = R.drawable.count_normal;
            // A holiday that is not overtime shows the holiday flag and keeps "--:--", with no
            // sign status checked.
            if (mScheduling.getIsOvertime() != 1 && !TextUtils.isEmpty(mScheduling.getHolidayName())) {
                schedulTimeFlag = getString(R.string.holiday);
                drawable = R.drawable.count_holiday;
            }else{
                String pavTime = null;
                // A positive pre-sign time replaces "--:--" and is kept so an actual sign time can
                // show it in parentheses.
                if (mSign.getPreTime() > 0) {
                    schedulTime = CalendarUtil.secondFormat(mSign.getPreTime()) + "预签";
                    pavTime = schedulTime;
                }

                // Negative times are status codes, not clock times: -1 not yet due, -2 absent, -3
                // leave, -4 travel, -5 time off, -6 sign-free, -7 awaiting clock; -1, -2 and -7
                // clear isExec.
                int time = mSign.getTime();
                if (time == -1) {// 未到时间
                    isExec = false;
                    schedulTimeFlag = "未到时间";
                    drawable = R.drawable.count_time;
                } else if (time == -2) {// 旷工
                    isExec = false;

                    if(mSign.getAbsenteeism() > 0){
                        schedulTimeFlag = "未签计旷工\n" + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
                    }else{
                        schedulTimeFlag = "未签";
                    }


                    drawable = R.drawable.count_late;
                } else if (time == -3) {// 请假
                    schedulTimeFlag = "请假";
                    drawable = R.drawable.count_leave;
                } else if (time == -4) {
                    schedulTimeFlag = "出差";
                    drawable = R.drawable.count_travel;
                } else if (time == -5) {
                    schedulTimeFlag = "调休";
                    drawable = R.drawable.count_leave;
                } else if (time == -6) {
                    schedulTimeFlag = "免签";
                    drawable = R.drawable.count_normal;
                } else if (time == -7) {
                    isExec = false;
                    schedulTimeFlag = "待打卡";
                    drawable = R.drawable.count_time;
                }else{
                    // A non-negative time is an actual sign time; it is marked as a fill-in,
                    // followed by the pre-sign in parentheses, or marked as sign-in or sign-out.
                    schedulTime = CalendarUtil.secondFormat(time);
                    if (mSign.getIsFill() == 1) {
                        schedulTime = schedulTime + " 补签";
                    }else {
                        if(pavTime != null){
                            schedulTime +=  "(" + pavTime + ")";
                        }else{
                            if (mScheduling.getType() == 0) {
                                schedulTime += " 签到";
                            } else {
                                schedulTime += " 签退";
                            }
                        }
                    }
                }
            }

            // These checks override the flag set above and are tried in order: late, early leave,
            // extra, absence, then "normal" only if no flag was set; isExec keeps late, early and
            // absence off the rows cleared above.
            if (isExec && mSign.getLate() > 0) {
                schedulTimeFlag = "迟到 " + CalendarUtil.minuteToHourMinuteString(mSign.getLate());
                drawable = R.drawable.count_late;
            } else if (isExec && mSign.getLeave() > 0) {
                schedulTimeFlag = "早退 " + CalendarUtil.minuteToHourMinuteString(mSign.getLeave());
                drawable = R.drawable.count_late;
            } else if (mSign.getExtra() > 0) {
                schedulTimeFlag = "额外 " + CalendarUtil.minuteToHourMinuteString(mSign.getExtra());
                drawable = R.drawable.count_normal;
            } else if (isExec && mSign.getAbsenteeism() > 0) {
                String s = "";
                if(mSign.getAbsenteeismType() == 1){
                    s = mScheduling.getType() == 0 ? "迟到计" : "早退计";
                }
                schedulTimeFlag = s + "旷工 " + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
                drawable = R.drawable.count_late;
            } else if (TextUtils.isEmpty(schedulTimeFlag)) {
                schedulTimeFlag = "正常" + (mScheduling.getType() == 0 ? "签到" : "签退");
                drawable = R.drawable.count_normal;
            }

            TextView mSchedulTimeTv = (TextView) view.findViewById(R.id.tv_schedulTime);
            mSchedulTimeTv.setText(schedulTime);

            TextView mFlagTv = (TextView) view.findViewById(R.id.tv_day_tag);
            mFlagTv.setText(schedulTimeFlag);

            ImageView mImageView = (ImageView) view.findViewById(R.id.img_day_tag);
            mImageView.setImageResource(drawable);
            mAddLayout.addView(view, mLayoutParams2);

            // The apply link shows for lateness, early leave, absence, or an absent code with no
            // absence minutes, and only when the record belongs to the signed-in user.
            if ((mSign.getLate() > 0 || mSign.getLeave() > 0 || mSign.getAbsenteeism() > 0 || (mSign.getTime() == -2 && mSign.getAbsenteeism() <= 0)) && loginUserId == userId) {
                LinearLayout toAddApply = (LinearLayout) view.findViewById(R.id.to_addApply);
                toAddApply.setVisibility(View.VISIBLE);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChartActvity.this, ApplyAddActivity.class);
                        intent.putExtra("type", 4);
                        //将day值转成毫秒值
                        intent.putExtra("startTime", day * 1000L + mScheduling.getTime() * 1000L);
                        ChartActvity.this.startActivity(intent);
                    }
                });
            }

            View viewSplit1 = new View(this);
            viewSplit1.setBackgroundColor(getResources().getColor(R.color.feedback_color));
            mAddLayout.addView(viewSplit1, mLayoutParams);
        }

        return mScheduleAndSignView;
    }

    /**
     * 初始化出差外出界面
     */
    private void getTravelAddressFromNet(final Declare declare, final LinearLayout layout) {

    	// flag records whether the travel detail under the tapped item is expanded. When it is
    	// false, a detail view is added and loaded. When it is true, a message is sent to collapse
    	// the current one.
    	// A tap while a detail is still loading is ignored, so that only one detail is added.
    	if (pw != null && pw.getVisibility() == View.VISIBLE) {
    		return;
    	}
    	if (flag == false) {//收缩状态
    		View child = View.inflate(this, R.layout.activity_char_addressinfo,null);
    		// The detail is added under the tapped item, and its views replace the ones held in
    		// the fields, so only one detail at a time is tracked.
    		layout.addView(child);
    		Log.i(TAG, layout + "子孩子个数------" + layout.getChildCount());
    		// These entries are what the handler and showItemAddressInfo read; a later collapse
    		// acts on whatever they hold at that moment.
    		map.put("child", child);
    		map.put("view", layout);
    		map3.put("tag", (String) layout.getTag());
    		ll = (LinearLayout) child.findViewById(R.id.ll);
    		// Making the wheel visible arms the guard at the top of this method until a handler
    		// branch hides it.
    		pw = (ProgressWheel) child.findViewById(R.id.pw);
    		pw.setVisibility(View.VISIBLE);
    		tv_beizhu = (TextView) child.findViewById(R.id.tv_beizhu);
    		tv_beizhu.setText(getResources().getString(R.string.str_data_loading));
    		
    		//设置联网信息
			//网财id、用户id、开始时间
			SettingInfo mSettingInfo = SettingInfo.getInstance(this);
			int wangcaiId = mSettingInfo.getWangcaiId();
			int time = declare.getStartTime();//秒
			// Request time in seconds: record day plus declaration start, e.g. date 86,400,000 ms
			// and start 32400 s give 118800.
			long d = date / 1000;
			d += time;
			//发出联网请求
			NetWorkUtils.getInstance().getTravelClock(wangcaiId, userId, d, new NetListener() {
				
				@Override
				public void onResult(NetBaseResult r) {
					// Only code 0 posts a result. Any other code is shown, and its detail is folded
					// away so that the next tap asks again.
					if (r.code == 0) {//联网获取数据成功
						//将结果对象交给handler，转成地址信息实体对象
						Message msg = Message.obtain(handler, SUCCESS, r.object);
						msg.sendToTarget();
					} else {
						showToastMsg(ChartActvity.this, NetErrorCode.getCodeMsg(r.code));
						handler.sendEmptyMessage(HAS_GET_DATA);
					}
				}
			});
        } else {//将数据缩回去，并设置标记该条目为收缩状态
        	// Collapses the detail recorded in map, which may belong to a different item than the
        	// one just tapped.
        	handler.sendEmptyMessage(HAS_GET_DATA);
        }    	
    }


    /**
     * Scroll listener that, once scrolling stops, moves the list so the first fully visible child
     * sits at its top.
     */
    public class LvScrollEvent implements OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int i = 0;
            int j = 0;

            switch (scrollState) {
                // 当不滚动时
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // 获取当前可见的第一个item的位置
                    i = mListView.getFirstVisiblePosition();
                    // 获取当前可见的最后一个item的位置
                    j = mListView.getLastVisiblePosition();
                    // Only the idle state triggers alignment; during a fling or touch scroll
                    // nothing is adjusted.
                    alignFirstFullyVisibleChild(i, j);
                    break;
                default:
                    break;
            }
        }

        /**
         * Checks children from start to end and scrolls by the offset between the first fully
         * visible one and the list's top, then stops.
         */
        private void alignFirstFullyVisibleChild(int start, int end) {
            // 找到第一个完全显示的item，将其滚动到列表顶部
            for (int i = start; i <= end; i++) {
                View view = mListView.getChildAt(i);
                // A child counts as fully visible when both its top and bottom lie within the
                // list's top and bottom.
                if (view.getTop() >= mListView.getTop() && view.getBottom() <= mListView.getBottom()) {
                    mListView.scrollBy(0, view.getTop() - mListView.getTop());
                    break;
                }
            }
        }

    }

}
