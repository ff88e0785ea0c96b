/*
 * Answers JSON messages from a page in a BridgeWebView and pushes data back to it. initWebBridge
 * must run first: it records the network state, loads the stored user fields and creates the Gson
 * used by every other method, including the static pushUserData. The msgType of each request picks
 * the branch. buildLocalResponse returns JSON answers to data queries, and handleWebNavigation
 * starts native screens. handleWebAction opens the share sheet or closes the page, and
 * pushUserData sends login or card data to the page's getData handler. The Gson, the response maps
 * and the result string are static, so all instances share them.
 */
package com.ralreno.relyAndTool.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyMedicalCardActivity;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.constants.CardInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {
    /**
     * Static and assigned only in initWebBridge, so the handlers and pushUserData need some
     * instance to have been initialized first or they hit a NullPointerException.
     */
    private static Gson gson;//Json转换工具
    private static String jsonResult;//利用Gson将数据转成Json数据

    /**
     * Each response builds a new map and stores it here; being static, it is shared across all
     * instances.
     */
    private static HashMap<String, String> responseMap;//返回给前端的数据
    private static HashMap<String, String> payloadMap;//推送给前端的Json数据中的Data中的数据
    /**
     * These fields hold the most recent parsed request; every handler overwrites them, so they
     * only mean something during one call.
     */
    private JSONObject requestJson;
    private JSONObject nativeJson;
    private JSONObject nativeInnerJson;
    private JSONObject shareJson;
    private String msgType;
    private String nativeMsgType;
    private String nativeData;
    private String nativeInnerData;
    private String shareData;
    private String gobackUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareLink;
    private String shareImgs;
    private String accessToken;
    private String sid;
    private String mobile;
    private String userId;
    /**
     * "1" if a network was available when initWebBridge ran, else "0"; nothing refreshes it later.
     */
    private String netState = "0";
    private SharedPreferences prefs;//用户数据

    private BridgeWebView webView;//Native和Web交互的WebView

    private Intent intent;


    //数据初始化
    public void initWebBridge(Context context, BridgeWebView webView) {

        try {
            // Checked only once here, so a later "netState" query reports the state at
            // initialization, not the current one.
            if(NetworkUtil.isNetworkAvailable(context)){
                netState = "1";
            }else {
                netState = "0";
            }

        } catch (Exception e) {
            // Any failure while checking leaves netState at its previous value, "0" at first.
            e.printStackTrace();
        }

        this.webView = webView;
        gson = new Gson();

        // The "userdata" preferences supply the login fields; missing keys fall back to "1", or to
        // "userIdNum" for the user id.
        prefs = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);

        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        mobile = prefs.getString("mobile", "1");
        userId = prefs.getString("userId", "userIdNum");

    }

    /**
     * 创建响应给前端的Json数据
     *
     * @param data     前端传来的Json数据
     * @param context  context
     * @return 返回前端需要数据的Json
     */
    public String buildLocalResponse(String data, Context context) {

        try {
            // Malformed JSON or a missing msgType throws JSONException. It is caught below, so the
            // method returns null.
            requestJson = new JSONObject(data);
            msgType = requestJson.getString("msgType");

            // E.g. the request {"msgType":"netState"} yields {"netState":"1"} when a network was
            // available at init.
            switch (msgType) {
                case "getUserInfo":
                    // Re-reads the preferences on every query, so a login saved after
                    // initWebBridge is reflected.
                    prefs = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);

                    accessToken = prefs.getString("access_token", "1");
                    sid = prefs.getString("sid", "1");
                    mobile = prefs.getString("mobile", "1");
                    userId = prefs.getString("userId", "userIdNum");

                    responseMap = new HashMap<>();
                    // HashMap keeps no key order, so the page must look fields up by name.
                    responseMap.put("user.id", userId);
                    responseMap.put("hospitalId", ApplcationLike.HospitalID);
                    responseMap.put("sid", sid);
                    responseMap.put("access_token", accessToken);
                    responseMap.put("mobile", mobile);
                    responseMap.put("WEB_BASE_UIL", ApplcationLike.WEB_BASE_UIL);
                    responseMap.put("InTerFace_UIL", ApplcationLike.BASE_UIL);
                    responseMap.put("IMAGE_BASE_UIL", ApplcationLike.IMAGE_BASE_UIL);

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                case "site":
                    responseMap = new HashMap<>();
                    responseMap.put("site", "目前没有集成第三方定位，不能提供给你具体的经纬度！");

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                case "netState":
                    responseMap = new HashMap<>();
                    responseMap.put("netState", netState);

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                case "cardNum":
                    responseMap = new HashMap<>();
                    responseMap.put("cardNum", CardInfo.medicalCardNo);

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

            // Reached for an unknown msgType or a caught parse error; the caller gets null instead
            // of JSON.
            return null;

    }


    /**
     * 上传数据给前端，页面跳转
     *
     * @param data    前端传来的Json数据
     * @param context Context
     * @return 返回前端需要的数据
     */
    public String handleWebNavigation(String data, Context context) {

        try {
            // Same parsing as buildLocalResponse: bad JSON or a missing msgType ends in a null
            // return.
            requestJson = new JSONObject(data);
            msgType = requestJson.getString("msgType");

            // "web" and "localweb" only return fixed text; "native" is the only branch that starts
            // anything.
            switch (msgType) {
                case "web":
                    responseMap = new HashMap<>();
                    responseMap.put("web", "调用服务器自己的网页！");

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                case "localweb":
                    responseMap = new HashMap<>();
                    responseMap.put("localweb", "调用移动端的网页， 目前还没有相应的死网页供给！");

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                case "native":

                    // A "native" request carries a nested message in "data", read as a string and
                    // parsed again, e.g.
                    // {"msgType":"native","data":"{\"msgType\":\"LoginActivity\"}"}.
                    nativeData = requestJson.getString("data");

                    nativeJson = new JSONObject(nativeData);
                    nativeMsgType = nativeJson.getString("msgType");

                    switch (nativeMsgType) {

                        case "LoginActivity":


                            intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("IsFromWeb", "IsFromWeb");
                            // No new-task flag is added, so the context passed in must be able to
                            // start an activity without one, such as an Activity.
                            context.startActivity(intent);

                            break;


                        case "MyMedicalCardActivity":

                            // This target nests one level deeper: its data must hold "goback". If
                            // that key is absent, JSONException skips the launch and the method
                            // returns null.
                            nativeInnerData = nativeJson.getString("data");

                            nativeInnerJson = new JSONObject(nativeInnerData);
                            gobackUrl = nativeInnerJson.getString("goback");

                            intent = new Intent(context, MyMedicalCardActivity.class);

                            // The goback value is handed to MyMedicalCardActivity as an extra of
                            // the same name.
                            intent.putExtra("goback", gobackUrl);

                            context.startActivity(intent);

                            break;

                        default:
                            break;
                    }

                    // Sent for every native target, including unknown ones that start nothing.
                    responseMap = new HashMap<>();
                    responseMap.put("native", "请写清楚要跳转的移动的端的哪个界面， 不同的界面要跳转不同的方法, 目前测试跳转界面为LoginActivity");

                    jsonResult = gson.toJson(responseMap);

                    return jsonResult;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * 处理前端的分享和关闭界面请求
     *
     * @param data    前端返回的数据
     * @param context Context
     * @return 始终返回null
     */
    public String handleWebAction(String data, Context context) {

        try {
            requestJson = new JSONObject(data);
            msgType = requestJson.getString("msgType");

            switch (msgType) {

                case "share":
                    shareData = requestJson.getString("data");

                    showShare(context, shareData);
                    break;

                case "finish":
                    // The cast requires context to be a WebActivity. Any other Context throws
                    // ClassCastException, which the JSONException handler does not catch.
                    WebActivity webActivity = (WebActivity) context;
                    webActivity.finish();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Always null; the outcome of sharing or closing is not reported back.
        return null;
    }



    private void showShare(Context context, String data) {

        try {
            shareJson = new JSONObject(data);
            // optString returns "" for a missing key, so absent share fields become empty strings
            // rather than errors.
            shareTitle = shareJson.optString("title");
            shareDesc = shareJson.optString("desc");
            shareLink = shareJson.optString("link");
            shareImgs = shareJson.optString("imgs_url");

        } catch (JSONException e) {
            e.printStackTrace();
            // Share data that cannot be parsed opens no share UI.
            return;
        }
        OnekeyShare oks = new OnekeyShare();

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle);
        // The same link serves as the title link, share URL, site name and site URL.
        oks.setTitleUrl(shareLink);

        // text是分享文本
        oks.setText(shareDesc);
        // url是分享链接
        oks.setUrl(shareLink);

        // comment是对这条分享的评论
        oks.setComment(shareTitle);
        // site是分享此内容的网站名称

        oks.setSite(shareLink);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareLink);

        // 启动分享GUI
        oks.show(context);
    }


    /**
     * 传值给前端界面
     *
     * @param webView WebView
     * @param message 来源界面名称
     * @param context Context
     */
    public static void pushUserData(BridgeWebView webView, String message, Context context) {
        // Only "LoginActivity" and "MyMedicalCardActivity" push anything; other messages do
        // nothing.
        switch (message) {
            case "LoginActivity":
                // Reads the stored login fields at push time, with the same defaults as
                // initWebBridge.
                SharedPreferences sharedPreferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("access_token", "1");
                String sid = sharedPreferences.getString("sid", "1");
                String mobile = sharedPreferences.getString("mobile", "1");
                String userId = sharedPreferences.getString("userId", "userIdNum");

                Toast.makeText(context, "Login发送数据！", Toast.LENGTH_SHORT).show();

                responseMap = new HashMap<>();
                payloadMap = new HashMap<>();
                payloadMap.put("msgType", "loginParam");
                payloadMap.put("access_token", token);
                payloadMap.put("IsFrom", "LoginActivity");
                payloadMap.put("sid", sid);
                payloadMap.put("mobile", mobile);
                payloadMap.put("userId", userId);

                responseMap.put("msgType", "loginParam");
                // The payload is serialized first and stored as a string, so the page receives
                // JSON inside JSON, e.g. {"msgType":"loginParam","data":"{\"sid\":...}"}, and must
                // parse data again.
                responseMap.put("data", gson.toJson(payloadMap));

                jsonResult = gson.toJson(responseMap);

                // Calls the page-side handler named "getData"; the callback ignores any reply.
                webView.callHandler("getData", jsonResult, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
                break;
            case "MyMedicalCardActivity":
                responseMap = new HashMap<>();
                payloadMap = new HashMap<>();
                payloadMap.put("msgType", "cardNum");
                // Values come from the static CardInfo fields as they stand when the push runs.
                payloadMap.put("cardNum", CardInfo.medicalCardNo);
                payloadMap.put("cardType", CardInfo.cardType);
                payloadMap.put("name", CardInfo.name);
                payloadMap.put("gender", CardInfo.gender);
                payloadMap.put("phoneNunber", CardInfo.phoneNumber);
                payloadMap.put("idNumber", CardInfo.idNumber);
                payloadMap.put("IsFrom", "MyMedicalCardActivity");

                responseMap.put("msgType", "cardNum");
                responseMap.put("data", gson.toJson(payloadMap));

                jsonResult = gson.toJson(responseMap);

                webView.callHandler("getData", jsonResult, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
                break;
            default:
                break;
        }


    }

}
