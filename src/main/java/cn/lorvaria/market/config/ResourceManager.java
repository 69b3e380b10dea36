/*
 * Holds a single shared SharedPreferences in a public static field.
 */
package cn.lorvaria.market.config;

import android.content.SharedPreferences;

public class ResourceManager {
	public static SharedPreferences prefs;
}
