package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝SDK PayTask 的替身：计费，不连支付宝，总是答未支付（6001 用户中途取消）；
 * 只有测试代码可以让支付成功
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo is ignored and no payment page opens.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
