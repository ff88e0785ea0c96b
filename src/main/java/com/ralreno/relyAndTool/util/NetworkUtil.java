/*
 * Reports whether the device currently has an active network that is available.
 */
package com.ralreno.relyAndTool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 判断是否联网
     *
     * @param context Application Context
     * @return 当前是否联网
     */
    public static boolean isNetworkAvailable(Context context) {

        // Goes through the application context, so the lookup does not depend on the caller's
        // Activity.
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // A missing ConnectivityManager gives false. No active network, or an active network
            // that is not available, also gives false.
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

}
