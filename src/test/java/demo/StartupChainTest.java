/*
 * Walks the startup chain after consent: SDK permission, device info, version check against the
 * local server, and launching the engine. It covers denied permissions, a missing network, an
 * unreachable version file, a newer version that leads to APK download, a failed SDK init, and
 * lifecycle forwarding to the SDK and engine.
 */
package demo;

import static demo.Start.answerPermissions;
import static demo.Start.click;
import static demo.Start.launchGame;
import static demo.Start.launcher;
import static demo.Start.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdk.SDKManager;

// 启动链：SDK、设备信息、更新检查、引擎
@RunWith(RobolectricTestRunner.class)
public class StartupChainTest {
	private static AlertDialog dialogShowing(String text) throws Exception {
		assertTrue(runUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Concatenating with "" turns a null title into the text null instead of throwing, so
			// a dialog with only a message still matches.
			return dialog != null && dialog.isShowing() && (shadowOf(dialog).getTitle() + "" + shadowOf(dialog).getMessage()).contains(text);
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int logCount(String tag, String msg) {
		return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
	}

	@Test
	public void startsGameWithUrlFromVersionFile() throws Exception {
		MainActivity activity = launchGame().get();
		// The game URL comes from the version file the local server sends.
		assertEquals("http://127.0.0.1:28080/index.js", activity.m_gameUrl);
		assertTrue(SDKManager.sdk.isInitialized && MainActivity.androidDeviceInfo.isInitialized);
		// The engine view has been added to the content area.
		assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void deniedPermissionsStillStartGame() throws Exception {
		Start.serve();
		MainActivity activity = launcher(true).setup().get();
		assertEquals(102, answerPermissions(activity, PackageManager.PERMISSION_DENIED));
		assertTrue(runUntil(() -> activity.isLaunchGame));
		// After the denial, launching goes on and no further permission request is queued.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void noNetworkAsksForSettingsAndChecksAgain() throws Exception {
		Start.serve();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the real network can be restored to stand for reconnecting.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = launcher(true).setup().get();
		click(dialogShowing("连接失败，请检查网络或与开发商联系").getButton(AlertDialog.BUTTON_POSITIVE));
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Returning from the settings screen runs the check again; with the network back, the game
		// launches without another prompt.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertTrue(runUntil(() -> activity.isLaunchGame));

		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity second = launcher(true).setup().get();
		// The negative button finishes the activity instead of opening settings.
		click(dialogShowing("连接失败").getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(second.isFinishing());
	}

	@Test
	public void unreachableVersionFileRetries() throws Exception {
		// With no server, the version download fails, and the app shows the retry toast and tries
		// again by itself; starting the server is enough for the game to launch with no user
		// action.
		Start.stopServer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		MainActivity activity = launcher(true).setup().get();
		assertTrue(runUntil(() -> "当前网络不佳，正尝试重新连接!".equals(ShadowToast.getTextOfLatestToast())));
		Start.serve();
		assertTrue(runUntil(() -> activity.isLaunchGame));
	}

	@Test
	public void newerVersionDownloadsApkForInstaller() throws Exception {
		Start.serve();
		// Raising versionCode from 1 to 2 makes the served version newer than the installed one,
		// which leads to the update prompt.
		Start.files.put("/version.xml", new String(Start.files.get("/version.xml"), "UTF-8").replace("<versionCode>1<", "<versionCode>2<").getBytes("UTF-8"));
		Start.files.put("/game.apk", "APK".getBytes());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		MainActivity activity = launcher(true).setup().get();
		click(dialogShowing("发现新版本").getButton(AlertDialog.BUTTON_POSITIVE));
		// Denying storage access leads to the same request (100) again, and granting it starts the
		// APK download.
		assertEquals(100, answerPermissions(activity, PackageManager.PERMISSION_DENIED));
		assertEquals(100, answerPermissions(activity, PackageManager.PERMISSION_GRANTED));
		assertTrue(runUntil(() -> {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			return intent != null && "application/vnd.android.package-archive".equals(intent.getType());
		}));
		// On the update path the splash is cleared and the game never launches.
		assertNull(MainActivity.mSplashDialog);
		assertFalse(activity.isLaunchGame);
	}

	@Test
	public void sdkInitFailedOffersExit() throws Exception {
		MainActivity activity = launcher(true).setup().get();
		MainActivity.SendGameMessage(MainActivity.SDK_Initialized_Failed, "", 0);
		AlertDialog dialog = dialogShowing("SDK初始化失败，请重启游戏！");
		// The failure dialog offers only the positive button, which finishes the activity.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesEngineOnceLoadedAndSdkAlways() throws Exception {
		ActivityController<MainActivity> controller = launcher(true).setup();
		controller.pause();
		// Before the game loads, lifecycle events reach the SDK but not the engine.
		assertEquals(1, logCount("SDKManager", "onPause"));
		assertEquals(0, logCount("GameEngine", "game_plugin_onPause"));
		controller.resume();

		ActivityController<MainActivity> game = launchGame();
		game.pause().resume().destroy();
		for (String event : new String[]{"Pause", "Resume", "Destory"}) {
			// The counts are exactly 1, so only the second activity, which had launched the game,
			// forwarded Pause, Resume and Destory to the engine.
			assertEquals(1, logCount("GameEngine", "game_plugin_on" + event));
		}
		assertEquals(1, logCount("SDKManager", "onDestroy"));
		// The back key on the first activity is forwarded to the SDK as onExit.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, logCount("SDKManager", "onExit"));
	}
}
