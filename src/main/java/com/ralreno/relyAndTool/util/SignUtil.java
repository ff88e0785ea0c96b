/*
 * Signs request parameters by MD5-hashing their key-sorted JSON with the app key appended.
 */
package com.ralreno.relyAndTool.util;

import java.util.Map;

public class SignUtil {

	/**
	 * 对请求参数进行签名
	 *
	 * @param map
	 * @return
	 */
	public static String signParams(Map<String, String> map, String appKey) {
		// 把参数按照键值对进行升序排序
		Map<String, Object> params = JsonUtil.sortMapByKey(map);

		// 把排序后的参数转成json字符串
		String jsonStr = JsonUtil.toJson2(params);

		// E.g. {b=2, a=1} with appKey "k" hashes the text {"a":"1","b":"2"}k.
		return Md5Util.md5(jsonStr + appKey); // md5编码
	}

}
