/*
 * Looks up the NotificationManager once at construction and keeps it with the given Context for
 * this instance.
 */
package com.ralreno.relyAndTool.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏工具类
 */
public class NotificationUtil {

    private Context context;
    private NotificationManager notificationManager;

    public NotificationUtil(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
