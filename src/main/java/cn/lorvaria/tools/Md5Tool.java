/*
 * Computes MD5 hex digests and exposes signing values copied from DataTypeMap when the class
 * loads.
 */
package cn.lorvaria.tools;

import cn.lorvaria.common.DataTypeMap;

import java.security.MessageDigest;

/**
 * MD5 与接口签名用的值
 */
public class Md5Tool {
	public static String keyvalue = DataTypeMap.keyvalue;
	public static long time = DataTypeMap.time;

	/**
	 * 32位小写MD5
	 */
	public static String md5(String text) {
		try {
			// The text is encoded as UTF-8 before hashing. Each digest byte becomes two lowercase
			// hex digits, and & 0xff keeps negative bytes from sign-extending.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 领号签名的key */
	public static String linghao() {
		return keyvalue;
	}

	/** 签名id */
	public static String getprisignid() {
		return DataTypeMap.signid;
	}
}
