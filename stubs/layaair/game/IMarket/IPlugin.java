// 替身：脚本游戏引擎（宿主程序，不在此重建）的插件接口，只含本工程调用的成员。
package layaair.game.IMarket;

import android.view.View;

public interface IPlugin {
	void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy);
	void game_plugin_set_option(String key, String value);
	boolean game_plugin_init(int threadMode);
	View game_plugin_get_view();
	void game_plugin_onPause();
	void game_plugin_onResume();
	void game_plugin_onDestory();
}
