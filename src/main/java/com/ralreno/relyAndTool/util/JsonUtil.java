/*
 * Builds a key-sorted copy of a string map and serializes a map with Gson. SignUtil chains the two
 * to get one JSON text per set of parameters, whatever order they were added in.
 */
package com.ralreno.relyAndTool.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Json工具类
 *
 */
public class JsonUtil {
	/**
	 * 把传进来的map按照key值进行升序排序
	 *
	 * @param map
	 * @return
	 */
	public static Map<String, Object> sortMapByKey(
			Map<String, String> map) {
		List<Map.Entry<String, String>> entries = new ArrayList<>(
				map.entrySet());
		// 按照键值对中的key进行排序
		Collections.sort(entries,
				new Comparator<Map.Entry<String, String>>() {
					// 重写compare方法对key进行升序排序 ,重写这个方法就可以自己设定规则了
					// o1>o2 则返回正整数， 相反返回 负整数
					public int compare(Map.Entry<String, String> o1,
									   Map.Entry<String, String> o2) {
						// String.compareTo orders by UTF-16 code units, so the sort is
						// case-sensitive ("Z" sorts before "a"). A null key would throw here.
						return (o1.getKey()).toString().compareTo(
								o2.getKey());
					}
				});



		// LinkedHashMap keeps insertion order, so the sorted order survives; e.g. {b=2, a=1}
		// becomes {a=1, b=2}.
		Map<String, Object> reMap = new LinkedHashMap<>();
		// 然后把排序好的List转为Map，就可以实现按照key进行排序了
		for (Map.Entry<String, String> entry : entries) {
			reMap.put(entry.getKey(), entry.getValue());
		}

		return reMap;

	}
	
	
	/**
	 * 通过Gson将排序好的Map转成String
	 * @param sortedMap
	 * @return
	 */
	public static String toJson2(Map<String, Object> sortedMap) {
		  Gson gson = new Gson();
		  // Gson writes a LinkedHashMap's entries in iteration order, so sorted input gives sorted
		  // JSON such as {"a":"1","b":"2"}.
		  return gson.toJson(sortedMap);
		 }
	
	

}
