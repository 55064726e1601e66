// 替身：脚本游戏引擎（宿主程序，不在此重建）。保存代理与选项，给出一个普通的 View 作为游戏画面。
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
	private static final String TAG = "GameEngine";
	private final Context mContext;
	private IPluginRuntimeProxy mProxy;
	private final Map<String, String> mOptions = new HashMap<>();
	private View mView;

	public GameEngine(Context context) {
		mContext = context;
	}

	public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
		mProxy = proxy;
	}

	public void game_plugin_set_option(String key, String value) {
		mOptions.put(key, value);
	}

	// 没有可加载的 gameUrl 时初始化失败
	public boolean game_plugin_init(int threadMode) {
		String url = mOptions.get("gameUrl");
		if (url == null || url.isEmpty()) {
			Log.e(TAG, "game_plugin_init 失败: 没有 gameUrl");
			return false;
		}
		Log.i(TAG, "game_plugin_init " + url);
		mView = new View(mContext);
		return true;
	}

	public View game_plugin_get_view() {
		return mView;
	}

	public void game_plugin_onPause() {
		Log.i(TAG, "game_plugin_onPause");
	}

	public void game_plugin_onResume() {
		Log.i(TAG, "game_plugin_onResume");
	}

	public void game_plugin_onDestory() {
		Log.i(TAG, "game_plugin_onDestory");
	}
}
