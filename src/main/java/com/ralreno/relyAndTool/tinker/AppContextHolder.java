/*
 * Holds one static Context; it is null until ApplcationLike assigns it.
 */
package com.ralreno.relyAndTool.tinker;

import android.content.Context;

/**
 * 全局Application Context，由ApplcationLike在启动时赋值
 */
public class AppContextHolder {

    public static Context context;
}
