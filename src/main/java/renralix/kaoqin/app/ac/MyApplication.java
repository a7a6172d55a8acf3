/*
 * Sets up process-wide state when the app starts. It keeps the base context in a static field for
 * the static broadcast helpers, starts the app's own service by action, and initialises Universal
 * Image Loader. It also holds a static list of BaseActivity instances that activities add and
 * remove themselves from, so closeAll can finish every activity still listed. It logs a JSON
 * device summary from getDeviceInfo.
 */
package renralix.kaoqin.app.ac;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Null until onCreate runs, so sendBroadcast and getContext need the application to have been
	 * created.
	 */
	private static Context mContext;
	private static List<BaseActivity> mActivities = new ArrayList<BaseActivity>();
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getBaseContext();
		startService();
		DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).build();
		// Display options turn off memory and disk caching by default; the disk cache limit is
		// 1024*1024*10 = 10485760 bytes (10 MB).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).discCacheSize(1024*1024*10).defaultDisplayImageOptions(option).build();
		ImageLoader.getInstance().init(config);
		String deviceinfo = getDeviceInfo(this);  
		Log.i("MobclickAgent", String.valueOf(deviceinfo));
	}
	public static void addActivity(BaseActivity ac){
		mActivities.add(ac);
	}
	public static void removeActivity(BaseActivity ac){
		mActivities.remove(ac);
	}
	/**
	 * Finishes each listed activity but leaves the list as it is; entries go only through
	 * removeActivity.
	 */
	public static void closeAll(){
		for (BaseActivity mActivity : mActivities) {
			mActivity.finish();
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	private void startService(){
		Intent it1 = new Intent("renralix.kaoqin.app.service.SERVICE_ACTION");
		// Restricting the intent to this package makes the action resolve only to the app's own
		// service.
		it1.setPackage(getPackageName());
		startService(it1);
		Log.e("test", "start service");
	}
	/**
	 * The optional Bundle travels under the extra key "data"; with a null Bundle only the action
	 * is sent.
	 */
	public static void sendBroadcast(String action, Bundle b){
		Intent it = new Intent(action);
		if (b != null) {
			it.putExtra("data", b);
		}
		mContext.sendBroadcast(it);
	}
	public static void sendBroadcastIntent( Intent it){
		if (it != null) {
			mContext.sendBroadcast(it);
		}
	}
	public static Context getContext(){
		return mContext;
	}
	/**
	 * Builds a JSON object with the Wi-Fi MAC and a device id. The id falls back from the
	 * telephony id to the MAC, then to ANDROID_ID, each used only when the previous one is empty.
	 * Any exception prints its stack trace and returns null, which onCreate logs as "null".
	 */
	public static String getDeviceInfo(Context context) {  
        try{  
          org.json.JSONObject json = new org.json.JSONObject();  
          android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
              .getSystemService(Context.TELEPHONY_SERVICE);  
          String device_id = tm.getDeviceId();  
          android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);    
          String mac = wifi.getConnectionInfo().getMacAddress();
          json.put("mac", mac);    
          if( TextUtils.isEmpty(device_id) ){    
              device_id = mac; 
          }    
          if( TextUtils.isEmpty(device_id) ){    
              device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);    
           }    
          json.put("device_id", device_id);    
          return json.toString();    
        }catch(Exception e){    
          	e.printStackTrace();   
        }    
        return null;    
	} 
}
