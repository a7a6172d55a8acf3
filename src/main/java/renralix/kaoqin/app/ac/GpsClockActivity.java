/*
 * Shows the allowed clock-in areas on a map and lets the user submit a fixed-location (GPS) or
 * business-trip clock when the device's position falls inside one. Addresses come from the local
 * database for GPS mode or from the network for trip mode, are parsed in LoadDataTask, then drawn
 * as circles and markers by addClockCircle, while types maps each circle centre to its type, id
 * and name. Each location fix moves the position marker and runs checkLocation, which keeps the
 * circles holding the fix, derives clockType and shows the button. A successful submit starts a
 * 60-second lockout whose start time is saved in shared preferences, and a "data_gpsSet" observer
 * event reloads everything through the handler.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.GpsSetInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;

/**
 * GPS定点签到和出差签到
 */
public class GpsClockActivity extends BaseActivity implements LocationSource,AMapLocationListener,View.OnClickListener,AMap.OnMarkerClickListener{

	public static final int TYPE_GPS = 1;
	public static final int TYPE_TRAVEL = 2;
	public static final String GEOFENCE_BROADCAST_ACTION ="com.location.apis.geofencedemo.broadcast";
	/**
	 * What identifies the reload message that the observer callback posts to mHandler.
	 */
	private static int MSG_GPSSET_UPDATE = 30566;
	
	/**
	 * Either TYPE_GPS or TYPE_TRAVEL, taken from the intent; it picks the data source, the labels,
	 * the preference key and the request type.
	 */
	private int mType;
	private MapView mMapView;
	private AMap mAMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	private ImageView gotoMylocation;
	private ModelQueryList mQueryList;
	private List<GpsSetInfo>gpsSets;
	private List<AddressInfo> travels;
	private List<Circle> circles = new ArrayList<Circle>();
	private List<Marker> markers = new ArrayList<Marker>();
	private Marker mGPSMarker;
	/**
	 * Radius in metres from the server response, used for every trip circle; GPS circles use each
	 * set's own range instead.
	 */
	private int range;
	/**
	 * Keyed by getTypeKey of a circle centre, each value holds {type as Integer, address id as
	 * Integer, name as String}, read back by checkLocation and submitClock.
	 */
	private Map<String, Object[]>types = new HashMap<String, Object[]>();
	private List<Circle> clockCircle = new ArrayList<Circle>(); //符合打卡的圈子
	private String appName = "";
	private boolean openFlag = false;
	private LoadDataTask mLoadTask;
	private TextView mTextLoading,mTitle;
	private TextView mTextTip,mTextNoAddrTitle,mTextNoAddrMsg;
	private Button mBtnClock;
	private boolean isFirst = true;
	private int clockType = 0;  //预签或者打卡标识
	private CountDownTimer mCountTimer;
	/**
	 * The button label picked by checkLocation; the countdown appends the remaining seconds to it.
	 */
	private String clockStr;
	private boolean isLastTime = false;
	/**
	 * The clockType that was current when the countdown started, so onFinish clears the preference
	 * key of that type even if clockType has changed since.
	 */
	private int lastType = -1;
	
