/*
 * Parses an XML update description into version, download URL and change-log data for the app and
 * for a database. parse reads the stream with an Android pull parser. It creates an Update when it
 * meets an android start tag, then fills fields from the child tags it recognizes, matching names
 * without regard to case. Tags before the first android tag are ignored, and the result is null if
 * no android tag appears. The stream is closed on every path. parse never fills downmakerUrl; it
 * is set only through its setter.
 */
package cn.lorvaria.data;

import android.util.Xml;

import cn.lorvaria.tools.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Update implements Serializable {
	
	public static final String NODE_ROOT = "dotaartifact";//更新文件的根节点名称

	public static final String UTF8 = "UTF-8";
	
	private int versionCode;//  版本号
	private String versionName;//  版本名称
	private String downloadUrl;//  升级包下载地址
	private String updateLog;//  更新记录
	private String downmakerUrl;
	private int dbVersionCode;
	private String dbVersionName;
	private String dbDownloadUrl;
	private String dbUpdateLog;
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	/**
	 * 解析xml文件
	 */
	public static Update parse(InputStream is) throws IOException{
		// Remains null unless an android start tag is reached, and that null is what the method
		// returns.
		Update update = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, UTF8);
			for (int eventType = parser.getEventType(); 
					eventType != XmlPullParser.END_DOCUMENT;
					eventType = parser.next()) {
				// getName is null for text events, but the name is only dereferenced inside the
				// START_TAG case, where it is set.
				String node = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A later android tag creates a fresh object and drops the values read so far,
					// so only the last android block's children reach the result.
					if (node.equalsIgnoreCase("android")) {
						update = new Update();
					}else if(null != update){
						if (node.equalsIgnoreCase("versionCode")) {
							// nextText consumes the element text and its end tag, so the loop's
							// next() resumes after this element. For <versionCode>12</versionCode>
							// the text "12" goes to StringUtils.toInt with 0 as the second
							// argument.
							update.setVersionCode(StringUtils.toInt(parser.nextText(),0));
						}else if (node.equalsIgnoreCase("versionName")) {
							update.setVersionName(parser.nextText());
						}else if (node.equalsIgnoreCase("downloadUrl")) {
							update.setDownloadUrl(parser.nextText());
						}else if (node.equalsIgnoreCase("updateLog")) {
							update.setUpdateLog(parser.nextText());
						}else if (node.equalsIgnoreCase("dbversionCode")) {
							update.setDbVersionCode(StringUtils.toInt(parser.nextText(),0));
						}else if (node.equalsIgnoreCase("dbversionName")) {
							update.setDbVersionName(parser.nextText());
						}else if (node.equalsIgnoreCase("dbdownloadUrl")) {
							update.setDbDownloadUrl(parser.nextText());
						}else if (node.equalsIgnoreCase("dbupdateLog")) {
							update.setDbUpdateLog(parser.nextText());
						}
					}
					break;

				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// A malformed document is only printed here. The method then returns whatever it had
			// built, which may be null or partly filled.
			e.printStackTrace(); 
		}finally{
			// Runs even when parsing fails, so the caller's stream is always closed and must not
			// be read again. An IOException from reading or closing propagates to the caller.
			if (null != is) {
				is.close();
			}
		}
		return update;
	}
	public String getDownmakerUrl() {
		return downmakerUrl;
	}
	public void setDownmakerUrl(String downmakerUrl) {
		this.downmakerUrl = downmakerUrl;
	}
	public int getDbVersionCode() {
		return dbVersionCode;
	}
	public void setDbVersionCode(int dbVersionCode) {
		this.dbVersionCode = dbVersionCode;
	}
	public String getDbVersionName() {
		return dbVersionName;
	}
	public void setDbVersionName(String dbVersionName) {
		this.dbVersionName = dbVersionName;
	}
	public String getDbDownloadUrl() {
		return dbDownloadUrl;
	}
	public void setDbDownloadUrl(String dbDownloadUrl) {
		this.dbDownloadUrl = dbDownloadUrl;
	}
	public String getDbUpdateLog() {
		return dbUpdateLog;
	}
	public void setDbUpdateLog(String dbUpdateLog) {
		this.dbUpdateLog = dbUpdateLog;
	}
}
