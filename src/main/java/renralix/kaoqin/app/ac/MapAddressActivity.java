/*
 * Lets the user pick a location on an AMap map and returns its coordinates, place name and
 * formatted address to the caller. As the map moves, the marker follows the camera target. When a
 * move ends or the map is tapped, an asynchronous reverse geocode fills the marker's title (first
 * POI name) and snippet (formatted address), and the info window shows them. If no address is
 * passed in, a one-shot network location fix centres the map and the location manager is then torn
 * down. The isPicked flag stops the camera settling after a search pick from geocoding over the
 * picked name.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

import renralix.kaoqin.app.model.info.AddressInfo;

/**
 * 地图
 * 
 */
public class MapAddressActivity extends BaseActivity implements AMapLocationListener, AMap.OnInfoWindowClickListener,
    View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnCameraChangeListener,
    GeocodeSearch.OnGeocodeSearchListener {
  private MapView mMapView;
  private Marker mMarker;
  private AMap mAMap;
  private GeocodeSearch geocoderSearch;
  private AutoCompleteTextView mEsearch;
  private Button btnEnter;
  private LocationManagerProxy aMapLocManager = null;

  /**
   * Stays true until a starting position exists; initLocationManager only requests a fix while it
   * is true, and onLocationChanged ignores fixes once it is false.
   */
  private boolean isFirst = true;
  /**
   * Set just before the camera moves to a search result and consumed by the next
   * onCameraChangeFinish, so that result's title and snippet survive the move.
   */
  private boolean isPicked = false;
  private LatLng defaultLocation = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_selectaddress);
    mMapView = (MapView) findViewById(R.id.map);
    // The MapView needs its lifecycle forwarded, starting here with the saved state, before
    // initMap calls getMap.
    mMapView.onCreate(savedInstanceState);
    // LatLng takes latitude first, so ly is latitude and lx longitude, the same pairing
    // enterAddress uses for its result extras.
    AddressInfo address = (AddressInfo) getIntent().getSerializableExtra("addressVo");
    if (address != null) {
      isFirst = false;
      defaultLocation = new LatLng(address.getLy(), address.getLx());
    }
    // Both run after isFirst and defaultLocation are settled, because initLocationManager reads
    // isFirst.
    setupView();
    initMap();
  }

  private void setupView() {
    ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
    btnBack.setOnClickListener(this);
    mEsearch = (AutoCompleteTextView) findViewById(R.id.et_search);
    mEsearch.setOnClickListener(this);
    btnEnter = (Button) findViewById(R.id.btn_enter);
    btnEnter.setOnClickListener(this);
  }

  // 初始化地图
  private void initMap() {
    // Guard so listeners, the geocoder and the single marker are created once.
    if (mAMap == null) {
      mAMap = mMapView.getMap();
      mAMap.setOnMapClickListener(this);
      mAMap.setOnCameraChangeListener(this);
      mAMap.setOnInfoWindowClickListener(this);
      mAMap.setInfoWindowAdapter(this);
      geocoderSearch = new GeocodeSearch(this);
      geocoderSearch.setOnGeocodeSearchListener(this);

      MarkerOptions markOptions = new MarkerOptions();
      markOptions.draggable(true);
      markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.travel_address)));
      // No position is set here; the marker is placed later by updateLocation from a camera
      // change, tap or location fix.
      mMarker = mAMap.addMarker(markOptions);

      // Only the camera moves here; the marker and its address follow from the camera-change
      // callbacks.
      if (defaultLocation != null) {
        moveToLocation(defaultLocation);
      }
    }
    // Called outside the guard; initLocationManager checks its own conditions.
    initLocationManager();
  }

  /**
   * 跳转到制定位置
   * 
   * @param location
   *          当前位置
   * @param isGetAddress
   *          是否需要获取地址
   */
  private void gotoLocation(LatLng location, boolean isGetAddress) {
    // A null target is ignored. When isGetAddress is true, updateLocation clears the marker text
    // first and onRegeocodeSearched fills it later.
    if (location != null) {
      updateLocation(location, isGetAddress);
      if (isGetAddress) {
        getAddress(new LatLonPoint(location.latitude, location.longitude));
      }
    }
  }

  /**
   * 移动到指定位置
   * 
   * @param location
   *          当前位置
   */
  private void moveToLocation(LatLng location) {
    // Zoom level 15 is used for every programmatic move.
    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
  }

  /**
   * 更新Marker显示的位置
   * 
   * @param location
   *          当前位置
   * @param isGetAddress
   *          是否需要获取地址
   */
  private void updateLocation(LatLng location, boolean isGetAddress) {
    if (mMarker != null) {
      mMarker.setPosition(location);
      if (isGetAddress) {
        // Clearing the title makes enterAddress refuse until the new geocode answers, so a
        // previous spot's name is never returned with new coordinates.
        mMarker.setTitle(null);
        mMarker.setSnippet(null);
        mMarker.showInfoWindow();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mMapView.onPause();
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
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_enter:
        enterAddress();
        break;
      case R.id.et_search:
        toSearchAddress();
        break;
      default:
        break;
    }
  }

  // 搜索地址
  private void toSearchAddress() {
    Intent intent = new Intent(this, SearchAddressActivity.class);
    // 528 must match both the request and result codes checked in onActivityResult.
    startActivityForResult(intent, 528);
  }

  // 确定地址
  private void enterAddress() {
    // The title is empty while a geocode is pending, after a failed one, or when it found no POIs
    // (getPoisName returns ""), and each of these gives a toast instead of a result.
    if (TextUtils.isEmpty(mMarker.getTitle())) {
      showToastMsg(this, getString(R.string.str_notget_address));
    } else {
      LatLng location = mMarker.getPosition();
      Intent intent = new Intent();
      intent.putExtra("lx", location.longitude);
      intent.putExtra("ly", location.latitude);
      intent.putExtra("name", mMarker.getTitle());
      intent.putExtra("address", mMarker.getSnippet());
      // The caller must check for result code 521 and read lx, ly, name and address.
      setResult(521, intent);
      finish();
    }
  }

  /**
   * This fires repeatedly during a drag; passing false moves the marker without sending a geocode
   * request for each intermediate position.
   */
  @Override
  public void onCameraChange(CameraPosition position) {
    // 界面移动时更新Marker位置
    gotoLocation(position.target, false);
  }

  @Override
  public void onCameraChangeFinish(CameraPosition position) {
    // 界面移动完成获取地址，搜索选中的地址除外
    gotoLocation(position.target, !isPicked);
    // The flag is reset after one use. For example, after a search pick the settling move keeps
    // the picked name, and the user's next drag geocodes normally.
    isPicked = false;
  }

  @Override
  public void onMapClick(LatLng location) {
    gotoLocation(location, true);
  }

  /**
   * 响应逆地理编码
   */
  private void getAddress(LatLonPoint latLonPoint) {
    // 200 is the search radius; the answer arrives in onRegeocodeSearched.
    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
    geocoderSearch.getFromLocationAsyn(query);// 发起异步逆地理编码请求
  }

  @Override
  public View getInfoContents(Marker marker) {
    return getMarkerInfo(marker);
  }

  @Override
  public View getInfoWindow(Marker marker) {
    return getMarkerInfo(marker);
  }

  /**
   * 获取信息窗体View
   */
  private View getMarkerInfo(Marker marker) {
    // A fresh view is inflated each time the window is shown, so it always reflects the marker's
    // current title and snippet.
    View view = getLayoutInflater().inflate(R.layout.address_info, null);
    render(marker, view);
    return view;
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    mMarker = marker;
  }

  /**
   * 自定义infowinfow窗口
   */
  public void render(Marker marker, View view) {
    TextView name = (TextView) view.findViewById(R.id.tv_address_name);
    TextView address = (TextView) view.findViewById(R.id.tv_address);
    name.setText(marker.getTitle());
    address.setText(marker.getSnippet());
  }

  /**
   * 正向查询回调
   */
  @Override
  public void onGeocodeSearched(GeocodeResult result, int rCode) {
  }

  /**
   * 逆向地理编码查询回调
   */
  @Override
  public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    // Only rCode 0 is handled. Any other code, or a result without a formatted address, leaves the
    // title cleared, so confirming stays blocked.
    if (rCode == 0) {
      if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
        RegeocodeAddress address = result.getRegeocodeAddress();
        mMarker.setTitle(getPoisName(address.getPois()));
        mMarker.setSnippet(address.getFormatAddress());
        mMarker.showInfoWindow();
      }
    }
  }

  /**
   * 获取地址名称
   * 
   * @param pois
   *          Pois数据
   */
  private String getPoisName(List<PoiItem> pois) {
    // Falls back to an empty string when the geocode returns no POIs.
    String result = "";
    if (pois != null && pois.size() > 0) {
      PoiItem item = pois.get(0);
      result = item.getTitle();
    }
    return result;
  }

  /**
   * 初始化定位
   */
  private void initLocationManager() {
    // A fix is requested only when no starting position was given and no manager is already
    // active.
    if (isFirst && aMapLocManager == null) {
      aMapLocManager = LocationManagerProxy.getInstance(this);
      // 网络定位，最短间隔2000毫秒，距离间隔10米
      aMapLocManager.requestLocationData("lbs", 2000, 10, this);
    }
  }

  /**
   * 销毁定位
   */
  private void destroyMapLocManager() {
    if (aMapLocManager != null) {
      aMapLocManager.removeUpdates(this);
      aMapLocManager.destroy();
    }
    // Nulling the field lets this run from both onLocationChanged and onDestroy without removing
    // updates twice.
    aMapLocManager = null;
  }

  /**
   * The platform Location callbacks are left empty; only the AMapLocation overload acts.
   */
  @Override
  public void onLocationChanged(Location location) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onLocationChanged(AMapLocation location) {
    // Error code 0 marks a successful fix; the isFirst check drops fixes that arrive after the
    // first one or after a search pick.
    if (location != null && location.getAMapException().getErrorCode() == 0 && isFirst) {
      LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
      // The marker is placed and its geocode started before the camera pans to the fix.
      gotoLocation(myLocation, true);
      moveToLocation(myLocation);
      // Clearing isFirst and destroying the manager make the location lookup one-shot.
      isFirst = false;
      destroyMapLocManager();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The search screen must return 528 with an AddressInfo under "address". Its name and snippet
    // are written first, and gotoLocation with false keeps them.
    if (resultCode == 528 && requestCode == 528) {
      AddressInfo address = (AddressInfo) data.getSerializableExtra("address");
      mMarker.setVisible(true);
      mMarker.setTitle(address.getName());
      mMarker.setSnippet(address.getAddress());
      LatLng location = new LatLng(address.getLy(), address.getLx());
      gotoLocation(location, false);
      // Set before moveToLocation so the onCameraChangeFinish caused by that move sees it.
      isPicked = true;
      moveToLocation(location);
      mMarker.showInfoWindow();
      // Stops a late location fix from replacing the picked spot.
      isFirst = false;
    }
  }
}
