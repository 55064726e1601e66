/*
 * Covers the consent dialog on first launch. It shows over the splash after a delay. Agreeing
 * saves the flag and runs the startup chain. Refusing finishes the activity and saves nothing. A
 * launch after consent skips the dialog.
 */
package demo;

import static demo.Start.answerPermissions;
import static demo.Start.click;
import static demo.Start.launcher;
import static demo.Start.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdk.SDKManager;

// 第一次进入：用户协议和隐私政策弹窗
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
	private static TextView view(Dialog dialog, String id) {
		// The id is resolved by name in the app package; an unknown name resolves to 0 and gives a
		// null view.
		return (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
	}

	private static Dialog protocolDialog(MainActivity activity) {
		// Advances the main looper's virtual clock so that the delayed dialog gets posted; the
		// latest dialog must then be a showing one other than the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && dialog != MainActivity.mSplashDialog);
		return dialog;
	}

	@Test
	public void firstLaunchShowsProtocolDialogOverSplash() {
		MainActivity activity = launcher(false).setup().get();
		// At 400 ms only the splash is up; protocolDialog adds another 500 ms, so the protocol
		// dialog appears after 400 ms and by 900 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertSame(MainActivity.mSplashDialog, ShadowDialog.getLatestDialog());
		Dialog dialog = protocolDialog(activity);
		assertEquals("用户协议和隐私政策", view(dialog, "tv_title").getText().toString());
		assertTrue(view(dialog, "tv_1").getText().toString().startsWith("（1）《隐私政策》"));
		TextView links = view(dialog, "tv_2");
		// ARGB value with full alpha; LinkMovementMethod is needed for the links in the text to
		// react to taps.
		assertEquals(0xFFE53935, links.getLinkTextColors().getDefaultColor());
		assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
		assertTrue(MainActivity.mSplashDialog.isShowing());
	}

	@Test
	public void agreeSavesFirstEntryAndStartsGameInit() throws Exception {
		// The server must be up first, because agreeing starts the version check over HTTP.
		Start.serve();
		MainActivity activity = launcher(false).setup().get();
		Dialog dialog = protocolDialog(activity);
		click(view(dialog, "tv_agree"));
		assertFalse(dialog.isShowing());
		assertFalse(MainActivity.isFirstEnterApp());
		assertSame(activity, JSBridge.mMainActivity);
		// The first pending request is SDKManager's (102). Granting it also grants
		// READ_PHONE_STATE app-wide, so AndroidDeviceInfo.init finds it granted and never asks
		// with 101, and both parts end up initialized.
		assertEquals(102, answerPermissions(activity, PackageManager.PERMISSION_GRANTED));
		assertTrue(SDKManager.sdk.isInitialized && MainActivity.androidDeviceInfo.isInitialized);
		assertEquals(SDKManager.SDK_TAG, CrashReport.getAppChannel());
		// A receiver registered for ACTION_BATTERY_CHANGED shows the battery watching has started.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		assertTrue(runUntil(() -> activity.isLaunchGame));
	}

	@Test
	public void disagreeFinishesAndNextLaunchAsksAgain() {
		MainActivity activity = launcher(false).setup().get();
		click(view(protocolDialog(activity), "tv_cancel"));
		assertTrue(activity.isFinishing());
		// Cancel wrote no consent flag, so a fresh launcher(false) shows the dialog again.
		assertNotNull(view(protocolDialog(launcher(false).setup().get()), "tv_agree"));
	}

	@Test
	public void laterLaunchSkipsDialog() throws Exception {
		MainActivity activity = launcher(true).setup().get();
		// A full second passes with the splash still the latest dialog, which proves no protocol
		// dialog was shown; the bridge is still set without a consent step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(MainActivity.mSplashDialog, ShadowDialog.getLatestDialog());
		assertSame(activity, JSBridge.mMainActivity);
	}
}
