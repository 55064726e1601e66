// 替身：脚本游戏引擎（宿主程序，不在此重建）的 Java 调 JS 入口，只记录交给它的脚本。
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
	public static void RunJS(String script) {
		Log.i("ConchJNI", "RunJS " + script);
	}
}
