/*
 * Fetches market data from an HTTP JSON API and hands the results to a GetDataBackcall. Most
 * methods follow the same pattern. They build a request URL, either through getFullUrl or from a
 * fixed endpoint plus WelcomePage.getQueryParams(). They read the body through HttpFetcher and
 * ResponseDecoder and parse the JSON into data objects. Then they call backcall with the result,
 * or call errorBackcall after five failed attempts. The list and detail methods for apps merge
 * local download state from DownloadDao into the parsed items. The shared field next carries the
 * last parsed "more pages" flag between calls. Login, registration and update checks post form
 * bodies with Apache HttpClient instead of HttpFetcher.
 */
package cn.lorvaria.market.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import cn.lorvaria.market.WelcomePage;
import cn.lorvaria.market.dao.DownloadDao;
import cn.lorvaria.market.util.AppLogger;
import cn.lorvaria.market.util.HttpFetcher;
import cn.lorvaria.market.util.ResponseDecoder;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every network method repeats one retry loop. A counter of failed attempts is checked at
 * the top of each pass, and any exception in the pass increments it. Reaching 5 ends the method
 * with errorBackcall. So a request is tried at most five times, and the callback gets either one
 * success result or one error.
 */
public class DataGeterImpl implements DataGeter2 {
	/**
	 * Written only by the methods that parse a "next" key: gift list, collection sub page, app
	 * list, my card list, news list and slide list. Other methods return it unchanged, so on this
	 * instance it holds whatever the last of those methods parsed, or false if none has run.
	 */
	private boolean next;
	private final DownloadDao downFileDao;
	String TAG = "Json message";

	public DataGeterImpl() {
		this.downFileDao = new DownloadDao((byte) 0);
	}

	/**
	 * Posts a comment as query parameters in a single attempt with no retry. It returns false
	 * without calling backcall if any value is null or blank. Success means only that HttpFetcher
	 * returned a non-null stream; the response body is never read.
	 */
	public static boolean setCommentData(String[][] args,
			GetDataBackcall backcall, Context context) {
		String urlPath = "http://api.market.example/index.php?m=android&a=commentSave"
				+ WelcomePage.getQueryParams();
		for (String[] part : args) {

			// This check runs for each pair before anything is sent. For example,
			// {{"msg","ok"},{"score"," "}} returns false at the second pair and makes no request.
			if (part[1] == null || "".equals(part[1].trim())) {
				return false;
			}

			// Only the free-text message is URL-encoded, because it may contain spaces, '&' or
			// non-ASCII characters. For example, "好" becomes %E5%A5%BD. Every other value is
			// appended as given, so it must already be safe in a query string.
			if (("msg").equals(part[0])) {
				try {

					urlPath += ("&" + part[0] + "=" + URLEncoder.encode(
							part[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				urlPath += ("&" + part[0] + "=" + part[1]);
			}

		}
		AppLogger.log("urlpath======提交评论=======[" + urlPath + "]");

		try {
			// Any exception thrown while fetching lands in the catch below, so network errors and
			// a null stream both end in errorBackcall and a false return.
			InputStream ris = HttpFetcher.fetch(urlPath, context);
			if (ris == null) {
				backcall.errorBackcall("出错了");
				return false;
			}
			backcall.backcall("成功");

			return true;

		} catch (Exception e) {
			backcall.errorBackcall("出错了");
			AppLogger.log("出错了!");
			return false;
		}
	}

	/**
	 * Deletes a saved card and passes the JSON "result" boolean to backcall. A body that is
	 * exactly "false" ends at once with an error. Any other failure, including a body that is not
	 * valid JSON, counts as a failed attempt and the URL is fetched again.
	 */
	public void delMyCardNumber(String[][] args, GetDataBackcall backcall,
			Context context) {
		String urlPath = getFullUrl("m=ka&a=cardboxdele", args);
		AppLogger.log("获得详情 delMyCardNumber urlPath:" + urlPath);
		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		boolean results = false;
		while (isConnSuccess == false) {
			// Checked before each attempt, so after the fifth caught exception reConn is 5 and the
			// loop reports the error instead of trying a sixth time.
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);

				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				// The comparison is exact, so " false" or "false\n" does not match. Such a body
				// falls through to the JSON parse, which throws and is retried like a network
				// failure.
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsobject = new JSONObject(result);
				results = jsobject.getBoolean("result");
				isConnSuccess = true;

			} catch (Exception e) {
				reConn++;
				// The logged number is the number of the next attempt. After the first failure
				// reConn is 1, and the message reports attempt 2.
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}
		}
		backcall.backcall(results);

	}

	/**
	 * 获得应用下载详情
	 */
	public void getAppDownDetailData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Builds one AppListItemData from the detail endpoint and then overlays its local download
		// state. A finished download sets state 3; a matching unfinished download then replaces
		// that with its own state. Both overlays run inside the try, so an exception from
		// DownloadDao is also counted as a failed attempt and retried.
		AppListItemData alid = null;
		String urlPath = getFullUrl("m=android&a=view", args);
		AppLogger.log("DataGeterImpl>>getAppDownDetailData>>urlPath：" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				// A literal "false" body is reported as an error without retrying.
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsonobject = new JSONObject(result);

				// getInt and getString throw JSONException when a key is missing, and any such
				// throw sends the attempt to the catch for a retry.
				int id = jsonobject.getInt("id");
				// 应用ID
				String name = jsonobject.getString("name");
				// 应用名称
				String shortTitle = jsonobject.getString("title");
				// 应用简称
				int type = jsonobject.getInt("type");
				// 应用种类
				String token = jsonobject.getString("token");
				// token
				String iconPath = jsonobject.getString("icon");
				// 应用图标地址
				String vers = jsonobject.getString("versions");
				// 应用版本
				String packageName = jsonobject.getString("appkey");
				// 应用包名
				int rank = "".equals(jsonobject.getString("rank")) ? 0
						: Integer
								.parseInt(jsonobject.getString("rank").trim());
				// An empty string maps to 0. Other values are trimmed and then parsed, so " 12 "
				// gives 12, while a non-numeric value throws NumberFormatException and is retried.
				int versionCode = "".equals(jsonobject
						.getString("versioncode")) ? 0 : Integer
						.parseInt(jsonobject.getString("versioncode").trim());
				// 应用版本号

				float fileSize = "".equals(jsonobject.getString("size")) ? 0
						: (float) jsonobject.getDouble("size");
				// 应用文件大小
				boolean compel = jsonobject.getBoolean("zt");
				boolean newversion = jsonobject.getBoolean("ka");

				alid = new AppListItemData(id, name, shortTitle, iconPath, vers,
						fileSize, rank, type, token, packageName, versionCode,
						compel, newversion);

				// First pass: any finished download whose id equals this app's id marks the item
				// with state 3.
				List mList1 = new ArrayList<DownMissonData>();
				mList1 = DownloadDao.getFinishedList();
				for (int i = 0; i < mList1.size(); i++) {

					AppLogger.log("name of mList1:"
							+ ((DownMissonData) mList1.get(i)).getName());

					if (((DownMissonData) mList1.get(i)).getId() == id) {

						alid.setState(3);

					}
				}

				// Second pass runs after the finished pass. An id present in both lists therefore
				// ends with the unfinished record's state, not 3.
				List<DownMissonData> ids = new ArrayList<DownMissonData>();
				ids = DownloadDao.getUnfinishedList();
				for (int j = 0; j < ids.size(); j++) {

					if (ids.get(j).getId() == id) {
						alid.setState(ids.get(j).getState());
					}
				}

				isConnSuccess = true;
			} catch (Exception e) {
				AppLogger.logException(e);
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
			}

		}
		// The loop exits only after alid has been assigned, so backcall receives a built object
		// here.
		backcall.backcall(alid);
	}

