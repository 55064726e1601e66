// 替代：引擎厂商的自动更新模块（拿不到）的小型可用实现，只含被调用的成员。
// 下载 config.ini 的 ApkUpdateUrl 指向的版本文件（XML：versionCode、apkUrl、gameUrl），与已安装的 versionCode 比较：
// 相同或更旧 → 1；下载失败或超时 → 6；更新 → 询问，同意后下载 APK 交给安装程序 → 4，不同意 → 0。
package layaair.autoupdateversion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.ValueCallback;

import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import layaair.game.config.config;

public class AutoUpdateAPK {
	private static final String TAG = "AutoUpdateAPK";
	private static final int TIMEOUT = 10000;
	private static AutoUpdateAPK mInstance;
	private final Context mContext;
	private final ValueCallback<Integer> mCallback;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mApkUrl;
	private String mGameUrl = "";

	// 收到消息（存储权限已获得）后下载 APK
	public Handler updateHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			downloadApk();
		}
	};

	public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
		mInstance = this;
		mContext = context;
		mCallback = callback;
		downloadVersionXML(config.GetInstance().getProperty("ApkUpdateUrl"));
	}

	public static AutoUpdateAPK getInstance() {
		return mInstance;
	}

	public String getGameUrl() {
		return mGameUrl;
	}

	public void downloadVersionXML(final String url) {
		new Thread(() -> {
			try (InputStream is = open(url)) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
				final int versionCode = Integer.parseInt(text(root, "versionCode"));
				final String apkUrl = text(root, "apkUrl");
				final String gameUrl = text(root, "gameUrl");
				mMainHandler.post(() -> onVersion(versionCode, apkUrl, gameUrl));
			} catch (Exception e) {
				Log.e(TAG, "版本文件下载失败: " + url, e);
				reply(6);
			}
		}).start();
	}

	private void onVersion(int versionCode, String apkUrl, String gameUrl) {
		int installed = 0;
		try {
			installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (versionCode <= installed) {
			mGameUrl = gameUrl;
			mCallback.onReceiveValue(1);
			return;
		}
		mApkUrl = apkUrl;
		DialogHelper.Confirm(mContext, "版本更新", "发现新版本，是否立即更新？", "更新", (dialog, which) -> {
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				updateHandler.sendEmptyMessage(1);
			} else {
				ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			}
		}, "取消", (dialog, which) -> mCallback.onReceiveValue(0));
	}

	private void downloadApk() {
		new Thread(() -> {
			final File apk = new File(mContext.getExternalFilesDir(null), "update.apk");
			try (InputStream is = open(mApkUrl); OutputStream os = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = is.read(buffer)) > 0; ) {
					os.write(buffer, 0, n);
				}
			} catch (Exception e) {
				Log.e(TAG, "APK 下载失败: " + mApkUrl, e);
				reply(6);
				return;
			}
			mMainHandler.post(() -> {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				mCallback.onReceiveValue(4);
			});
		}).start();
	}

	private void reply(final int value) {
		mMainHandler.post(() -> mCallback.onReceiveValue(value));
	}

	private static InputStream open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn.getInputStream();
	}

	private static String text(Element root, String tag) {
		return root.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
