/*
 * Counts started activities to tell foreground from background: the count is 0 only while no
 * activity is started. Every 0→1 transition sends App_ForForeground to the game, including the
 * very first launch and each return after all activities stopped. A 1→2 start stays silent.
 */
package demo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录前后台：没有已启动的 Activity 时在后台，回到前台时通知 MainActivity
 */
public class GameApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private int mStartedCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered in onCreate so that the count sees every activity start from the first one
		// on.
		registerActivityLifecycleCallbacks(this);
	}

	public boolean isBackground() {
		return mStartedCount == 0;
	}

	public void onActivityStarted(Activity activity) {
		if (mStartedCount++ == 0) {
			MainActivity.SendGameMessage(MainActivity.App_ForForeground, "", 0);
		}
	}

	public void onActivityStopped(Activity activity) {
		mStartedCount--;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	public void onActivityResumed(Activity activity) {}
	public void onActivityPaused(Activity activity) {}
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	public void onActivityDestroyed(Activity activity) {}
}
