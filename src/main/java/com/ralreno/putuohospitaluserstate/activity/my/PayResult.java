/*
 * Wraps the map returned by the payment SDK and reads its "resultStatus" and "result" entries as
 * soon as it is constructed.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import java.util.Map;

/**
 * 支付宝payV2返回结果（resultStatus为"9000"表示支付成功）
 */
public class PayResult {

    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * 从返回结果中读取resultStatus和result
     */
    public void parse() {
        // A missing key gives null, and calling parse again re-reads the same map.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
