package demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动：像 Android 一样用启动 Intent 打开 MainActivity（mvn -q test -Dtest=Start），并在本机提供更新服务器替身 stubs/update/。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	// 更新服务器提供的文件（路径 → 内容），取自 stubs/update/，测试可以替换
	public static final Map<String, byte[]> files = new HashMap<>();
	private static HttpServer server;

	public static void serve() throws Exception {
		// The map is reloaded on every call, so edits made by an earlier test do not carry over;
		// the server itself is created only once until stopServer.
		files.clear();
		for (File f : new File("stubs/update").listFiles()) {
			files.put("/" + f.getName(), Files.readAllBytes(f.toPath()));
		}
		if (server != null) {
			return;
		}
		Properties ini = new Properties();
		ini.load(new FileInputStream("src/main/assets/config.ini"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(ini.getProperty("ApkUpdateUrl")).getPort()), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// An unknown path gets 404 with length -1, which means no body; 200 sends the exact
			// byte count.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public static void stopServer() {
		if (server != null) {
			server.stop(0);
			// Cleared so that the next serve() builds a new server instead of returning early.
			server = null;
		}
	}

	// 运行主线程消息循环，直到条件成立（最多 10 秒）
	public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the virtual looper clock by 10 ms and also sleeps 10 ms of real time
		// so background threads such as HTTP downloads can progress. After 1000 rounds it gives up
		// and returns false. For example, a condition that becomes true on the 3rd round returns
		// true after 30 ms of looper time.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	// 以启动 Intent 打开 MainActivity；later 为真时表示已经同意过协议（不是第一次进入）
	public static ActivityController<MainActivity> launcher(boolean later) {
		if (later) {
			// Saves consent before the activity is built so that MainActivity treats this as a
			// later launch. When later is false, nothing is written and the current stored state
			// decides.
			SPUtils.put(RuntimeEnvironment.getApplication(), "SP_IS_FIRST_ENTER_APP", false);
		}
		// Only builds the activity; callers must call setup() or lifecycle steps to run it.
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	// 已授权、已同意协议时启动到游戏画面
	public static ActivityController<MainActivity> launchGame() throws Exception {
		serve();
		// Granted up front so that no permission request holds up the chain.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<MainActivity> controller = launcher(true).setup();
		if (!runUntil(() -> controller.get().isLaunchGame)) {
			throw new AssertionError("游戏没有启动");
		}
		return controller;
	}

	// 像系统一样回答最早一个尚未回答的权限申请
	public static int answerPermissions(Activity activity, int result) {
		// A request must be pending: ActivityCompat.requestPermissions shows up in Robolectric as
		// an activity started for result, carrying the permission names.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, result);
		if (result == PackageManager.PERMISSION_GRANTED) {
			// Granting app-wide as well makes later checkSelfPermission calls see the permission,
			// not only the result callback.
			shadowOf(activity.getApplication()).grantPermissions(names);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the request code so that tests can tell whose request it was, such as 102 for
		// SDKManager or 100 for the storage request.
		return request.requestCode;
	}

	public static void click(View view) {
		view.performClick();
		// Idling afterwards lets the click's posted work and handlers finish before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first walk: a TextView, buttons included, gives its text plus a newline and is not
	 * searched further; other ViewGroups join their children's text; any other view gives "".
	 */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static void printScreen(MainActivity activity) {
		System.out.println("== 屏幕文字:");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.print(texts(dialog.getWindow().getDecorView()));
			}
		}
		System.out.print(texts(activity.getWindow().getDecorView()));
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		serve();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity activity = launcher(false).setup().get();
		// More than one shown dialog means the protocol dialog is up on top of the splash.
		runUntil(() -> ShadowDialog.getShownDialogs().size() > 1);
		printScreen(activity);
		System.out.println("== 点击 同意");
		View agree = ShadowDialog.getLatestDialog().findViewById(activity.getResources().getIdentifier("tv_agree", "id", activity.getPackageName()));
		click(agree);
		runUntil(() -> activity.isLaunchGame);
		Log.i("Start", "游戏已启动: " + activity.isLaunchGame);
		printScreen(activity);
	}
}
