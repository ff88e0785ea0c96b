/*
 * Singleton that logs the results of JPush alias, tag, tag-check and mobile-number operations.
 * Each callback builds a short description of the result and passes it to log, which adds the
 * sequence and error code. The Context arguments are not used.
 */
package com.ralreno.relyAndTool.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名、标签、手机号操作结果的处理（记录日志）
 */
public class JPushOperatorHelper {

    private static final String TAG = "JPushOperatorHelper";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static JPushOperatorHelper instance = new JPushOperatorHelper();

    private JPushOperatorHelper() {
    }

    public static JPushOperatorHelper getInstance() {
        return instance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // getAlias may be null; string concatenation then logs the word null.
        log("alias", jPushMessage, "alias=" + jPushMessage.getAlias());
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("tag", jPushMessage, "tags=" + jPushMessage.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("checkTag", jPushMessage, "checkTag=" + jPushMessage.getCheckTag()
                + ", bind=" + jPushMessage.getTagCheckStateResult());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        log("mobileNumber", jPushMessage, "mobileNumber=" + jPushMessage.getMobileNumber());
    }

    /**
     * errorCode为0表示操作成功
     */
    private void log(String operation, JPushMessage jPushMessage, String result) {
        // The sequence ties this log line to the request that started the operation.
        Log.i(TAG, operation + " sequence=" + jPushMessage.getSequence()
                + ", errorCode=" + jPushMessage.getErrorCode() + ", " + result);
    }
}
