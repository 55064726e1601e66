/*
 * Covers services that run around the game screen: battery updates to the script, the loading
 * dialog, toasts, login, hiding the navigation bar on return to the foreground, and UMConfigure
 * statistics. Helpers post a message or broadcast and then drain the main looper, so each
 * assertion sees the handled result.
 */
package demo;

import static demo.Start.answerPermissions;
import static demo.Start.launchGame;
import static demo.Start.launcher;
import static demo.Start.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import sdk.SDKManager;

// 游戏运行时的服务：电量、加载框、提示、登录、回到前台、统计（错误上报见 CrashReportTest）
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private static int runJsCount() {
		// Each ConchJNI.RunJS call shows up as one log entry under tag ConchJNI, as the exact
		// message asserted in the battery test shows.
		return ShadowLog.getLogsForTag("ConchJNI").size();
	}

	private static void battery(int level, int status) {
		// Scale is fixed at 100, so level 60 gives ratio 0.6.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("status", status));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(int message, Object obj) {
		MainActivity.SendGameMessage(message, obj, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String msg) {
		return ShadowLog.getLogsForTag("fjwd").stream().anyMatch(item -> item.msg.equals(msg));
	}

	@Test
	public void batteryChangesReachGameOnceOnScreen() throws Exception {
		Start.serve();
		MainActivity activity = launcher(true).setup().get();
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Before the game screen exists, battery changes send no script call.
		assertEquals(0, runJsCount());
		// Grants request 102 so that the startup chain can go on to launch the game.
		answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
		assertTrue(runUntil(() -> activity.isLaunchGame));
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("RunJS window.deviceBatteryChange&&window.deviceBatteryChange(0.6,true)", ShadowLog.getLogsForTag("ConchJNI").get(0).msg);
		battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
		// A second broadcast with the same level and status leaves the count at 1, so an unchanged
		// state is not sent again.
		assertEquals(1, runJsCount());
		send(MainActivity.Hide_WaitingDialog, "");
		// Hiding the waiting dialog pushes the battery state again even though nothing changed,
		// raising the count to 2.
		assertEquals(2, runJsCount());
	}

	@Test
	public void waitingDialogShowsAndHides() {
		MainActivity activity = launcher(true).setup().get();
		send(MainActivity.Show_WaitingDialog, "");
		Dialog first = MainActivity.mWaitingDialog;
		assertTrue(Start.texts(first.getWindow().getDecorView()).contains("加载中..."));
		send(MainActivity.Show_WaitingDialog, "");
		// Showing while one is already up dismisses the old dialog and replaces mWaitingDialog, so
		// at most one stays visible.
		assertFalse(first.isShowing());
		Dialog second = MainActivity.mWaitingDialog;
		assertTrue(second.isShowing());
		send(MainActivity.Hide_WaitingDialog, "");
		assertFalse(second.isShowing());
	}

	@Test
	public void toastOnlyInForegroundBeforeGame() throws Exception {
		ActivityController<MainActivity> controller = launcher(true).setup();
		send(MainActivity.Toast_MessageTip, "提示一");
		assertEquals("提示一", ShadowToast.getTextOfLatestToast());
		// After stop, no activity is started, so GameApplication counts 0 and the toast sent in
		// the background is dropped.
		controller.pause().stop();
		send(MainActivity.Toast_MessageTip, "后台");
		controller.restart().start().resume();
		// launchGame opens a second activity whose game is running; toasts are dropped there too,
		// leaving a total of 1.
		launchGame();
		send(MainActivity.Toast_MessageTip, "游戏中");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void loginSetsUidAndReportsSuccess() {
		launcher(true).setup();
		shadowOf(Looper.getMainLooper()).idle();
		for (int message : new int[]{MainActivity.ShowLoginUI, MainActivity.LoginVerify_Failed}) {
			// Cleared each round so that the prefix check proves this very message caused a login.
			SDKManager.sdk.SDK_UID = "";
			MainActivity.SendGameMessage(message, "", 0);
			// Runs only the handling of this message: Login_Success must still be queued, not
			// consumed yet. The idle at the end of the round drains it before the next message.
			shadowOf(Looper.getMainLooper()).runOneTask();
			// The guest login creates a uid beginning with guest_, and both ShowLoginUI and
			// LoginVerify_Failed lead to a login.
			assertTrue(SDKManager.sdk.SDK_UID.startsWith("guest_"));
			assertTrue(MainActivity.messageHandler.hasMessages(MainActivity.Login_Success));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void foregroundHidesNavigationBar() {
		// The system property is overridden to "0" before launch and read as it stands.
		ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
		ActivityController<MainActivity> controller = launcher(true).setup();
		View decor = controller.get().getWindow().getDecorView();
		// Cleared by hand so that the later flag can only come from the return to the foreground,
		// which sends App_ForForeground from GameApplication.
		decor.setSystemUiVisibility(0);
		controller.pause().stop().restart().start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void umengFollowsConsentAndReportsEvents() {
		// UMConfigure keeps static state for the whole JVM, so each test resets it before
		// launching.
		UMConfigure.isInit = false;
		ActivityController<MainActivity> controller = launcher(false);
		// Set before setup, so the activity's creation already sees it.
		controller.get().isShowUMYSDialog = true;
		MainActivity activity = controller.setup().get();
		assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey);
		// After launch the app key is set, but UMConfigure stays uninitialized until ENTER_APP.
		assertFalse(UMConfigure.getInitStatus());
		send(MainActivity.ENTER_APP, "");
		assertTrue(UMConfigure.getInitStatus());
		Map<String, String> order = new HashMap<>();
		order.put("orderid", "1");
		send(MainActivity.Login_Success, "");
		send(MainActivity.Create_Actor, "hero");
		send(MainActivity.Pre_Pay, order);
		send(MainActivity.Pay_Success, order);
		for (String event : new String[]{"__login", "__create_role", "__submit_payment", "__finish_payment"}) {
			// Each event is expected as a log line under tag fjwd with the orzsxc: prefix, exactly
			// as written here.
			assertTrue(logged("orzsxc:" + event));
		}
		// getTestDeviceInfo must return the device id and MAC that DeviceConfig reports, in that
		// order.
		assertArrayEquals(new String[]{DeviceConfig.getDeviceIdForGeneral(activity), DeviceConfig.getMac(activity)}, MainActivity.getTestDeviceInfo(activity));
	}

	@Test
	public void umengOffSendsNothing() {
		UMConfigure.isInit = false;
		// isShowUMYSDialog is left unset, so no UMConfigure initialization or events are expected
		// even after login and role creation.
		launcher(true).setup();
		send(MainActivity.Login_Success, "");
		send(MainActivity.Create_Actor, "hero");
		assertFalse(UMConfigure.getInitStatus() || logged("orzsxc:__login") || logged("orzsxc:__create_role"));
	}
}
