/*
 * Logs the device maker, model, Android release and ANDROID_ID, then marks itself initialized and
 * sends AndroidInfo_Initialized to the game through MainActivity.SendGameMessage. If
 * READ_PHONE_STATE is missing, the first init() only asks for it with request code 101 and
 * returns. init() therefore has to be called again after the answer, and that second call reads
 * the data whether or not the permission was granted.
 */
package demo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * 设备信息：没有读取手机状态的权限时先申请一次（请求码101），之后读取能读到的信息
 */
public class AndroidDeviceInfo {
	private static final String TAG = "AndroidDeviceInfo";
	private final Activity mActivity;
	/**
	 * Set before the request so that one instance asks at most once; otherwise a denied permission
	 * would make every later init() ask again and never finish.
	 */
	private boolean isRequested = false;
	public boolean isInitialized = false;

	public AndroidDeviceInfo(Activity activity) {
		mActivity = activity;
	}

	public void init() {
		if (!isRequested && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			isRequested = true;
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
			return;
		}
		String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i(TAG, "设备信息: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " ANDROID_ID:" + androidId);
		isInitialized = true;
		MainActivity.SendGameMessage(MainActivity.AndroidInfo_Initialized, "", 0);
	}
}
