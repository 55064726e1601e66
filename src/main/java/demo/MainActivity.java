/*
 * Starts the app, asks for consent on first launch and hosts the game engine once startup is done.
 * onCreate shows a splash, then either waits for the consent dialog or calls startGameInit, which
 * starts the SDK, device info, Bugly and the battery receiver. Callbacks, permission results and
 * other threads all reach the UI through SendGameMessage, which posts to one main-looper Handler.
 * When both the SDK and device info report they are initialized, launchGame runs the config-driven
 * APK update check once, and initEngine then swaps the engine view in. Other classes reach this
 * activity and its handler through the static fields mGameApp, messageHandler and
 * androidDeviceInfo.
 */
package demo;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.autoupdateversion.DialogHelper;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import sdk.SDKManager;

public class MainActivity extends Activity {

	private static final String TAG = "fjwd";
	private IPlugin mPlugin = null;
	private IPluginRuntimeProxy mProxy = null;
	/**
	 * Becomes true only after initEngine succeeds; the lifecycle methods check it before calling
	 * mPlugin, which stays null until then.
	 */
	boolean isLoad = false;
	boolean isExit = false;
	/**
	 * Also set only when the engine view is attached. It gates battery notifications to JSBridge
	 * and stops handler toasts once the game is running.
	 */
	public boolean isLaunchGame = false;
	/**
	 * Default engine URL; the checkApkUpdate callback replaces it with AutoUpdateAPK's URL when
	 * that instance exists, just before initEngine passes it as the gameUrl option.
	 */
	public String m_gameUrl = "http://172.16.90.58/fjwd/index.js";

	//友盟运营SDK
	public boolean isShowUMYSDialog = false;
	/**
	 * With isShowUMYSDialog false and this true, a first launch still shows the consent dialog but
	 * skips analytics preInit and init, and the dialog shows the protocol text with a link line.
	 */
	public boolean isOnlyShowProtocolDlg = true;		//只显示用户协议和隐私政策
	private String UMAppKey = "YOUR_UMENG_APP_KEY";
	private String UMChannel = "TouTiao";
	/**
	 * Preference key read with default true, so a missing key counts as a first launch.
	 * saveFirstEnterApp writes false after agreement; startFinish writes true on decline, so the
	 * dialog comes back next time.
	 */
	private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
	// 运营SDK弹窗
	private Dialog ysDialog;

	private AutoUpdateAPK m_autoUpdateApk; //系统升级插件



	/**
	 * Set by the constructor, so getApp returns the most recently constructed activity; the
	 * handler and static helpers assume one exists.
	 */
	private static MainActivity mGameApp;
	public MainActivity(){
		mGameApp = this;
	}
	public static MainActivity getApp(){
		return mGameApp;
	}

	/**
	 * Distinct "what" codes for messageHandler. AR_CHECK_UPDATE is also the request code for the
	 * network-settings activity and the message sent to AutoUpdateAPK's handler.
	 */
	public static final int ShowLoginUI = 100; 				//显示登录UI
	public static final int AR_CHECK_UPDATE = 1;			//系统升级Message消息 废弃
	public static final int ENTER_APP = 2;      			//允许进入游戏
	public static final int FINISH_APP = 3;   				//取消进入游戏
	public static final int SDK_Init = 101;					//SDK 初始化
	public static final int AndroidInfo_Init = 102;			//AndroidInfo 初始化
	public static final int SDK_Initialized_Success = 103;    //SDK 初始化完成
	public static final int SDK_Initialized_Failed = 104;		//SDK初始化失败
	public static final int AndroidInfo_Initialized = 105;    //AndroidInfo 初始化完成
	public static final int LoginVerify_Failed = 106;       //验证Token失败

	public static final int Toast_MessageTip = 50;  		//Toast消息提示
	public static final int Show_WaitingDialog = 51;  		//显示加载UI
	public static final int Hide_WaitingDialog = 52;  		//隐藏加载UI