	// 获得礼包详情
	public void getCardGiftDetailData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Fetches one gift's detail. There is no check for a "false" body, so such a body fails
		// the JSON parse and is retried up to five times before the error callback.
		AppGiftNoData alid = null;
		String urlPath = getFullUrl("m=ka&a=view", args);
		AppLogger
				.log("获得详情 getCardGiftDetailData urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobject = new JSONObject(result);

				String title = jsonobject.getString("title");
				String publishtime = jsonobject.getString("dateline");
				String endtime = jsonobject.getString("endline");
				String introdus = jsonobject.getString("introduction");
				String exchange = jsonobject.getString("reward");
				String exchapathway = jsonobject.getString("operat");
				int did = jsonobject.getInt("did");
				int status = jsonobject.getInt("status");
				int proportion = jsonobject.getInt("proportion");
				String iconPath = jsonobject.getString("icon");
				String packagenames = jsonobject.getString("packagename");
				int packagevrs = jsonobject.getInt("versioncode");

				// The card number comes from the value of the first argument pair, so callers must
				// put it first. A null value gives 0, "42" gives 42, and a non-numeric value
				// throws and is retried.
				int cardNo = Integer.valueOf(args[0][1] == null ? "0"
						: args[0][1]);

				alid = new AppGiftNoData(cardNo, title, publishtime, endtime,
						introdus, exchange, exchapathway, did, status,
						proportion, iconPath, packagenames, packagevrs);
				isConnSuccess = true;
			} catch (Exception e) {
				alid = null;
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(alid);
	}

	/**
	 * 获得礼包列表
	 */
	public void getCardGiftListData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Passes an empty prefix, so the query string is built entirely from args, which must
		// carry the module and action pairs themselves. The first parameter follows a leading "&",
		// for example "?&m=ka&a=lists".
		String urlPath = getFullUrl("", args);
		AppLogger.log("DataGeterImpl>>getCardGiftListData>>urlPath：" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<AppGiftNoData> appItemList = new ArrayList<AppGiftNoData>();
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			// Clearing at the start of each pass drops items parsed by a failed attempt, so a
			// retry does not append them a second time.
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsonobjectall = new JSONObject(result);
				// next is stored in the shared field before the data array is parsed. If parsing
				// then fails, the field keeps this value while the attempt is retried.
				next = jsonobjectall.getBoolean("next");
				AppLogger.log("DataGeterImpl  next :" + next);
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					int did = jsonobject.getInt("aid");

					String title = jsonobject.getString("title");
					int proportion = jsonobject.getInt("proportion");
					String iconPath = jsonobject.getString("icon");

					// The "endline" value is passed in the fourth constructor position, the same
					// position getCardGiftDetailData fills from "endline".
					String publishtime = jsonobject.getString("endline"); // 截止日期
					// List entries carry only id, title, end date, proportion and icon. The other
					// fields are empty strings or 0 until a detail call fills them in.
					AppGiftNoData agnd = new AppGiftNoData(did, title, "",
							publishtime, "", "", "", 0, 0, proportion,
							iconPath, "", 0);
					appItemList.add(agnd);
				}

