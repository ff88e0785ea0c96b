/*
 * Returns the current time as milliseconds since the Unix epoch, as a decimal string.
 */
package com.ralreno.relyAndTool.util;

import java.util.Date;

public class TimeUtil {

	/**
	 * 获取当前时间戳
	 */
	public static String getTimestamp() {

		return new Date().getTime() + "";
	}



}
