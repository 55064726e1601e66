// 替身：脚本游戏引擎的配置读取，读取 key=value 行。
package layaair.game.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class config {
	private static config mInstance;
	private final Properties mProperties = new Properties();
	public boolean m_bCheckNetwork = true;

	public static config GetInstance() {
		if (mInstance == null) {
			mInstance = new config();
		}
		return mInstance;
	}

	public void init(InputStream is) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			mProperties.clear();
			mProperties.load(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String key) {
		return mProperties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return mProperties.getProperty(key, defaultValue);
	}
}