	/**
	 * The handler is created with the activity, so the work for an observer event runs on the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_GPSSET_UPDATE){
				
				// The map and button are hidden until the reloaded data decides whether the map or
				// the no-address tip is shown.
				mMapView.setVisibility(View.GONE);
				gotoMylocation.setVisibility(View.GONE);
				mBtnClock.setVisibility(View.GONE);
				
				initMap();
				loadData();
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_clock);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before getMap is used in initMap.
		mMapView.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", TYPE_GPS);
		
		setupView();
		loadData();
		initObserverCallListener();
	}
	
	private void setupView(){
		
		mTextLoading = (TextView) findViewById(R.id.tv_loading);
		mTextLoading.setVisibility(View.GONE);
		mTextTip = (TextView) findViewById(R.id.tv_tip); 
		mTextTip.setVisibility(View.GONE);
		mTextNoAddrTitle = (TextView) findViewById(R.id.tip_title);
		mTextNoAddrTitle.setVisibility(View.GONE);
		mTextNoAddrMsg = (TextView) findViewById(R.id.tip_msg);
		mTextNoAddrMsg.setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(mType == TYPE_TRAVEL?getString(R.string.btn_gpsClock_travel):getString(R.string.str_gpsClock_title));
		
		mBtnClock = (Button) findViewById(R.id.btn_clock);
		mBtnClock.setText( mType == TYPE_TRAVEL ? getString(R.string.btn_gpsClock_travel): getString(R.string.str_gpsClock) );
		mBtnClock.setVisibility(View.GONE);
		mBtnClock.setOnClickListener(this);
		
		gotoMylocation = (ImageView) findViewById(R.id.goto_mylocation);
		gotoMylocation.setVisibility(View.GONE);
		gotoMylocation.setOnClickListener(this);
		
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.setVisibility(View.GONE);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}
	
	/**
	 * Safe to call again: the map is set up and the position marker added only once, but the
	 * location manager is started whenever it is null.
	 */
	private void initMap(){
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			mAMap.getUiSettings().setZoomControlsEnabled(false);
			mAMap.setOnMarkerClickListener(this);
			
			MarkerOptions markOptions = new MarkerOptions();
			markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_address)));
			mGPSMarker = mAMap.addMarker(markOptions);
		}
		initLocationManager();
	}
	
	/**
	 * Any running task is cancelled first so two loads do not write gpsSets or travels at the same
	 * time. In trip mode, loading goes through the network callback.
	 */
	private void loadData(){
		if(mLoadTask != null){
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
		mLoadTask = new LoadDataTask();
		
		if(mType == TYPE_TRAVEL){  //从网络获取数据
			getDataFromNet();
		}else{
			mLoadTask.execute(0);  //从本地数据获取
		}
	}
	
	private void getDataFromNet(){
    	mTextLoading.setVisibility(View.VISIBLE);
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		NetWorkUtils.getInstance().getGpsTravelAddress(wangcaiId, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				getDataFromResult(result);
			}
		});
    }
	
	/**
	 * This may run off the UI thread, so the task is started and the no-address tip shown through
	 * runOnUiThread, since AsyncTask must be executed and views touched from there. A fresh task
	 * is used here, not mLoadTask, so cancelling mLoadTask does not stop it.
	 */
	private void getDataFromResult(NetBaseResult result){
		if(result.code == 0){  //获取地址成功
			try {
				// A missing range becomes 0, giving trip circles no radius.
				range = result.object.optInt("range",0);
				final JSONArray array = result.object.getJSONArray("list");
				runOnUiThread(new Runnable() {
					public void run() {
						new LoadDataTask().execute(array);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					showNoAddressTip();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// mAMap is set only once data has loaded, so location updates restart on resume only after
		// the first load.
		if(mAMap != null)
			initLocationManager();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// deactivate stops location updates while paused; onResume starts them again.
		deactivate();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		destroyMapLocManager();
		destroyCountTimer();
		
		if(mQueryList != null){
			mQueryList.close();
			mQueryList = null;
		}
	}
	
	private void destroyCountTimer(){
		if(mCountTimer != null){
			// isLastTime is cleared with the timer so checkLocation sets the label again once no
			// countdown rewrites it.
			isLastTime = false;
			mCountTimer.cancel();
			mCountTimer = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	private void updateLocation(LatLng location){
		if(mGPSMarker != null)
			mGPSMarker.setPosition(location);
	}
	
	/**
	 * Does nothing without a fix or any circles. Otherwise it chooses the first non-zero type
	 * among the circles holding the fix, in list order. For example, with a type-0 circle and a
	 * type-1 circle both holding the fix, type becomes 1; if every match is type 0 it stays 0.
	 */
	private void checkLocation(LatLng location){
		if (location == null || circles == null || circles.size() == 0) {
			return;
		}
		List<Circle> inCircles = new ArrayList<Circle>();
		for(Circle circle : circles){
			if(circle.contains(location))
				inCircles.add(circle);
		}
		if(inCircles.size() > 0){  //如果在
			// Saved for submitClock, which sends only these circles' addresses.
			this.clockCircle = inCircles;
			
			int type = 0;
			for (Iterator iterator = inCircles.iterator(); iterator.hasNext();) {
				Circle circle = (Circle) iterator.next();
				LatLng latLng = circle.getCenter();
				if(type == 0 && types.containsKey(getTypeKey(latLng))){
					type = (Integer)(types.get(getTypeKey(latLng))[0]);
				}
			}
			this.clockType = type;
			if(mType == TYPE_TRAVEL){   //判断出差打卡文字
				clockStr = getString(R.string.btn_gpsClock_travel);
			}else{
				if(type == 1){  //打卡
					clockStr = getString(R.string.str_gpsClock);
				}else{   //预签或者签出
					clockStr = getString(R.string.str_gpsClock_pva);
				}
			}
			if(!isLastTime)
				mBtnClock.setText(clockStr);
			// Runs on every fix inside a circle, so the lockout for the current type is applied as
			// soon as the type is known.
			checkClockBtn();
			mBtnClock.setVisibility(View.VISIBLE);
			mTextTip.setVisibility(View.VISIBLE);
			mTextTip.setText(getString(R.string.str_gpsClock_inCircle));
			
		}else{  //不在
			mBtnClock.setVisibility(View.GONE);
			mTextTip.setVisibility(View.VISIBLE);
			mTextTip.setText(getString(R.string.str_gpsClock_noInCircle));
		}
		
		
	}
	
	/**
	 * The camera moves, at zoom 16, only on the first fix or when the user taps the locate button;
	 * later fixes only move the marker and recheck the circles.
	 */
	private void gotoMyLocation(LatLng myLocation ,boolean isMove){  //根据当前位置，定位在地图上
		if(myLocation == null)
			return;
		if(isMove || isFirst){   //点击定位回到当前位置
			isFirst = false;
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 16));
		}				
		updateLocation(myLocation);
		checkLocation(myLocation);
	}
	
	private LatLng lastLng = null;
	
	@Override
	public void onLocationChanged(AMapLocation mapLocation) {
		mTextLoading.setVisibility(View.GONE);
		// The map's location layer is fed only after an earlier successful fix has been stored in
		// aMapLocation.
		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(mapLocation);
		}
	 
		if (mapLocation != null) {
			// An error code of 0 marks a usable fix; other fixes are ignored.
			if (mapLocation.getAMapException().getErrorCode() == 0) {
				aMapLocation = mapLocation;
				LatLng myLocation = new LatLng(mapLocation.getLatitude(),mapLocation.getLongitude());
				// A fix with exactly the same coordinates as the last one is skipped, so
				// checkLocation does not run again for an unchanged position.
				if(lastLng != null &&( lastLng.latitude == myLocation.latitude 
						&& lastLng.longitude == myLocation.longitude ))
					return;
				gotoMyLocation(myLocation,false);
				lastLng = myLocation;
			}
		}
		
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		initLocationManager();
	}

	private void initLocationManager(){
		// The null check keeps repeated calls from onResume, activate and initMap from requesting
		// updates twice.
		if (aMapLocManager == null) {
			mTextLoading.setText(getString(R.string.str_location_loading));
			mTextLoading.setVisibility(View.VISIBLE);
			aMapLocManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			aMapLocManager.requestLocationData("lbs", 2000, 10, this);
		}
	}
	
	@Override
	public void deactivate() {
		destroyMapLocManager();
	}

	private void destroyMapLocManager() {
		// mListener is dropped too, so the map layer gets no fixes until activate is called again.
		mListener = null;
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.goto_mylocation:  //定位回到当前位置
			// Uses the last accepted fix; before any fix, gotoMyLocation returns without doing
			// anything.
			gotoMyLocation(lastLng,true);
			break;
		case R.id.btn_clock:
			submitClock();  //mType=1 ,只能在同一个签到类型
			break;
		default:
			break;
		}
	}
	
	/**
	 * In GPS mode, at most one address is sent: the first in-circle address whose type equals
	 * clockType. In trip mode, every in-circle address is sent.
	 */
	private void submitClock(){
		if(clockCircle == null)
			return;
		
		JSONArray address = new JSONArray();
		for (Iterator iterator = clockCircle.iterator(); iterator.hasNext();) {
			Circle circle = (Circle) iterator.next();
			LatLng latLng = circle.getCenter();
			
			if(mType == TYPE_GPS && address.length() > 0)  //如果为GPS，只取一个符合要求的地址
				break;
			
			if(types.containsKey(getTypeKey(latLng))){
				Object[]objs = types.get(getTypeKey(latLng));
				int type = (Integer)objs[0];
				// Skipping a mismatched type keeps a GPS request from mixing address types with
				// the requestType sent below.
				if(mType == TYPE_GPS && type != clockType)
					continue;   //类型不匹配
				try{
					JSONObject object = new JSONObject();
					object.put("aId", (Integer)objs[1]);
					object.put("name", (String)objs[2]);
					address.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		int requestType = mType == TYPE_TRAVEL ? 2:clockType;  //打卡类型，2出差，0预签，1打卡
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		String token = MyUtils.getDeviceUUID();
		NetWorkUtils.getInstance().getGpsClock(requestType, wangcaiId, token, address, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				submitAfter(result);
			}
		});
	}
	
	/**
	 * The network callback's thread is not known here, so toasts, the timer and preferences are
	 * handled on the UI thread.
	 */
	private void submitAfter(final NetBaseResult result){
		runOnUiThread(new Runnable() {
			public void run() {
				if(result.code == 0){  //提交成功
					String s = clockType==0?"预签":"打卡";
					AlertUtil.showToast(getApplicationContext(),s+"成功");
					// Starts the 60-second lockout at once; the stored time lets checkClockBtn
					// restore it after the screen is reopened.
					resetCountTimer(60*1000);
					// Stored in whole seconds as an int, matching how checkClockBtn reads it back.
					int now =  Long.valueOf(System.currentTimeMillis() / 1000).intValue();  //提交时间
					SpUtils.putInt(GpsClockActivity.this, getSpConstantsByType(clockType), now);
				}else{  //提交失败
					AlertUtil.showToast(getApplicationContext(),NetErrorCode.getCodeMsg(result.code));
					
					// For these three result codes the addresses are fetched again and the circles
					// are rebuilt.
					if(result.code == 2050104 || result.code == 2050105 || result.code ==2050106){  //重新加载地址数据
						loadData();
					}
				}
			}
		});
	}
	
	private void showNoAddressTip(){  //显示无地址提示
		String tipTitle;
		String tipMsg;
		if(mType == TYPE_TRAVEL){
			tipTitle = getString(R.string.str_gps_notraddress_tip);
			tipMsg = getString(R.string.str_gps_travel_noaddress);
		}else{
			tipTitle = getString(R.string.str_gps_noaddress);
			tipMsg = getString(R.string.str_gps_noaddress_tip);
		}
		mTextLoading.setVisibility(View.GONE);
		mTextTip.setVisibility(View.GONE);
		mMapView.setVisibility(View.GONE);
		gotoMylocation.setVisibility(View.GONE);
		mTextNoAddrTitle.setText(tipTitle);
		mTextNoAddrTitle.setVisibility(View.VISIBLE);
		mTextNoAddrMsg.setText(tipMsg);
		mTextNoAddrMsg.setVisibility(View.VISIBLE);
	}
	
	private void showMap(){
		mTextNoAddrTitle.setVisibility(View.GONE);
		mTextNoAddrMsg.setVisibility(View.GONE);
		
		mTextTip.setVisibility(View.GONE);
		mMapView.setVisibility(View.VISIBLE);
		gotoMylocation.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes every old circle and marker from the map and clears the lists and the types map
	 * before adding new ones, so a reload does not leave duplicates behind. It then rechecks the
	 * last fix against the new circles.
	 */
	private void addClockCircle(){
		initMap();
		for (Iterator iterator = circles.iterator(); iterator.hasNext();) {
			Circle circle = (Circle) iterator.next();
			circle.remove();
		}
		circles.clear();   //重新增加签到范围
		clockCircle.clear(); //打卡范围重新设置为空
		
		for (Iterator iterator = markers.iterator(); iterator.hasNext();) {
			Marker marker = (Marker) iterator.next();
			marker.remove();
		}
		markers.clear();
		
		types.clear();
		if(mType == TYPE_GPS){
			for (Iterator iterator = gpsSets.iterator(); iterator.hasNext();) {
				GpsSetInfo gpsSet = (GpsSetInfo) iterator.next();
				addCircle(new LatLng(gpsSet.getLy(), gpsSet.getLx()) , gpsSet.getId(), gpsSet.getName(), gpsSet.getAddress(), gpsSet.getRange(),gpsSet.getType());
			} 
		}else{
			for (Iterator iterator = travels.iterator(); iterator.hasNext();) {
				AddressInfo address = (AddressInfo) iterator.next();
				//出差范围从服务器获取
				addCircle(new LatLng(address.getLy(),address.getLx()), address.getAId(), address.getName(), address.getAddress(), range, 1);
			}
		}
		checkLocation(lastLng);
	}
	
	/**
	 * Adds a circle and a titled marker for one address and registers its type, id and name under
	 * the centre's key.
	 */
	private void addCircle(LatLng latLng,int id,String name,String address,int radius,int type){
		// An alpha of 30 out of 255 gives a light translucent fill; the stroke uses the same color
		// with width 0.
		int circleColor = Color.argb(30, 0, 122, 250);
		CircleOptions circleOption = new CircleOptions();
		circleOption.center(latLng).radius(radius).fillColor(circleColor).strokeColor(circleColor).strokeWidth(0);
		Circle	circle = mAMap.addCircle(circleOption);
		circles.add(circle);  //将范围加入列表中
		types.put(getTypeKey(latLng), new Object[]{type , id,name});  //加入签名类型
		
		
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.address_target)));
		Marker marker = mAMap.addMarker(markOptions);
		marker.setPosition(latLng);
		marker.setTitle(name);
		marker.setSnippet(address);
		markers.add(marker);
		// Any exception from showing the info window is swallowed, so one marker cannot stop the
		// rest from being added.
		try {
			marker.showInfoWindow();
		} catch (Exception e) {
		}
	}
	
	private void checkClockBtn(){
		// A value of 0 means no lockout is stored for this type. Example: a clock saved at 1000
		// and a now of 1030 gives t = 30, which starts a 30000 ms countdown.
		int lastClockTime =  SpUtils.getInt(this, getSpConstantsByType(clockType), 0);
		if(lastClockTime > 0){   //判断时间间隔
			int now =  Long.valueOf(System.currentTimeMillis() / 1000).intValue();  //提交时间
			int t = now - lastClockTime;
			if(t < 60){
				resetCountTimer( (60-t) * 1000);
			}
		}else{
			destroyCountTimer();
			mBtnClock.setEnabled(true);
			mBtnClock.setBackgroundResource(R.drawable.rectangle_login);
		}
	}
	
	/**
	 * Cancels any running countdown before disabling the button, so only one timer ever rewrites
	 * the label.
	 */
	private void resetCountTimer(long t){
		destroyCountTimer();
		isLastTime = false;
		mBtnClock.setEnabled(false);
		mBtnClock.setBackgroundResource(R.drawable.rectangle_disable);
		lastType = clockType;
		mCountTimer = new CountDownTimer(t, 1000){
			@Override
			public void onTick(long millisUntilFinished) {
				// For example, 45000 ms left shows the label followed by 45 seconds.
				mBtnClock.setText(clockStr + "(" + millisUntilFinished/1000 + "秒后操作)");
			}
			@Override
			public void onFinish() {
				mBtnClock.setText(clockStr);
				mBtnClock.setBackgroundResource(R.drawable.rectangle_login);
				mBtnClock.setEnabled(true);
				
				isLastTime = false;
				// Resetting the stored time to 0 ends the lockout, so the next checkClockBtn
				// re-enables the button.
				SpUtils.putInt(GpsClockActivity.this, getSpConstantsByType(lastType), 0);
			}
		};
		mCountTimer.start();
	}
	
	/**
	 * Trip mode uses one key for every type. In GPS mode, type 0 uses the pre-sign key and any
	 * other type uses the clock key.
	 */
	private String getSpConstantsByType(int type){
		String str ;
		if(mType == TYPE_TRAVEL){
			str = "time_clock_trv";
		}else{
			if(type == 0){ //type 0为预签类型，1为普通签到类型
				str = "time_clock_pva";
			}else{
				str = "time_clock_gps";
			}
		}
		return str;
	}
	
	/**
	 * The key is latitude and longitude joined by an underscore, e.g. 30.5 and 120.25 give
	 * "30.5_120.25". Two addresses with identical coordinates share a key, and the later one
	 * overwrites the earlier.
	 */
	private String getTypeKey(LatLng latLng){
		return latLng.latitude+"_"+latLng.longitude;
	}
	
	@SuppressWarnings("rawtypes")
	private class LoadDataTask extends AsyncTask<Object, Object, Object>{

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... arr) {
			if(mType == TYPE_GPS){
				// The "1=1" condition selects every stored GPS set. The query list stays open and
				// is closed in onDestroy.
				mQueryList = ModelQuery.findList(new GpsSetInfo(), "1=1", null);
				if(mQueryList != null)
					gpsSets = (List<GpsSetInfo>)mQueryList.getModel();
			}else{
				// A trip load expects the address JSONArray as its first argument. An entry that
				// fails to parse is skipped and the rest are kept.
				if(arr != null && arr[0] != null){
					travels = new ArrayList<AddressInfo>();
					JSONArray data = (JSONArray)arr[0];
					for(int i = 0 ;i < data.length() ; i++ ){
						try {
							JSONObject addrInfo = data.getJSONObject(i);
							AddressInfo info = new AddressInfo();
							if(addrInfo != null){
								info.setJson(addrInfo);
								travels.add(info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mTextLoading.setVisibility(View.GONE);
			boolean isNoneAddress = false;
			if(mType == TYPE_TRAVEL){
				if(travels == null || travels.size() == 0){
					isNoneAddress = true;
				}
			}else{
				if(gpsSets==null || gpsSets.size() == 0)
					isNoneAddress = true;
			}
			
			if(isNoneAddress){   //地址为空
				showNoAddressTip();
				// With no addresses there is nothing to check the position against, so location
				// updates are stopped.
				destroyMapLocManager();
			}else{
				showMap();
				addClockCircle();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextLoading.setVisibility(View.VISIBLE);
			mTextTip.setVisibility(View.GONE);
			mTextLoading.setText(getString(R.string.str_data_loading));
		}
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			marker.showInfoWindow();
		} catch (Exception e) {
		}
		// Returning false leaves the map's default marker-click handling in place after the info
		// window is shown.
		return false;
	}
	
	private void initObserverCallListener(){
		ObserverManager.getInstance().addObserverCallListener(
				"data_gpsSet", new ObserverManager.OnObserverCallListener() {
					@Override
					public void onCall(int param, Object obj) {
						// Posting through mHandler moves the reload onto the main thread whatever
						// thread the observer calls back on.
						Message msg = new Message();
						msg.what =MSG_GPSSET_UPDATE;
						mHandler.sendMessage(msg);
					}
		});
	}
}