	public static final int Login_Success = 53;    			//用户登录成功
	public static final int Create_Actor = 54;				//创建角色
	public static final int Pre_Pay = 55; 					//支付预创建
	public static final int Pay_Success = 56;				//支付完成

	public static final int App_ForForeground = 300;    	//APP切换到前台

	public static final int BatteryChange = 200;			//电池电量变化

	//android 设备信息
	public static AndroidDeviceInfo androidDeviceInfo;


	public static Dialog mWaitingDialog;
	public static SplashDialog mSplashDialog;
	public  static Handler messageHandler;
	/**
	 * The handler is bound to the main looper, so every case runs on the UI thread whoever sent
	 * it. It is built in onCreate before any sender can run; until then SendGameMessage drops
	 * messages.
	 */
	private void initMessageHandler() {
		messageHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case App_ForForeground: //app进入前台
					{
						if (hasNavBar(getApp())){
							hideBottomUIMenu();
						}
					}
					break;
					case ShowLoginUI:
					{
						SDKManager.showLoginUI();
					}
					break;
					case Toast_MessageTip:
					{
						// Shown only while the app is in the foreground and before the game
						// launches; msg.obj must be non-null because toString is called on it.
						if(!((GameApplication) getApplication()).isBackground()&&!isLaunchGame){
							Toast.makeText(getApp(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
					case ENTER_APP:
						enterApp();
						break;
					case FINISH_APP:
						startFinish();
						break;

					case Show_WaitingDialog:
					{
						// Any existing waiting dialog is closed first, so at most one is ever open
						// and the static field always points at it.
						if(mWaitingDialog!=null) {
							WaitingDialogUtils.closeDialog(mWaitingDialog);
							mWaitingDialog = null;
						}
						mWaitingDialog = WaitingDialogUtils.createLoadingDialog(getApp(),"加载中...");
					}
					break;
					case Hide_WaitingDialog:
					{
						if(mWaitingDialog!=null) {
							WaitingDialogUtils.closeDialog(mWaitingDialog);
							mWaitingDialog = null;
						}
						// 隐藏加载UI后同样通知电量状态
						if(isLaunchGame){
							JSBridge.deviceBatteryChange();
						}
					}
					break;
					case Pre_Pay:
					{
						// msg.obj must be a Map with orderid, productname and price keys; these
						// are renamed to the analytics keys item and amount, and nothing is sent
						// unless analytics is enabled.
						if (isShowUMYSDialog) {
							final Map<String, String> OrderDatas = (Map<String, String>) msg.obj;
							Map map = new HashMap();
							map.put("userid", SDKManager.sdk.SDK_UID);
							map.put("orderid", OrderDatas.get("orderid"));
							map.put("item", OrderDatas.get("productname"));
							map.put("amount", OrderDatas.get("price"));
							MobclickAgent.onEvent(getApp(), "__submit_payment", map);
							Log.e(TAG, "orzsxc:__submit_payment");
						}
					}
					break;
					case Pay_Success:
					{
						if (isShowUMYSDialog) {
							final Map<String, String> OrderDatas = (Map<String, String>) msg.obj;
							Map map = new HashMap();
							map.put("userid", SDKManager.sdk.SDK_UID);
							map.put("orderid", OrderDatas.get("orderid"));
							map.put("item", OrderDatas.get("productname"));
							map.put("amount", OrderDatas.get("price"));
							MobclickAgent.onEvent(getApp(), "__finish_payment", map);
							Log.e(TAG, "orzsxc:__finish_payment");
						}
					}
					break;
					case SDK_Init:
					{
						// Starts the SDK and also initializes device info if that has not happened
						// yet. Permission result 102 sends this whether it was granted or not.
						SDKManager.sdk.doSDKInit(getApp());
						if(androidDeviceInfo != null && androidDeviceInfo.isInitialized == false) {
							androidDeviceInfo.init();
						}
					}
					break;
					case AndroidInfo_Init:
					{
						//初始化设备信息
						if(androidDeviceInfo != null) {
							androidDeviceInfo.init();
						}
					}
					break;
					case SDK_Initialized_Success:
					// Both completion messages call launchGame, which starts only once both flags
					// are set. Whichever finishes last triggers the start; an earlier one is only
					// logged.
					case AndroidInfo_Initialized:
					{
						launchGame();
					}

					break;

					case SDK_Initialized_Failed:
					{
						// Only the exit button closes the activity; the second button has an empty
						// label and does nothing.
						DialogHelper.Confirm(getApp(), "提示", "SDK初始化失败，请重启游戏！", "退出游戏", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								MainActivity.this.finish();

							}
						}, "", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
					}
					break;
					case LoginVerify_Failed: //验证Token失败 需要Relogin一下
					{
						SDKManager.showLoginUI();
					}
					break;
					case Login_Success://登录成功
					{
						if (isShowUMYSDialog) {
							Map map = new HashMap();
							map.put("userid", "" + SDKManager.sdk.SDK_UID);
							MobclickAgent.onEvent(getApp(), "__login", map);
							Log.e(TAG, "orzsxc:__login");
						}
					}
					break;
					case Create_Actor: //创建角色
					{
						if (isShowUMYSDialog) {
							Map map = new HashMap();
							// msg.obj is put in unchanged as the role value.
							map.put("role", msg.obj);
							MobclickAgent.onEvent(getApp(), "__create_role", map);
							Log.e(TAG, "orzsxc:__create_role");
						}
					}
					break;
					case BatteryChange:
					{
						// Forwarded to the game only after launch; earlier changes are still
						// recorded in batteryRatio and mIsBatteryCharging.
						if(isLaunchGame){
							JSBridge.deviceBatteryChange();
						}

					}
					break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Callable from any thread. It packs what, obj and arg1 into a Message and does nothing before
	 * initMessageHandler has run.
	 */
	public static void SendGameMessage(int msgValue, Object objs, int args)
	{
		if (messageHandler != null) {
			Message message = new Message();
			message.what = msgValue;
			message.obj = objs;
			message.arg1 = args;
			messageHandler.sendMessage(message);
		}
	}

	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);

		 //运行全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//保持常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		 /**
		  * 隐藏导航栏
		  */
		 if(hasNavBar(this)){
			 hideBottomUIMenu();
		 }

		 //初始化Handle
		 initMessageHandler();

		//显示Splash
		mSplashDialog = new SplashDialog(MainActivity.this);
		// The splash is shown first; the attribute changes below take effect when setAttributes is
		// called at the end.
		mSplashDialog.showSplash();
		//统一Splash 全屏
		getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mSplashDialog.getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;p.height = WindowManager.LayoutParams.MATCH_PARENT;
		mSplashDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent); //透明spl
		mSplashDialog.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		mSplashDialog.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_FULLSCREEN|
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		p.flags = p.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mSplashDialog.getWindow().setAttributes(p);

		// On a first launch, game init waits for the user to press agree, which leads through
		// ENTER_APP to enterApp. Otherwise analytics starts at once and startGameInit runs
		// directly. The dialog opens 500 ms later through a Handler created on the main thread.
		if(isFirstEnterApp() && (isShowUMYSDialog || isOnlyShowProtocolDlg)){
			// 弹窗（权限协议）
			if(isShowUMYSDialog){
				UMConfigure.preInit(MainActivity.this, UMAppKey, UMChannel);	// 预初始化 用于友盟计量SDK 进行使用时长统计
			}
			new Handler().postDelayed(new Runnable(){
				public void run() {
					showUMYSDialog();
				}
			}, 500); //隔0.5s启动
		}else{
			if(isShowUMYSDialog){
				// 直接进入（直接同意用户协议服务）
				UMConfigure.init(MainActivity.this, UMAppKey, UMChannel, UMConfigure.DEVICE_TYPE_PHONE, "");		//参数一：当前上下文context；参数二：应用申请的Appkey；参数三：渠道名称；参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；默认为手机；参数五：Push推送业务的secret 填充Umeng Message Secret对应信息
				MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);	//MobclickAgent.PageMode.AUTO：接口改变全场景自动采集页面页面；MobclickAgent.PageMode.MANUAL：手动;
			}

			startGameInit();
		}

	}

