/*
 * Builds request URLs for the app's remote endpoints and parses their JSON replies into the app's
 * data objects. URL builders join a base (a fixed host string or a value from
 * DataTypeMap.NetHeadURL) with an endpoint path and key/value pairs. Parsers take a JSONObject
 * reply and report results either as a positional Object array or through a GetDataBackcall, using
 * backcall on the normal path and errorBackcall on some failures. The builders and parsers share
 * no state; the only outside values read are Md5Tool's key and time and DataTypeMap's base
 * addresses. Callers must read the returned arrays by index, in the order each method documents.
 */
package cn.lorvaria.common;

import android.util.Log;

import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.AppNewsListData;
import cn.lorvaria.data.GameForGiftData;
import cn.lorvaria.data.NewsRaiders;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.Md5Tool;
import cn.lorvaria.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetAddress {

	/**
	 * 函数描述 : 获取找回用户密码地址
	 */
	public static String getUserPwd(String email, String name) {
		// The key parameter is the MD5 of (MD5 of Md5Tool.keyvalue followed by Md5Tool.time), and
		// the same time value is appended as its own parameter. email and name are concatenated
		// verbatim, so they must already be fit for a query string.
		String url = "http://bbs.portal.example/member.php?mod=lostpasswd&lostpwsubmitzhushouapi=yes&" + "email=" + email + "&username=" + name + "&gamedogkey="
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time) + "&time=" + Md5Tool.time;
		return url;
	}

	/**
	 * 函数描述 : 解析找回用户密码后返回的JSON数据
	 * 
	 * @param jsonObject
	 *            网络返回的JSON数据
	 * @return Object[0]==status操作返回的状态 Object[1]==msg操作返回的信息 示列:Object[] objArray =
	 *         NetAddress.getUserPwdData(object);<br/>
	 *         Object[0]==状态码，1=找回成功；0=找回失败；<br/>
	 */
	public static Object[] getUserPwdData(JSONObject jsonObject) {
		// This success text is the default and is replaced only when the server reports failure.
		// If the status key is missing or not an int, the exception is logged and the result holds
		// status 0 with this default text.
		String msg = "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效"; // json解析后的操作执行描述
		int status = 0; // json解析后的状态标示
		try {
			status = jsonObject.getInt("status");
			// Any status of 0 or below counts as failure, so the server's own msg replaces the
			// default; positive statuses keep the default.
			if (status <= 0) {
				msg = jsonObject.getString("msg");
			}
		} catch (Exception e) {
			Log.i("出错啦!密码找回数据返回错误请看======>", e.toString());
		}
		// The result is positional: index 0 is the boxed int status and index 1 is the message
		// String.
		return new Object[] { status, msg };
	}

	/**
	 * 
	 * 函数描述 :密码找回,不带登录用户基础信息
	 */
	public static String getUserPwd(String email) {
		// Unlike the two-argument overload, this adds neither the name nor the key and time
		// parameters.
		String url = "http://bbs.portal.example/member.php?mod=lostpasswd&lostpwsubmitzhushouapi=yes&" + "email=" + email;
		return url;
	}

	/**
	 * 
	 * <h1>函数描述</h1> :获取新的正规URL
	 * 
	 * @param path
	 *            接口路径如：m=android&a=list
	 * @param par
	 *            参数值
	 */
	public static String getNewFullUrl(String path, String[][] par) {
		// Each row of par supplies its key at s[0] and its value at s[1], and each row is appended
		// as "&key=value". For example, path "m=android&a=list" with par {{"page","2"}} yields the
		// base followed by "m=android&a=list&page=2". par must be non-null, because the for-each
		// loop dereferences it, and every row needs at least two entries.
		String url = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + path;
		for (String[] s : par) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	public static String getNewFullUrl1(String path, String[][] par) {
		// This has the same joining rule as getNewFullUrl but uses the NEW_COLLETC_URL constant as
		// the base instead of NEW_HEAD_URL(). There is no null check, so par must not be null.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + path;
		for (String[] s : par) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	/**
	 * 底层获取接口数据 <br/>
	 * 函数描述:将本将上传来的路径拼接为URL
	 * 
	 * @param path
	 *            接口路径
	 */
	public static String getFullUrl(String path, String[][] par) {
		// The base here is a fixed host rather than a DataTypeMap value. A null par is allowed and
		// yields just the base plus path.
		String url = "http://zhushouapi.portal.example/index.php?" + path;
		if (par != null) {
			for (String[] s : par) {
				url = url + "&" + s[0] + "=" + s[1];
			}
		}
		return url;

	}

	/**
	 * <br/>
	 * 函数描述:将本将上传来的路径拼接为URL 搜索使用的
	 * 
	 * @param path
	 *            接口路径
	 */
	public static String getSearchFullUrl(String path, String[][] par) {
		// This produces the same URL as getNewFullUrl1 for non-null par, but also accepts a null
		// par.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + path;
		if (par != null) {
			for (String[] s : par) {
				url = url + "&" + s[0] + "=" + s[1];
			}
		}
		return url;

	}

	/**
	 * <br/>
	 * 函数描述:将本将上传来的路径拼接为URL 搜索使用的
	 * 
	 * @param path
	 *            接口路径
	 */
	public static String getSearchGiftFullUrl(String path, String[][] par) {
		// This produces the same URL as getNewFullUrl for non-null par, but also accepts a null
		// par.
		String url = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + path;
		if (par != null) {
			for (String[] s : par) {
				url = url + "&" + s[0] + "=" + s[1];
			}
		}
		return url;

	}

	/**
	 * 
	 * 得到应用内容
	 * 
	 * @param par_c
	 *            参数值
	 */
	public static String getAppStr(String[][] par_c) {
		return getNewFullUrl1("m=Article&a=lists", par_c);
	}

	/**
	 * 获取推荐游戏内容
	 * 
	 * @param par_c
	 *            参数值
	 */
	public static String getListGame(String[][] par_c) {
		return getNewFullUrl1("m=Android&a=lists", par_c);
	}

	/**
	 * 获取广告地址
	 * 
	 * @param cid
	 *            广告id
	 * @param channel
	 *            渠道
	 */
	public static String getBanner(int cid, String channel) {
		// cid is appended as its decimal form and channel is appended verbatim.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=ad&a=view&id=" + cid + "&umengchannel=" + channel;
	}

	public static String getZhunJi2() {
		// This is the same list request as getZhunJi except that the page size is 2 instead of 30.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=heji&a=lists&typeid=176&pagesize=2";
	}

	/**
	 * 
	 * 得到精品推荐的数据
	 */
	public static String getJptj() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Android&a=jingpintuijian";
	}

	/**
	 * 
	 * 得到修仙游戏的游戏数据
	 */
	public static String getxxyxUrl() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Android&a=xiuxianyouxi";
	}

	/**
	 * 
	 * 得到热门游戏的游戏数据
	 */
	public static String getrmyxUrl() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Android&a=remenwangyou";
	}

	/**
	 * 获取必备游戏
	 */
	public static String getNecessaryListGameUrl() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "&m=Android&a=bibei&pageSize=30";
	}

	/**
	 * 获取最热
	 */
	public static String getHotlist() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Android&a=zuire";
	}

	/**
	 * 获取发现
	 */
	public static String getFindlist() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Android&a=faxian";
	}

	/**
	 * 获取专辑列表
	 */
	public static String getZhunJi() {
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=heji&a=lists&typeid=176&pagesize=30";
	}

	/**
	 * 获取精选专辑 专辑的json
	 */
	public static String getsubZhuanji(String[][] par_c) {
		// The pairs are appended after the fixed "m=heji&a=view" path using the same "&key=value"
		// rule; par_c must be non-null.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=heji&a=view";
		for (String[] s : par_c) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	public static String getAppdetail(String[][] par_c) {
		return getNewFullUrl1("m=android&a=view", par_c);
	}

	/**
	 * 评论
	 */
	public static String getComment(String[][] par_c) {
		String url = "http://pinglun.portal.example/index.php?m=apizhushou&a=lists";
		for (String[] s : par_c) {
			// Only s[1] of each row is used, as the aid value, and the key in s[0] is ignored.
			// Every row also repeats the fixed pagesize=10 and page=1, so two rows produce two
			// aid/pagesize/page groups.
			url = url + "&aid=" + s[1] + "&pagesize=10&page=1";
		}
		return url;

	}

	/**
	 * 获取攻略
	 */
	public static String getGongl(String[][] par_c) {
		// This uses the same fixed host as getFullUrl, but without its null guard on the pairs.
		String url = "http://zhushouapi.portal.example/index.php?" + "m=android&a=articleView";
		for (String[] s : par_c) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	/**
	 * 网络测试
	 */
	public static String getNetTest(String[][] par_c) {
		return getNewFullUrl1("m=test&a=lists", par_c);
	}

	/**
	 * 获取修改个人信息数据
	 */
	public static String getUserUpate(String[][] par_c) {
		// The base already ends with "?json=1", so each pair is appended with "&". The login and
		// registration builders below follow the same pattern.
		String url = "http://pass.portal.example/api2/setUserInfo/?json=1";
		for (String[] s : par_c) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	/**
	 * 用户登录接口
	 */
	public static String getUserLogin(String[][] par_c) {
		String url = "http://pass.portal.example/user/loginjsonp/?json=1";
		for (String[] s : par_c) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	/**
	 * 用户注册接口
	 */
	public static String getUserRegist(String[][] par_c) {
		String url = "http://pass.portal.example/api2/reg/?json=1";
		for (String[] s : par_c) {
			url = url + "&" + s[0] + "=" + s[1];
		}
		return url;
	}

	/**
	 * 获取我的礼包
	 */
	public static String getMyCard(String[][] par_c) {
		return getNewFullUrl("m=apizhushou&a=cardbox", par_c);
	}

	/**
	 * 删除礼包数据
	 */
	public static String cardDelete(String[][] par_c) {
		return getNewFullUrl("m=apizhushou&a=cardboxdele", par_c);
	}

	public static String getDetailCard(String[][] par_c) {// 游戏礼包列表的接口
		// With an empty path, the result is the NEW_HEAD_URL() base followed directly by the
		// pairs. For example, {{"did","5"}} gives the base plus "&did=5".
		return getNewFullUrl("", par_c);
	}

	/**
	 * 解析新闻界面返回的JSON数据
	 * 
	 * @param jsonObject
	 *            网络返回的JSON数据
	 * @return Object[0]==isBagcall是否还有下一页 Object[1]==解析后的数据组
	 */
	public static Object[] getNewsRaidersData(JSONObject jsonObject) {
		boolean flag = true; // 是否加载成功
		List<NewsRaiders> list = new ArrayList<NewsRaiders>(); // 保存解析后的数据
		// This holds the reply's "next" flag, which tells whether another page exists; it stays
		// false if the reply cannot be read.
		boolean isBagcall = false; // ==next 当只1页的时候就不用加载
		int time = 0; // 加载次数
		// The list is cleared at the start of each pass, so a repeated pass never keeps entries
		// from an earlier one.
		while (flag) {
			time++; // 累计调用获取数据次数
			list.clear();
			try { // 得到状态然后判断是否加载成功.
				// "next" is read before "data", so a reply missing "next" fails the whole pass
				// even when data is present.
				isBagcall = jsonObject.getBoolean("next");
				JSONArray json = jsonObject.getJSONArray("data");
				// 判断返回的JSON里的信息数量，然后挚个解析后挚个保存到一个数组中并返回
				for (int i = 0; i < json.length(); i++) {
					// Each item needs all seven string fields; an item missing any of them is
					// skipped silently, and the remaining items are still parsed.
					try {
						JSONObject item = json.getJSONObject(i);
						String aid = item.getString("aid"); // 文章id
						String title = item.getString("title"); // 文章标题
						String shorttitle = item.getString("shorttitle"); // 文章短标题
						String description = item.getString("description"); // 文章描述
						String pubdate = item.getString("pubdate"); // 文章发布日期
						String litpic = item.getString("litpic"); // 文章图片
						String arcurl = item.getString("arcurl"); // 文章路径
						NewsRaiders news = new NewsRaiders(aid, title, shorttitle, description, pubdate, litpic, arcurl);
						list.add(news);
					} catch (Exception e) {
					}
				}
				flag = false;
			} catch (Exception e) {
				// time is incremented twice per failed pass, so it reads 1, 3, 5, 7, 9 and then 11
				// at this check. The loop therefore ends on the sixth failing pass and returns an
				// empty list with isBagcall false.
				if (time > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("连接失败 进行第" + time + "次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			time++;
		}

		return new Object[] { isBagcall, list };
	}

	/**
	 * 获取礼包详细界面的数据
	 * 
	 * @param jsonObject
	 *            服务器返回的json
	 */
	public static List<AppGiftNoData> getDetailCardList(JSONObject jsonObject) {

		// Both the success path and the catch set flag to false, so the body runs exactly once.
		boolean flag = true; // 是否加载成功
		List<AppGiftNoData> list = new ArrayList<AppGiftNoData>(); // 保存解析后的数据
		while (flag) {
			list.clear();
			try { // 得到状态然后判断是否加载成功.
				JSONArray json = jsonObject.getJSONArray("data");
				// 判断返回的JSON里的信息数量，然后挚个解析后挚个保存到一个数组中并返回
				for (int i = 0; i < json.length(); i++) {
					try {
						JSONObject item = json.getJSONObject(i);
						// aid, proportion, did and status must be JSON ints (or numeric strings
						// the library coerces); otherwise that item is dropped.
						int aid = item.getInt("aid"); // 礼包id
						String title = item.getString("title"); // 礼包标题
						String icon = item.getString("icon");// 游戏图标路径
						int proportion = item.getInt("proportion");// 礼包百分比
						String endline = item.getString("endline"); // 礼包结束时间
						String beginline = item.getString("beginline"); // 礼包的开始时间
						int did = item.getInt("did");// 游戏id
						int status = item.getInt("status");
						String dname = item.getString("dname");
						String reward = item.getString("reward");

						// Fields that this reply does not carry are filled with empty strings and
						// a version code of 0.
						AppGiftNoData data = new AppGiftNoData(aid, title, beginline, endline, "", reward, "", did, status, proportion, icon, "", 0, dname);
						list.add(data);
					} catch (Exception e) {
					}
				}
				flag = false;
			} catch (Exception e) {
				flag = false;
			}
		}
		return list;
	}

	/**
	 * 删除礼包时候服务器返回来的json解析
	 * 
	 * @param jsonObject
	 *            服务器返回的json
	 */
	public static boolean cardDelete(JSONObject jsonObject) {
		boolean flag = true; // 是否加载成功
		boolean cardDelete = false;
		while (flag) {
			try { // 得到状态然后判断是否加载成功.
				// If "result" is missing or not a boolean, the method logs the error and returns
				// false, so the caller cannot tell a failed parse from a refusal.
				cardDelete = jsonObject.getBoolean("result");
				flag = false;
			} catch (Exception e) {
				Log.i("出错啦!礼包删除错误请看======>", e.toString());
				flag = false;
			}
		}
		return cardDelete;
	}

	/**
	 * 解析我的礼包 返回的JSON数据
	 * 
	 * @param jsonObject
	 *            网络返回的JSON数据
	 * @return Object[0]==myCard解析后的数据组 Object[1]==错误码 Object[2]==返回的信息
	 */
	public static Object[] getMyCardData(JSONObject jsonObject) {
		boolean flag = true; // 是否加载成功
		List<AppGiftNoData> myCard = new ArrayList<AppGiftNoData>(); // 保存解析后的数据
		int status = 0; // json解析后的状态标示
		String msg = ""; // json解析后的操作执行描述
		while (flag) {
			myCard.clear();
			try { // 得到状态然后判断是否加载成功.
				// errcode is read as a string and parsed. A non-numeric value jumps to the catch
				// before "data" is read, so the card list comes back empty.
				if (jsonObject.has("errcode")) {
					status = Integer.parseInt(jsonObject.getString("errcode"));
				}
				if (jsonObject.has("msg")) {
					msg = jsonObject.getString("msg");
				}
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// 判断返回的JSON里的信息数量，然后挚个解析后挚个保存到一个数组中并返回
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject json = jsonArray.getJSONObject(i);
						String titile = json.getString("ftitle");
						// An empty fid maps to "0" so that Integer.valueOf below does not throw. A
						// non-numeric fid still throws, and that card is skipped.
						String fid = (json.getString("fid") == null || json.getString("fid").equals("")) ? "0" : json.getString("fid");
						String number = json.getString("number");
						String id = json.getString("id");
						String icon = json.getString("icon");
						AppGiftNoData card = new AppGiftNoData(Integer.valueOf(fid), titile, "", "", "", "", "", 0, 0, 0, icon, "", 0, "");
						card.setCardNo(number);
						// An empty id maps to 0; otherwise the id must be numeric, or this card is
						// skipped.
						card.setId((id == null || "".equals(id)) ? 0 : Integer.valueOf(id));
						myCard.add(card);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				Log.i("出错啦!获取我的礼包数据错误请看======>", e.toString());
			}
			// flag is cleared after the try, whether it succeeds or fails, so the body runs once.
			// The result is ordered as list, status, message.
			flag = false;
		}
		return new Object[] { myCard, status, msg };
	}

	/**
	 * 
	 * 函数描述 :分析返回的数据将游戏专区的数据放置到次对象中
	 * 
	 * @param jsonObject
	 *            json数据
	 */
	public static void getGameForGiftData(GetDataBackcall back, JSONObject jsonObject) {
		List<GameForGiftData> list = new ArrayList<GameForGiftData>();
		int status = 0; // json解析后的状态标示
		String msg = ""; // json解析后的操作执行描述
		boolean nextPage = false; // ==next 当只1页的时候就不用加载
		try {
			if (jsonObject.has("errcode")) {
				status = Integer.parseInt(jsonObject.getString("errcode"));
			}
			if (jsonObject.has("msg")) {
				msg = jsonObject.getString("msg");
			}
			// A missing or non-boolean "next" ends parsing here: the callback gets an empty list
			// with whatever status and msg were read so far.
			nextPage = jsonObject.getBoolean("next");
		} catch (Exception e) {
			back.backcall(new Object[] { list, nextPage, status, msg });
			return;
		}

		try { // 得到状态然后判断是否加载成功.

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// 判断返回的JSON里的信息数量，然后挚个解析后挚个保存到一个数组中并返回
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					String icon = json.getString("icon"); // 游戏图标
					int dd = json.getInt("dd"); // 这个游戏的礼包数
					String dname = json.getString("dname"); // 游戏名字
					int did = json.getInt("did");// 游戏id
					GameForGiftData gfg = new GameForGiftData();
					gfg.setDid(did);
					gfg.setName(dname);
					gfg.setImageUrl(icon);
					gfg.setGiftNumber(dd);
					list.add(gfg);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		// The callback array is ordered as list, nextPage, status, msg; getCardGiftListData uses
		// the same order.
		back.backcall(new Object[] { list, nextPage, status, msg });
	}

	/**
	 * 函数描述 :解析礼包列表数据
	 * 
	 * @param jsonObject
	 *            json数据
	 */
	public static void getCardGiftListData(GetDataBackcall back, JSONObject jsonObject) {
		List<AppGiftNoData> list = new ArrayList<AppGiftNoData>(); // 保存解析后的数据
		int status = 0; // json解析后的状态标示
		String msg = ""; // json解析后的操作执行描述
		boolean nextPage = false; // ==next 当只1页的时候就不用加载
		try {
			if (jsonObject.has("errcode")) {
				status = Integer.parseInt(jsonObject.getString("errcode"));
			}
			if (jsonObject.has("msg")) {
				msg = jsonObject.getString("msg");
			}
			nextPage = jsonObject.getBoolean("next");
		} catch (Exception e1) {
			e1.printStackTrace();
			back.backcall(new Object[] { list, nextPage, status, msg });
			return;
		}
		try { // 得到状态然后判断是否加载成功.
			// A reply without "data" is treated as an empty page rather than an error, and still
			// goes to backcall.
			if (!jsonObject.has("data")) {
				back.backcall(new Object[] { list, nextPage, status, msg });
				return;
			}
			JSONArray json = jsonObject.getJSONArray("data");
			// 判断返回的JSON里的信息数量，然后挚个解析后挚个保存到一个数组中并返回
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject item = json.getJSONObject(i);
					int aid = item.getInt("aid"); // 礼包id
					String shorttitle = item.getString("shorttitle"); // 礼包短标题
					String icon = item.getString("icon"); // 游戏图标
					int propor = item.getInt("proportion");
					String endline = item.getString("endline"); // 有效期限结束
					String beginne = item.getString("beginline"); // 有效期限开始
					int giftStatus = item.getInt("status"); // 状态：1：已经领取，2：已经结束，0未领取
					String reward = item.getString("reward"); // 礼包内容
					String dname = item.getString("dname"); // 游戏名

					// Game id is passed as 0 because list entries carry only the game name in
					// dname.
					AppGiftNoData data = new AppGiftNoData(aid, shorttitle, beginne, endline, "", reward, "", 0, giftStatus, propor, icon, "", 0, dname);
					list.add(data);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		back.backcall(new Object[] { list, nextPage, status, msg });
	}

	/**
	 * 函数描述 : 分析获取到的游戏详细数据
	 * 
	 * @param data
	 *            接收数据的对象
	 * @param back
	 *            接口回调方法
	 * @param jsonObject
	 *            json数据
	 */
	public static void getGameGiftData(GameForGiftData data, GetDataBackcall back, JSONObject jsonObject) {
		String dataString = "";
		try {
			dataString = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// dataString stays "" when the key is missing, which passes this check. Only a value whose
		// string form is "null" reaches errorBackcall here.
		if (dataString != null && !dataString.equals("null")) {
			try {
				String token = jsonObject.getString("token");// 下载token
				String aid = jsonObject.getString("aid");// id
				String versions = jsonObject.getString("versions");// 版本号
				String verioncode = "0";
				if (jsonObject.has("verioncode")) {
					// The lowercase key is preferred; the capitalised key is used only when the
					// lowercase one is absent. An empty value on either key falls back to "0".
					verioncode = jsonObject.getString("verioncode") == null || jsonObject.getString("verioncode").equals("") ? "0" : jsonObject.getString("verioncode");
				} else if (jsonObject.has("VerionCode")) {
					verioncode = jsonObject.getString("VerionCode") == null || jsonObject.getString("VerionCode").equals("") ? "0" : jsonObject.getString("VerionCode");
				}
				String typename = jsonObject.getString("Typename");
				String size = jsonObject.getString("size");
				String zq = jsonObject.getString("zq");
				String wlink = jsonObject.getString("wlink");
				String appkey = jsonObject.getString("packageName");

				data.setVersions(versions);
				// The setters run in order, so a NumberFormatException here, or at size or aid,
				// leaves the earlier fields of data already changed when errorBackcall fires.
				data.setVersioncode(Integer.valueOf(verioncode));
				data.setTypename(typename);
				data.setSize(Float.parseFloat(size));
				data.setToken(token);
				data.setId(Integer.parseInt(aid));
				data.setZq(zq);
				data.setWlink(wlink);
				data.setAppkey(appkey);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				back.errorBackcall("data is null");
				return;
			}

			back.backcall(data);
		} else {
			back.errorBackcall("data is null");
		}
	}

	/**
	 * 解析礼包详细数据
	 * 
	 * @param aid
	 *            礼包id
	 * @param back
	 * @param jsonObject
	 */
	public static void getCardGiftDetailData(GetDataBackcall back, JSONObject jsonObject, int aid) {
		int errcode = 0;
		String msg = "";
		AppGiftNoData data = new AppGiftNoData();
		try {
			if (jsonObject.has("errcode")) {
				// Only JSONException is caught, so a non-numeric errcode throws
				// NumberFormatException out of this method and the callback is not called.
				errcode = Integer.parseInt(jsonObject.getString("errcode"));
			}
			if (jsonObject.has("msg")) {
				msg = jsonObject.getString("msg");
			}
			String title = jsonObject.getString("title"); // 礼包标题
			String dateline = jsonObject.getString("dateline"); // 有效期限开始
			String endline = jsonObject.getString("endline"); // 有效期限结束
			String introduction = jsonObject.getString("introduction"); // 内容
			String reward = jsonObject.getString("reward"); // 礼包内容
			String operat = jsonObject.getString("operat"); // 领取方式
			int did = jsonObject.getInt("did"); // 游戏id
			int status = jsonObject.getInt("status"); // 状态：1：已经领取，2：已经结束，0未领取
			int proportion = jsonObject.getInt("proportion"); // 百分比
			String icon = jsonObject.getString("icon"); // 游戏图标
			String packagename = jsonObject.getString("packagename"); // 游戏包名
			int versioncode = jsonObject.getInt("versioncode"); // 游戏版本号
			// This reads "reward" a second time and passes it as the reward argument of the
			// constructor. As a result, the introduction, reward and card-number positions get the
			// values read from the JSON.
			String cardNnumber = jsonObject.getString("reward"); // 礼包内容
			data = new AppGiftNoData(aid, title, dateline, endline, introduction, cardNnumber, operat, did, status, proportion, icon, packagename, versioncode, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		back.backcall(new Object[] { data, errcode, msg });
	}

	/**
	 * 函数描述 : 获取推荐游戏的详细信息
	 * 
	 * @param jsonObject
	 */
	public static void getAppDownDetailData(JSONObject jsonObject, GetDataBackcall back) {
		AppListItemData adl = new AppListItemData();
		if (jsonObject.toString().equals("false")) {
			back.errorBackcall("出错了");
			return;
		}
		try {
			int id = jsonObject.getInt("id");// id
			String name = jsonObject.getString("name");// 名称
			String title = jsonObject.getString("title");// 标题
			int type = jsonObject.getInt("type");// 游戏属性
			String token = jsonObject.getString("token");// 下载token
			String icon = jsonObject.getString("icon");// img
			String versions = jsonObject.getString("versions");// 版本号
			int did = jsonObject.getInt("did");// 游戏id
			String appkey = jsonObject.getString("appkey");// 包名
			// Empty rank and versioncode strings map to 0, and surrounding spaces are trimmed
			// before parsing. Only JSONException is caught, so non-numeric text escapes this
			// method.
			int rank = "".equals(jsonObject.getString("rank")) ? 0 : Integer.parseInt(jsonObject.getString("rank").trim());// 评分
			int versioncode = "".equals(jsonObject.getString("versioncode")) ? 0 : Integer.parseInt(jsonObject.getString("versioncode").trim()); // 版本号
			float size = "".equals(jsonObject.getString("size")) ? 0f : (float) jsonObject.getDouble("size"); // 游戏大小
			boolean zt = jsonObject.getBoolean("zt");// 中文
			boolean ka = jsonObject.getBoolean("ka");// 卡
			String zq = jsonObject.getString("zq");// 版权
			String typename = jsonObject.getString("typename");// 类型名
			// The two literal arguments fill positions this reply does not provide: an empty
			// string and a null.
			adl = new AppListItemData(id, name, title, icon, versions, size, rank, type, token, appkey, versioncode, zt, ka, typename, "", did, zq, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// backcall is reached even after a JSONException, in which case it receives the
		// default-constructed item.
		back.backcall(adl);
	}

	/**
	 * 
	 * <h1>函数描述</h1> :解析返回的前三个礼包号码
	 * 
	 * @param jsonObject
	 *            返回的JSON数据
	 * @param back
	 *            接口
	 */
	public static void getCardNumberTao(JSONObject jsonObject, GetDataBackcall back) {
		String[] cardNumber = new String[3];
		int cardStatues = 0;
		try {
			cardStatues = jsonObject.getInt("status");
			if (jsonObject.has("data")) {
				JSONArray ja = jsonObject.getJSONArray("data");
				if (ja.length() > 0) {
					// At most the first three numbers are copied. For example, a data array of 5
					// entries fills all three slots, while an array of 1 gives {number, null,
					// null}.
					for (int i = 0; i < 3 && i < ja.length(); i++) {
						try {
							JSONObject data = ja.getJSONObject(i);
							String number = data.getString("number");
							cardNumber[i] = number;
						} catch (Exception e) {
						}
					}
				}
			} else {
				// A missing "data" key is the only case that calls errorBackcall. A missing
				// "status" throws first, skips this check, and reaches backcall with status 0 and
				// three nulls.
				back.errorBackcall(null);
				return;
			}
		} catch (Exception e1) {
		}
		back.backcall(new Object[] { cardStatues, cardNumber });
	}

	/**
	 * 
	 * 函数描述 :解析领取单个礼包返回的 信息
	 * 
	 * @param jsonObject
	 *            返回的JSON数据
	 * @param back
	 *            接口
	 */
	public static void getCardNumber(JSONObject jsonObject, GetDataBackcall back) {
		String stater = "";
		String number = "";// 礼包号码
		try {
			// If "stater" is missing, both values stay empty. If only "number" is missing, stater
			// is kept and number stays empty.
			stater = jsonObject.getString("stater");
			number = jsonObject.getString("number");
		} catch (Exception e) {
		}

		back.backcall(new Object[] { stater, number });
	}

	/**
	 * 
	 * <h1>函数描述</h1> :获取搜索热词数据
	 * 
	 * @param back
	 * @param jsonObject
	 */
	public static void getSearchKeyWordsData(GetDataBackcall back, JSONObject jsonObject) {
		Gson gson = new Gson();
		List<AppListItemData> list_adl = null;// 保存解析后的数据
		try { // 得到状态然后判断是否加载成功.
			if (!jsonObject.has("data")) {
				back.errorBackcall(null);
				return;
			}
			JSONArray ja = jsonObject.getJSONArray("data");
			// Gson maps each array element onto AppListItemData fields by name; the TypeToken
			// subclass carries the generic list type.
			list_adl = gson.fromJson(ja.toString(), new TypeToken<List<AppListItemData>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a parse exception, list_adl is still null and backcall receives null, not an empty
		// list.
		back.backcall(list_adl);

	}

	/**
	 * 
	 * 函数描述 : 获取资讯列表
	 * 
	 * @param jsonObject
	 *            返回的数据
	 */
	public static void getNewsListData(GetDataBackcall back, JSONObject jsonObject) {
		List<AppNewsListData> knewList = new ArrayList<AppNewsListData>(); // 保存解析后的数据
		boolean next = false; // 是否有下页
		try { // 得到状态然后判断是否加载成功.
			next = jsonObject.getBoolean("next");
			JSONArray json = jsonObject.getJSONArray("data");
			// 判断返回的JSON里的信息数量，然后挚个解析后挚个保存到一个数组中并返回
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject item = json.getJSONObject(i);
					String aid = item.getString("aid"); // 文章id
					String title = item.getString("title"); // 文章标题
					String description = item.getString("description"); // 文章描述
					String pubdate = item.getString("pubdate"); // 发布日期
					String arcurl = item.getString("arcurl"); // 路径
					// aid must parse as an integer, otherwise the item is skipped. The arguments
					// that this reply does not carry are passed as empty strings and zeros.
					knewList.add(new AppNewsListData(Integer.parseInt(aid), title, description, pubdate, "", 0, "", 0, arcurl));
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		back.backcall(new Object[] { knewList, next });
	}

	/**
	 * 
	 * 函数描述 :获取资讯详细
	 * 
	 * @param jsonObject
	 */
	public static void getNewsDetailData(GetDataBackcall back, JSONObject jsonObject) {
		AppNewsListData news = new AppNewsListData();
		try {
			String title = jsonObject.getString("title"); // 标题
			String pubdate = jsonObject.getString("pubdate"); // 更新时间
			// The aid, package name and version code come from the nested "downinfo" object rather
			// than the top level, and all three must be present.
			JSONObject downinfo = jsonObject.getJSONObject("downinfo"); // 游戏信息
			int aid = downinfo.getInt("aid"); // 礼包领取id
			String packagename = downinfo.getString("packagename"); // 游戏包名
			int versioncode = downinfo.getInt("versioncode"); // 游戏版本号

			news.setTitle(title);
			news.setPubdate(pubdate);
			// The body is always set to an empty string; nothing in this reply is read into it.
			news.setBody("");
			news.setAppID(aid);
			news.setPackageName(packagename);
			news.setVersionCode(versioncode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The setters run only after every read succeeds, so a failure leaves news
		// default-constructed. It is still delivered, wrapped in a one-element array.
		back.backcall(new Object[] { news });
	}

	/**
	 * 
	 * 函数描述 :用户登录接口数据解析
	 * 
	 * @param jsonObject
	 *            json数据
	 * @return Object[0]为状态 Object[1]在status == 1 的情况下为用户的id Object[2]为返回的提示语句
	 */
	public static Object[] getUserLoginData(JSONObject jsonObject) {
		int status = 0; // json解析后的状态标示
		String msg = "恭喜，您已经登录成功！"; // json解析后的操作执行描述
		String uid = "";
		try {
			status = jsonObject.getInt("status");
			// Only status 1 counts as success here, and then uid comes from the "info" object. Any
			// other status replaces the default text with the server's msg and leaves uid empty.
			if (status != 1) {
				msg = jsonObject.getString("msg");
			} else {
				JSONObject json = jsonObject.getJSONObject("info");
				uid = json.getString("uid");
			}

		} catch (Exception e) {
			Log.i("出错啦!用户登录数据错误请看======>", e.toString());
		}
		return new Object[] { status, uid, msg };
	}

	/**
	 * 根据UID获取用户头像地址
	 */
	public static String getUserInfoFace(int UID) {
		// The numeric UID is appended directly, and the avatar size is fixed at middle.
		String url = "http://ucenter.portal.example/avatar.php?size=middle&uid=" + UID;
		return url;
	}

	/**
	 * 
	 * 函数描述 :用户注册
	 * 
	 * @param jsonObject
	 *            注册返回的JSON数据
	 * @return Object[0]为状态 Object[1]为返回的提示语句
	 */
	public static Object[] getUserRegistData(JSONObject jsonObject) {
		int status = 0; // json解析后的状态标示
		String msg = "恭喜，您已注册成功！"; // json解析后的操作执行描述
		try {
			status = jsonObject.getInt("status");
			// Unlike the login parser, any positive status keeps the success text; for example,
			// status 2 is reported with the default message.
			if (status <= 0) {
				msg = jsonObject.getString("msg");
			}
		} catch (Exception e) {
			Log.i("出错啦!用户注册数据错误请看======>", e.toString());
		}
		return new Object[] { status, msg };
	}
}
