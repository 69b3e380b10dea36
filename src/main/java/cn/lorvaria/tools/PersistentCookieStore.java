/*
 * Keeps cookies in a list in memory and mirrors each one as a JSON string in a private
 * SharedPreferences file, so they survive restarts. The constructor reloads the saved entries and
 * then drops expired ones. addCookie, clearExpired and clear change the list and the file together
 * under the object's lock.
 */
package cn.lorvaria.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 保存在SharedPreferences中的cookie
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS = "CookiePrefsFile";
	private final SharedPreferences prefs;
	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
				BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value"));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", null));
				if (json.has("expiry")) {
					// Expiry is stored as epoch milliseconds; without it the cookie has no expiry
					// date and isExpired reports false.
					cookie.setExpiryDate(new Date(json.getLong("expiry")));
				}
				cookies.add(cookie);
			} catch (JSONException e) {
				// An entry that is not valid JSON or has no name is deleted, so the next load does
				// not read it again.
				prefs.edit().remove(entry.getKey()).apply();
			}
		}
		clearExpired(new Date());
	}

	private static String key(Cookie cookie) {
		// Cookie sid with domain d gets the key sid@d. Two cookies that differ only in path share
		// one key, so the newer one replaces the older.
		return cookie.getName() + "@" + cookie.getDomain();
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		// The loop walks backwards so that removing an entry does not shift indices it has not yet
		// visited.
		for (int i = cookies.size() - 1; i >= 0; i--) {
			if (key(cookies.get(i)).equals(key(cookie))) {
				cookies.remove(i);
			}
		}
		// An expired cookie acts as a deletion: the old copy is already gone from the list, and
		// here it is removed from the file too.
		if (cookie.isExpired(new Date())) {
			prefs.edit().remove(key(cookie)).apply();
			return;
		}
		cookies.add(cookie);
		try {
			JSONObject json = new JSONObject().put("name", cookie.getName()).put("value", cookie.getValue())
					.put("domain", cookie.getDomain()).put("path", cookie.getPath());
			if (cookie.getExpiryDate() != null) {
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
			prefs.edit().putString(key(cookie), json.toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		// A copy is returned so that callers can iterate while other threads add cookies.
		return new ArrayList<Cookie>(cookies);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		for (int i = cookies.size() - 1; i >= 0; i--) {
			if (cookies.get(i).isExpired(date)) {
				prefs.edit().remove(key(cookies.remove(i))).apply();
				cleared = true;
			}
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		prefs.edit().clear().apply();
	}
}