	 /**
	  * Runs once, from onCreate or enterApp. The SDK starts first, then device info; JSBridge gets
	  * this activity before Bugly and the battery receiver are set up. The launch itself waits for
	  * the initialized messages.
	  */
	 private void startGameInit(){
		 /**
		  * 初始化SDK
		  */
		 SDKManager.init(this);

		 androidDeviceInfo = new AndroidDeviceInfo(this);
		 androidDeviceInfo.init();

		 JSBridge.mMainActivity = this;

		 initBugly(); //初始化bugly 函数

		 initBatteryStateMonitor();//监控电池电量

	 }

	 /**
	  * Returns a two-element array holding the device id and MAC; entries stay null when context
	  * is null or either call throws.
	  */
	 public static String[] getTestDeviceInfo(Context context){
		String[] deviceInfo = new String[2];
		if (context != null) {
			try {
				deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
				deviceInfo[1] = DeviceConfig.getMac(context);
			}catch (Exception e){}
		}
		return deviceInfo;
	}

	private void showUMYSDialog() {
		// The dialog is shown before its window is configured, and setCancelable(false) leaves the
		// two buttons as the only way out.
		ysDialog = new AlertDialog.Builder(this).create();
		ysDialog.show();
		ysDialog.setCancelable(false);
		Window win = ysDialog.getWindow();
		if (win != null) {
			// Every layout, style, id and colour is looked up by name with getIdentifier. If one
			// is missing the id is 0 and the matching findViewById below returns null.
			win.setContentView(getResources().getIdentifier("dialog_intimate", "layout", getPackageName()));
			win.setGravity(Gravity.CENTER);
			win.setWindowAnimations(getResources().getIdentifier("PopWindowAnimStyle", "style", getPackageName()));
			win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lp.dimAmount = 0.5f; // 设置灰度
			win.setAttributes(lp);

			TextView tvTitle = win.findViewById(getResources().getIdentifier("tv_title", "id", getPackageName()));
			TextView tv1 = win.findViewById(getResources().getIdentifier("tv_1", "id", getPackageName()));

			TextView tvCancel = win.findViewById(getResources().getIdentifier("tv_cancel", "id", getPackageName()));
			TextView tvAgree = win.findViewById(getResources().getIdentifier("tv_agree", "id", getPackageName()));

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both buttons go through the handler rather than acting here, so enterApp and
					// startFinish always run on the main looper.
					SendGameMessage(FINISH_APP,"",0); // 跳出游戏
				}
			});
			tvAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGameMessage(ENTER_APP,"",0); // 允许进入游戏
				}
			});

			//加载协议，点击超链接
			String temp;
			if(isOnlyShowProtocolDlg){
				temp =  "用户协议和隐私政策";
				tvTitle.setText(temp);

				TextView tv2 = win.findViewById(getResources().getIdentifier("tv_2", "id", getPackageName()));
				tv2.setLinkTextColor( this.getResources().getColor(getResources().getIdentifier("text_click_red", "color", getPackageName()))); //设置红色
				tv2.setMovementMethod(LinkMovementMethod.getInstance());//不设置没有效果

				temp = "（1）《隐私政策》中关于个人设备用户信息的收集和使用的说明。\n" +
                        "（2）《隐私政策》中与第三方SDK类服务商数据共享、相关信息收集和使用说明。\n" +
                        "用户协议和隐私政策说明：\n" +
                        "为了更好地保障您的个人权益，在您使用我们的产品前,我们有义务向您说明应用需要获取的正常权限。我们的产品集成运营方官方的SDK，该SDK需要收集您的设备Mac地址、唯一设备识别码以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。";
			}else{
				temp = "为了更好地保障您的个人权益，在您使用我们的产品前,我们有义务向您说明应用需要获取的正常权限。我们的产品集成友盟+SDK，友盟+SDK需要收集您的设备Mac地址、唯一设备识别码以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。";
			}
			tv1.setText(temp);
			tv1.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
	}

	/**
	 * Consent is recorded before analytics init and startGameInit, so an agreement already counts
	 * as saved when initialization begins.
	 */
	private void enterApp(){
		if(ysDialog != null){
			ysDialog.cancel();
		}

		saveFirstEnterApp();

		if(isShowUMYSDialog){
			UMConfigure.init(MainActivity.this, UMAppKey, UMChannel, UMConfigure.DEVICE_TYPE_PHONE, "");		//参数一：当前上下文context；参数二：应用申请的Appkey；参数三：渠道名称；参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；默认为手机；参数五：Push推送业务的secret 填充Umeng Message Secret对应信息
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);	//MobclickAgent.PageMode.AUTO：接口改变全场景自动采集页面页面；MobclickAgent.PageMode.MANUAL：手动;
		}

		startGameInit();
	}

	private void startFinish(){
		// Writes true so the consent dialog appears again on the next launch, then closes the
		// activity without starting any SDK.
		SPUtils.put(this, SP_IS_FIRST_ENTER_APP,true);
		if(ysDialog != null){
			ysDialog.cancel();
		}
		finish();
	}

	public static boolean isFirstEnterApp(){
		// Relies on getApp being set, since the preference is read through the current activity
		// context; it returns true when nothing is stored.
		return (boolean) SPUtils.get(MainActivity.getApp(), SP_IS_FIRST_ENTER_APP,true);
	}

	public static void saveFirstEnterApp(){
		SPUtils.put(MainActivity.getApp(), SP_IS_FIRST_ENTER_APP,false);
	}

	private void hideStatusBar(Activity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}

	}

	 /**
	  *  初始bugly SDK 监控错误 告警信息
	  */
	 private void initBugly(){
		 //设置上报策略
		 CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
		 // The channel comes from SDKManager.SDK_TAG, the version name from getVerName, and
		 // reporting starts 20000 ms after launch.
		 strategy.setAppChannel(SDKManager.SDK_TAG);
		 strategy.setAppVersion(getVerName());
		 strategy.setAppPackageName(getPackageName());
		 strategy.setAppReportDelay(20000); //启动20s后上报数据

		 // Every crash report gets a fixed key/value pair and the fixed extra bytes below; if
		 // encoding fails, null means no extra data.
		 strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			 @Override
			 public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				 LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				 map.put("key", "testValue");
				 return map;
			 }

			 @Override
			 public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
				 try {
					 return "Extra data.".getBytes("UTF-8");
				 } catch (Exception e) {
					 return null;
				 }
			 }
		 });

		 CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID", false,strategy);
	 }



	/**
	 * 用于js层捕获错误 通过Java 把信息传递出来
	 * @param errorMessage
	 * @param scriptURI
	 * @param lineNumber
	 * @param columnNumber
	 * @param error
	 * @param stacks
	 */
	public void SendJSErorrToBugly(String errorMessage, String scriptURI, String lineNumber, String columnNumber, String error, String stacks){
		// The JS stack goes to BuglyLog; only error, line and column go into the message of the
		// reported Throwable.
		BuglyLog.e(TAG, stacks);
		CrashReport.postCatchedException(new Throwable("JS Error:" + error + " line:"+ lineNumber +" col:"+columnNumber));
	}

	 /**
	  * 获取应用程序版本名称信息
	  *
	  * @return 当前应用的版本名称
	  */
	 private String getVerName()
	 {
		 // Stays an empty string when the package info lookup fails.
		 String verName = "";

		 try {
			 verName = this.getPackageManager().getPackageInfo(
					 this.getPackageName(), 0).versionName;
		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		 }
		 return verName;

	 }

	 public void hideBottomUIMenu() {
		 //隐藏虚拟按键，并且全屏
		 if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) { // lower api
			 View v = this.getWindow().getDecorView();
			 v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		 } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 //for new api versions.
			 View decorView = getWindow().getDecorView();
			 int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					 | View.SYSTEM_UI_FLAG_FULLSCREEN
					 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			 decorView.setSystemUiVisibility(uiOptions);

			 decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				 @Override
				 public void onSystemUiVisibilityChange(int visibility) {
					 // 全屏状态被取消时重新隐藏
					 if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0){
						 MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
					 }
				 }
			 });
		 }
	 }

	 public static boolean hasNavBar(Context context) {
		 Resources res = context.getResources();
		 // Uses the framework's config_showNavigationBar bool when present. The qemu.hw.mainkeys
		 // property overrides it: "1" means no bar and "0" forces one. Without the resource, a
		 // device with no permanent menu key is taken to have a bar.
		 int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");

		 if (resourceId != 0) {
			 boolean hasNav = res.getBoolean(resourceId);

			 String navBarOverride = getNavBarOverride();

			 if ("1".equals(navBarOverride)) {
				 hasNav = false;
			 } else if ("0".equals(navBarOverride)) {
				 hasNav = true;
			 }

			 return hasNav;
		 } else { // Check for keys
			 boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();

			 return !hasMenu;
		 }
	 }

	 private static String getNavBarOverride() {
		 String navBarOverride = null;

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 try {
				 // Reads the system property by reflection. Any failure leaves null, as does
				 // running below KitKat, so hasNavBar keeps the resource value.
				 Class c = Class.forName("android.os.SystemProperties");
				 Method m = c.getDeclaredMethod("get", String.class);
				 m.setAccessible(true);
				 navBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
			 } catch (Throwable e) {
			 }
		 }

		 return navBarOverride;
	 }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG," onRequestPermissionsResult requestCode:" + requestCode);
		//判断是否所有的权限被授予了
		boolean isPermission = judgeRequestPermissions(permissions,grantResults);

		//回调方式
		if (grantResults == null||grantResults.length == 0) {
			Log.d(TAG," onRequestPermissionsResult grantResults.length return");
			return;
		}

		if (isPermission) {
			Log.i(TAG, "获取成功的权限" + requestCode);
			switch (requestCode){
				case 100:		//存储空间
				{
					if (AutoUpdateAPK.getInstance() != null){
						// Storage was granted, so the update plugin is told to continue with
						// AR_CHECK_UPDATE.
						AutoUpdateAPK.getInstance().updateHandler.sendEmptyMessage(AR_CHECK_UPDATE);	//没有下载就去下载吧
					}
					break;
				}
				case 101:
				{
					MainActivity.SendGameMessage(MainActivity.AndroidInfo_Init,"",0);
					break;
				}
				case 102:
				{
					SendGameMessage(SDK_Init,"",0);
					break;
				}
				default:
					break;
			}
		} else {
			Log.i(TAG, "获取失败的权限" + requestCode);
			switch (requestCode){
				case 100:		//存储空间
				{
					// Storage was denied, so the same two permissions are requested again under
					// code 100; this repeats until they are granted.
					ActivityCompat.requestPermissions(this,
							new String[]{	Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE},
							100);
					break;
				}
				case 101:
				{
					// Codes 101 and 102 continue startup whether granted or not, so a denial never
					// blocks the launch.
					MainActivity.SendGameMessage(MainActivity.AndroidInfo_Init,"",0);//申请权限失败也要走初始化
					break;
				}
				case 102:
				{
					SendGameMessage(SDK_Init,"",0);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 判断是否所有的权限被授予了
	 * @param permissions
	 * @param grantResults
	 * @return
	 */
	private boolean judgeRequestPermissions(String[] permissions, int[] grantResults) {
		Log.d(TAG," judgeRequestPermissions grantResults:" + grantResults);
		// Returns true only if no entry differs from PERMISSION_GRANTED, so a null or empty array
		// also yields true. permissions[i] is read with the same index, which assumes both arrays
		// have the same length.
		boolean isAllPermissionAgree = true;
		if(grantResults != null){
			Log.d(TAG," judgeRequestPermissions grantResults.length:" + grantResults.length);
			for(int i = 0; i < grantResults.length; i++){
				Log.d(TAG," judgeRequestPermissions permissions["+i+"]:"
						+ permissions[i] + " grantResults["+i+"]:" + grantResults[i]);

				if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
					isAllPermissionAgree = false;
				}
			}
		}

		return isAllPermissionAgree;
	}

	public void initEngine() {
		// The proxy and both options must be set before game_plugin_init. On failure the splash is
		// dismissed and the settings dialog uses AR_CHECK_UPDATE as its request code, so returning
		// from settings reruns checkApkUpdate through onActivityResult.
		mProxy = new RuntimeProxy(this);
		mPlugin = new GameEngine(this);
		mPlugin.game_plugin_set_runtime_proxy(mProxy);
		//关闭本地开关
		mPlugin.game_plugin_set_option("localize", "false");
		mPlugin.game_plugin_set_option("gameUrl", m_gameUrl);
		boolean ret = mPlugin.game_plugin_init(3);
		if (!ret) {
			if(mSplashDialog != null){
				mSplashDialog.dismiss();
			}
			settingNetwork(this,AR_CHECK_UPDATE);
			return;
		}

		// The engine view replaces the activity content; only after this do isLoad and
		// isLaunchGame turn the lifecycle and battery forwarding on.
		setContentView(mPlugin.game_plugin_get_view());
		isLoad = true;
		isLaunchGame = true;
	}

	public boolean isOpenNetwork(Context context) {
		// Returns true without checking when the config turns the network check off; otherwise the
		// active network must be both available and connected.
		if(!config.GetInstance().m_bCheckNetwork)
			return true;

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager.getActiveNetworkInfo() != null){
			return connManager.getActiveNetworkInfo().isAvailable()&&connManager.getActiveNetworkInfo().isConnected();
		}
		return false;
	}

	public void settingNetwork(Context context,int p_nType) {
		// "Yes" opens the wireless settings for a result using p_nType as the request code, with
		// an explicit component on API 10 and below. "No" finishes the activity. context must be
		// an Activity for either cast.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent iSetting;
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						iSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						iSetting = new Intent();
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						iSetting.setComponent(comp);
						iSetting.setAction("android.intent.action.VIEW");
					}

					((Activity)context).startActivityForResult(iSetting, p_nType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				((Activity)context).finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void checkApkUpdate(Context context,final ValueCallback<Integer> callback){
		if(!isOpenNetwork(context)){
			settingNetwork(context,AR_CHECK_UPDATE);
		}else{
			// IsHandleUpdateAPK defaults to "0". Any other value creates an AutoUpdateAPK that
			// forwards its result codes; "0" reports 1 at once, so the engine starts without an
			// update check.
			String handleUpdateApk = config.GetInstance().getProperty("IsHandleUpdateAPK","0");
			if (!"0".equals(handleUpdateApk)) {//自行管理
				Log.e("0","==============Java流程 checkApkUpdate");
				m_autoUpdateApk = new AutoUpdateAPK(context, new ValueCallback<Integer>() {
					@Override
					public void onReceiveValue(Integer integer) {
						Log.e("",">>>>>>>>>>>>>>>>>>");
						callback.onReceiveValue(integer);
					}
				});
			}
			else{
				Log.e("0","==============Java流程 checkApkUpdate 不许要自己管理update");
				callback.onReceiveValue(1);
			}
		}
	}
	// 根据assets中的config启动并检查游戏版本
	public void checkApkUpdate(Context context){
		// Reloads config.ini from the assets on the classpath on every call, so the network check
		// and properties above always come from the packaged file.
		InputStream is = getClass().getResourceAsStream("/assets/config.ini");
		config.GetInstance().init(is);

		checkApkUpdate(context, new ValueCallback<Integer>() {
			@Override
			public void onReceiveValue(Integer integer)  {
				// Result codes: 1 starts the engine, 4 drops the splash, 6 shows a toast and
				// downloads the version XML again from ApkUpdateUrl, and anything else closes the
				// activity.
				if (integer == 1) {
					// 可以启动游戏
					if (AutoUpdateAPK.getInstance() != null)
						m_gameUrl = AutoUpdateAPK.getInstance().getGameUrl();

					Log.e(TAG,m_gameUrl);
					initEngine();

				} else if (integer == 4) {
					mSplashDialog.dismiss();
					// Cleared so onDestroy and a later initEngine failure skip the already
					// dismissed splash.
					mSplashDialog = null;
				}else if(integer == 6) {
					// 网络超时，重新下载版本信息
					MainActivity.SendGameMessage(MainActivity.Toast_MessageTip,"当前网络不佳，正尝试重新连接!",0);
					if(m_autoUpdateApk != null){
						String apkUpdateUrl = config.GetInstance().getProperty("ApkUpdateUrl");
						m_autoUpdateApk.downloadVersionXML(apkUpdateUrl);
					}
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Guards launchGame so the update check runs once even though both initialized messages call
	 * it.
	 */
	private boolean isLaunchedGame = false;

	public void launchGame(){
		if (isLaunchedGame){
			return;
		}

		//游戏启动初始化 媒体计量 sdk块 设备块完成
		if((androidDeviceInfo != null && androidDeviceInfo.isInitialized) && SDKManager.sdk.isInitialized){
			/**
			 * 初始化并启动游戏
			 */

			checkApkUpdate(this);

			isLaunchedGame = true;
		}else{
			Log.e(TAG,"androidDeviceInfo 和 sdk没有初始化 无法启动游戏!");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK sees every result first. A return from settings opened with AR_CHECK_UPDATE then
		// repeats the full check, including the config reload.
		SDKManager.onActivityResult(requestCode,resultCode,data);

		if(requestCode == AR_CHECK_UPDATE)
			checkApkUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.onPause();

		// The SDK always gets the callback; the engine gets it only once loaded, since mPlugin is
		// null before that.
		if(isLoad){
			mPlugin.game_plugin_onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.onResume();

		if(isLoad){
			mPlugin.game_plugin_onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKManager.onDestroy();

		if(isLoad){
			mPlugin.game_plugin_onDestory();
		}

		// The receiver exists only if startGameInit ran; a launch where the user declined never
		// registered it.
		if(batteryLevelRcvr!=null){
			unregisterReceiver(batteryLevelRcvr);
		}

		if(mSplashDialog!=null){
			mSplashDialog.dismiss();
		}

		// The waiting dialog is static, so it is closed and cleared here so it does not outlive
		// this activity.
		if (mWaitingDialog!=null){
			WaitingDialogUtils.closeDialog(mWaitingDialog);
			mWaitingDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "an-onKeyDown:" + String.valueOf(keyCode));
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The SDK is told about the back key, and the event is still passed on to the default
			// handling.
			SDKManager.onExit();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onStart() {
		super.onStart();
		SDKManager.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKManager.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKManager.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKManager.onNewIntent(intent);
	}

	// 电池相关状态
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;
	/**
	 * Fraction of full charge, 0 to 1. It stays 0 and not charging until the first battery
	 * broadcast arrives.
	 */
	private float batteryRatio = 0;
	private boolean mIsBatteryCharging = false;
	private void initBatteryStateMonitor()
	{
		batteryLevelRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);

				int status = intent.getIntExtra("status", -1);

				float ret = 1;
				// For example, level 45 and scale 100 give 0.45. Missing or invalid extras give 1.
				if(rawlevel >= 0 && scale > 0) {
					ret = (float)rawlevel / (float)scale;
				}
				boolean ischarging = status == BatteryManager.BATTERY_STATUS_CHARGING;
				boolean isSame = (ischarging == mIsBatteryCharging) &&(ret == batteryRatio) ;
				batteryRatio = ret;
				mIsBatteryCharging =ischarging;
				// A message goes out only when the ratio or the charging state changes.
				// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at
				// once, and the first value usually differs from the initial 0.
				if(!isSame)
				{
					MainActivity.SendGameMessage(BatteryChange, "电量变化", 0);
				}
			}
		};

		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}
	/**
	 * Returns the last values recorded by the battery receiver.
	 */
	public float getBatteryRatio()
	{
		return batteryRatio;
	}
	public boolean isBatteryCharging()
	{
		return mIsBatteryCharging;
	}
}
