package com.ralreno.relyAndTool.util;

import org.json.JSONException;

/**
 * 对象工具类
 *
 */
public class ObjectUtil {

	/**
	 * 把对象转成String，如果为null，则返回空字符串
	 *
	 * @param obj
	 * @return
	 * @throws JSONException
	 */
	public static String toStringSafe(Object obj) throws JSONException, NullPointerException {

		if (obj == null)
			return "";
		else {
			return obj.toString();
		}
	}
}
