/*
 * Computes the MD5 of a string, turns the digest into lowercase hex and passes the hex text's
 * bytes through StringEncoder.
 */
package com.ralreno.relyAndTool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5加密工具类
 *
 */
public class Md5Util {

	public static String md5(String string) {
		String s = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringEncoder encoder = new StringEncoder();
			StringBuilder sb = new StringBuilder();
			// getBytes uses the platform default charset.
			byte[] digest = md5.digest(string.getBytes());
			for (int i = 0; i < digest.length; i++) {
				// Bytes below 0x10 get a leading zero so each byte yields two digits; e.g. 0x0a
				// gives "0a", and 16 digest bytes give 32 characters.
				if ((digest[i] & 0xff) < 0x10)
					sb.append("0");
				sb.append(Long.toString(digest[i] & 0xff, 0x10));
			}
			s = encoder.encode(sb.toString().getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Stays null if the MD5 algorithm is unavailable.
		return s;
	}

}
