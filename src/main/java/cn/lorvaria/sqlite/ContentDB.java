/*
 * Holds the database file name that AddDataDao passes to DbUtils.create.
 */
package cn.lorvaria.sqlite;

/**
 * 应用数据库：下载记录、收藏、忽略的更新、启动广告
 */
public class ContentDB {
	public static final String DNNAME = "lorvaria_market.db";
}
