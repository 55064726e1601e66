// 替身：渠道的登录 SDK（拿不到）。登录一个本地游客，只含 SDKManager 调用的成员；生命周期回调什么也不做。
package channel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GuestSDK {
	public interface Callback {
		void onResult(boolean success, String uid);
	}

	public static void init(Activity activity, Callback callback) {
		callback.onResult(activity != null, null);
	}

	// 本地游客：第一次登录时生成 uid 并保存，之后沿用
	public static void login(Activity activity, Callback callback) {
		SharedPreferences sp = activity.getSharedPreferences("guest_sdk", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = "guest_" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uid", uid).apply();
		}
		callback.onResult(true, uid);
	}

	public static void onLifecycle(Activity activity, String event) {
	}
}
