/*
 * Builds request URLs, fetches through NetTool or an Apache HttpClient POST, parses the replies
 * with org.json and Gson, and hands the results to a GetDataBackcall. URL builders add each
 * postData pair as "&key=value". Most fetch methods retry in a loop counted against RUNNUMBER.
 * Once that count is reached they call errorBackcall and return without calling backcall;
 * otherwise backcall runs once. The field next is instance state that getListData writes on each
 * parse and reads when it reports.
 */
package cn.lorvaria.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import cn.lorvaria.data.AdverData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.UserInfo;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.tools.Md5Tool;
import cn.lorvaria.tools.NetTool;
import cn.lorvaria.util.LogUtil;
import cn.lorvaria.util.StreamTool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户端获取数据的通用接口实现类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DataGeterImpl implements DataGeterAsy {
	/**
	 * getListData treats only this exact body text as an error reply. It is compared with equals,
	 * so a body with surrounding whitespace does not match.
	 */
	public final static String NO_RESULT = "false";
	/**
	 * Attempts allowed in each retry loop. When the counter reaches this value, errorBackcall
	 * fires and the method returns before backcall.
	 */
	public final static int RUNNUMBER = 10;
	String TAG = "Json message";
	/**
	 * Keeps the "next" flag from the last getListData reply that reached it. A request that fails
	 * earlier reports the previous value, which starts as false.
	 */
	private boolean next;
	private float size;

	public DataGeterImpl() {

	}

	@Override
	public void getData(String[][] postData, GetDataBackcall callBack,
			Context con) {
	
	}

	public String getCardNumberPath(String[][] postData) {

		return getNewFullUrllinghao("m=apizhushou&a=linghao", postData);
	}

	/**
	 * The sign is md5(md5(Md5Tool.linghao() + seconds) + Md5Tool.getprisignid()), and the same
	 * epoch-seconds value is also sent as time.
	 */
	public String getNewYzUrl(String[][] postData) {
		String apiurl = DataTypeMap.NetHeadURL.NEW_HEAD_URL()
				+ "m=apizhushou&a=linghaoGt&sign="
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.linghao()
						+ System.currentTimeMillis() / 1000)
						+ Md5Tool.getprisignid())
				+ "&time="
				+ System.currentTimeMillis()
				/ 1000;
		// Each inner array must hold at least two elements, or indexing throws; elements past the
		// second are ignored. Values are appended as-is with no URL encoding, so callers must pass
		// text that is already safe in a query.
		for (String[] ig : postData) {
			apiurl += "&" + ig[0] + "=" + ig[1];
		}

		return apiurl;
	}

	/**
	 * The base from Linghao() already carries a fresh sign and time and ends with "&", so function
	 * follows it directly.
	 */
	public String getNewFullUrllinghao(String function, String[][] postData) {
		String apiurl = DataTypeMap.NetHeadURL.Linghao();

		apiurl += function;

		for (String[] ig : postData) {
			apiurl += "&" + ig[0] + "=" + ig[1];
		}

		return apiurl;

	}

	/**
	 * Returns the same list URL that getListData requests; it makes no network call.
	 */
	public String getAdAPPdetailData(String[][] postData) {
		String apiurl = getFullUrl("m=android&a=lists", postData);
		return apiurl;
	}

	@Override
	public void getListData(String[][] postData, GetDataBackcall callBack,
			Context con) {
		// Starts with an empty list, so any failure below still reports an empty list rather than
		// null.
		String url = getFullUrl("m=android&a=lists", postData);
		List<AppListItemData> list = new ArrayList<AppListItemData>();
		list.clear();
		try {
			InputStream in = NetTool.getContent(url, con);
			byte[] by = StreamTool.readInputStream(in);
			String json = new String(by);
			// An exact "false" body ends the call through errorBackcall alone, with no backcall.
			if(json.equals(NO_RESULT)){
				callBack.errorBackcall("出错了");
				return;
			}else{
				JSONObject jsonObject = new JSONObject(json);
				next = jsonObject.getBoolean("next");
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				Gson gson = new Gson();
				// Gson maps each element of the "data" array onto an AppListItemData.
				list = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<AppListItemData>>() {
						}.getType());
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
		// The callback receives Object[]{List<AppListItemData>, Boolean}.
		callBack.backcall(new Object[] { list, next });
	}

	/**
	 * Logs each pair's length before appending it. Pairs shorter than two elements throw here,
	 * just as in the other builders.
	 */
	public String getFullUrl(String function, String[][] postData) {
		String apiurl = "http://zhushouapi.appmarket.example/index.php?";
		apiurl += function;

		for (String[] ig : postData) {
			LogUtil.debug("URL链接参数大小：" + ig.length);
			apiurl += "&" + ig[0] + "=" + ig[1];
		}
		return apiurl;
	}
	/**
	 * 检测可更新的软件集合
	 */
	public void getUpdateApps(List<PackageInfo> list, GetDataBackcall callBack, Context con){
		// Posts the installed packages as a single form field and reports the list the server
		// returns.
		String apiurl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=android&a=checkupdate";

		Log.i("更新地址", apiurl);

		List<AppListItemData> array = new ArrayList<AppListItemData>();
		boolean hasNext = true;
		int runNumber = 0;
		StringBuilder stringBuilder = new StringBuilder();
		// Builds the string "pkg|||versionCode" for each package, joined by "||||". For example, a
		// at version 3 and b at version 5 give "a|||3||||b|||5"; an empty list gives "".
		int i = 1;
		for (PackageInfo info : list) {
			if (i != 1)
				stringBuilder.append("||||");
			stringBuilder.append(info.packageName + "|||"
					+ info.versionCode);
			i++;
		}
		String baseApkInfo = stringBuilder.toString();
		// The loop ends after any attempt that throws nothing. A non-200 status or an empty or
		// "false" body therefore ends it with an empty list and no retry.
		while (hasNext) {
			if (runNumber == RUNNUMBER) {
				callBack.errorBackcall("出错了");
				return;
			}
			try {
				array.clear();
				List<NameValuePair> p = new ArrayList<NameValuePair>();
				p.add(new BasicNameValuePair("userAppInfos", baseApkInfo));
				UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(p,
						"utf-8");
				HttpPost post = new HttpPost(apiurl);
				post.setEntity(postEntity);
				DefaultHttpClient client = new DefaultHttpClient();
			/********************************* 代理模式 ******************************************/
			int netType=	NetTool.checkNetworkType(con);
			// When NetTool.checkNetworkType returns 4 or 5, the client is routed through the fixed
			// HTTP proxy set here.
			if(netType==4 ||netType==5){
				//http://10.0.0.172:80 代理模式(必要性的)
				HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");  
				client.getParams().setParameter(  
				ConnRoutePNames.DEFAULT_PROXY, proxy); 
			}
				//*******************************代理模式****************************************/
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String testjson = EntityUtils.toString(response.getEntity());
					if (testjson != null && !"false".equals(testjson)
							&& !"".equals(testjson)) {
						// Parsing as a JSONArray checks the body's shape first; a non-array body
						// throws and the request is retried.
						new JSONArray(testjson);
						Gson gson = new Gson();
						array = gson.fromJson(testjson,
								new TypeToken<List<AppListItemData>>() {
								}.getType());
					}
				}
				hasNext = false;
			} catch (Exception e) {
			}
			runNumber++;
		}
		// Unlike getListData, the callback receives the List itself rather than an Object[].
		callBack.backcall(array);
	}

	/**
	 * 获取用户信息，回调返回 UserInfo、错误码和消息
	 */
	public void getUserInfoDetail(int tokenuid, GetDataBackcall callBack,
			Context con) {
		// The key is md5(md5(Md5Tool.keyvalue) + Md5Tool.time), with the same Md5Tool.time sent in
		// the path.
		String apiurl = "http://pass.appmarket.example/api2/getUserinfo/uid/"+ tokenuid +"/gamedogkey/"+  Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time)+"/time/"+ Md5Tool.time;    
		UserInfo userInfo = null;
		String passData = "";// 返回的消息
		int errcodes = 0;// 错误码
		boolean hasNext = true;
		int runNumber = 0;
		while (hasNext) {
			if (RUNNUMBER == runNumber) {
				callBack.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream in = NetTool.getContent(apiurl, con);
				byte[] b = StreamTool.readInputStream(in);
				String json = new String(b);
				// All seven profile keys are required. A missing key throws a JSONException and
				// triggers another attempt.
				JSONObject jsonObject = new JSONObject(json);
				int uid = jsonObject.getInt("uid");
				String username = jsonObject.getString("username");
				String email = jsonObject.getString("email");
				String headImgUrl = jsonObject.getString("facial");
				String sex = jsonObject.getString("gender");
				String birthday = jsonObject.getString("birthday");
				String addresss = jsonObject.getString("address");// 所在地区
				// errcode and msg are optional and keep 0 and "" when absent. A non-numeric
				// errcode throws a NumberFormatException and triggers a retry.
				if (jsonObject.has("errcode")) {
					errcodes = Integer
							.parseInt(jsonObject.getString("errcode"));
				}

				if (jsonObject.has("msg")) {
					passData = jsonObject.getString("msg");
				}
				userInfo = new UserInfo(uid, username, email, headImgUrl,
						sex, birthday, addresss);
				hasNext = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			runNumber++;
		}

		// The callback receives Object[]{UserInfo, Integer errcode, String msg}.
		callBack.backcall(new Object[] { userInfo, errcodes, passData });

	}

	public void getSearchKeyWordsData(GetDataBackcall callBack, Context con) {

		String productUrl = "http://zhushouapi.appmarket.example/index.php?m=android&a=searchKeywords"
				+ "";
		boolean hasNext = true;
		int runNumber = 0;

		String[] productCon = null;
		// After RUNNUMBER failed attempts only errorBackcall runs.
		while (hasNext) {
			if (RUNNUMBER == runNumber) {
				callBack.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream in = NetTool.getContent(productUrl, con);
				byte[] by = StreamTool.readInputStream(in);
				String json = new String(by);
				JSONObject dataJson = new JSONObject(json);
				JSONArray array = dataJson.getJSONArray("data");
				List<String> dataList = new ArrayList<String>();

				// An empty "data" array leaves productCon null, and backcall then receives null.
				if (array.length() > 0) {
					productCon = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						dataList.add(array.getString(i));
					}
					productCon = dataList.toArray(new String[dataList.size()]);

				}
				hasNext = false;
			} catch (Exception e) {
				// runNumber + 2 is the 1-based number of the next attempt; after the first failure
				// (runNumber 0) it logs 2.
				LogUtil.error("连接失败 进行第" + (runNumber + 2) + "重连连接");
			}

			runNumber++;
		}
		callBack.backcall(productCon);

	}

	@SuppressWarnings("finally")
	public void getAdvertisementDataAd(int pagetype, String catgetyid,
			GetDataBackcall callBack, Context con) {
		// NEW_COLLETC_URL already contains an umengchannel pair, so this query carries that key
		// twice.
		String defaultAdvertise = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=ad&a=view&id=" + String.valueOf(pagetype) + "&umengchannel=" + catgetyid;
		int status = 0;
		AdverData adverData = null;
		boolean hasNext = true;
		int runNumber = 0;
		while (hasNext) {
			if (RUNNUMBER == runNumber) {
				callBack.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream in = NetTool.getContentAd(defaultAdvertise, con);
				byte[] by = StreamTool.readInputStream(in);
				String json = new String(by);
				JSONObject jsonObject = new JSONObject(json);
				status = jsonObject.getInt("status");
				// The "data" object is required whatever the status; if it is missing the call
				// throws and retries.
				jsonObject = jsonObject.getJSONObject("data");
				// Status 1 fills adverData, but the next check still calls errorBackcall(null).
				// The backcall below then also runs with the filled data. Any status other than 1
				// or 2 gives errorBackcall(null) followed by backcall with null data.
				if (status == 1) {
					adverData = new AdverData();
					adverData.setAid(Integer.parseInt(jsonObject
							.getString("aid")));
					adverData.setUrl(jsonObject.getString("url"));
					adverData.setLitpic(jsonObject.getString("litpic"));
					adverData.setName(jsonObject.getString("name"));
					adverData.setToken(jsonObject.getString("token"));
				}
				if (status != 2) {
					callBack.errorBackcall(null);
				} else if (status == 2) {
					adverData = new AdverData();
					adverData.setAid(Integer.parseInt(jsonObject
							.getString("aid")));
					adverData.setUrl(jsonObject.getString("url"));
					adverData.setLitpic(jsonObject.getString("litpic"));
					adverData.setName(jsonObject.getString("name"));
					adverData.setToken(jsonObject.getString("token"));
				}
				hasNext = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Counts every attempt, the successful one included; after a success the loop
				// exits anyway.
				runNumber++;
			}
		}
		// The callback receives Object[]{Integer status, AdverData}.
		callBack.backcall(new Object[] { status, adverData });

	}

	/**
	 * 获取广告数据
	 */
	@SuppressWarnings("finally")
	public void getAdvertisementData(GetDataBackcall callBack, Context con) {
		// Follows the same status handling as getAdvertisementDataAd, but uses a fixed id and
		// NetTool.getContent instead of getContentAd.
		String defaultAdvertise = "http://zhushouapi.appmarket.example/index.php?m=ad&a=view&id=2";

		int status = 0;
		AdverData adverData = null;
		boolean hasNext = true;
		int runNumber = 0;
		while (hasNext) {
			if (RUNNUMBER == runNumber) {
				callBack.errorBackcall("请求出错啦!");
				return;
			}
			try {
				InputStream in = NetTool.getContent(defaultAdvertise, con);
				byte[] by = StreamTool.readInputStream(in);
				String json = new String(by);
				JSONObject jsonObject = new JSONObject(json);
				status = jsonObject.getInt("status");
				jsonObject = jsonObject.getJSONObject("data");
				if (status == 1) {
					adverData = new AdverData();
					adverData.setAid(Integer.parseInt(jsonObject
							.getString("aid")));
					adverData.setUrl(jsonObject.getString("url"));
					adverData.setLitpic(jsonObject.getString("litpic"));
					adverData.setName(jsonObject.getString("name"));
					adverData.setToken(jsonObject.getString("token"));
				}
				if (status != 2) {
					callBack.errorBackcall(null);
				} else if (status == 2) {
					adverData = new AdverData();
					adverData.setAid(Integer.parseInt(jsonObject
							.getString("aid")));
					adverData.setUrl(jsonObject.getString("url"));
					adverData.setLitpic(jsonObject.getString("litpic"));
					adverData.setName(jsonObject.getString("name"));
					adverData.setToken(jsonObject.getString("token"));
				}
				hasNext = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				runNumber++;
			}
		}
		callBack.backcall(new Object[] { status, adverData });
	}


	@Override
	public void getCommentData(String[][] postData, GetDataBackcall callBack,
			Context con) {
		
	}

}
