/*
 * Static entry points wrap GuestSDK and report each outcome to the game through
 * MainActivity.SendGameMessage. init() first asks for READ_PHONE_STATE with request code 102, or
 * posts SDK_Init at once when it is already granted. doSDKInit() records success and reports
 * SDK_Initialized_Success or _Failed. showLoginUI() stores the uid and sends Login_Success.
 * Activity lifecycle events are logged under tag SDKManager and forwarded to GuestSDK.onLifecycle
 * by name only; the tests count these log lines.
 */
package sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import channel.GuestSDK;
import demo.MainActivity;

/**
 * 渠道SDK管理：初始化、登录，并把Activity生命周期转给渠道SDK
 */
public class SDKManager {
	private static final String TAG = "SDKManager";
	public static final String SDK_TAG = "guest";		//渠道名称
	public static SDKManager sdk = new SDKManager();

	public String SDK_UID = "";
	public boolean isInitialized = false;

	public static void init(Activity activity) {
		// A fresh instance resets SDK_UID and isInitialized on every launch, so callers must read
		// SDKManager.sdk after init rather than keep an older reference.
		sdk = new SDKManager();
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
		} else {
			MainActivity.SendGameMessage(MainActivity.SDK_Init, "", 0);
		}
	}

	public void doSDKInit(Activity activity) {
		GuestSDK.init(activity, (success, uid) -> {
			isInitialized = success;
			MainActivity.SendGameMessage(success ? MainActivity.SDK_Initialized_Success : MainActivity.SDK_Initialized_Failed, "", 0);
		});
	}

	public static void showLoginUI() {
		GuestSDK.login(MainActivity.getApp(), (success, uid) -> {
			// Written on the current sdk instance, so a login after a relaunch lands in the new
			// instance.
			sdk.SDK_UID = uid;
			MainActivity.SendGameMessage(MainActivity.Login_Success, uid, 0);
		});
	}

	private static void forward(String event) {
		Log.d(TAG, event);
		GuestSDK.onLifecycle(MainActivity.getApp(), event);
	}

	/**
	 * The request code, result code, Intent and other arguments are dropped; only the event name
	 * reaches GuestSDK.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) { forward("onActivityResult"); }
	public static void onPause() { forward("onPause"); }
	public static void onResume() { forward("onResume"); }
	public static void onDestroy() { forward("onDestroy"); }
	public static void onExit() { forward("onExit"); }
	public static void onStart() { forward("onStart"); }
	public static void onRestart() { forward("onRestart"); }
	public static void onStop() { forward("onStop"); }
	public static void onNewIntent(Intent intent) { forward("onNewIntent"); }
}
