/*
 * Writes the message to the Android log at debug level under the given tag.
 */
package com.ralreno.relyAndTool.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class logUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
