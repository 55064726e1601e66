/*
 * Writes boolean flags into the private share_data preferences file and reads back any stored
 * value, giving the caller's default when the key is absent.
 */
package demo;

import android.content.Context;

/**
 * SharedPreferences 存取（目前只存 boolean）
 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object value) {
		// value must be a Boolean: other types fail the cast and null fails unboxing.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, (Boolean) value).apply();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
		return value != null ? value : defaultValue;
	}
}
