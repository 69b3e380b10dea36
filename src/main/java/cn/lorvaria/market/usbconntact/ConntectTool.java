/*
 * Builds replies for a connected peer: device status, a thumbnail from a list of images, update
 * candidates, and per-APK records with their icons. Each reply is serialized with Gson and written
 * to a DataOutputStream as GBK text behind a zero-padded length header from getStringLeng. Where
 * an image is sent, its raw bytes follow the JSON on the same stream, so the reader takes the
 * header, then the JSON, then the image bytes. An empty list is answered with the fixed marker
 * frame from jodge. Separately, file_put_contents stores an incoming stream of known length and
 * installApk starts the package installer for a file.
 */
package cn.lorvaria.market.usbconntact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.lorvaria.market.barcode.CaptureActivity;
import cn.lorvaria.market.data.AppListItemData;
import cn.lorvaria.market.data.CApk;
import cn.lorvaria.market.data.DataGeterImpl;
import cn.lorvaria.market.data.GetDataBackcall;
import cn.lorvaria.market.data.ImageInfo;
import cn.lorvaria.market.data.PCmodel;
import cn.lorvaria.market.data.PhoneUse;
import cn.lorvaria.market.data.UpdataListPc;
import cn.lorvaria.market.util.ApkUtil;
import cn.lorvaria.market.util.DeviceUtil;
import cn.lorvaria.market.util.ImageUtil;
import cn.lorvaria.market.util.PackageUtil;
import cn.lorvaria.market.wificonntact.wifiService;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConntectTool {

	private static String cmd_install = "pm install -r ";

	/**
	 * Copies up to lengSize bytes from data into filepath, creating the file if needed, then
	 * passes the path to ApkUtil.handleReceivedFile; the File is returned even when writing
	 * failed.
	 */
	public static File file_put_contents(String filepath, InputStream data,
			Context ctx, long lengSize) {
		Log.i("wifitest", "长度");
		File file = new File(filepath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			int buffersize = 1024;
			byte[] buffer = new byte[1024];
			int totalLen = 0;
			while (true) {
				int len = data.read(buffer, 0, buffersize);
				// A read of zero bytes or end of stream (-1) also ends the copy, so a short stream
				// leaves a shorter file.
				if (len <= 0) {
					break;
				}
				totalLen += len;
				// Caps the next read at the bytes still expected: with lengSize 2500, two reads of
				// 1024 leave 452, so the third read asks for 452 and the loop stops at exactly
				// 2500.
				if (lengSize - totalLen < buffersize) {
					buffersize = (int) (lengSize - totalLen);
				}
				Log.i("hahaha", buffer.length + "长度");
				out.write(buffer, 0, len);

				if (lengSize == totalLen) {
					break;
				}
			}
			Log.d("difitest", buffer.length + "结束");

			out.flush();

			ApkUtil.handleReceivedFile(file.toString());
		} catch (Exception e) {
			Log.i("wifitest", e.toString());
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return file;

	}

	/**
	 * Appends id and token unencoded as the aid and token query values.
	 */
	public static String getDownString(String id, String token) {

		return "http://marketapi.example/index.php?m=index&a=download&aid="
				+ id + "&token=" + token;

	}

	public static void getPhoneInfo(Context mcontext, DataOutputStream inst,
			Gson gson) {

		PhoneUse phoneuse = new PhoneUse();
		/** sdcard空间 */
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();// block的size
		long blockCount = sf.getBlockCount();// block总数
		long availCount = sf.getAvailableBlocks();
		// Sizes are block size times block count, in bytes; used space is the total minus
		// available blocks times block size.
		long sdcardtotleSize = blockSize * blockCount / 1;// 总空间
		phoneuse.setSdAll(sdcardtotleSize);
		phoneuse.setSdUse(sdcardtotleSize - availCount * blockSize);

		// ROM内存

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long romBlockSize = stat.getBlockSize();
		long romTotalBlocks = stat.getBlockCount();
		long romAvailableBlocks = stat.getAvailableBlocks();
		phoneuse.setRomAll(romTotalBlocks * romBlockSize);
		phoneuse.setRomUse((romTotalBlocks - romAvailableBlocks) * romBlockSize);
		phoneuse.setImei(((TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		phoneuse.setModel(android.os.Build.MODEL);
		phoneuse.setSystem_version(android.os.Build.VERSION.RELEASE);
		phoneuse.setCpu(DeviceUtil.getCpuName());
		try {
			phoneuse.setHelp_version(mcontext.getPackageManager()
					.getPackageInfo(mcontext.getPackageName(), 0).versionName);
			phoneuse.setMarket_version("0.0.0");

		} catch (PackageManager.NameNotFoundException e) {
			// Checked exceptions here and on the stream write are rethrown unchanged through
			// sneakyThrow, so the method needs no throws clause; an unsupported GBK encoding is
			// only logged and nothing is sent.
			throw sneakyThrow(e);
		}
		phoneuse.setRam(DeviceUtil.getTotalRam());
		// Battery level comes from androidService when CaptureActivity.altSocket is null and from
		// wifiService otherwise, with a percent sign appended.
		if (CaptureActivity.altSocket == null) {
			phoneuse.setBattery(androidService.level + "%");
		} else {
			phoneuse.setBattery(wifiService.level + "%");
		}
		if (cn.lorvaria.market.util.DeviceUtil.isRooted()) {
			phoneuse.setRoot("已ROOT");
		} else {
			phoneuse.setRoot("没有ROOT");
		}
		String userJson = gson.toJson(phoneuse);

		String tString;
		try {
			// The header counts GBK bytes, not characters, because the JSON is sent in GBK.
			tString = getStringLeng(new String(String.valueOf(userJson
					.getBytes("GBK").length))) + userJson;
			inst.write(tString.getBytes("GBK"));
			inst.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * Sends metadata for one image, chosen by a 1-based index parsed from the request, and also
	 * sends its thumbnail bytes when isone is true.
	 */
	public static void getPic(List<ImageInfo> images, boolean isone,
			DataOutputStream theDt, String theImgRequest, Gson gson) {

		try {
			if (images.size() == 0) {
				jodge(theDt);
			} else {
				// Characters 15 to 19 of the request hold the index; a non-numeric value throws,
				// the outer catch swallows it, and nothing is written.
				String num = theImgRequest.substring(15, 20);

				int imagenum = Integer.valueOf(num);
				Log.i("test", num + "图片");

				Bitmap bitmap = BitmapFactory.decodeFile(images.get(
						imagenum - 1).getUrl());
				Bitmap thumb;
				if (bitmap == null) {
					thumb = null;
				} else {
					Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
					int w, h;
					w = 150;
					h = 150;
					float scaleMinW = 0;
					float scale = 0;
					float scaleHW = 0;
					if (bitmap.getWidth() < bitmap.getHeight()) {
						scale = (float) w / (float) bitmap.getWidth();
					} else {
						scale = (float) h / (float) bitmap.getHeight();
					}
					matrix.setScale(scale, scale); // 缩放图片动作
					int bw = bitmap.getWidth();
					int bh = bitmap.getHeight();
					float scaleBWH = (float) bw / (float) bh;
					// Landscape images are scaled so their height becomes 150 and all others so
					// their width becomes 150; a ratio from 0.9 to 1 keeps the original. A 600x300
					// image gets scale 0.5 and becomes 300x150.
					if (scaleBWH > (float) 1) {
						scaleHW = (float) h / (float) bh; // 高度缩放比例
						if (scaleHW < 0.9f || scaleHW > 1) { //
							matrix.setScale(scaleHW, scaleHW);
						} else {
							// 缩放比例在0.9到1之间时不缩放
							matrix = null;
						}
					} else {
						scaleMinW = (float) w / (float) bw;
						if (scaleMinW < 0.9f || scaleMinW > 1) { //
							matrix.setScale(scaleMinW, scaleMinW);
						} else {
							matrix = null;
						}
					}

					Bitmap newbm;
					if (matrix != null) {
						newbm = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					} else {
						newbm = bitmap;
					}
					// Crops a centred 150x150 square: for the 300x150 result dx is 150, so the
					// crop starts at (75, 0).
					int dx = Math.max(0, newbm.getWidth() - w);
					int dy = Math.max(0, newbm.getHeight() - h);
					thumb = Bitmap.createBitmap(newbm, dx / 2, dy / 2, w, h);

					// Recycles only an intermediate scaled copy, never the decoded original and
					// never the bitmap that became the thumbnail.
					if (thumb != newbm && newbm != bitmap) {
						newbm.recycle();

					}
				}
				InputStream imageStream = ImageUtil.bitmapToStream(thumb);
				DataInputStream inStream = new DataInputStream(imageStream);
				// The byte array is sized from available() and filled by one read; picsize carries
				// the same count, so the reader knows how many image bytes follow the JSON.
				if (inStream.available() > 0) {
					byte[] imgLenght = new byte[inStream.available()];
					getStringLeng(new String(String.valueOf(imgLenght.length)));
					// leng is how many images remain from this one onward: with 10 images and
					// index 3 it is 8.
					images.get(imagenum - 1).setLeng(images.size() - imagenum
							+ 1);
					images.get(imagenum - 1).setPicsize(String.valueOf(inStream.available()));
					String userJson = gson.toJson(images.get(imagenum - 1));

					userJson = getStringLeng(new String(String.valueOf(userJson
							.getBytes("GBK").length))) + userJson;

					inStream.read(imgLenght);
					theDt.write(userJson.getBytes("GBK"));
					if (isone) {// 是否单张图片
						theDt.write(imgLenght);
					}
					theDt.flush();

					inStream.close();
					Log.i("test", "图片END");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 在长度字符串左侧补零，作为数据头
	 * 
	 * */
	public static String getStringLeng(String leng) {
		// A count shorter than nine digits gets one zero prepended and is then padded to ten
		// characters, so "123" becomes "0000000123".
		if (leng.length() >= 9) {
			leng = "0" + leng.substring(0, 8);
		} else {
			leng = "0" + leng;
			while (leng.length() < 10) {
				leng = "0" + leng;
			}
		}
		return leng;
	}

	/**
	 * Asks dataGeter for update candidates among the installed apps; the reply is written only
	 * from the success callback, and errorBackcall writes nothing.
	 */
	public static void getUpdateInfo(final Context context, DataOutputStream inst,
			final Gson gson, DataGeterImpl dataGeter) {
		List<PackageInfo> mUpdateApps = PackageUtil.getInstalledApps(context);
		Map<String, PackageInfo> localMap = new HashMap<String, PackageInfo>();
		for (PackageInfo p : mUpdateApps) {
			localMap.put(p.packageName, p);
		}

		dataGeter.getUpdateApps(mUpdateApps, new GetDataBackcall() {

			@Override
			public void backcall(Object data) {
				// Each item becomes an UpdataListPc with the installed versionName as version1 and
				// the remote version as version2. An item whose package lookup throws is left out,
				// and the remaining items are sent together as one framed JSON array.
				List<AppListItemData> applist = (List<AppListItemData>) data;
				List<UpdataListPc> applistpc = new ArrayList<UpdataListPc>();
				if (applist.size() == 0) {// 列表为空时写入空结果标记
					jodge(inst);
				} else {
					for (int i = 0; i < applist.size(); i++) {
						PackageManager pm = context.getPackageManager();
						try {
							UpdataListPc appUpdate = new UpdataListPc();
							String token = applist.get(i).getToken();
							String id = applist.get(i).getId() + "";
							String version = pm.getPackageInfo(
									applist.get(i).getPackageName(), 0).versionName;
							String updateV2 = applist.get(i).getVersion();
							// Size is the raw number followed by M, and the icon path is the
							// package name plus .png.
							String size = applist.get(i).getSize() + "M";
							String applistname = applist.get(i).getShortName();
							String packageN = applist.get(i).getPackageName();
							String iconURL = applist.get(i).getImageUrl();
							String packagei = applist.get(i).getPackageName()
									+ ".png";
							String updateURL = ConntectTool.getDownString(
									applist.get(i).getId() + "",
									applist.get(i).getToken());
							appUpdate.setName(applistname);
							appUpdate.setSize(size);
							appUpdate.setUpdateURL(updateURL);
							appUpdate.setVersion1(version);
							appUpdate.setVersion2(updateV2);
							appUpdate.setIconPath(packagei);
							appUpdate.setImageUrl(iconURL);
							appUpdate.setPackagename(packageN);
							appUpdate.setToken(token);
							appUpdate.setId(id);
							applistpc.add(appUpdate);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					String userJson = gson.toJson(applistpc);

					String tString;
					try {
						tString = getStringLeng(new String(String
								.valueOf(userJson.getBytes("GBK").length)))
								+ userJson;
						byte[] buffer = tString.getBytes("GBK");
						inst.write(buffer);
						inst.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void errorBackcall(Object data) {

			}
		}, context);

	}

	/**
	 * For each APK, sends a PCmodel frame followed directly by that app's icon bytes; a failure
	 * for one APK is logged and the loop moves on to the next.
	 */
	public static void getappinfo(Context context, List<CApk> apkList,
			Gson gson, DataOutputStream inst) {
		for (int i = 0; i < apkList.size(); i++) {

			PackageManager pm = context.getPackageManager();
			try {
				DataInputStream inputStream;
				String sdicon;
				// Cached icons live under /sdcard/gdicon/ when external storage is mounted, and
				// otherwise in the app's files directory.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					sdicon = "/sdcard/gdicon/";
				} else {
					sdicon = context.getFilesDir().getAbsolutePath() + "/";
				}
				boolean f = new File(sdicon + apkList.get(i).getM_PkgName()
						+ ".png").exists();
				// When the icon is not cached, it is drawn at its intrinsic size into a new bitmap
				// (ARGB_8888 if it has transparency, RGB_565 if opaque), saved with
				// ImageUtil.saveIcon, and then decoded from the cache path.
				if (!f) {
					Drawable drawable = pm.getPackageInfo(
							apkList.get(i).getM_PkgName(), 0).applicationInfo
							.loadIcon(pm);
					Bitmap bitmap;
					int width = drawable.getIntrinsicWidth();
					int height = drawable.getIntrinsicHeight();
					Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565;
					bitmap = Bitmap.createBitmap(width, height, config);
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, width, height);
					drawable.draw(canvas);
					ImageUtil.saveIcon(context, bitmap, apkList.get(i)
							.getM_PkgName());
					Bitmap amap = BitmapFactory
							.decodeFile(sdicon
									+ apkList.get(i).getM_PkgName() + ".png");

					InputStream imageStream = ImageUtil.bitmapToStream(amap);

					inputStream = new DataInputStream(imageStream);

				} else {
					inputStream = new DataInputStream(new FileInputStream(
							sdicon + apkList.get(i).getM_PkgName() + ".png"));
				}

				final int P = inputStream.available();

				byte[] imgLenght = new byte[P];

				getStringLeng(new String(String.valueOf(imgLenght.length)));
				PCmodel phoneuse = new PCmodel();
				phoneuse.setVersion(apkList.get(i).getM_Version());
				phoneuse.setPackagename(apkList.get(i).getM_PkgName());
				phoneuse.setIconname(apkList.get(i).getM_apkName() + ".png");
				// leng is the icon's byte count, which matches the bytes written right after the
				// JSON.
				phoneuse.setLeng(String.valueOf(inputStream.available()));
				phoneuse.setApksize(apkList.get(i).getM_FileSize());
				byte[] ba = apkList.get(i).getM_softName().getBytes();

				phoneuse.setAppname(apkList.get(i).getM_softName().trim());
				// num counts down, 5 to 1 for five APKs, so each record shows how many records
				// remain.
				phoneuse.setNum(apkList.size() - i);
				if (ImageUtil.isInstalledOnSd(context, apkList.get(i)
						.getM_PkgName())) {
					phoneuse.setLocation("SD卡");
				} else {
					phoneuse.setLocation("内存");
				}
				String userJson = gson.toJson(phoneuse);
				String tString = getStringLeng(new String(String
						.valueOf(userJson.getBytes("GBK").length)))
						+ userJson;

				inputStream.read(imgLenght);
				inst.write(tString.getBytes("GBK"));
				inst.write(imgLenght);
				inst.flush();
				inputStream.close();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	public static void installApk(File file, Context ctx) {

		Log.i("install", "安装开始");
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			ctx.startActivity(intent);
			Log.i("install", "安装结束");
		}

	}

	public static void jodge(DataOutputStream inst) {
		// The marker is ASCII, so its length is the same in UTF-8 and GBK: 14 bytes, framed as
		// "0000000014".
		String jodge = "{\"emity\":\"ok\"}";
		String tString;

		tString = getStringLeng(new String(String.valueOf(jodge.getBytes().length)))
				+ jodge;
		try {
			inst.write(tString.getBytes("GBK"));
			inst.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The unchecked, erased cast throws the original exception object unchanged; the
		// RuntimeException return is never produced and only lets callers write throw
		// sneakyThrow(e) to end a branch.
		throw (T) thrown;
	}
}
