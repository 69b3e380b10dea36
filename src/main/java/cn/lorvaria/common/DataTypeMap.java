/*
 * Holds app-wide static values: signing fields, a startup timestamp, the download path, a shared
 * adapter list, server URL bases in NetHeadURL, and groups of int codes in nested classes. Two
 * helpers read manifest meta-data and the download database. NEW_COLLETC_URL is not a compile-time
 * constant, so NetHeadURL's static initialization evaluates it, calling
 * getMetaValue(MainApplication.gApp, "UMENG_CHANNEL"). The first call to NEW_HEAD_URL() or
 * Linghao() triggers that initialization. If gApp is still null at that point, the URL permanently
 * holds "umengchannel=null&".
 */
package cn.lorvaria.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.BaseAdapter;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.tools.Md5Tool;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public class DataTypeMap {

	public static String keyvalue = "YOUR_SIGN_KEY";

	public static String signid = "YOUR_SIGN_ID";

	/**
	 * Captured once, in epoch seconds, when DataTypeMap initializes; it does not advance
	 * afterwards.
	 */
	public static long time = System.currentTimeMillis() / 1000;
	/**
	 * 下载广播的intent名字
	 */
	public static String ACTION = "cn.lorvaria.down";
	/**
	 * Resolved once at class initialization from the external storage directory.
	 */
	public static String downPath = Environment.getExternalStorageDirectory()
			+ "/gamedogmarket/gamed/";
	/**
	 * A mutable static ArrayList shared by every user. It is not synchronized, so access from
	 * several threads needs outside locking.
	 */
	public static List<BaseAdapter> adapterlist = new ArrayList<BaseAdapter>();
	
	public DataTypeMap() {

	}

	// 获取 Application标签中属性值
	@SuppressWarnings("unused")
	public static String getMetaValue(Context context, String metaKey) {
		// Returns null when context or metaKey is null, when the application has no meta-data,
		// when the key is absent, or when the package lookup fails. A value stored as a non-String
		// type also reads as null through Bundle.getString.
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return apiKey;
	}

	/**
	 * 获取下载列表中有没有在下载的列表
	 */
	public static boolean getSizeOfDowningSize(Context context) {
		boolean hasDowning = false;

		try {
			// The returned manager is not kept; only the call itself happens here.
			DownloadService.getDownloadManager(context);
			// 创建db
			DbUtils db = DbUtils.create(
					context,
					ContentDB.DNNAME,
					1,
					new DbUtils.DbUpgradeListener() {
						/**
						 * 升级
						 */
						@Override
						public void onUpgrade(DbUtils arg0, int arg1, int arg2) {

						}
					});
			/**
			 * 获取全部下载记录
			 */
			List<DownloadInfo> downloadInfoList = db.findAll(Selector
					.from(DownloadInfo.class));
			
				List<DownloadInfo> downme = new ArrayList<DownloadInfo>();// 自定义集合(去除下载完成的集合)
				if (downloadInfoList != null) {
					for (int i = 0; i < downloadInfoList.size(); i++) {
						// Any record whose state is not SUCCESS counts as pending.
						if (downloadInfoList.get(i).getState() != HttpHandler.State.SUCCESS) {
							downme.add(downloadInfoList.get(i));
						}
					}
					// Returns true when at least one pending record exists. A null list or a
					// DbException leaves the result false.
					hasDowning = (downme.size() <= 0 ? false : true);
				}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return hasDowning;

	}
	/**
	 *    全局的URL
	 *
	 */
	public static class NetHeadURL 
	{
		/** 全局路径 + 新URL接口 */
		public static final String HEAD_URL = "http://zhushouapi.appmarket.example/index.php?";

		/** 登录新的URL接口 */
		public static final String NEW_URL = "http://pass.appmarket.example/index.php?m=api5&a=login&type=3";

		/**
		 * Calling this method initializes NetHeadURL and so evaluates NEW_COLLETC_URL.
		 */
		public static final String NEW_HEAD_URL() {
			return "http://ka.appmarket.example/index.php?";
		}
		
		/**
		 * The sign and time are recomputed on every call from the current epoch seconds. The
		 * result ends with "&" so callers can append parameters directly.
		 */
		public static final String Linghao() {
			return "http://ka.appmarket.example/index.php?m=apizhushou&a=linghao&sign="
			+ Md5Tool.md5(Md5Tool.md5(Md5Tool.linghao() + System.currentTimeMillis()/1000) + Md5Tool.getprisignid()) +"&time="+ System.currentTimeMillis()/1000+"&";
		}

		/** 注册的URL接口 */
		public static final String PASS_URL = "http://pass.appmarket.example/index.php?m=api5&a=reg";

		/** 获取随机验证码的URL接口 */
		public static final String SEND_MESSAGE = "http://pass.appmarket.example/index.php?m=api5&a=sendSms";
		
		/** 提交手机号码和验证码到服务器.进行绑定的URL接口  */
		public static final String BindPhone = "http://pass.appmarket.example/index.php?m=api5&a=resetMobile";
		
		/** 重置密码的URL接口 */	
		public static final String ResCode =  "http://pass.appmarket.example/index.php?m=api5&a=resetPassword";

		public static final String HEAD_URLDown = "http://zhushouapi.appmarket.example/index.php?";

		public static final String NEW_PASS = "http://pass.appmarket.example";

		public static final String NEW_TONGJI = "http://statistics.appmarket.example/api/index/?";

		public static final String NEW_COMMENT = "http://pinglun.appmarket.example/index.php?";

		public static final String NEW_BBS = "http://bbs.appmarket.example/member.php?";

		public static final String QQ_INFO = "https://graph.qq.com/user/get_user_info?";
		/**
		 * 友盟渠道key路径
		 */
		public static final String NEW_COLLETC_URL = DataTypeMap.NetHeadURL.HEAD_URL+ "umengchannel="+ getMetaValue(MainApplication.gApp, "UMENG_CHANNEL") +"&";

	}

	/**
	 * These nested classes are inner, not static, but they hold only compile-time constants.
	 * References such as DataTypeMap.PageType.HOME_PAGE therefore need no instance.
	 */
	public class PageType {
		public static final int DEFAULT = 0;
		public static final int HOME_PAGE = 1;
		public static final int SINGLE_GAME_PAGE = 2;
		public static final int ONLINE_GAME_PAGE = 3;
		public static final int NECESSARY_PAGE = 4;
		public static final int MANAGE_PAGE = 5;
		public static final int HOME_PAGE_COLLECTION = 6;
		public static final int CARD_PAGE= 7;
		public static final int NEWS_PAGE = 8;
		public static final int GONGLUE_PAGE = 9;
		public static final int GIFT_PAGE = 10;
	}

	public class TabBtnType {
		public static final int DEFAULT = 0;
		public static final int RECOMMEND_BTN = 1;
		public static final int NEWEST_BTN = 2;
		public static final int RANKING_BTN = 3;
		public static final int ClASSES_BTN = 4;
		public static final int MYLOAD = 5;
		public static final int LOADMANAGE = 6;
		public static final int HOME_PAGE_RECOMMEND_BTN = 7;
		public static final int HOME_PAGE_COLLECTION_BTN = 8;
	}

	/**
	 * DEFAULT through APP_LIKE_BTN are 5 to 8, which match TabBtnType's MYLOAD through
	 * HOME_PAGE_COLLECTION_BTN. The two groups cannot share one switch without cases colliding.
	 */
	public class AppTabBtnType {
		public static final int DEFAULT = 5;
		public static final int APP_EXPLAIN_BTN = 6;
		public static final int APP_COMMENT_BTN = 7;
		public static final int APP_LIKE_BTN = 8;
	}

	public class PageDataType {
		public static final int DEFAULT = 0;
		public static final int HOME_LIST = 1;
		public static final int GAME_LIST_BY_TYPE = 2;
		public static final int GAME_LIST_BY_CLASS = 3;
		public static final int ESSENTIAL_LIST = 4;
		public static final int MANAGE_LIST = 5;
	}

	public class GameListType {
		public static final int DEFAULT = 0;
		public static final int SINGLE_GAME_RECOMMEND = 1;
		public static final int SINGLE_GAME_NEWEST = 2;
		public static final int SINGLE_GAME_RANKING = 3;
		public static final int ONLINE_GAME_RECOMMEND = 4;
		public static final int ONLINE_GAME_NEWEST = 5;
		public static final int ONLINE_GAME_RANKING = 6;

	}

	/**
	 * 游戏列表中的分类ID（后台自行设置分类id）
	 *
	 */
	public class GameListClass {
		/**
		 * The ids are not contiguous (161–169, 266–271, the 520s, the 170s, 1093), so they cannot
		 * serve as array indices. They are compared as exact values.
		 */
		public static final int DEFAULT = 0;

		public static final int SINGLE_GAME_ClASS_juese = 161;
		public static final int SINGLE_GAME_ClASS_dongzuo = 162;
		public static final int SINGLE_GAME_ClASS_maoxian = 163;
		public static final int SINGLE_GAME_ClASS_tiyu = 164;
		public static final int SINGLE_GAME_ClASS_yizhi = 165;
		public static final int SINGLE_GAME_ClASS_qipai = 166;
		public static final int SINGLE_GAME_ClASS_moni = 167;
		public static final int SINGLE_GAME_ClASS_celue = 168;
		public static final int SINGLE_GAME_ClASS_yangcheng = 169;
		public static final int SINGLE_GAME_ClASS_sheji = 266;
		public static final int SINGLE_GAME_ClASS_gedou = 267;
		public static final int SINGLE_GAME_ClASS_feixing = 268;
		public static final int SINGLE_GAME_ClASS_jingzheng = 269;
		public static final int SINGLE_GAME_ClASS_yinyue = 270;
		public static final int SINGLE_GAME_ClASS_qita = 271;

		public static final int ONLINE_GAME_CLASS_JUESE = 571;
		public static final int ONLINE_GAME_CLASS_MONI = 576;
		public static final int ONLINE_GAME_ClASS_huihe = 521;// 回合游戏
		public static final int ONLINE_GAME_ClASS_celue = 522;
		public static final int ONLINE_GAME_ClASS_xiuxian = 523;
		public static final int ONLINE_GAME_CLASS_JISHI = 520;// 即时游戏
		public static final int ONLINE_GAME_CLASS_YANGCHENG = 525;

		public static final int SOFT_QITARUANJIAN = 582;
		public static final int SOFT_DIANYINGXIANGGUAN = 529;
		public static final int SOFT_SHIJIANRICHENG = 531;
		public static final int SOFT_XINXIZENGQIANG = 526;
		public static final int SOFT_WENJIANGUANLI = 527;
		public static final int SOFT_YINYUEXIANGGUAN = 528;
		public static final int SOFT_TUXINGXIANGGUAN = 530;
		public static final int SOFT_WANGLUORUANJIAN = 170;
		public static final int SOFT_TONGXUNZENGQIANG = 172;
		public static final int SOFT_XITONGGONGJU = 173;
		public static final int SOFT_TUSHUGUANLI = 174;
		public static final int SOFT_XUEXIBANGZHU = 175;
		public static final int SOFT_SHENGHUOYINGYONG = 178;
		public static final int SOFT_ANQUANSHADU = 177;
		public static final int SOFT_LIAOTIANRUANJIAN = 179;
		public static final int SOFT_YOUXIGONGJU = 1093;

	}

	/**
	 * The values are 0, 1, 2, 3, 16 and 99, with gaps, so treat them as exact codes rather than an
	 * ordered range.
	 */
	public class DownMissionState {
		public static final int DEFAULT = 0;
		public static final int ING = 1;
		public static final int PAUSE = 2;
		public static final int Installing = 3;
		public static final int PREDOWN = 16;
		public static final int WAITING = 99;

	}

	/**
	 * Only 0 and 1 are defined here.
	 */
	public class UnzipState {
		public static final int DEFAULT = 0;
		public static final int UN = 1;
	}


}
