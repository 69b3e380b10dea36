/*
 * Loads the bundled word list into memory once and answers suggestions with a case-insensitive
 * substring search over it. getInstance builds the single instance from the application context,
 * so later calls reuse the words already loaded, even when a different context is passed.
 */
package cn.lorvaria.sqlite;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import cn.lorvaria.market.R;

/**
 * 搜索联想：随应用发布的词表(res/raw/search_words)中的模糊匹配
 */
public class SearchDao {
	private static SearchDao instance;
	private final List<String> words = new ArrayList<String>();

	private SearchDao(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.search_words), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped, and each word is stored trimmed.
				if (line.trim().length() > 0) {
					words.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized SearchDao getInstance(Context context) {
		if (instance == null) {
			instance = new SearchDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 包含 text 的词(不区分大小写)，text 为空时没有
	 */
	public List<String> getSearchList(String text) {
		List<String> list = new ArrayList<String>();
		if (text == null || text.length() == 0) {
			return list;
		}
		for (String word : words) {
			// Both sides are lowercased before contains, so text "ab" matches the word "Fabric".
			if (word.toLowerCase().contains(text.toLowerCase())) {
				list.add(word);
			}
		}
		return list;
	}
}
