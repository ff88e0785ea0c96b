/*
 * Replaces PayTask.payV2 in tests so no payment UI runs: it pulls out_trade_no from the order
 * string, optionally tells the shared server that order was paid, and returns a map holding only
 * resultStatus "9000".
 */
package com.ralreno.putuohospitaluserstate;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试用影子（只在测试里）：支付宝付款成功（resultStatus 9000）；notice 时服务器先收到该订单的到账通知。
 * 用 @Config(shadows = PaidPayTask.class) 打开。
 */
@Implements(PayTask.class)
public class PaidPayTask {

    /**
     * Public and static so a test can set it false to cover the case where the server has no paid
     * notice; it stays set for later tests until changed back.
     */
    public static boolean notice = true;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // The group stops at the next "&", e.g. "a=1&out_trade_no=T42&b=2" yields "T42"; with no
        // match nothing is notified.
        Matcher orderNo = Pattern.compile("out_trade_no=([^&]+)").matcher(orderInfo);
        if (notice && orderNo.find()) {
            TestUtil.server().notifyPaid(orderNo.group(1));
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        return result;
    }
}
