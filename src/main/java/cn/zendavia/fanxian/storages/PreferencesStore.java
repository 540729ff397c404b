/*
 * Singleton wrapper over the private SharedPreferences file "fanxian". getInstance returns null
 * until initPreferencesStore has run, and each init call replaces the instance. The save overloads
 * commit each write synchronously and return this, so calls can be chained. Reads return the given
 * default when the key is absent.
 */
package cn.zendavia.fanxian.storages;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件存取
 */
public class PreferencesStore {

	private static final String FILE_NAME = "fanxian";
	private static PreferencesStore mInstance;
	private SharedPreferences sp;

	private PreferencesStore(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void initPreferencesStore(Context context) {
		mInstance = new PreferencesStore(context);
	}

	public static PreferencesStore getInstance() {
		return mInstance;
	}

	public PreferencesStore save(String key, boolean value) {
		// commit writes to disk on the calling thread before returning.
		sp.edit().putBoolean(key, value).commit();
		return this;
	}

	public PreferencesStore save(String key, String value) {
		sp.edit().putString(key, value).commit();
		return this;
	}

	public PreferencesStore save(String key, int value) {
		sp.edit().putInt(key, value).commit();
		return this;
	}

	public String readString(String key, String defValue) {
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return sp.getString(key, defValue);
	}

	public int readInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public boolean readBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
