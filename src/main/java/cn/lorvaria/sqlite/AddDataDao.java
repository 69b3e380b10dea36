/*
 * Saves and looks up splash ads in the app database through xUtils DbUtils. Database errors are
 * printed and swallowed, so callers get no exception.
 */
package cn.lorvaria.sqlite;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import cn.lorvaria.data.AdverData;

/**
 * 启动页广告，以图片地址(litpic)为键
 */
public class AddDataDao {
	private final DbUtils db;

	public AddDataDao(Context context) {
		db = DbUtils.create(context, ContentDB.DNNAME);
	}

	/**
	 * 保存广告，status 为广告类型(1 网页，2 下载)
	 */
	public void saveAdverData(AdverData data, int status) {
		data.setStatus(status);
		try {
			// saveOrUpdate replaces a stored row with the same id instead of adding a second one.
			db.saveOrUpdate(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片地址为 litpic 的广告
	 */
	public List<AdverData> getCollectList(String litpic) {
		// Holds at most one ad, because the lookup is by id; it stays empty when nothing is found
		// or on error.
		List<AdverData> list = new ArrayList<AdverData>();
		try {
			AdverData data = db.findById(AdverData.class, litpic);
			if (data != null) {
				list.add(data);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