				isConnSuccess = true;
			} catch (Exception e) {
				AppLogger.logException(e);
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		// The callback receives Object[]{List<AppGiftNoData>, Boolean}, with the boolean autoboxed
		// from next.
		backcall.backcall(new Object[] { appItemList, next });
	}

	// 领号
	public void getCardNumber(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Claims a card number and returns Object[]{stater, number}, both as the raw strings from
		// the response. There is no "false" check; a body that is not JSON is retried.
		String stater = "";
		String number = "";
		String urlPath = getFullUrl("m=ka&a=linghao", args);
		AppLogger.log("获得详情 getCardNumber urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobject = new JSONObject(result);

				stater = jsonobject.getString("stater");
				number = jsonobject.getString("number");
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(new Object[] { stater, number });
	}

	// 淘号，最多取前三个号
	public void getCardNumberTao(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Returns Object[]{status, msgs}. msgs always has three slots, and slots beyond the
		// numbers returned stay null. For example, two returned numbers give [n0, n1, null], and
		// an empty data array gives three nulls.
		int status = 0;
		String[] msgs = new String[3];
		String urlPath = getFullUrl("m=ka&a=taohao", args);
		AppLogger.log("获得详情 getCardNumber urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobject = new JSONObject(result);

				status = jsonobject.getInt("status");
				JSONArray objs = jsonobject.getJSONArray("data");
				if (objs.length() > 0) {
					// Both bounds are needed: the first caps the result at three numbers, and the
					// second stops early when fewer are returned.
					for (int i = 0; i < 3 && i < objs.length(); i++) {
						msgs[i] = objs.getJSONObject(i).getString("number");
					}
				}
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}
		}
		backcall.backcall(new Object[] { status, msgs });
	}

	/**
	 * 获得热门合辑列表
	 */
	public void getCollectionListData(GetDataBackcall backcall, Context context) {
		// Fixed endpoint with no caller arguments. The response's "next" key is not read, so the
		// second element returned is the field left by an earlier call.
		String urlPath = "http://api.market.example/index.php?m=android&a=compilation"
				+ WelcomePage.getQueryParams();
		AppLogger.log("获得热门合辑列表 getCollectionListData urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<CollectionListItemData> appItemList = new ArrayList<CollectionListItemData>();
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			// Cleared each pass so a half-parsed attempt does not leave duplicate entries when
			// retried.
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);

				JSONObject jsonobjectall = new JSONObject(result);

				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					int aid = jsonobject.getInt("aid");
					// 热门合辑ID
					int click = jsonobject.getInt("click");
					// 点击数
					String description = jsonobject.getString("description");
					// 简单描述
					String pubdate = jsonobject.getString("pubdate");
					// 最后更新时间
					String shorttitle = jsonobject.getString("shorttitle");
					// 简称
					String iconPath = jsonobject.getString("icon");
					// Icon URL地址
					String title = jsonobject.getString("title");
					// 合辑标题

					CollectionListItemData alid = new CollectionListItemData(
							aid, click, description, pubdate, shorttitle, title,
							iconPath);

					appItemList.add(alid);

				}
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				// The exception text is appended here, so the log shows why each attempt failed.
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接"
						+ e.toString());
				continue;
			}

		}

		backcall.backcall(new Object[] { appItemList, next });
	}

	/**
	 * 获得合辑列表子数据
	 */
	public void getCollectionSubPageList(String[][] args,
			GetDataBackcall backcall, Context context) {
		// Builds its URL like getFullUrl, but starts from the fixed endpoint plus
		// WelcomePage.getQueryParams(), with each pair appended unencoded. Unlike
		// getAppDownDetailData, the download state merge runs after the loop, outside the try, so
		// an exception there reaches the caller instead of causing a retry.
		String urlPath = "http://api.market.example/index.php?m=android&a=compilationview"
				+ WelcomePage.getQueryParams();
		for (String[] part : args) {
			urlPath += ("&" + part[0] + "=" + part[1]);
		}
		AppLogger.log("获得热门合辑子列表 getCollectionSubPageList url:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobjectall = new JSONObject(result);
				next = jsonobjectall.getBoolean("next");
				AppLogger.log("DataGeterImpl  next :" + next);
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					int id = jsonobject.getInt("id");
					// 应用ID
					String name = jsonobject.getString("title");
					// 应用名称
					String shortTitle = jsonobject.getString("shorttitle");
					// 应用简称
					int type = jsonobject.getInt("type");
					// 应用种类
					String token = jsonobject.getString("token");
					// token
					String iconPath = jsonobject.getString("icon");
					// 应用图标地址
					String vers = jsonobject.getString("versions");
					// 应用版本
					String packageName = jsonobject.getString("appkey");
					// 应用包名
					int rank = jsonobject.getInt("rank");

					// A JSON null reads back from getString as the text "null", so both "null" and
					// "" map to 0. The value is not trimmed here, so " 12" throws
					// NumberFormatException and is retried.
					int versionCode = "null".equals(jsonobject
							.getString("versioncode")) || "".equals(jsonobject
							.getString("versioncode")) ? 0 : Integer
							.parseInt(jsonobject.getString("versioncode"));
					// 应用版本号

					float fileSize = "".equals(jsonobject.getString("size")) ? 0
							: (float) jsonobject.getDouble("size");
					// 应用文件大小
					boolean compel = jsonobject.getBoolean("zt");
					boolean newversion = jsonobject.getBoolean("ka");

					AppListItemData alid = new AppListItemData(id, name,
							shortTitle, iconPath, vers, fileSize, rank, type,
							token, packageName, versionCode, compel, newversion);
					appItemList.add(alid);

				}
				isConnSuccess = true;
			} catch (Exception e) {
				AppLogger.logException(e);
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}
		}

		// Nested scan of finished downloads against the parsed items. Each id match sets state 3;
		// the cost is finished count times item count.
		List<DownMissonData> mList1 = new ArrayList<DownMissonData>();
		mList1 = DownloadDao.getFinishedList();
		for (int i = 0; i < mList1.size(); i++) {

			for (int j = 0; j < appItemList.size(); j++) {

				if (((DownMissonData) mList1.get(i)).getId() == (appItemList
						.get(j)).getId()) {
					(appItemList.get(j)).setState(3);
				}
			}
		}

		// Runs after the finished scan, so an unfinished record's state wins for an id found in
		// both lists.
		List<DownMissonData> mList2 = new ArrayList<DownMissonData>();
		mList2 = DownloadDao.getUnfinishedList();
		for (int h = 0; h < mList2.size(); h++) {

			for (int p = 0; p < appItemList.size(); p++) {

				if (((DownMissonData) mList2.get(h)).getId() == (appItemList
						.get(p)).getId()) {
					(appItemList.get(p)).setState(((DownMissonData) mList2
							.get(h)).getState());
				}
			}

		}

		backcall.backcall(new Object[] { appItemList, next });
	}

	/**
	 * 获得评论列表，最多重试5次
	 */
	@Override
	public void getCommentData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Only each pair's value is used, as aid; its key is ignored. Each pair appends its own
		// aid, pagesize=10 and page=1, so one pair gives a single request for the first ten
		// comments.
		String urlPath = "http://api.market.example/index.php?m=android&a=comment"
				+ WelcomePage.getQueryParams();
		for (String[] part : args) {
			urlPath += ("&aid=" + part[1] + "&pagesize=10&page=1");
		}

		AppLogger.log("getCommentData urlPath" + urlPath);
		String result = "";
		boolean isConnSuccess = false;
		List<AppCommentListData> commentList = new ArrayList<AppCommentListData>();
		int reConn = 0;
		while (isConnSuccess == false) {
			commentList.clear();
			if (reConn == 5) {
				Log.e("waring", "conn error");
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				// Unlike the other methods, a literal "false" body means no comments. It delivers
				// an empty list as a success rather than an error.
				if (result.equals("false")) {
					backcall.backcall(new Object[] { commentList, true });
					return;
				}

				JSONObject jsonobjectall = new JSONObject(result);
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					int id = jsonobject.getInt("id");
					int score = jsonobject.getInt("score");
					String name = jsonobject.getString("username");
					String commentDate = jsonobject.getString("dtime"); // 评论时间
					String comment = jsonobject.getString("msg");

					AppCommentListData acld = new AppCommentListData(id, score,
							name, commentDate, comment);
					commentList.add(acld);

				}
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}
		}
		// The second element is the literal true, not the shared next field.
		backcall.backcall(new Object[] { commentList, true });
	}

	/**
	 * 获得应用详情
	 */
	@Override
	public void getData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Fetches full app details into an AppDetailListData. There is no "false" check. The
		// update time drops the last nine characters of "pubdate", so a pubdate shorter than nine
		// characters throws StringIndexOutOfBoundsException and the attempt is retried.
		AppDetailListData alid = null;
		String urlPath = getFullUrl("m=android&a=view", args);
		AppLogger.log("获得详情 getData urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobject = new JSONObject(result);

				int id = jsonobject.getInt("id");
				// 应用ID
				String name = jsonobject.getString("title");
				// 应用名称
				String intro = jsonobject.getString("typename");
				// 应用类别名称
				String iconPath = jsonobject.getString("icon");
				// 应用图标地址
				String vers = jsonobject.getString("versions");
				// 应用版本
				String fileSize = jsonobject.getString("size") + "";
				// 应用文件大小
				String token = jsonobject.getString("token");
				// token
				String packageName = jsonobject.getString("appkey");
				// 应用包名
				int rank = jsonobject.getInt("rank");
				// 去掉 pubdate 末尾的 9 个字符，只保留日期部分
				String updateTime = jsonobject.getString("pubdate").substring(
						0,
						jsonobject.getString("pubdate").length() - 9);
				// 应用更新时间
				String lincences = jsonobject.getString("accreditname");
				// 应用授权信息
				if ("null".equals(lincences)) {
					// A JSON null for the licence name reads back as the text "null", so it is
					// replaced with an empty string before display.
					lincences = "";
				}
				String language = jsonobject.getString("exp");

				String languageOfUser = jsonobject.getString("languagename");
				String download = jsonobject.getString("downs");

				// The value is read with getString and parsed again. This accepts either a real
				// JSON array or a string that contains array text, since getString on an array
				// returns its JSON text.
				JSONArray imgJson = new JSONArray(
						jsonobject.getString("imgurls"));

				String[] imgUrl = new String[imgJson.length()];
				// Each element is turned into text with toString. An empty array gives a
				// zero-length imgUrl, not null.
				for (int i = 0; i < imgJson.length(); i++) {
					AppLogger.log("getData [imgurl" + i + ":"
							+ imgJson.get(i).toString() + "]");
					imgUrl[i] = imgJson.get(i).toString();
				}

				alid = new AppDetailListData(id, name, iconPath, intro,
						iconPath, vers, fileSize, rank, updateTime, lincences,
						language, languageOfUser, download, imgUrl, token,
						packageName);
				isConnSuccess = true;
			} catch (Exception e) {
				alid = null;
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}
		}
		backcall.backcall(alid);
	}

	/**
	 * 获取下载的进度
	 */
	public void getDownProgressData(String[][] args, GetDataBackcall backcall) {
		// No network access and no retry. The DownloadDao progress list is handed straight to
		// backcall on the calling thread, and errorBackcall is never used.
		List<DownMissonData> list = DownloadDao.getProgressList();
		backcall.backcall(list);

	}

	/**
	 * 获得推荐下载服务器列表
	 */
	public void getDownServerCount(GetDataBackcall backcall, Context context) {
		String result = "";
		// Returns the raw response text unparsed as the first element, paired with the shared next
		// field. A literal "false" body is reported as an error.
		String urlPath = "http://api.market.example/index.php?m=android&a=downloadServerCount"
				+ WelcomePage.getQueryParams();
		AppLogger.log("DataGeterImpl>>getListData>>urlPath：" + urlPath);

		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {

				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				isConnSuccess = true;
			} catch (Exception e) {
				// With no continue here, the loop still repeats because isConnSuccess stays false,
				// and the counter check at the top ends it after five failures.
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");

			}
		}

		backcall.backcall(new Object[] { result, next });

	}

	/**
	 * 获取已下载的列表
	 */
	public void getDownloadedDatalist(String[][] args, GetDataBackcall backcall) {
		// Like getDownProgressData, this reads local download records only and makes no request.
		List<DownMissonData> down = DownloadDao.getDownloadedList();
		backcall.backcall(down);
	}

	/**
	 * Concatenates the base endpoint, the prefix and "&key=value" for each pair, without encoding.
	 * For example, prefix "m=ka&a=view" with {{"id","5"}} gives the query "m=ka&a=view&id=5". Each
	 * pair needs at least two elements, and extra elements are ignored. Empty args leave just the
	 * prefix, and WelcomePage.getQueryParams() is not added.
	 */
	public String getFullUrl(String prefix, String[][] ls) {
		String temp = "http://api.market.example/index.php?" + prefix;
		for (String[] m : ls) {
			AppLogger.log("URL链接参数大小：" + m.length);
			temp += ("&" + m[0] + "=" + m[1]);
		}
		return temp;
	}

	/**
	 * Uses each pair's value as the page number, with a fixed page size of 8. The body is expected
	 * to be a top-level JSON array of objects with a "name" key.
	 */
	public void getHotTag(String[][] args, GetDataBackcall backcall,
			Context context) {
		String urlPath = "http://api.market.example/index.php?m=android&a=tags"
				+ WelcomePage.getQueryParams();
		for (String[] ls : args) {
			urlPath += ("&page=" + ls[1] + "&pagesize=8");
		}
		String result = "";
		boolean reStart = true;
		int i = 0;
		List<HotwordData> hotTags = new ArrayList<HotwordData>();
		while (reStart) {
			// Here the counter rises on every pass, including a successful one. Because the loop
			// ends through reStart after a success, i only reaches 5 after five failed attempts.
			if (i == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			// Cleared each pass so tags from a failed attempt are not carried into the next one.
			hotTags.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONArray jsonArray = new JSONArray(result);

				for (int k = 0; k < jsonArray.length(); k++) {
					JSONObject jsonObject = jsonArray.getJSONObject(k);
					hotTags.add(new HotwordData(jsonObject.getString("name")));
				}

				reStart = false;
			} catch (Exception e) {
				AppLogger.logException(e);
			}
			++i;
		}
		backcall.backcall(new Object[] { hotTags, next });
	}

	/**
	 * 获得应用下载列表
	 */
	@Override
	public void getListData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Fetches a page of apps and then overlays local download state, as
		// getCollectionSubPageList does. The overlay runs after the loop, so DownloadDao
		// exceptions are not retried.
		String urlPath = getFullUrl("m=android&a=lists", args);
		AppLogger.log("DataGeterImpl>>getListData>>urlPath：" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsonobjectall = new JSONObject(result);
				next = jsonobjectall.getBoolean("next");
				AppLogger.log("DataGeterImpl  next :" + next);
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					int id = jsonobject.getInt("id");
					// 应用ID
					String name = jsonobject.getString("title");
					// 应用名称
					String shortTitle = jsonobject.getString("shorttitle");
					// 应用简称
					int type = jsonobject.getInt("type");
					// 应用种类
					String token = jsonobject.getString("token");
					// token
					String iconPath = jsonobject.getString("icon");
					// 应用图标地址
					String vers = jsonobject.getString("versions");
					// 应用版本
					String packageName = jsonobject.getString("appkey");
					// 应用包名
					int rank = "".equals(jsonobject.getString("rank")) ? 0
							: Integer.parseInt(jsonobject.getString("rank")
									.trim());
					// The value is trimmed before parsing, so " 7 " gives 7; an empty string gives
					// 0.
					int versionCode = "".equals(jsonobject
							.getString("versioncode")) ? 0 : Integer
							.parseInt(jsonobject.getString("versioncode")
									.trim());
					// 应用版本号
					float fileSize = "".equals(jsonobject.getString("size")) ? 0
							: (float) jsonobject.getDouble("size");
					// 应用文件大小
					boolean compel = jsonobject.getBoolean("zt");
					boolean newversion = jsonobject.getBoolean("ka");

					AppListItemData alid = new AppListItemData(id, name,
							shortTitle, iconPath, vers, fileSize, rank, type,
							token, packageName, versionCode, compel, newversion);
					appItemList.add(alid);
				}

				isConnSuccess = true;
			} catch (Exception e) {
				AppLogger.logException(e);
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}

		// Any finished download whose id matches a list item sets that item's state to 3; the
		// matching names are logged.
		List<DownMissonData> mList1 = new ArrayList<DownMissonData>();
		mList1 = DownloadDao.getFinishedList();
		for (int i = 0; i < mList1.size(); i++) {
			AppLogger.log("name of mList1:"
					+ ((DownMissonData) mList1.get(i)).getName());
			for (int j = 0; j < appItemList.size(); j++) {

				if (((DownMissonData) mList1.get(i)).getId() == (appItemList
						.get(j)).getId()) {

					AppLogger.log("name of appItemList1:"
							+ (appItemList.get(j)).getName());
					(appItemList.get(j)).setState(3);
				}
			}
		}

		// 用未完成下载任务的状态覆盖列表项的状态
		List<DownMissonData> mList2 = new ArrayList<DownMissonData>();
		mList2 = DownloadDao.getUnfinishedList();
		for (int h = 0; h < mList2.size(); h++) {

			for (int p = 0; p < appItemList.size(); p++) {

				if (((DownMissonData) mList2.get(h)).getId() == (appItemList
						.get(p)).getId()) {
					(appItemList.get(p)).setState(((DownMissonData) mList2
							.get(h)).getState());
				}
			}

		}
		backcall.backcall(new Object[] { appItemList, next });

	}

	// 我的卡号列表
	public void getMyCardNumber(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Lists the user's saved cards. JSON errors end at once with an error and are not retried,
		// while other failures are retried up to five times. A non-numeric fid throws
		// NumberFormatException, which is not a JSONException, so that case is retried.
		String urlPath = getFullUrl("m=ka&a=cardbox", args);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<AppGiftNoData> appItemList = new ArrayList<AppGiftNoData>();
		AppLogger.log("获得详情 getMyCardNumber urlPath:" + urlPath);
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsonobjectall = new JSONObject(result);
				next = jsonobjectall.getBoolean("next");
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					String fTitle = jsonobject.getString("ftitle");
					// An empty fid becomes "0", so Integer.valueOf gets a number. For example, ""
					// gives gift id 0 and "12" gives 12.
					String fid = jsonobject.getString("fid") == null
							|| jsonobject.getString("fid").equals("") ? "0"
							: jsonobject.getString("fid");
					String number = jsonobject.getString("number");
					String id = jsonobject.getString("id");
					String icon = jsonobject.getString("icon");

					// The gift id fills the constructor's id slot. The card number and the record
					// id are set afterwards, with an empty record id stored as 0.
					AppGiftNoData agnd = new AppGiftNoData(Integer.valueOf(fid),
							fTitle, "", "", "", "", "", 0, 0, 0, icon, "", 0);
					agnd.setCardNo(number);
					agnd.setId((id == null || "".equals(id) ? 0 : Integer
							.valueOf(id)));
					appItemList.add(agnd);
				}
				isConnSuccess = true;
			} catch (JSONException e) {
				Log.e("debug", e.toString());
				backcall.errorBackcall("出错了");
				return;
			} catch (Exception e) {
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(new Object[] { appItemList, next });
	}

	/**
	 * 必备，a(musthave)
	 */
	public void getNecessaryListData(GetDataBackcall backcall, Context context) {
		// Fixed endpoint with no arguments. Like getCollectionListData, it leaves next unread and
		// returns the field's current value.
		String urlPath = "http://api.market.example/index.php?m=android&a=musthave"
				+ WelcomePage.getQueryParams();
		AppLogger.log("获得必备页面的分类项  getNecessaryListData urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<NecessaryListItemData> appItemList = new ArrayList<NecessaryListItemData>();
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);

				JSONObject jsonobjectall = new JSONObject(result);

				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					int aid = jsonobject.getInt("aid");
					// 必备ID
					int click = jsonobject.getInt("click");
					// 点击数
					String description = jsonobject.getString("description");
					// 简单描述
					String iconPath = jsonobject.getString("icon");
					// Icon URL地址
					String pubdate = jsonobject.getString("pubdate");
					// 最后更新时间
					String shorttitle = jsonobject.getString("shorttitle");
					// 简称
					String title = jsonobject.getString("title");
					// 必备标题

					NecessaryListItemData alid = new NecessaryListItemData(aid,
							click, description, iconPath, pubdate, shorttitle,
							title);
					appItemList.add(alid);
				}
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}

		backcall.backcall(new Object[] { appItemList, next });
	}

	// 详情资讯
	public void getNewsDetailData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Fetches one article together with its related download info. A response without a
		// "downinfo" object, or missing one of its three keys, throws JSONException and is
		// retried. The result is wrapped in a one-element Object[].
		String titlel = "";
		String editDate = "";
		String content = "";
		String packageName = "";
		int versionCode = 0;
		int aid = 0;
		String urlPath = getFullUrl("m=android&a=articleView", args);
		AppLogger.log("DataGeterImpl>>getNewsListData>>urlPath：" + urlPath);

		// Created once, before the loop. The setters run only after every field has parsed, so a
		// failed attempt leaves the object untouched.
		AppNewsListData agnd = new AppNewsListData();
		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsonobjectall = new JSONObject(result);
				titlel = jsonobjectall.getString("title");
				editDate = jsonobjectall.getString("pubdate");
				content = jsonobjectall.getString("body");

				JSONObject jj = jsonobjectall.getJSONObject("downinfo");
				aid = jj.getInt("aid");
				packageName = jj.getString("packagename");
				versionCode = jj.getInt("versioncode");

				agnd.setTitle(titlel);
				agnd.setPubdate(editDate);
				agnd.setBody(content);
				agnd.setAppID(aid);
				agnd.setPackageName(packageName);
				agnd.setVersionCode(versionCode);
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}
		}

		backcall.backcall(new Object[] { agnd });
	}

	/**
	 * 资讯列表
	 */
	public void getNewsListData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Fetches a page of article summaries. Each entry fills id, title, description and publish
		// date; the other fields are empty strings or 0.
		String urlPath = getFullUrl("m=android&a=articleList", args);
		AppLogger.log("DataGeterImpl>>getNewsListData>>urlPath：" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<AppNewsListData> appItemList = new ArrayList<AppNewsListData>();
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				if (result.equals("false")) {
					backcall.errorBackcall("出错了");
					return;
				}

				JSONObject jsonobjectall = new JSONObject(result);
				next = jsonobjectall.getBoolean("next");
				AppLogger.log("DataGeterImpl  next :" + next);
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					int did = jsonobject.getInt("aid");

					String title = jsonobject.getString("title");
					String sms = jsonobject.getString("description");
					String publishtime = jsonobject.getString("pubdate");
					AppNewsListData agnd = new AppNewsListData(did, title, sms,
							publishtime, "", 0, "", 0);
					appItemList.add(agnd);
				}

				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}

		backcall.backcall(new Object[] { appItemList, next });
	}

	// 获得搜索关键词数据
	public void getSearchKeyWordsData(GetDataBackcall backcall, Context context) {
		// Returns a String[] of keywords. appItemList stays null when the data array is empty, so
		// backcall receives null rather than an empty array in that case.
		String urlPath = "http://api.market.example/index.php?m=android&a=searchKeywords"
				+ WelcomePage.getQueryParams();
		AppLogger.log("搜索关键词数据 getSearchKeyWordsData urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		String[] appItemList = null;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);

				JSONObject jsonobjectall = new JSONObject(result);
				JSONArray jArray = jsonobjectall.getJSONArray("data");
				List<String> strList = new ArrayList<String>();
				if (jArray.length() > 0) {
					appItemList = new String[jArray.length()];
					for (int i = 0; i < jArray.length(); i++) {

						strList.add(jArray.getString(i));
					}
					// The final array comes from strList, so its length equals the number of
					// keywords read.
					appItemList = strList.toArray(new String[strList.size()]);
				}

				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(appItemList);
	}

	/**
	 * 获取首页幻灯片的数据
	 */
	public void getSlideListData(GetDataBackcall backcall, Context context) {
		// Requests the first five slide entries. Items use a different AppListItemData
		// constructor, which takes rank as a flag and "litpic" as the picture. Rank is read with
		// getInt, so it is not trimmed or defaulted as in getListData.
		String urlPath = "http://api.market.example/index.php?m=android&a=lists&type=&mod=slide&pagesize=5&page=1"
				+ WelcomePage.getQueryParams();
		AppLogger.log("首页幻灯片的数据 getSlideListData urlPath:" + urlPath);

		String result = "";
		boolean isConnSuccess = false;
		int reConn = 0;
		List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			appItemList.clear();
			try {
				InputStream is = HttpFetcher.fetch(urlPath, context);
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);

				JSONObject jsonobjectall = new JSONObject(result);

				next = jsonobjectall.getBoolean("next");
				AppLogger.log("DataGeterImpl  next :" + next);
				JSONArray jsonarray = jsonobjectall.getJSONArray("data");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					int aid = jsonobject.getInt("id");
					String rstitle = jsonobject.getString("shorttitle");

					int flag = jsonobject.getInt("rank");
					String picurl = jsonobject.getString("litpic");
					String name = jsonobject.getString("title");
					int type = jsonobject.getInt("type");
					// 应用种类
					String token = jsonobject.getString("token");
					// token
					String iconPath = jsonobject.getString("icon");
					// 应用图标地址
					String vers = jsonobject.getString("versions");
					// 应用版本
					String packageName = jsonobject.getString("appkey");
					// 应用包名

					int versionCode = "".equals(jsonobject
							.getString("versioncode")) ? 0 : Integer
							.parseInt(jsonobject.getString("versioncode")
									.trim());
					// 应用版本号
					float fileSize = "".equals(jsonobject.getString("size")) ? 0
							: (float) jsonobject.getDouble("size");
					// 应用文件大小

					AppListItemData alid = new AppListItemData(aid, rstitle,
							flag, picurl, name, type, token, iconPath, vers,
							packageName, versionCode, fileSize);

					appItemList.add(alid);
				}
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}

		backcall.backcall(new Object[] { appItemList, next });
	}

	/**
	 * 获得要更新的应用列表
	 * 
	 * 提交格式：包名|||版本号||||包名|||版本号||||...
	 */
	public void getUpdateApps(List<PackageInfo> appUpdateList,
			GetDataBackcall backcall, Context context) {
		// Sends installed package names and version codes and returns the apps the server lists
		// for update. Packages a at version 3 and b at version 7 give the payload
		// "a|||3||||b|||7". An empty input list posts an empty string.
		String urlPath = "http://api.market.example/index.php?m=android&a=checkupdate"
				+ WelcomePage.getQueryParams();
		AppLogger.log("提交数据 getUpdateApps  urlPath:" + urlPath);
		List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
		StringBuilder appsInfo = new StringBuilder();
		boolean isFirst = true;
		for (PackageInfo pckginfo : appUpdateList) {
			// The separator goes before every entry except the first, so no separator leads or
			// trails the payload.
			if (!isFirst) {
				appsInfo.append("||||");
			}
			appsInfo.append(pckginfo.packageName + "|||" + pckginfo.versionCode);
			isFirst = false;
		}
		String userAppInfos = appsInfo.toString();

		boolean isConnSuccess = false;
		List<NameValuePair> userInfoParams;
		int reConnTimes = 0;
		while (isConnSuccess == false) {
			if (reConnTimes == 5) {
				AppLogger.logError("重连次数超过5次 [url:" + urlPath + "]");
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				// Each attempt clears the list and builds a new form entity, request and client,
				// so nothing from a failed attempt is reused.
				appItemList.clear();
				userInfoParams = new ArrayList<NameValuePair>();
				userInfoParams.add(new BasicNameValuePair("userAppInfos",
						userAppInfos));
				UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(
						userInfoParams, "utf-8");
				HttpPost post = new HttpPost(urlPath);
				post.setEntity(requestHttpEntity);

				DefaultHttpClient httpClient = new DefaultHttpClient();

				AppLogger.log("当前网络连接状态:"
						+ HttpFetcher.getNetworkType(context));
				// 网络类型 4、5 需要走 10.0.0.172 代理
				switch (HttpFetcher.getNetworkType(context)) {
				case 4:
				case 5:
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					httpClient.getParams().setParameter(
							"http.route.default-proxy", proxy);
					break;
				}

				HttpResponse httpResponse = httpClient.execute(post);

				// Any status other than 200 skips parsing but still reaches isConnSuccess = true.
				// The callback then gets an empty list without a retry.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());

					AppLogger.log("responseText:" + result);

					// A null, "false" or empty body means nothing to update. break leaves the
					// retry loop directly, and the empty list is delivered.
					if (result == null || "false".equals(result)
							|| "".equals(result)) {
						isConnSuccess = true;
						break;
					}
					JSONArray jsonobjectall = new JSONArray(result);
					for (int i = 0; i < jsonobjectall.length(); i++) {
						JSONObject jsonObject = jsonobjectall.getJSONObject(i);
						int aid = jsonObject.getInt("id");
						String name = jsonObject.getString("title");
						String shortTitle = jsonObject.getString("shorttitle");
						int type = jsonObject.getInt("type");
						String token = jsonObject.getString("token");
						// 对应的应用对应的token值
						String iconUrl = jsonObject.getString("icon");
						String versions = jsonObject.getString("versions");
						String packageName = jsonObject.getString("appkey");
						int rank = jsonObject.getInt("rank");
						int versionCode = "".equals(jsonObject
								.getString("versioncode")) ? 0 : Integer
								.parseInt(jsonObject.getString("versioncode")
										.trim());
						float fileSize = "".equals(jsonObject
								.getString("size")) ? 0 : (float) jsonObject
								.getDouble("size");
						// Both boolean flags are passed as false here rather than read from the
						// response.
						AppListItemData alid = new AppListItemData(aid, name,
								shortTitle, iconUrl, versions, fileSize, rank,
								type, token, packageName, versionCode, false,
								false);
						appItemList.add(alid);
					}
				}
				isConnSuccess = true;
			} catch (Exception e) {
				AppLogger.logException(e);
				reConnTimes++;
				Log.e("debug", "连接失败 进行第" + (reConnTimes + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(appItemList);
	}

	// 用户登录
	public void getUserLoginData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Posts the caller's pairs as a UTF-8 form and returns Object[]{status, userid, info}.
		// Status 1 is success and yields the uid from "info". Any other status keeps userid empty
		// and replaces the default message with the server's "msg".
		String userid = "";
		String urlPath = "http://pass.market.example/user/loginjsonp/?json=1";
		// 登录凭据放在 POST 请求体中，不放进地址
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String[] m : args) {
			AppLogger.log("URL链接参数大小：" + m.length);
			params.add(new BasicNameValuePair(m[0], m[1]));
		}
		// 不记录完整地址，其中带有登录凭据
		AppLogger.log("获得详情 getUserLoginata");

		String info = "恭喜，您已经登录成功，可以开始领号！";
		String result = "";
		int status = 0;
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				HttpPost post = new HttpPost(urlPath);
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				// The body is read whatever the HTTP status. There is no network-type proxy switch
				// here, unlike getUpdateApps.
				InputStream is = new DefaultHttpClient().execute(post).getEntity().getContent();
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobject = new JSONObject(result);
				status = jsonobject.getInt("status");
				if (status != 1) { // 失败
					info = jsonobject.getString("msg");
				} else {
					userid = jsonobject.getJSONObject("info").getString("uid");
				}
				isConnSuccess = true;
			} catch (Exception e) {
				AppLogger.logException(e);
				reConn++;
				AppLogger.logError("连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(new Object[] { status, userid, info });
	}

	// 用户注册
	public void getUserRegData(String[][] args, GetDataBackcall backcall,
			Context context) {
		// Posts the registration form and returns Object[]{status, info}. A status of 0 or less
		// replaces the default message with the server's "msg"; any positive status keeps the
		// default message.
		String info = "恭喜，您已经自动注册，登录后即可开始领号！";
		String urlPath = "http://pass.market.example/api/reg/?json=1";
		// 注册凭据放在 POST 请求体中，不放进地址
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String[] m : args) {
			AppLogger.log("URL链接参数大小：" + m.length);
			params.add(new BasicNameValuePair(m[0], m[1]));
		}
		// 不记录完整地址，其中带有注册凭据
		AppLogger.log("获得详情 getUserRegData");

		String result = "";
		int status = 0;
		boolean isConnSuccess = false;
		int reConn = 0;
		while (isConnSuccess == false) {
			if (reConn == 5) {
				backcall.errorBackcall("出错了");
				return;
			}
			try {
				HttpPost post = new HttpPost(urlPath);
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				InputStream is = new DefaultHttpClient().execute(post).getEntity().getContent();
				byte[] iss = ResponseDecoder.decode(is);
				result = new String(iss);
				JSONObject jsonobject = new JSONObject(result);
				// A missing "status" key throws JSONException, so that response counts as a failed
				// attempt and is posted again.
				status = jsonobject.getInt("status");
				if (status <= 0) { // 失败
					info = jsonobject.getString("msg");
				}
				isConnSuccess = true;
			} catch (Exception e) {
				reConn++;
				Log.e("debug", "连接失败 进行第" + (reConn + 1) + "重连连接");
				continue;
			}

		}
		backcall.backcall(new Object[] { status, info });
	}
}
