/*
 * Shows a department's attendance breakdown for a time range as a pie chart, or the whole
 * company's when the department id is empty. onCreate checks the user's authorize level and sets
 * the default range to the start of the current month through today. findViewFromXml binds the
 * views and calls getJson, which posts the network result to mHandler; dealGetFinish then parses
 * it into mDeptCounts and draws the header and the chart. setData builds the per-slice lists that
 * the select and touch listeners read, so a chosen or rotated-to slice is centred at the top and
 * described in the included view. Results from the time or department pickers trigger a reload.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.model.count.CountParseHelper;
import renralix.kaoqin.app.model.count.DeptTotalCount;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.widgets.wheelview.ProgressWheel;

public class DeptCountActivity extends BaseActivity {

	private static final  int REQUEST_SELECTTIME = 0x1111; //选择时间对话框请求码
	private static final  int REQUEST_SELECTDEPT = 0x1113; //选择部门请求码
	private static final  int MSG_GETFINISH = 0x1111;
	
	private TextView mTimeTv = null;  //时间Textview
	private TextView mTitleTv = null;  //公司名称Textview
	/**
	 * Read from SettingInfo in onCreate and sent unchanged with every statistics request.
	 */
	private int wangcaiId = 0;
	/**
	 * Range bounds are in milliseconds; getJson divides them by 1000 before sending.
	 */
	private long beginTime = 0;
	private long endTime = 0;
	/**
	 * Passed to the department picker as its starting department; after onCreate it always equals
	 * the initial curDeptId.
	 */
	private String initDept = ""; //限制能选择到的部门
	/**
	 * The empty string selects the whole company: setData then shows the company label instead of
	 * looking up a department name.
	 */
	private String curDeptId = null; //当前部门id
	private JobInfo mJobInfo = null; //用户信息
	/**
	 * Taken from the response's "total" field; zero hides the header and, with no counts, leads to
	 * the no-data text.
	 */
	private int total = 0; //部门总人数
	private RelativeLayout mRelativeLayout;
	private TextView mAllTheWorkTv; //全勤人数
	private TextView mTotalTv; //部门总人数
	private LinearLayout ll_quanqin;
	private PieChart mChart;//饼状图
	
	/**
	 * Sum of the floored percentage shares in yVals; it can exceed 100 because small shares are
	 * raised to 8, so every angle is computed against it rather than 100.
	 */
	private float sum = 0;
	/**
	 * Each positive-count record adds one entry here and one to yVals2; xVals and colors get an
	 * entry only when its type is 3 to 10.
	 */
	private ArrayList<Entry> yVals = new ArrayList<Entry>();//饼状图中的值（各部分所占百分比）--饼状图一级值
	/**
	 * Cumulative end angle of each slice, used on touch release to find the slice at the top.
	 */
	private List<Float> degrees = new ArrayList<Float>();//各个值对应的角度
	private ArrayList<String> xVals = new ArrayList<String>();//饼图中的description
	private ArrayList<Integer> yVals2 = new ArrayList<Integer>();//饼状图对应的中的值（各部分的人数）--饼状图的二级值
	/**
	 * Holds only the key "type", the code of the slice shown in the included view, which is read
	 * when that view is clicked.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	
	
	/**
	 * 0 means no rotation drag; 1 means the finger has moved more than 8dp since touch-down. Reset
	 * to 0 on release.
	 */
	private int mTouchMode = 0;
	private PointF mTouchStartPoint = new PointF();
	private ProgressWheel pw;
	private ArrayList<Integer> colors=new ArrayList<Integer>();//饼状图的颜色数组
	private LinearLayout ll_include;
	private TextView tv_dot;
	private TextView tv_type;
	private TextView tv_time;
	
	/**
	 * Created in setData; the touch listener changes its selection shift while dragging.
	 */
	private PieDataSet dataSet=null; //饼状图的数据
	
	/**
	 * Cleared before each parse and when a different department is picked, so loads never append
	 * to old records.
	 */
	private List<DeptTotalCount> mDeptCounts = new ArrayList<DeptTotalCount>();
	
	/**
	 * Created on the main thread, so the network callback's message is handled there and views are
	 * only touched from it; the destroyed check skips results that arrive after the activity is
	 * gone.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(hasBeenDestroyed()){
				return;
			}
			switch(msg.what){
			case MSG_GETFINISH:
				dealGetFinish(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptcount);
		
		Intent intent = getIntent();
		if (intent !=null) {
			mJobInfo = (JobInfo) intent.getSerializableExtra("jobInfo");
			// Both fields start from the same "deptId" extra.
			initDept = curDeptId = intent.getStringExtra("deptId");
		}
		
		if(mJobInfo == null){
			AlertUtil.showToast(this, "获取用户信息失败");
			finish();
		}else{
			// Level 2 keeps the department from the intent, level 3 switches to the whole company,
			// and any other level is refused.
			boolean b = false;
			if(mJobInfo.getAuthorize()==2){
				b = true;
			} else if ((mJobInfo.getAuthorize()==3)) {
				curDeptId = "";
				initDept = "";
				b = true;
			}
			// Keeps the picker's starting department equal to the one being shown, whichever
			// branch ran.
			initDept = curDeptId;
			
			if(b){
				wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
				beginTime = CalendarUtil.getCurMonthStartTime();
				// One millisecond before the end of today; getTime subtracts one more when
				// formatting.
				endTime = CalendarUtil.getTodayEndTime()-1;
				
				findViewFromXml();
			}else{
				AlertUtil.showToast(this, "无访问权限");
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data triggers a reload, whatever the result code.
		if(data!=null){
			if (requestCode == REQUEST_SELECTDEPT) { //选择部门
				DeptInfo mDeptInfo = (DeptInfo) data.getSerializableExtra("selDeptInfo");
				String selDeptId = "";
				if (mDeptInfo !=null){
					selDeptId = mDeptInfo.getId();
				}
				// A result without department info yields the empty id, which, if it differs,
				// switches to the whole-company view.
				if(selDeptId!=null&&curDeptId!=null&&!selDeptId.equals(curDeptId)){
					curDeptId = selDeptId;
					if(mDeptCounts != null)
						mDeptCounts.clear();
				}
				
			}else if(requestCode == REQUEST_SELECTTIME){ //选择时间
				if(data!= null){
					beginTime = data.getLongExtra("beginTime", 0);
					endTime = data.getLongExtra("endTime", 0);
					mTimeTv.setText(getTime(beginTime, endTime));
				}
			}
			// Reloads for either request code, even if nothing changed.
			getJson();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void findViewFromXml() {
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);
		
		TextView mSelDeptTv = (TextView) findViewById(R.id.tv_selDept);
		mSelDeptTv.setOnClickListener(mClickListener);
		
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mTimeTv.setOnClickListener(mClickListener);
		mTimeTv.setText(getTime(beginTime, endTime));
		pw = (ProgressWheel) findViewById(R.id.pw);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mAllTheWorkTv = (TextView) findViewById(R.id.tv_allTheWork);
		mTotalTv = (TextView) findViewById(R.id.tv_total);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_bg);
		ll_quanqin = (LinearLayout) findViewById(R.id.ll_quanqin);
		mChart = (PieChart) findViewById(R.id.view_chart);
		
		ll_include = (LinearLayout) findViewById(R.id.ll_include);
		
		View incView = findViewById(R.id.include);
		tv_dot = (TextView) incView.findViewById(R.id.tv_dot);
		tv_type = (TextView) incView.findViewById(R.id.tv_type);
		tv_time = (TextView) incView.findViewById(R.id.tv_time);
		
		incView.setOnClickListener(mClickListener);
		
		
		// The first load starts only after every view is bound, since getJson and the result
		// handling use them.
		getJson();
	}
	
	/**
	 * 使用网络获取json
	 */
	private void getJson() {
		// Hides the header and chart and shows the progress wheel until the result is handled.
		mRelativeLayout.setVisibility(View.GONE);
		pw.setVisibility(View.VISIBLE); 
		mTitleTv.setText(getString(R.string.str_data_loading));
		
		mChart.setVisibility(View.INVISIBLE);
		ll_include.setVisibility(View.INVISIBLE);
		
		//获取网络连接管理对象，并判断网络连接是否成功
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
			// Converts to seconds for the request; for example 1,700,000,000,000 ms becomes
			// 1,700,000,000.
			int beg = (int) (beginTime/1000);
			int end = (int) (endTime/1000);
			NetWorkUtils.getInstance().statisticsDeptTotal(wangcaiId, beg, end, curDeptId, new NetListener() {
				@Override
				public void onResult(NetBaseResult result) {
					// The listener only forwards the code and payload; all parsing and view work
					// happens in the handler.
					Message msg = new Message();
					msg.what = MSG_GETFINISH;
					msg.arg1 = result.code;
					msg.obj = result.object;
	    			mHandler.sendMessage(msg);
				}
			});
		}else{
    		// Without an active network no request is made and the chart stays hidden.
    		pw.setVisibility(View.GONE);
    		mTitleTv.setText(getString(R.string.str_no_net_access));
		}
	}
	
	private void dealGetFinish(Message msg) {
		// Code 0 means success; any other code is shown as a toast through NetErrorCode.
		if(msg.arg1 == 0){
			try {
				JSONObject object = (JSONObject) msg.obj;
				if(object.has("total")){
					// A cast to Integer throws if "total" comes as another number type; the catch
					// below then ends the loading state with the no-data text.
					total = (Integer) object.get("total"); //部门总人数
				}
				// Lists are emptied before parsing so a reload replaces the previous slices
				// instead of adding to them.
				mDeptCounts.clear();
				clearValues();
				CountParseHelper.getDeptTotalCounts(object,mDeptCounts);
				
				// The header runs first; setData may then hide the title text it set.
				loadHeadData();
				
				loadPieChartView();
				
			} catch (Exception e) {
				e.printStackTrace();
				pw.setVisibility(View.GONE);
				mTitleTv.setText(getString(R.string.str_no_data));
			}
		}else{
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
		}
	}
	
	/**
	 * Also resets sum, because setData adds to it and would otherwise mix in the previous load's
	 * shares.
	 */
	private void clearValues() {
		if(xVals != null)
			xVals.clear();
		if(yVals != null)
			yVals.clear();
		if(yVals2 != null)
			yVals2.clear();
		if(colors != null)
			colors.clear();
		if(degrees != null)
			degrees.clear();
		sum = 0;
	}

	/**
	 * Re-run on every load, so the entry animation replays and the listeners are replaced.
	 */
	private void loadPieChartView() {
		initPieChartView();
		
		setData(mDeptCounts.size(), 100);
		addListener();
	}

	private void initPieChartView() {
		mChart.setUsePercentValues(true);//设置所有的值以百分比的形式显示
		mChart.setDescription("");//设置饼状图description中的文字
		mChart.setDragDecelerationFrictionCoef(0.95f);//设置拖动旋转后的减速摩擦系数
		mChart.setDrawHoleEnabled(true);//设置是否显示中心洞
		mChart.setHoleColorTransparent(true);//设置中心洞背景颜色为透明
		mChart.setTransparentCircleColor(Color.WHITE);//设置洞与曲线之间的颜色
		mChart.setTransparentCircleAlpha(110); //设置洞与曲线之间的透明度
		mChart.setHoleRadius(58f);//设置中心洞半径
		mChart.setTransparentCircleRadius(61f);//设置洞与曲线之间的半径
		mChart.setDrawCenterText(true);
		mChart.setRotationAngle(0);//设置饼图初始开始的角度
		mChart.setRotationEnabled(true); //启用触摸旋转功能
		
		mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);//设置动画执行时间
		mChart.getLegend().setEnabled(false);//不显示图例
	}

	private void addListener() {
		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener(){

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight highlight) {
				// The x-index equals the slice's position in all the parallel lists.
				int index = e.getXIndex();
				float val = e.getVal();
				float temp = 360*val/sum;
				float temp1 = 0;
				// Walking yVals by position up to the x-index works because setData gives each
				// slice its position in yVals as its x-index.
				for(int j=0;j<index;j++){
					Entry cc = yVals.get(j);
					temp1 = temp1 + 360*cc.getVal()/(sum);
				}
				// Middle angle of the slice: half its own span plus the spans before it. With
				// shares 8, 50, 50 (sum 108), picking index 1 gives 83.3 + 26.7 = 110, so the
				// rotation becomes 360 - 110 + 90 = 340.
				float degree = temp/2 + temp1;
				//饼状图的角度是逆时针，但是旋转的角度是顺时针，所以需要加上起始点，使选中部分的中间转到顶部
				degree = 360 - degree + 90;
				mChart.setRotationAngle(degree);
				
				
				// Relies on xVals and yVals2 being in the same slice order as yVals.
				String type = xVals.get(index);
				int c = yVals2.get(index);
				setFirstData(c,type);
				
				mChart.invalidate();
			}

			@Override
			public void onNothingSelected() {
				
			}});
		mChart.setOnTouchListener(new View.OnTouchListener(){

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mChart.isRotationEnabled()){
					float x = event.getX();
					float y = event.getY();
					
					switch(event.getAction()){
					//down
					case MotionEvent.ACTION_DOWN:
						// Stores the touch-down point so ACTION_MOVE can measure how far the
						// finger has travelled.
						mTouchStartPoint.x = x;
						mTouchStartPoint.y = y;
						// A shift of 5 lets a tapped slice pop out; it is set back to 0 once a
						// drag starts.
						dataSet.setSelectionShift(5);
						break;
					//up
					case MotionEvent.ACTION_UP:
						// Releases the scroll lock taken in ACTION_MOVE.
						mChart.enableScroll();
						if(mTouchMode == 1){
							float a = mChart.getRotationAngle(); //拿到当前的角度
							// Angle from the top point back to the slice frame, wrapped into
							// 0..360. For a rotation of 200, t is -110, which becomes 250.
							float t = 90-a; //和最上面切割线的角度
							
							if(t<0)
								t = t+360;
							// Picks the first slice whose cumulative end angle passes t, the one
							// under the top point. With ends 26.7, 193.3 and 360 and t = 250, that
							// is slice 2, whose middle is then rotated to the top.
							for(int i=0;i<degrees.size();i++){
								if(t<degrees.get(i)){
									Entry entry = yVals.get(i);
									int index = entry.getXIndex();
									float val = entry.getVal();
									float temp = 360*val/sum;
									float temp1 = 0;
									for(int j=0;j<index;j++){
										Entry cc = yVals.get(j);
										temp1 = temp1 + 360*cc.getVal()/(sum);
									}
									float degree = temp/2 + temp1;
									//使该部分的中间转到顶部
									degree = 360 - degree + 90;
									mChart.setRotationAngle(degree);
									
									String type = xVals.get(index);
									int c = yVals2.get(index);
									setFirstData(c,type);
									
									mChart.invalidate();
									break;
								}
							}
							
							mTouchMode = 0;
							mChart.invalidate();
							// Returning true consumes the release, so the chart does not treat the
							// end of a drag as a tap; other events fall through to the chart with
							// false.
							return  true;
						}
						break;
						//move
					case MotionEvent.ACTION_MOVE:
						if (mTouchMode == 0) {
							float dx =  distance(x, mTouchStartPoint.x, y, mTouchStartPoint.y);
							// Only a move of more than 8dp counts as a rotation, so small jitters
							// during a tap still select a slice.
							if( dx > Utils.convertDpToPixel(8f)){
								mTouchMode = 1;
								dataSet.setSelectionShift(0);
								// Keeps the drag with the chart until enableScroll is called on
								// release.
								mChart.disableScroll();
							}
						} 
						
						
						
						break;
					}
				}
				return false;
			}
			
		});
	}
	
	private void setData(int count, float range) {
		// With no records, the header alone is shown if total is non-zero; otherwise the no-data
		// text replaces it.
		if(mDeptCounts == null || mDeptCounts.size() <= 0){
			ll_include.setVisibility(View.INVISIBLE);
			
			if(total == 0){
				pw.setVisibility(View.GONE);
				mTitleTv.setVisibility(View.VISIBLE);
				mTitleTv.setText(getString(R.string.str_no_data));
				
			}else{
				pw.setVisibility(View.GONE);
				mTitleTv.setVisibility(View.INVISIBLE);
				
			}
			mChart.setVisibility(View.INVISIBLE);
			return;
		}
		
		
		mChart.setVisibility(View.VISIBLE);
		ll_include.setVisibility(View.VISIBLE);
		
		int dataTotal = 0;
		for(DeptTotalCount dc : mDeptCounts){
			dataTotal +=  dc.getCount();
		}
		
		for(int i=0;i<mDeptCounts.size();i++){
			DeptTotalCount deptTotal = mDeptCounts.get(i);
			int count1 = deptTotal.getCount();
			if(count1 >0){
				// Share of the summed counts with a floor of 8 so small slices stay visible.
				// Counts 1, 20, 20 give 2.4, 48.8 and 48.8, and the first becomes 8.
				float y = (count1 * 100f) / dataTotal;
				if(y <=8){
					y = 8;
				}
				// The x-index is the entry's position in yVals, so it stays consecutive even when
				// zero-count records are skipped.
				yVals.add(new Entry(y, yVals.size()));
				yVals2.add(count1);
			}
			
			switch (deptTotal.getType()) {
			case 3: //3代表全勤
				if (count1>0) {
					String str = getResources().getString(R.string.str_quanqin) ;
					xVals.add(str);
					colors.add(getResources().getColor(R.color.quanqin_color));
				}
				break;
			case 4: //4代表请假
				if (count1>0) {
					String str = getResources().getString(R.string.str_vacation);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.qingjia_color));
				}
				break;
			case 5: //5代表加班
				if (count1>0) {
					String str = getResources().getString(R.string.str_overtime);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.jiaban_color));
				}
				break;
			case 6: //6代表出差
				if (count1>0) {
					String str = getResources().getString(R.string.str_travel);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.chuchai_color));
				}
				break;
			case 7: //7代表调休
				if (count1>0) {
					String str = getResources().getString(R.string.str_rest);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.tiaoxiu_color));
				}
				break;
			case 8: //8代表迟到
				if (count1>0) {
					String str = getResources().getString(R.string.str_late);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.chidao_color));
				}
				break;
			case 9: //9代表早退
				if (count1>0) {
					String str = getResources().getString(R.string.str_leave);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.zaotui_color));
				}
				break;
			case 10: //10代表旷工
				if (count1>0) {
					String str = getResources().getString(R.string.str_absenteeism);
					xVals.add(str);
					colors.add(getResources().getColor(R.color.kuangong_color));
				}
				break;
			}
			
			
			
		}
		// Returns before building chart data when no slice has both a positive count and a known
		// type.
		if(xVals == null||xVals.size()<=0||yVals==null||yVals.size()<=0||colors==null||colors.size()<=0){
			return;
		}
		
		
		//*------------计算各个百分比所占的角度的和--------------//*
		for(Entry cc:yVals){
			sum = sum + cc.getVal();
		}
		// degrees[i] holds the cumulative end angle of slice i. With shares 8, 50, 50 over sum
		// 108, that gives about 26.7, 193.3 and 360.
		for(Entry cc:yVals){
			float temp = 360*cc.getVal()/sum;
			float temp1 = 0;
			for(int j=0;j<cc.getXIndex();j++){
				Entry cc1 = yVals.get(j);
				temp1 = temp1 + 360*cc1.getVal()/(sum);
			}
			float degree = temp+temp1;
			degrees.add(degree);
		}
		
		dataSet = new PieDataSet(yVals, "");//储存数据
		dataSet.setSliceSpace(0f);//设置个饼状图之间的距离
		dataSet.setSelectionShift(0f);//设置饼状Item被选中时变化的距离
		dataSet.setColors(colors);//设置各部分的颜色
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.WHITE);
		mChart.setUsePercentValues(true);
		mChart.setData(data);
		// Clears any highlight left from the previous data.
		mChart.highlightValues(null);
		
		
		//*------------计算第一个值的角度--------------//*
		Entry entry =  yVals.get(0);
		int index = entry.getXIndex();
		float val = entry.getVal();
		float temp = 360*val/sum;
		float temp1 = 0;
		for(int j=0;j<index;j++){
			Entry cc = yVals.get(j);
			temp1 = temp1 + 360*cc.getVal()/(sum);
		}
		float degree = temp/2 + temp1;
		//使第一部分的中间转到顶部
		degree = 360 - degree + 90;
		mChart.setRotationAngle(degree);
		
		
		String type = xVals.get(0);
		int c = yVals2.get(0);
		setFirstData(c,type);
		
		
		
		// For example, a three-character name is drawn at size 22, six or seven characters at 15,
		// and more at 11.
		String name; 
		if("".equals(curDeptId)){
			name = getResources().getString(R.string.dept_company);
		}else{
			DeptInfo  dInfo = CommonMethod.getDeptInfoById(curDeptId);
			name = dInfo.getName();
		}
		
		mChart.setCenterText(name);
		mChart.setCenterTextColor(Color.parseColor("#E4007F"));
		if(name!=null && name.length() > 5 && name.length() <= 7){
			mChart.setCenterTextSize(15);
		}else if(name.length() > 7){
			mChart.setCenterTextSize(11);
		}else{
			mChart.setCenterTextSize(22);
		}
		
		
		
		mChart.invalidate();
		
		
	}
	
	
	/**
	 * Maps the slice's label back to its type code by comparing it with the same string resources
	 * setData used. An unmatched label leaves the code 0 and the dot unchanged. The code is stored
	 * in map for the detail click.
	 */
	private void setFirstData(int count,String type) {
		int deptType = 0;
		if(getResources().getString(R.string.str_quanqin).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_quanqin_point_shape);
			deptType = 3;
		}else if(getResources().getString(R.string.str_vacation).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_qingjia_point_shape);
			deptType = 4;
		}
		else if(getResources().getString(R.string.str_late).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_chidao_point_shape);
			deptType = 8;
		}
		else if(getResources().getString(R.string.str_leave).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_zaotui_point_shape);
			deptType = 9;
		}else if(getResources().getString(R.string.str_absenteeism).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_kuanggong_point_shape);
			deptType = 10;
		}else if(getResources().getString(R.string.str_rest).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_tiaoxiu_point_shape);
			deptType = 7;
		}else if(getResources().getString(R.string.str_overtime).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_jiaban_point_shape);
			deptType = 5;
		}else if(getResources().getString(R.string.str_travel).equals(type)){
			tv_dot.setBackgroundResource(R.drawable.small_chuchai_point_shape);
			deptType = 6;
		}
		
		map.put("type", deptType);
		
		tv_type.setText(type + " "+":");
		tv_time.setText(count+"人");
		
		
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_time: //选择时间
				Intent intent = new Intent(DeptCountActivity.this, SelectTimeActivity.class);
				intent.putExtra("beginTime", beginTime);
				intent.putExtra("endTime", endTime);
				startActivityForResult(intent, REQUEST_SELECTTIME);
				break;
			case R.id.tv_selDept: //选择部门
				Intent dept = new Intent(DeptCountActivity.this, DeptSelectActivity.class);
				dept.putExtra("backString",  getString(R.string.btn_deptCount));
				dept.putExtra("selectType", 1);
				// Passes initDept, not the current department, so the picker keeps the limit set
				// in onCreate.
				dept.putExtra("curDeptId", initDept);
				startActivityForResult(dept, REQUEST_SELECTDEPT);
				break;
			case R.id.ll_quanqin: //（全勤）详情
			case R.id.include: //某一个圆环的详情
				Intent mIntent = new Intent();
				mIntent.setClass(DeptCountActivity.this, DeptCountListActivity.class);
				mIntent.putExtra("jobInfo", mJobInfo);
				// The full-attendance row always asks for type 3; the included view asks for the
				// slice last shown by setFirstData.
				if(v.getId() == R.id.ll_quanqin)
					mIntent.putExtra("type", 3);
				else
					mIntent.putExtra("type", map.get("type"));
				mIntent.putExtra("deptId", curDeptId);
				mIntent.putExtra("beginTime", beginTime);
				mIntent.putExtra("endTime", endTime);
				startActivity(mIntent);
				break;
			}
		}
	};
	
	private void loadHeadData() {
		// A zero total hides the whole header, including the full-attendance row.
		if(total == 0){
			mRelativeLayout.setVisibility(View.GONE);
		}else{
			mRelativeLayout.setVisibility(View.VISIBLE);
			
			mTotalTv.setText(total+"人");
			if(mDeptCounts!= null && mDeptCounts.size() > 0){
				// Stops at the first type-3 record; records before it set the count to 0 and
				// disable the row's click. The row is clickable only when such a record exists.
				for(DeptTotalCount deptCount : mDeptCounts){
					if (deptCount.getType() == 3) {
						mAllTheWorkTv.setText(deptCount.getCount()+"人");
						ll_quanqin.setOnClickListener(mClickListener);
						break;
					}else {
						mAllTheWorkTv.setText("0人");
						ll_quanqin.setOnClickListener(null);
					}
				}
			}else{
				mAllTheWorkTv.setText("0人");
				ll_quanqin.setOnClickListener(null);
			}
		}
		
		// Called on every successful load, so the title goes back from the loading text to the
		// company name.
		CompanyInfo mCompanyInfo  = CommonMethod.getCompanyInfo(this);
		String name = mCompanyInfo.getName();
		pw.setVisibility(View.GONE);
		mTitleTv.setText(name);
	}
	
	private String getTime(long beginTime, long endTime){
		StringBuilder builder = new StringBuilder();
		String s = CalendarUtil.getYearMonthDayString(beginTime);
		builder.append(s);
		builder.append(" 至 ");
		
		// Formats the millisecond before endTime, so an end lying exactly on a day boundary shows
		// the previous day.
		s = CalendarUtil.getYearMonthDayString(endTime-1);
		builder.append(s);
		
		return builder.toString();
	}
	
	/**
	 * Straight-line distance between the two points; for example, offsets of 3 and 4 give 5.
	 */
	protected static float distance(float eventX, float startX, float eventY, float startY) {
		float dx = eventX - startX;
		float dy = eventY - startY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	@Override
	protected void onDestroy() {
		// Handler messages that arrive after this are dropped by the destroyed check, so they
		// never reach the cleared wheel.
		if(pw!=null)
			pw = null;
		super.onDestroy();
	}
	
}
