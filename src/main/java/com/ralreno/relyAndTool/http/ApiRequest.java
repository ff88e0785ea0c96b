/*
 * Runs the app's server calls through static helpers. Each helper builds a Retrofit call that
 * returns a raw ResponseBody, parses the JSON envelope by hand and passes the "data" text to a
 * caller's Handler as Message.obj. Callers pick an endpoint by a key: startRequest shows a
 * LoadingDialog for most keys before doRequest, requestWithLoading always shows one before
 * doLogin, and requestInBackground reaches sendVerifyCode with no dialog. The worker thread only
 * enqueues; the callback switches on "ret" to dismiss the dialog, toast errors, reset the stored
 * sid to "1" or log in again. Session values go to the "userdata" SharedPreferences, and the
 * context must be an Activity, because callbacks cast it.
 */
package com.ralreno.relyAndTool.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.activity.login.FastRegisterActivity;
import com.ralreno.relyAndTool.api.ApiService;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.constants.ExtraKeys;
import com.ralreno.relyAndTool.util.PasswordUtil;
import com.ralreno.relyAndTool.widget.ElsePlaceLogindialog;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.Mydialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 这是网络请求的类。把请求方法封装在这个类中。
 *
 */
public class ApiRequest {

    /**
     * 请求是否成功的码码id和数据json，data
     */
    private static String retMsg;
    /**
     * Status code of the latest parsed envelope, kept as a string: "0" on success, "-1" for a
     * server error, 600xx for specific failures. Like retMsg above it, it is static, so it holds
     * whatever the last callback of any request stored. The toast Runnables read retMsg at the
     * moment they run.
     */
    private static String retCode;
    /**
     * Set only in sendVerifyCode, to the text of "data" just before verifyID is parsed from it.
     * The branches of doLogin use local variables of the same name instead.
     */
    private static String dataJson;
    /**
     * Editor on the "userdata" preferences, fetched again at the start of each doRequest and
     * doLogin call. Response branches that write sid or login fields use whatever editor this
     * field holds when the callback runs. They all target the same file and then commit
     * synchronously.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Filled from the top-level "access_token" of a successful login, register, password reset or
     * phone change reply in doLogin, then written to preferences under the same key.
     */
    private static String accessToken;
    /**
     * Filled from the top-level "sid" of successful doLogin replies and of the PassWord reply in
     * doRequest. It is stored under "sid", a key that several error branches overwrite with "1".
     */
    private static String sid;
    /**
     * verifyID taken from a successful SMS-code reply. It is copied to
     * ExtraKeys.fromFastverifyServIdKey so that the fast-register screen opened by doLogin can
     * send it back.
     */
    private static String verifyId;
    /**
     * The dialog for ret 60044. It is kept in a static because its own button callback dismisses
     * it through this reference, and each new 60044 reply replaces it.
     */
    private static ElsePlaceLogindialog elsePlaceDialog;
    /**
     * Assigned by the register and function_login branches of doLogin; the other branches keep the
     * user id in locals before storing it.
     */
    private static String userId;
    /**
     * Registration prompt shown when a phone login returns 60004; its callback dismisses it
     * through this field.
     */
    private static Mydialog registerDialog;
    /**
     * Handler created when the class is first loaded and bound to that thread's Looper.
     * handleMessage only defers to the base class, so messages sent here have no effect. It is the
     * handler argument of the automatic re-login started by the 60044 dialogs, whose success
     * branch sends no message anyway.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 声明一个call对象
     */
    private static Call<ResponseBody> call;
    /**
     * 网络请求在子线程中请求里面包含网络请求，请求成功之后发送handler请求至UI线程
     */
    private static Thread thread;

    /**
     * 封装的网络请求的接口方法---分线程请求，（不需要对话框加载的网络请求）
     */
    public static void requestInBackground(final String loginNameOrMobile, final Context context, final int requestPosition, final Handler handler) {
        //分线程请求数据
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The new thread only builds the Retrofit call and enqueues it. OkHttp runs the
                // request on its own threads and the callback arrives later, so this thread
                // finishes almost at once and the caller's thread is never blocked.
                sendVerifyCode(loginNameOrMobile, context, requestPosition, handler);
            }
        });
        //开启线程
        thread.start();
    }

    /**
     * 登陆的请求过程---分线程请求，（需要有对话框显示的网路请求）
     */
    public static void requestWithLoading(final Map<String, String> params, final Context context, final String requestPosition, final int verifyServID, final Handler handler) {
        // The dialog is created and shown on the caller's thread before the worker starts, so
        // requestWithLoading has to be called on the UI thread. doLogin dismisses this dialog
        // without a null check in nearly every branch and relies on this method always supplying
        // one.
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        //分线程请求数据
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // verifyServID is handed to doLogin as timeNum. There it is used only as the
                // "timeNum" extra of the fast-register screen, after a phone login returns 60004.
                doLogin(params, context, requestPosition, verifyServID, handler, loadingDialog);
            }
        });
        //开启线程
        thread.start();
    }

    /**
     * 用户名校验和获取验证码的请求
     *
     * @param loginNameOrMobile 0：要校验的用户名，1：要发送验证码的手机号
     * @param context
     * @param requestPosition 0：用户名是否被注册，1：获取验证码
     * @param handler         把数据传回UI线程
     */
    public static void sendVerifyCode(String loginNameOrMobile, final Context context, int requestPosition, final Handler handler) {
        // A new Retrofit is built for every request with only a base URL and no converter. Each
        // ApiService method therefore returns Call<ResponseBody>, and the body is parsed manually
        // with org.json below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApplcationLike.BASE_UIL).build();
        Call<ResponseBody> call = null;

        // requestPosition must be 0 or 1; any other value leaves call null when enqueue is
        // reached. loginNameOrMobile is a login name for 0 and a mobile number for 1.
        switch (requestPosition) {
            //用户名是否被注册
            case 0:
                // Case 0 asks whether a login name is free. Ret 0 toasts that it can be used and
                // ret 60001 that it is taken; no handler message is sent either way.
                ApiService.CheckLoginName checkUserNameIsExisten = retrofit.create(ApiService.CheckLoginName.class);
                call = checkUserNameIsExisten.checkLoginName(loginNameOrMobile);
                break;
            //注册时候点击获取验证码获取验证码
            case 1:
                // Case 1 asks the server to send an SMS code to the number. A successful reply
                // carries data.verifyID, which must travel with the later registration.
                ApiService.GetCode getVerifyCode = retrofit.create(ApiService.GetCode.class);
                call = getVerifyCode.getCode(loginNameOrMobile);
                break;
        }
        // enqueue is asynchronous. Retrofit on Android delivers both callbacks on the main thread
        // by default, so each runOnUiThread below runs its toast right away, and dialogs can be
        // shown from onResponse directly.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Network failures such as timeouts or an unreachable host arrive here.
                        // Only a toast is shown and the handler gets no message, so a caller
                        // waiting for the verify data receives nothing further.
                        Toast.makeText(context, "服务器链接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // For a non-2xx HTTP status Retrofit gives a null body, so body().string() throws.
                // That case, malformed JSON, or a missing "ret" or "retMsg" all fall into the
                // catch at the end, which prints the trace and shows nothing to the user.
                try {

                    //把返回数据转成String
                    String responseText = response.body().string();
                    // The envelope has "ret", "retMsg" and, on success, "data". getString on a
                    // nested object returns its JSON text, which is why data is parsed again with
                    // a second JSONObject wherever its fields are needed.
                    JSONObject retValue = new JSONObject(responseText);
                    retCode = retValue.getString("ret");
                    retMsg = retValue.getString("retMsg");
                    // Codes are compared as strings. A numeric ret in the JSON, such as 0, still
                    // matches "0" because getString converts the value to text.
                    switch (retCode) {
                        case "0":
                            // Only the SMS-code request hands data to the caller; the name check
                            // ends with a toast.
                            if (requestPosition == 1) {
                                // Message.what stays 0, so the caller tells this reply apart only
                                // by which handler receives it.
                                Message mesg = new Message();
                                mesg.obj = retValue.getString("data");
                                //把数据传回UI线程
                                handler.sendMessage(mesg);
                                // The handler message goes out before verifyID is extracted, so
                                // the caller gets the data even if "verifyID" is missing. In that
                                // case the throw skips the ExtraKeys update and the success toast,
                                // and the catch only prints the trace.
                                dataJson = retValue.getString("data");
                                JSONObject verifJson = new JSONObject(dataJson);
                                verifyId = verifJson.getString("verifyID");

                                // The id must be stored before a phone login can return 60004,
                                // because doLogin reads this field when it opens
                                // FastRegisterActivity.
                                ExtraKeys.fromFastverifyServIdKey = verifyId;//更新Extra中的全局的验证码的值，方便快速注册

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "获取成功，验证码将随后发送到您的手机上！请查收..", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "可以使用后！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            break;
                        // Ret -1 is shown with the server's retMsg appended, read at the moment
                        // the Runnable runs.
                        case "-1":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "服务器错误，错误信息为：" + retMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // Codes 60001 through 600010 each map to a fixed message. A code not
                        // listed here falls through this switch, which has no default, so it is
                        // dropped without a toast; doRequest and doLogin toast retMsg for unknown
                        // codes.
                        case "60001":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名已经被使用", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60002":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "短信验证码错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60003":
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "登陆方式错误，请切换登陆方式", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60004":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名不存在, 请先注册", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60005":
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名或密码不正确，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60006":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "账户异常，账户状态被锁", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60007"://密码输入超过次数限制
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "账户异常，密码输入次数超出限制", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // For 60008 this method shows the text about the user's patient, whereas
                        // doRequest and doLogin say the number is already registered.
                        case "60008":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户对应患者不为空", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60009":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户对应医生不为空", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "600010":
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // Account signed in elsewhere: the dialog stays up until a button is
                        // pressed. Both buttons first overwrite sid with "1" and finish the
                        // current activity, then branch on confirm.
                        case "60044":
                            //在别处登陆
                            elsePlaceDialog = new ElsePlaceLogindialog(context, R.style.dialog, "当前账号已在别处登录，请重新登录！！", new ElsePlaceLogindialog.Callback() {

                                @Override
                                public void onButtonClick(Dialog dialog, boolean confirm) {
                                    // A local editor is opened here instead of the static field.
                                    // commit writes synchronously, so the reset sid is stored
                                    // before any re-login request starts.
                                    SharedPreferences.Editor editor = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
                                    editor.putString("sid", "1");
                                    editor.commit();//修改sid的值让其恒等于1

                                    ((Activity) context).finish();//退出登陆

                                    // confirm true logs in again with the stored phone number and
                                    // password; false sends the user to LoginActivity. Both paths
                                    // broadcast "closeMainActivity".
                                    if (confirm) {
                                        //点击确认的时候，重复登陆操作
                                        elsePlaceDialog.dismiss();
                                        System.gc();

                                        // Credentials come from "phoneNum" and the encrypted "pwd"
                                        // in "userdata"; getString returns the empty default for a
                                        // key that was never written.
                                        SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
                                        String phoneNum = sp.getString("phoneNum", "");
                                        String password = PasswordUtil.decrypt(sp.getString("pwd", ""));

                                        // These four fields are the login form sent to
                                        // LoginForPatient, with rememberMe fixed to "false" for
                                        // this automatic login.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("loginFrom", "user_login");
                                        params.put("loginName", phoneNum);
                                        params.put("password", password);
                                        params.put("rememberMe", "false");

                                        // The broadcast goes out before the new login request,
                                        // whose success branch in doLogin starts a fresh
                                        // MainActivity.
                                        Intent i = new Intent();
                                        i.setAction("closeMainActivity");
                                        context.sendBroadcast(i);

                                        // The key "function_login_agin" routes the request to
                                        // index 3 of doLogin. The class's own handler is passed
                                        // because that success branch stores the session, toasts
                                        // and navigates by itself without sending a message.
                                        requestWithLoading(params, context, "function_login_agin", 0, ApiRequest.handler);
                                    } else {
                                        elsePlaceDialog.dismiss();
                                        System.gc();
                                        // Declining only navigates: LoginActivity starts and the
                                        // same close action is broadcast, and no request is made.
                                        Intent i3 = new Intent(context, LoginActivity.class);
                                        context.startActivity(i3);

                                        Intent i2 = new Intent();
                                        i2.setAction("closeMainActivity");
                                        context.sendBroadcast(i2);
                                    }
                                }
                            });
                            // The title is set before show so that the dialog appears with it;
                            // show runs on the main thread inside onResponse.
                            elsePlaceDialog.setTitleText("温馨提示您");
                            elsePlaceDialog.show();
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from reading or parsing ends here with only a stack trace, and
                    // the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 封装的网络请求的接口方法---分线程请求，（需要对话框加载的网络请求）对请求过程封装
     */
    public static void startRequest(final Map<String, String> params, final Context context, final String requestPosition, final int verifyServID, final Handler handler) {
        //本次请求的加载框，由本次请求的回复关闭（不显示加载框的请求为null）
        final LoadingDialog loadingDialog;
        // Decides whether this request gets a LoadingDialog, created and shown on the caller's
        // thread, so startRequest has to run on the UI thread. The dialog is passed to doRequest,
        // whose success branches dismiss it without a null check for each key listed here. Keys
        // that reach default get null: Home_fragment, characteristic_medicine, putJGIdTo,
        // payFaillToService and verifyServiceGetMoney. Their success branches never touch the
        // dialog.
        switch (requestPosition) {
            //我的
            case "My_fragment":
                // Every listed key repeats this pair. A key added here needs a success case in
                // doRequest that dismisses the dialog, or the dialog stays on screen after a
                // successful reply.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;

            //获取oss存储网址
            case "getOutUil":
                // Both doRequest and doLogin accept getOutUil and call GetConfigUrlsByTypeSecond
                // for it. This route adds doRequest's error handling, including the sid resets for
                // 60026 and 60045.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //获取服务类型
            case "getServiceTypeDate":
                // getServiceTypeDate and serviceScopeList both reach service-category endpoints in
                // doRequest, through GetServiceCategoryListSecond and GetServiceCategoryList
                // respectively.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //个人中心的
            //修改昵称的
            case "Content_Change_nick_Name":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //修改名字的
            case "Content_Change_name":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //头像展示的
            case "Head_photo_Show":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //账户管理数据请求的
            case "Account_management":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //确认已上门的
            case "makeSureCareCome":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //提醒护工的
            case "reminderCareAppo":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //修改性别的
            case "gender":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //修改身份证的
            case "Content_Change_idCard":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            // 预约列表
            case "MyAppointment":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //删除地址的方法
            case "deleteDateWhithId":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //地址列表的（地址管理的）
            case "serviceAddressList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的关心列表
            case "MyCareList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //服务类型的
            case "serviceScopeList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //消息列表
            case "getSystemNews":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //护工评价的详情
            case "careHostoryListDetail":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            // 历史预约列表
            case "careHostoryList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            // 我的订单列表
            case "myOrderList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的订单的取消预约
            case "cancelOrder":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的订单的删除
            case "deleteOrder":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的就诊卡的首请求
            case "MyMedicineCard":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的关心列表的
            case "beenCarePeopleList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的关心人（添加）
            case "beenCarePeople":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            case "getOrderDetailDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            case "putFastOrderDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //快速预约的数据
            case "getFastOrderDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //护工评论的详情
            case "getTalkDetail":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //护工的详情
            case "getCareWorkerDetail":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //护工列表
            case "getAllCareWorker":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //公司
            case "getCompDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //评论详情的
            case "getUseTalkDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //获取类型数据的
            case "getTypeDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //更新地址的
            case "repairAddress":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //通过ID获得地址特征的
            case "getAddressDateWhithID":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //添加保存的
            case "saveAddressToService":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //更改关心患者信息的
            case "repairbeenCarePeople":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //看这里，请求主界面列表的
            case "nuser_Main_Get_date":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //看这里，请求主界面列表的
            case "nuser_Main_Get_comp_date":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //订单的评论
            case "putEvaluate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //就诊患者的————————确认转让的
            case "takeoverorder":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //看这里，请求主界面列表的下单的数据
            case "putOrderTo":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //优惠券兑换的
            case "changeCode":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //优惠券列表的
            case "getCouponList":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
//					预约中订单的数据
            case "getAppointDate":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            case "getOrderNu":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            case "CancelService":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //订单详情的数据
            case "datafororder":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //获取分享和登陆页URL 的接口
            case "getConfigUrlsByType":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //完医疗订单的————————按时上门的
            case "makeTrueCareWorkerCome":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的就诊的删除
            case "MyMedicineCardItemDelete":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的关心的删除
            case "BeenCareListItemDelete":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的就诊的编辑（院区不能选）
            case "AddMedicineCard":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //历史预约的
            case "HistoryAppointment":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //我的挂号单的
            case "MyPaste":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            case "adviceAndFeed":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            //修改密码
            case "changePassWord":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            case "PassWord":
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                break;
            // Any other key, including one doRequest has no endpoint for, gets no dialog.
            // doRequest still needs the key to be one of its own, or call stays null.
            default:
                loadingDialog = null;
                break;
        }

        //分线程请求数据
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The worker captures params by reference. The Head_photo_Show case of doRequest
                // removes "imagePath" from it, so the caller's map changes after this method
                // returns.
                doRequest(params, context, requestPosition, verifyServID, handler, loadingDialog);
            }
        });
        //开启线程
        thread.start();
    }

    /**
     * 需要对话框加载的网络请求的请求过程
     *
     * @param params          --------请求参数的map
     * @param context         --------上下文对象
     * @param requestPosition --------请求类型
     * @param handler         --------把数据传回UI线程
     */
    private static void doRequest(final Map<String, String> params, final Context context, String requestPosition, final int verifyServID, final Handler handler, final LoadingDialog loadingDialog) {
        //每次进来都拿到一下SharedPreferences的编辑器，用于存储sid
        editor = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApplcationLike.BASE_UIL).build();
        Call<ResponseBody> call = null;
        // requestIndex stays -1 when requestPosition matches none of the 64 keys. The second
        // switch then leaves call null, and call.clone() needs a built call, so only these keys
        // may be passed in.
        int requestIndex = -1;

        // Two-stage dispatch: this switch turns the string key into an index, and the next switch
        // uses the index to pick an ApiService interface. The numbers only have to agree between
        // the two switches and are used nowhere else. A new endpoint needs a case in both
        // switches, a dialog case in startRequest and a success case below.
        switch (requestPosition) {
            //我的
            case "My_fragment": {
                requestIndex = 0;
                break;
            }

            //获取oss存储网址
            case "getOutUil":
                requestIndex = 1;
                break;
            //获取服务类型
            case "getServiceTypeDate":
                requestIndex = 2;
                break;
            //个人信息的（获取
            case "Account_management":
                requestIndex = 3;
                break;
            //确认已上门的
            case "makeSureCareCome":
                requestIndex = 4;
                break;
            //提醒护工的
            case "reminderCareAppo":
                requestIndex = 5;
                break;
            // Home_fragment (6) and characteristic_medicine (7) get no dialog in startRequest, and
            // their success branches only forward data.
            case "Home_fragment":
                requestIndex = 6;
                break;
            case "characteristic_medicine":
                requestIndex = 7;
                break;
            //修改昵称的
            case "Content_Change_nick_Name":
                requestIndex = 8;
                break;
            //修改名字的
            case "Content_Change_name":
                requestIndex = 9;
                break;
            //头像展示的
            case "Head_photo_Show":
                requestIndex = 10;
                break;
            //修改性别的
            case "gender":
                requestIndex = 11;
                break;
            //修改身份证的
            case "Content_Change_idCard":
                requestIndex = 12;
                break;
            //就诊患者的预约列表
            case "MyAppointment":
                requestIndex = 13;
                break;
            //存储用户记得 jpushid 的网址
            case "putJGIdTo":
                requestIndex = 14;
                break;
            //删除地址的方法
            case "deleteDateWhithId":
                requestIndex = 15;
                break;
            //地址列表的（地址管理的）
            case "serviceAddressList":
                requestIndex = 16;
                break;
            //我的关心列表
            case "MyCareList":
                requestIndex = 17;
                break;
            //服务类型的
            case "serviceScopeList":
                requestIndex = 18;
                break;
            //消息列表
            case "getSystemNews":
                requestIndex = 19;
                break;
            //护工评价的详情
            case "careHostoryListDetail":
                requestIndex = 20;
                break;
            // 历史预约列表
            case "careHostoryList":
                requestIndex = 21;
                break;
            // 我的订单列表
            case "myOrderList":
                requestIndex = 22;
                break;
            //我的订单的取消预约
            case "cancelOrder":
                requestIndex = 23;
                break;
            //我的订单的删除
            case "deleteOrder":
                requestIndex = 24;
                break;
            //我的就诊卡的首请求
            case "MyMedicineCard":
                requestIndex = 25;
                break;
            //我的关心列表的
            case "beenCarePeopleList":
                requestIndex = 26;
                break;
            //我的快速预约（已支付的订单向后台传单号） 支付失败使用
            case "payFaillToService":
                requestIndex = 27;
                break;
            //我的快速预约（校验后台已经收到订单）验证服务器能不能拿到钱
            case "verifyServiceGetMoney":
                requestIndex = 28;
                break;
            //我的关心人（添加）
            case "beenCarePeople":
                requestIndex = 29;
                break;
            case "getOrderDetailDate":
                requestIndex = 30;
                break;
            case "putFastOrderDate":
                requestIndex = 31;
                break;
            //快速预约的数据
            case "getFastOrderDate":
                requestIndex = 32;
                break;
            //护工评论的详情
            case "getTalkDetail":
                requestIndex = 33;
                break;
            //护工的详情
            case "getCareWorkerDetail":
                requestIndex = 34;
                break;
            //护工列表
            case "getAllCareWorker":
                requestIndex = 35;
                break;

            //公司
            case "getCompDate":
                requestIndex = 36;
                break;
            //评论详情的
            case "getUseTalkDate":
                requestIndex = 37;
                break;
            //获取类型数据的
            case "getTypeDate":
                requestIndex = 38;
                break;
            //更新地址的
            case "repairAddress":
                requestIndex = 39;
                break;
            //通过ID获得地址特征的
            case "getAddressDateWhithID":
                requestIndex = 40;
                break;
            //添加保存的
            case "saveAddressToService":
                requestIndex = 41;
                break;
            //更改关心患者信息的
            case "repairbeenCarePeople":
                requestIndex = 42;
                break;
            //看这里，请求主界面列表的
            case "nuser_Main_Get_date":
                requestIndex = 43;
                break;
            //看这里，请求主界面列表的
            case "nuser_Main_Get_comp_date":
                requestIndex = 44;
                break;
            //订单的评论
            case "putEvaluate":
                requestIndex = 45;
                break;
            //就诊患者的————————确认转让的
            case "takeoverorder":
                requestIndex = 46;
                break;
            //看这里，请求主界面列表的下单的数据
            case "putOrderTo":
                requestIndex = 47;
                break;
            //优惠券兑换的
            case "changeCode":
                requestIndex = 48;
                break;
            //优惠券列表的
            case "getCouponList":
                requestIndex = 49;
                break;
            //					预约中订单的数据
            case "getAppointDate":
                requestIndex = 50;
                break;
            case "getOrderNu":
                requestIndex = 51;
                break;
            case "CancelService":
                requestIndex = 52;
                break;
            //订单详情的数据
            case "datafororder":
                requestIndex = 53;
                break;
            //获取分享和登陆页URL 的接口
            case "getConfigUrlsByType":
                requestIndex = 54;
                break;
            //完医疗订单的————————按时上门的
            case "makeTrueCareWorkerCome":
                requestIndex = 55;
                break;
            //我的就诊的删除
            case "MyMedicineCardItemDelete":
                requestIndex = 56;
                break;
            //我的关心的删除
            case "BeenCareListItemDelete":
                requestIndex = 57;
                break;
            //我的就诊的编辑（院区不能选）
            case "AddMedicineCard":
                requestIndex = 58;
                break;
            //历史预约的
            case "HistoryAppointment":
                requestIndex = 59;
                break;
            //我的挂号单的
            case "MyPaste":
                requestIndex = 60;
                break;
            //用户意见反馈
            case "adviceAndFeed":
                requestIndex = 61;
                break;
            //修改密码的第一步
            case "changePassWord":
                requestIndex = 62;
                break;
            //修改密码的第二部
            case "PassWord":
                requestIndex = 63;
                break;
        }
        switch (requestIndex) {
            // An unknown key arrives here with call still null.
            case -1:
                break;
//（我的）
            case 0://进入我的的首界面
                // Most indices send the params map unchanged as the request fields; only 8, 9, 10
                // and 11 build an extra body from one of its entries.
                call = retrofit.create(ApiService.GetPatientInfoSecond.class).getPatientInfoSecond(params);
                break;
            //获取oss存储网址
            case 1:
                // Index 1 (getOutUil) uses GetConfigUrlsByTypeSecond while index 54
                // (getConfigUrlsByType) uses GetConfigUrlsByType, so the two keys reach different
                // interfaces.
                call = retrofit.create(ApiService.GetConfigUrlsByTypeSecond.class).getConfigUrlsByTypeSecond(params);
                break;
            //获取服务类型
            case 2:
                call = retrofit.create(ApiService.GetServiceCategoryListSecond.class).getServiceCategoryListSecond(params);
                break;
            //个人信息的（获取
            case 3:
                // Account_management uses GetPatientInfo, whereas My_fragment at index 0 uses
                // GetPatientInfoSecond; both forward data to the handler on success.
                call = retrofit.create(ApiService.GetPatientInfo.class).getPatientInfo(params);
                break;
            //确认已上门的
            case 4:
                call = retrofit.create(ApiService.ConfirmCareWorkerArrivedSecond.class).confirmCareWorkerArrivedSecond(params);
                break;
            //提醒护工的
            case 5:
                call = retrofit.create(ApiService.ReminderCareAppointment.class).reminderCareAppointment(params);
                break;
            //获取主页面的数据！！
            case 6:
                // Home page data has no loading dialog, so a failure produces only the connection
                // toast.
                call = retrofit.create(ApiService.GetUserHomePageData.class).getUserHomePageData(params);
                break;
            //请求专科的数据！！！
            case 7:
                call = retrofit.create(ApiService.GetSpecialDoctorPageData.class).getSpecialDoctorPageData(params);
                break;
            //修改昵称的
            case 8:
                // Nickname edit: params must contain "name", which is also sent as a text/plain
                // part next to the whole map. Indices 9 and 11 repeat this with "realName" and
                // "sex" on the same UpdateUserInfo interface.
                RequestBody body8 = RequestBody.create(MediaType.parse("text/plain"), params.get("name"));
                call = retrofit.create(ApiService.UpdateUserInfo.class).updateUserInfo(body8, params);
                break;
            //修改名字的
            case 9:
                RequestBody body9 = RequestBody.create(MediaType.parse("text/plain"), params.get("realName"));
                call = retrofit.create(ApiService.UpdateUserInfo.class).updateUserInfo(body9, params);
                break;
            //头像展示的
            case 10:
                ApiService.UploadUserPhoto event_upload10 = retrofit.create(ApiService.UploadUserPhoto.class);
                // The image path is taken out of params before the call, so only the multipart
                // file carries it and the map sent alongside no longer has the key. params must
                // contain "imagePath", because new File needs a non-null path.
                String strPath10 = params.get("imagePath");
                params.remove("imagePath");
                File file10 = new File(strPath10);
                // OkHttp reads the file when it writes the request body on its own thread, not at
                // this point.
                RequestBody requestFile10 = RequestBody.create(MediaType.parse("multipart/form-data"), file10);
                // The form part is named "file" and uses the file's own name; a path ending in
                // a.jpg, for example, uploads with the filename a.jpg.
                MultipartBody.Part body10 = MultipartBody.Part.createFormData("file", file10.getName(),
                        requestFile10);
                call = event_upload10.uploadUserPhoto(body10, params);//修改头像
                break;
            //修改性别的
            case 11:
                RequestBody body11 = RequestBody.create(MediaType.parse("text/plain"), params.get("sex"));
                call = retrofit.create(ApiService.UpdateUserInfo.class).updateUserInfo(body11, params);
                break;
            //修改身份证的
            case 12:
                // The ID-card change uses its own UpdateIdCard interface with the map only, unlike
                // the profile edits above.
                call = retrofit.create(ApiService.UpdateIdCard.class).updateIdCard(params);//修改身份证
                break;
            //就诊患者的预约列表
            case 13:
                call = retrofit.create(ApiService.GetUserRegBookListThird.class).getUserRegBookListThird(params);//就诊患者的预约列表
                break;
            //存储用户记得 jpushid 的网址
            case 14:
                // putJGIdTo runs without a dialog; on success it only forwards data.
                call = retrofit.create(ApiService.AddUserRegId.class).addUserRegId(params);//存储用户记得 jpushid 的网址
                break;
            //删除地址的方法
            case 15:
                call = retrofit.create(ApiService.DeleteCareAppointmentAddress.class).deleteCareAppointmentAddress(params);
                break;
            //地址列表的（地址管理的）
            case 16:
                call = retrofit.create(ApiService.GetCareAppointmentAddressList.class).getCareAppointmentAddressList(params);
                break;
            //我的关心列表
            case 17:
                call = retrofit.create(ApiService.GetCareAppointmentList.class).getCareAppointmentList(params);
                break;
            //服务类型的
            case 18:
                call = retrofit.create(ApiService.GetServiceCategoryList.class).getServiceCategoryList(params);
                break;
            //消息列表
            case 19:
                call = retrofit.create(ApiService.GetMessageList.class).getMessageList(params);
                break;
            //护工评价的详情
            case 20:
                call = retrofit.create(ApiService.GetCareRecordsList.class).getCareRecordsList(params);
                break;
            // 历史预约列表
            case 21:
                call = retrofit.create(ApiService.GetCareRecordsDateList.class).getCareRecordsDateList(params);
                break;
            // 我的订单列表
            case 22:
                call = retrofit.create(ApiService.GetUserOrderList.class).getUserOrderList(params);
                break;
            //我的订单的取消预约
            case 23:
                // cancelOrder (23) uses CancelOrder, while CancelService (52) uses
                // CancelCareAppointment; they reach different endpoints.
                call = retrofit.create(ApiService.CancelOrder.class).cancelOrder(params);
                break;
            //我的订单的删除
            case 24:
                call = retrofit.create(ApiService.DeleteOrder.class).deleteOrder(params);
                break;
            //我的就诊卡的首请求
            case 25:
                call = retrofit.create(ApiService.GetMedicalCardList.class).getMedicalCardList(params);
                break;
            //我的就诊的关心人的地址
            case 26:
                call = retrofit.create(ApiService.GetBeCaredList.class).getBeCaredList(params);
                break;
            //我的快速预约（已支付的订单向后台传单号）  支付失败使用
            case 27:
                // payFaillToService and verifyServiceGetMoney (27, 28) run without a dialog, so
                // the caller learns the outcome only from the handler message or an error toast.
                call = retrofit.create(ApiService.PayCareAppointmentFail.class).payCareAppointmentFail(params);
                break;
            //我的快速预约（校验后台已经收到订单）验证服务器能不能拿到钱
            case 28:
                call = retrofit.create(ApiService.GetOrderStatus.class).getOrderStatus(params);
                break;
            //添加关心人的
            case 29:
                call = retrofit.create(ApiService.AddBeCaredPeople.class).addBeCaredPeople(params);
                break;
            //快速预约的
            case 30:
                call = retrofit.create(ApiService.GetUserOrderDetail.class).getUserOrderDetail(params);
                break;
            case 31:
                // putFastOrderDate sends the quick appointment through
                // ApplyForQuickCareAppointment; getFastOrderDate at 32 loads the form data for it.
                call = retrofit.create(ApiService.ApplyForQuickCareAppointment.class).applyForQuickCareAppointment(params);
                break;//我的快速预约（发送过程）
            case 32:
                call = retrofit.create(ApiService.GetQuickApplyFormBaseData.class).getQuickApplyFormBaseData(params);
                break;//快速预约的数据
            //护工评论的详情
            case 33:
                call = retrofit.create(ApiService.GetCareCommentList.class).getCareCommentList(params);
                break;
            //护工的详情
            case 34:
                call = retrofit.create(ApiService.GetCareWorkerDetail.class).getCareWorkerDetail(params);
                break;
            //护工列表
            case 35:
                call = retrofit.create(ApiService.GetCareWorkerList.class).getCareWorkerList(params);
                break;
            //看这里，请求的是公司的数据
            case 36:
                call = retrofit.create(ApiService.GetHospitalCompanyDetail.class).getHospitalCompanyDetail(params);
                break;
            //看这里，请求的是评论的数据
            case 37:
                call = retrofit.create(ApiService.GetHospitalCompanyCommentList.class).getHospitalCompanyCommentList(params);
                break;
            //看这里，请求的是类型数据
            case 38:
                call = retrofit.create(ApiService.GetOrderDictListByType.class).getOrderDictListByType(params);
                break;
            //看这里，请求的是“更新地址”数据
            case 39:
                call = retrofit.create(ApiService.UpdateCareAppointmentAddress.class).updateCareAppointmentAddress(params);
                break;
            //看这里，请求的是通过ID获得的地址数据
            case 40:
                call = retrofit.create(ApiService.GetCareAppointmentAddressDetail.class).getCareAppointmentAddressDetail(params);
                break;
            //看这里，请求的是“保存”数据
            case 41:
                call = retrofit.create(ApiService.AddCareAppointmentAddress.class).addCareAppointmentAddress(params);
                break;
            //看这里，请求的是“更新关心人的信息”数据
            case 42:
                call = retrofit.create(ApiService.UpdateBeCaredPeople.class).updateBeCaredPeople(params);
                break;
            //看这里，请求的是主页的首界面数据
            case 43:
                call = retrofit.create(ApiService.GetCareHomePageData.class).getCareHomePageData(params);
                break;
            //看这里，请求的是主页的公司
            case 44:
                call = retrofit.create(ApiService.GetNearHospitalCompanyList.class).getNearHospitalCompanyList(params);
                break;
            //评论订单的
            case 45:
                call = retrofit.create(ApiService.CommentCareAppointment.class).commentCareAppointment(params);//评论订单的
                break;
            //  就诊患者的————————确认转让的
            case 46:
                call = retrofit.create(ApiService.ConfirmFinishCareAppointment.class).confirmFinishCareAppointment(params);//就诊患者的————————确认转让的
                break;
            case 47:
                call = retrofit.create(ApiService.SaveCareAppointmentAndOrder.class).saveCareAppointmentAndOrder(params);//就诊患者的————————下单 的
                break;//下单
            case 48:
                call = retrofit.create(ApiService.ExchangeCoupon.class).exchangeCoupon(params);//优惠券兑换
                break;
            case 49:
                call = retrofit.create(ApiService.GetUserCouponList.class).getUserCouponList(params);//优惠券的列表
                break;
            case 50:
                call = retrofit.create(ApiService.GetCareAppointmentFormData.class).getCareAppointmentFormData(params);//预约中订单的数据
                break;
            case 51:
                // getOrderNu calls GetPrepareIdForPay; its data reaches the handler like that of
                // the other keys.
                call = retrofit.create(ApiService.GetPrepareIdForPay.class).getPrepareIdForPay(params);
                break;
            case 52:
                call = retrofit.create(ApiService.CancelCareAppointment.class).cancelCareAppointment(params);//取消预约订单
                break;
            case 53:
                call = retrofit.create(ApiService.GetCareAppointmentDetail.class).getCareAppointmentDetail(params);//订单详情的数据
                break;
            //获取分享和登陆页URL 的接口
            case 54:
                call = retrofit.create(ApiService.GetConfigUrlsByType.class).getConfigUrlsByType(params);
                break;
            //完医疗订单的————————按时上门的
            case 55:
                call = retrofit.create(ApiService.ConfirmCareWorkerArrived.class).confirmCareWorkerArrived(params);
                break;
            //我的就诊的删除
            case 56:
                call = retrofit.create(ApiService.DeleteMedicalCard.class).deleteMedicalCard(params);
                break;
            //我的关心的删除
            case 57:
                call = retrofit.create(ApiService.DeleteBeCaredPeople.class).deleteBeCaredPeople(params);
                break;
            //我的就诊的编辑（院区不能选）
            case 58:
                call = retrofit.create(ApiService.AddMedicalCard.class).addMedicalCard(params);
                break;
            //历史预约的
            case 59:
                call = retrofit.create(ApiService.GetUserRegBookListSecond.class).getUserRegBookListSecond(params);
                break;
            //我的挂号单的
            case 60:
                call = retrofit.create(ApiService.GetUserRegBookList.class).getUserRegBookList(params);
                break;
            //用户意见反馈
            case 61:
                call = retrofit.create(ApiService.AddFeedback.class).addFeedback(params);
                break;
            //修改密码的第一步
            case 62:
                call = retrofit.create(ApiService.CheckCurrentUserMobile.class).checkCurrentUserMobile(params);
                break;
            //修改密码的第二部
            case 63:
                call = retrofit.create(ApiService.UpdatePasswordByMobile.class).updatePasswordByMobile(params);
                break;
        }
        //发送请求，请求接口
        call.clone().enqueue(new Callback<ResponseBody>() {

            // The built call is cloned and the clone is enqueued, so the original is never
            // executed. onFailure checks for a null dialog because the five keys without one also
            // reach this callback.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The failure toast follows the dismiss in the same Runnable. No handler
                        // message is sent, so screens waiting for data keep their previous state.
                        Toast.makeText(context, "服务器链接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body read, the JSON parse and each getString below can throw. The outer
                // catch then dismisses any dialog and prints the trace, with no toast.
                try {
                    //把返回数据转成String
                    String responseText = response.body().string();
                    JSONObject retValue = new JSONObject(responseText);
                    retCode = retValue.getString("ret");
                    retMsg = retValue.getString("retMsg");
                    // For "0" the code dispatches on the key again; every other code is handled
                    // the same way for all keys.
                    switch (retCode) {
                        case "0":
                            // Success: each key dismisses its dialog and forwards data as
                            // Message.obj with what 0. A success for a key absent from this switch
                            // sends nothing and leaves its dialog showing.
                            switch (requestPosition) {
                                //我的信息（获取基本信息）
                                case "My_fragment": {
                                    // No null check here: startRequest always gives My_fragment a
                                    // dialog, and the same holds for every unguarded dismiss
                                    // below.
                                    loadingDialog.dismiss();
                                    Message mesg = new Message();
                                    mesg.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg);
                                    break;
                                }

                                //获取oss存储网址
                                case "getOutUil":
                                    // This is the only success case with a null check before
                                    // dismissing.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    Message mesg1 = new Message();
                                    mesg1.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg1);
                                    break;
                                //获取服务类型
                                case "getServiceTypeDate":
                                    loadingDialog.dismiss();
                                    Message mesg2 = new Message();
                                    mesg2.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg2);
                                    break;

                                //账户管理数据请求的
                                case "Account_management":
                                    loadingDialog.dismiss();
                                    Message mesg3 = new Message();
                                    mesg3.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg3);
                                    break;
                                //确认已上门的
                                case "makeSureCareCome":
                                    loadingDialog.dismiss();
                                    Message mesg4 = new Message();
                                    mesg4.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg4);
                                    break;
                                //提醒护工的
                                case "reminderCareAppo":
                                    loadingDialog.dismiss();
                                    // reminderCareAppo ends with a toast of retMsg and sends no
                                    // handler message. Toast is called directly because this
                                    // callback already runs on the main thread.
                                    Toast.makeText(context, "" + retMsg, Toast.LENGTH_SHORT).show();
                                    break;

                                case "Home_fragment":
                                    // Home_fragment has no dialog, so this branch only forwards
                                    // data.
                                    Message mesg16 = new Message();
                                    mesg16.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg16);
                                    break;
                                //获取专科的数据请求的
                                case "characteristic_medicine":
                                    Message mesg17 = new Message();
                                    mesg17.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg17);
                                    break;
                                //个人中心的
                                //修改昵称之后请求的
                                case "Content_Change_nick_Name":
                                    loadingDialog.dismiss();
                                    Message messg22 = new Message();
                                    messg22.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg22);
                                    break;
                                //修改名字之后请求的
                                case "Content_Change_name":
                                    loadingDialog.dismiss();
                                    Message messg23 = new Message();
                                    messg23.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg23);
                                    break;
                                //请求主界面列表的
                                case "nuser_Main_Get_date":
                                    loadingDialog.dismiss();
                                    Message msge24 = new Message();
                                    msge24.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(msge24);
                                    break;
                                //请求主界面列表的
                                case "nuser_Main_Get_comp_date":
                                    loadingDialog.dismiss();
                                    Message msge25 = new Message();
                                    msge25.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(msge25);
                                    break;
                                //修改身份证之后请求的
                                case "Content_Change_idCard":
                                    loadingDialog.dismiss();
                                    Message messg24 = new Message();
                                    messg24.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg24);
                                    break;
                                //修改性别之后请求的
                                case "gender":
                                    loadingDialog.dismiss();
                                    Message messg25 = new Message();
                                    messg25.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg25);
                                    break;
                                //头像展示的
                                case "Head_photo_Show":
                                    loadingDialog.dismiss();
                                    Message mesg26 = new Message();
                                    mesg26.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg26);
                                    break;
                                // 预约列表
                                case "MyAppointment":
                                    loadingDialog.dismiss();
                                    Message mesg27 = new Message();
                                    mesg27.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg27);
                                    break;
                                //存储用户jpushid网络请求的
                                case "putJGIdTo":
                                    // putJGIdTo has no dialog either; the data is forwarded like
                                    // the others.
                                    Message messg28 = new Message();
                                    messg28.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg28);
                                    break;
                                //删除地址的方法
                                case "deleteDateWhithId":
                                    loadingDialog.dismiss();
                                    Message messg29 = new Message();
                                    messg29.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg29);
                                    break;
                                //地址列表的（地址管理的）
                                case "serviceAddressList":
                                    loadingDialog.dismiss();
                                    Message messg210 = new Message();
                                    messg210.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210);
                                    break;
                                //我的关心列表
                                case "MyCareList":
                                    loadingDialog.dismiss();
                                    Message messg211 = new Message();
                                    messg211.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg211);
                                    break;
                                //服务类型的
                                case "serviceScopeList":
                                    loadingDialog.dismiss();
                                    Message messg212 = new Message();
                                    messg212.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg212);
                                    break;
                                //消息列表
                                case "getSystemNews":
                                    loadingDialog.dismiss();
                                    Message messg210_1 = new Message();
                                    messg210_1.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_1);
                                    break;
                                // 护工评价的详情
                                case "careHostoryListDetail":
                                    loadingDialog.dismiss();
                                    Message messg210_2 = new Message();
                                    messg210_2.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_2);
                                    break;
                                // 历史预约列表
                                case "careHostoryList":
                                    loadingDialog.dismiss();
                                    Message messg210_3 = new Message();
                                    messg210_3.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_3);
                                    break;
                                // 我的订单列表
                                case "myOrderList":
                                    loadingDialog.dismiss();
                                    Message messg210_4 = new Message();
                                    messg210_4.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_4);
                                    break;
                                //我的订单的取消预约
                                case "cancelOrder":
                                    loadingDialog.dismiss();
                                    Message messg210_5 = new Message();
                                    messg210_5.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_5);
                                    break;
                                //我的订单的删除
                                case "deleteOrder":
                                    loadingDialog.dismiss();
                                    Message messg210_6 = new Message();
                                    messg210_6.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_6);
                                    break;
                                //我的就诊的首请求
                                case "MyMedicineCard":
                                    loadingDialog.dismiss();
                                    Message messg210_8 = new Message();
                                    messg210_8.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_8);
                                    break;
                                //我的关心列表的
                                case "beenCarePeopleList":
                                    loadingDialog.dismiss();
                                    Message messg210_9 = new Message();
                                    messg210_9.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_9);
                                    break;
                                //我的快速预约（已支付的订单向后台传单号）   支付失败使用
                                case "payFaillToService":
                                    // Neither payment key has a dialog, so nothing is dismissed
                                    // before forwarding.
                                    Message messg210_7 = new Message();
                                    messg210_7.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_7);
                                    break;
                                //我的快速预约（校验后台已经收到订单）验证服务器能不能拿到钱
                                case "verifyServiceGetMoney":
                                    Message messg210_10 = new Message();
                                    messg210_10.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_10);
                                    break;
                                //我的关心人（添加）
                                case "beenCarePeople":
                                    loadingDialog.dismiss();
                                    Message messg210_11 = new Message();
                                    messg210_11.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_11);
                                    break;
                                //我的快速预约的详情
                                case "getOrderDetailDate":
                                    loadingDialog.dismiss();
                                    Message messg210_12 = new Message();
                                    messg210_12.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_12);
                                    break;
                                //我的快速预约（发送过程）
                                case "putFastOrderDate":
                                    loadingDialog.dismiss();
                                    Message messg210_13 = new Message();
                                    messg210_13.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_13);
                                    break;
                                //快速预约的数据
                                case "getFastOrderDate":
                                    loadingDialog.dismiss();
                                    Message messg210_14 = new Message();
                                    messg210_14.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_14);
                                    break;
                                //护工评论的详情
                                case "getTalkDetail":
                                    loadingDialog.dismiss();
                                    Message messg210_15 = new Message();
                                    messg210_15.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_15);
                                    break;
                                //护工的详情
                                case "getCareWorkerDetail":
                                    loadingDialog.dismiss();
                                    Message messg210_16 = new Message();
                                    messg210_16.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_16);
                                    break;
                                //护工列表
                                case "getAllCareWorker":
                                    loadingDialog.dismiss();
                                    Message messg210_17 = new Message();
                                    messg210_17.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_17);
                                    break;
                                //看这里，请求的是公司的数据
                                case "getCompDate":
                                    loadingDialog.dismiss();
                                    Message messg210_18 = new Message();
                                    messg210_18.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_18);
                                    break;
                                //看这里，请求的是评论的数据
                                case "getUseTalkDate":
                                    loadingDialog.dismiss();
                                    Message messg210_19 = new Message();
                                    messg210_19.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_19);
                                    break;
                                //看这里，请求的是类型数据
                                case "getTypeDate":
                                    loadingDialog.dismiss();
                                    Message messg210_20 = new Message();
                                    messg210_20.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_20);
                                    break;
                                //看这里，请求的是更新地址数据
                                case "repairAddress":
                                    loadingDialog.dismiss();
                                    Message messg210_21 = new Message();
                                    messg210_21.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_21);
                                    break;
                                //看这里，请求的是更新地址数据的初始化请求
                                case "getAddressDateWhithID":
                                    loadingDialog.dismiss();
                                    Message messg210_22 = new Message();
                                    messg210_22.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_22);
                                    break;
                                //添加保存的
                                case "saveAddressToService":
                                    loadingDialog.dismiss();
                                    Message messg210_23 = new Message();
                                    messg210_23.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_23);
                                    break;
                                //更改关心患者信息的
                                case "repairbeenCarePeople":
                                    loadingDialog.dismiss();
                                    Message messg210_24 = new Message();
                                    messg210_24.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_24);
                                    break;
                                //订单的评论
                                case "putEvaluate":
                                    loadingDialog.dismiss();
                                    Message messg210_25 = new Message();
                                    messg210_25.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_25);
                                    break;
                                //就诊患者的————————确认转让的
                                case "takeoverorder":
                                    loadingDialog.dismiss();
                                    Message messg210_26 = new Message();
                                    messg210_26.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_26);
                                    break;
                                //看这里，请求主界面列表的下单的数据
                                case "putOrderTo":
                                    loadingDialog.dismiss();
                                    Message messg210_27 = new Message();
                                    messg210_27.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_27);
                                    break;
                                //优惠券兑换的
                                case "changeCode":
                                    loadingDialog.dismiss();
                                    Message messg210_28 = new Message();
                                    messg210_28.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_28);
                                    break;
                                //优惠券列表的
                                case "getCouponList":
                                    loadingDialog.dismiss();
                                    Message messg210_29 = new Message();
                                    messg210_29.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_29);
                                    break;
                                //预约中的订单
                                case "getAppointDate":
                                    loadingDialog.dismiss();
                                    Message messg210_30 = new Message();
                                    messg210_30.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_30);
                                    break;
                                case "getOrderNu":
                                    loadingDialog.dismiss();
                                    Message messg210_31 = new Message();
                                    messg210_31.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_31);
                                    break;
                                //取消订单
                                case "CancelService":
                                    loadingDialog.dismiss();
                                    Message messg210_32 = new Message();
                                    messg210_32.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_32);
                                    break;
                                //订单详情
                                case "datafororder":
                                    loadingDialog.dismiss();
                                    Message messg210_33 = new Message();
                                    messg210_33.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_33);
                                    break;
                                //获取分享
                                case "getConfigUrlsByType":
                                    loadingDialog.dismiss();
                                    Message messg210_34 = new Message();
                                    messg210_34.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_34);
                                    break;
                                //完医疗订单的————————按时上门的
                                case "makeTrueCareWorkerCome":
                                    loadingDialog.dismiss();
                                    Message messg210_35 = new Message();
                                    messg210_35.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_35);
                                    break;
                                //我的就诊的删除
                                case "MyMedicineCardItemDelete":
                                    loadingDialog.dismiss();
                                    Message messg210_36 = new Message();
                                    messg210_36.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_36);
                                    break;
                                //我的关心的删除
                                case "BeenCareListItemDelete":
                                    loadingDialog.dismiss();
                                    Message messg210_37 = new Message();
                                    messg210_37.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_37);
                                    break;
                                //我的就诊的编辑（院区不能选）
                                case "AddMedicineCard":
                                    loadingDialog.dismiss();
                                    Message messg210_38 = new Message();
                                    messg210_38.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_38);
                                    break;
                                //历史预约的
                                case "HistoryAppointment":
                                    loadingDialog.dismiss();
                                    Message messg210_39 = new Message();
                                    messg210_39.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_39);
                                    break;
                                //我的挂号单的
                                case "MyPaste":
                                    loadingDialog.dismiss();
                                    Message messg210_311 = new Message();
                                    messg210_311.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_311);
                                    break;
                                //意见反馈的
                                case "adviceAndFeed":
                                    loadingDialog.dismiss();
                                    Message messg210_312 = new Message();
                                    messg210_312.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_312);
                                    break;
                                case "changePassWord":
                                    loadingDialog.dismiss();
                                    Message messg210_313 = new Message();
                                    messg210_313.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_313);
                                    break;
                                //修改密码的2
                                case "PassWord":
                                    // The new sid comes at the top level of the envelope, outside
                                    // data. It is committed before the dismiss and before the
                                    // handler message, so the stored value is already updated when
                                    // the caller receives the data.
                                    sid = retValue.getString("sid");
                                    editor.putString("sid",sid);
                                    editor.commit();
                                    loadingDialog.dismiss();
                                    Message messg210_314 = new Message();
                                    messg210_314.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(messg210_314);
                                    break;
                            }
                            break;
                        // The error codes share one shape: dismiss any dialog, then toast. These
                        // toasts go through runOnUiThread while the success branches toast
                        // directly; both end up on the main thread.
                        case "-1":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "服务器错误，错误信息为：" + retMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60001":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名已经被使用", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60002":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "短信验证码错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // For 60003 this method appends retMsg to the fixed text, which
                        // sendVerifyCode does not.
                        case "60003":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "登陆方式错误，请切换登陆方式，" + " 原因为：" + retMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60004":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名不存在, 请先注册", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60005":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名或密码不正确，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60006":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "账户异常，账户状态被锁", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60007"://密码输入超过次数限制
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "账户异常，密码输入次数超出限制", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60008":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Here 60008 tells the user the number is already registered.
                                    Toast.makeText(context, "当前号码已经注册成功，请直接登录！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60009":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户对应医生不为空", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "600010":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        //sid 失效状态，让sid的值恒等于1
                        case "60026":
                            // Session no longer valid: sid is overwritten with "1" and retMsg is
                            // shown. There is no navigation, so the current screen stays open.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // editor is the static field set at the start of doRequest. If another
                            // request started meanwhile, it holds a newer editor on the same
                            // "userdata" file, so the write lands in the same place.
                            editor.putString("sid", "1");
                            editor.commit();//修改sid的值让其恒等于1

                            Toast.makeText(context, "错误：" + retMsg, Toast.LENGTH_SHORT).show();
                            break;
                        // Unlike the other error branches, this one leaves the loading dialog up
                        // while the 60044 dialog is shown; the button callback dismisses it first.
                        case "60044":
                            //在别处登陆
                            elsePlaceDialog = new ElsePlaceLogindialog(context, R.style.dialog, "当前账号已在别处登录，请重新登录！！", new ElsePlaceLogindialog.Callback() {

                                @Override
                                public void onButtonClick(Dialog dialog, boolean confirm) {
                                    // The loading dialog of the original request closes only here,
                                    // once the user answers.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    SharedPreferences.Editor editor = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
                                    editor.putString("sid", "1");
                                    editor.commit();//修改sid的值让其恒等于1
                                    ((Activity) context).finish();//退出登陆

                                    if (confirm) {
                                        //点击确认的时候，重复登陆操作
                                        elsePlaceDialog.dismiss();
                                        System.gc();

                                        SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
                                        String phoneNum = sp.getString("phoneNum", "");
                                        String password = PasswordUtil.decrypt(sp.getString("pwd", ""));

                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("loginFrom", "user_login");
                                        params.put("loginName", phoneNum);
                                        params.put("password", password);
                                        params.put("rememberMe", "false");

                                        Intent i = new Intent();
                                        i.setAction("closeMainActivity");
                                        context.sendBroadcast(i);

                                        requestWithLoading(params, context, "function_login_agin", 0, ApiRequest.handler);
                                    } else {
                                        elsePlaceDialog.dismiss();
                                        System.gc();
                                        Intent i3 = new Intent(context, LoginActivity.class);
                                        context.startActivity(i3);

                                        Intent i2 = new Intent();
                                        i2.setAction("closeMainActivity");
                                        context.sendBroadcast(i2);
                                    }
                                }
                            });
                            elsePlaceDialog.setTitleText("温馨提示您");
                            elsePlaceDialog.show();
                            break;
                        // 60045 applies the same sid reset and retMsg toast as 60026.
                        case "60045":
                            if(loadingDialog!=null) {
                                loadingDialog.dismiss();
                            }
                            editor.putString("sid", "1");
                            editor.commit();//修改sid的值让其恒等于1
                            Toast.makeText(context, "错误：" + retMsg, Toast.LENGTH_SHORT).show();
                            break;
                        // Redirect case: the reply names a care appointment, and the user is sent
                        // to FindNursingForPayOverMapActivity with it.
                        case "60048":
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // A missing "data" throws here, outside the inner try, and reaches the
                            // outer catch.
                            String data = retValue.getString("data");
                            try {
                                JSONObject object = new JSONObject(data);
                                // A missing careAppoId throws inside the inner try, so neither the
                                // activity nor the toast appears, and the dialog has already been
                                // dismissed.
                                String careAppoId = object.getString("careAppoId");
                                Intent intent = new Intent(context, FindNursingForPayOverMapActivity.class);
                                if (careAppoId!=null){
                                    intent.putExtra("id",careAppoId);
                                }
                                // The extra key is "id", and the retMsg toast follows the
                                // navigation.
                                context.startActivity(intent);
                                Toast.makeText(context, retMsg, Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        // Any other code toasts retMsg with an "错误：" prefix. The toast has its own
                        // try, so an exception there stays inside the Runnable.
                        default:
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(context, "错误：" + retMsg, Toast.LENGTH_SHORT).show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // Reading or parsing failures, including a non-2xx reply with a null body, end
                    // here: the dialog closes and only a trace is printed.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 此方法是登陆页面的网络请求
     */
    private static void doLogin(final Map<String, String> params, final Context context, String requestPosition, final int timeNum, final Handler handler, final LoadingDialog loadingDialog) {
        // As in doRequest, the static editor is refreshed here for the success branches that write
        // sid, access_token and user fields.
        editor = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApplcationLike.BASE_UIL).build();
        Call<ResponseBody> call = null;
        int requestIndex = -1;
        // Ten keys map to 0 through 9. Any other key leaves call null before enqueue, so
        // requestWithLoading accepts only these.
        switch (requestPosition) {
            case "mobile_login"://手机登陆
                requestIndex = 0;
                break;
            case "register"://注册
                requestIndex = 1;
                break;
            case "function_login"://普通登陆
                requestIndex = 2;
                break;
            case "function_login_agin"://普通登陆 重复登陆
                requestIndex = 3;
                break;
            case "forgot_pwd"://忘记密码（修改）
                requestIndex = 4;
                break;
            case "My_fragment"://获取用户的详情
                requestIndex = 5;
                break;
            case "phoneNumChange"://修改手机号（进行验证码验证）
                requestIndex = 6;
                break;
            //修改手机号之后网络请求登陆的
            case "phoneNumChangeNew":
                requestIndex = 7;
                break;
            //检查软件的版本更新
            case "get_version":
                requestIndex = 8;
                break;
            //获取oss存储网址的
            case "getOutUil":
                requestIndex = 9;
                break;
        }
        switch (requestIndex) {
            case 0:
                // Phone login by SMS code; a 60004 reply to it offers registration.
                call = retrofit.create(ApiService.LoginForPatientSecond.class).loginForPatientSecond(params);//手机号登陆
                break;
            //                注册
            case 1:
                call = retrofit.create(ApiService.RegisterForPatient.class).registerForPatient(params);
                break;
            //                普通登陆
            case 2:
                // function_login (2) and function_login_agin (3) call the same LoginForPatient
                // endpoint and differ only in their success handling.
                call = retrofit.create(ApiService.LoginForPatient.class).loginForPatient(params);
                break;
            //                 重复登陆的普通登陆
            case 3:
                call = retrofit.create(ApiService.LoginForPatient.class).loginForPatient(params);
                break;
            //                忘记密码（也就是修改密码）
            case 4:
                // forgot_pwd uses UpdatePasswordByMobileSecond, whereas the PassWord key of
                // doRequest uses UpdatePasswordByMobile.
                call = retrofit.create(ApiService.UpdatePasswordByMobileSecond.class).updatePasswordByMobileSecond(params);
                break;
            //获取用户的详情
            case 5:
                String userId = params.get("userId");
                call = retrofit.create(ApiService.GetPatientInfoSecond.class).getPatientInfoSecond(params);
                break;
//                  修改手机号（验证用户的老手机号，先进行验证）
            case 6:
                // phoneNumChange checks the SMS code for the old number, and phoneNumChangeNew at
                // 7 then updates the number. Both store a new sid and token on success.
                call = retrofit.create(ApiService.CheckSmsCodeForOldMobile.class).checkSmsCodeForOldMobile(params);
                break;
//                修改手机号之后网络请求登陆的
            case 7:
                call = retrofit.create(ApiService.UpdateMobile.class).updateMobile(params);
                break;
//                检查软件的版本更新
            case 8:
                // get_version forwards the version data with what 0.
                call = retrofit.create(ApiService.GetAppVersion.class).getAppVersion(params);
                break;
//                获取oss存储网址的
            case 9:
                // Same interface as the getOutUil key of doRequest, but handled with this method's
                // error branches.
                call = retrofit.create(ApiService.GetConfigUrlsByTypeSecond.class).getConfigUrlsByTypeSecond(params);
                break;
        }
        // Enqueued directly, without clone. Almost every branch below dismisses loadingDialog
        // without a null check and relies on requestWithLoading to supply it.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is dismissed on the main thread together with the failure
                        // toast; no message reaches the handler.
                        loadingDialog.dismiss();
                        Toast.makeText(context, "服务器链接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any throw below jumps to the catch, including a missing "sid" or "access_token"
                // in a success reply. The catch shows the connection-failure toast even though the
                // server answered.
                try {
                    //把返回数据转成String
                    String responseText = response.body().string();
                    JSONObject retValue = new JSONObject(responseText);
                    retCode = retValue.getString("ret");
                    retMsg = retValue.getString("retMsg");
                    switch (retCode) {
                        case "0":
                            switch (requestPosition) {
                                // Phone login stores the session, then the user's id, name and
                                // mobile from data.user. It commits once, opens MainActivity and
                                // finally forwards data with what 0.
                                case "mobile_login": {//手机登陆
                                    loadingDialog.dismiss();
                                    // sid and access_token are top-level fields next to data. Both
                                    // are put before the user fields and committed together at the
                                    // end of the branch.
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");
                                    editor.putString("sid", sid);
                                    editor.putString("access_token", accessToken);

                                    String dataJson = retValue.getString("data");
                                    // data and data.user are read as JSON text and parsed again to
                                    // reach the user fields.
                                    JSONObject dataTemp = new JSONObject(dataJson);
                                    String user = dataTemp.getString("user");
                                    JSONObject info = new JSONObject(user);

                                    //获取用户的全部信息  （userId）
                                    String userId = info.getString("id");//id：用户ID、mobile：手机号
                                    String phone = info.getString("mobile");
                                    String name = info.getString("name");

                                    editor.putString("userId", userId);
                                    editor.putString("name", name);
                                    editor.putString("mobile", phone);
                                    // A single commit covers all five values put since the branch
                                    // began.
                                    editor.commit();

                                    //直接登陆到首页
                                    Intent i0 = new Intent(context, MainActivity.class);
                                    // MainActivity starts before the handler gets the data; both
                                    // happen in this callback.
                                    context.startActivity(i0);

                                    Message mesg1 = new Message();
                                    mesg1.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg1);
                                    break;
                                }

                                // Registration stores the session and the new user id, plus the
                                // mobile and password taken from the request params rather than
                                // from the reply.
                                case "register": {//注册
                                    loadingDialog.dismiss();
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");
                                    editor.putString("sid", sid);
                                    editor.putString("access_token", accessToken);

                                    String dataJson = retValue.getString("data");
                                    JSONObject dataTemp = new JSONObject(dataJson);
                                    String user = dataTemp.getString("user");
                                    JSONObject info = new JSONObject(user);
                                    //获取用户的全部信息  （userId）
                                    userId = info.getString("id");//id：用户ID、mobile：手机号

                                    // The mobile and password are whatever the registration form
                                    // put into params.
                                    String mobile1 = params.get("mobile");
                                    String pwd = params.get("password");
                                    editor.putString("userId", userId);
                                    editor.putString("mobile", mobile1);
                                    // The password is saved through PasswordUtil.encrypt. The
                                    // 60044 dialogs read "pwd" back and pass it to
                                    // PasswordUtil.decrypt for the automatic re-login.
                                    editor.putString("pwd", PasswordUtil.encrypt(pwd));
                                    editor.commit();

                                    Message mesg2 = new Message();
                                    mesg2.obj = retValue.getString("data");
                                    // what 1 marks replies from register, forgot_pwd,
                                    // phoneNumChange and phoneNumChangeNew; mobile_login,
                                    // function_login, get_version and getOutUil leave what at 0.
                                    mesg2.what = 1;
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg2);
                                    break;
                                }

                                // Normal login forwards data to the handler first, then parses and
                                // stores it. If the parse throws after the send, the caller
                                // already has the data but nothing was stored. This branch stores
                                // no name and starts no activity itself.
                                case "function_login"://普通登陆－－－－－－－－－－－－－－－－－－
                                    loadingDialog.dismiss();
                                    Message mesg3 = new Message();
                                    mesg3.obj = retValue.getString("data");
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg3);

                                    //拿出data中的用户信息，获取其中的userId ，mobile
                                    String dataJson1 = retValue.getString("data");
                                    JSONObject dataTemp1 = new JSONObject(dataJson1);
                                    String user1 = dataTemp1.getString("user");
                                    JSONObject info1 = new JSONObject(user1);

                                    //获取用户的全部信息  （userId）
                                    userId = info1.getString("id");//id：用户ID、mobile：手机号
                                    String mobile2 = info1.getString("mobile");
                                    // sid and access_token are read from the top level of the
                                    // reply, not from data.
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");

                                    editor.putString("userId", userId);
                                    editor.putString("sid", sid);
                                    editor.putString("mobile", mobile2);
                                    editor.putString("access_token", accessToken);
                                    editor.commit();
                                    break;

                                // Reached through the re-login of the 60044 dialogs. It stores the
                                // same four values as function_login, shows a success toast,
                                // dismisses the dialog in the same Runnable and opens MainActivity
                                // itself, because its handler does nothing.
                                case "function_login_agin":
                                    String dataJson11 = retValue.getString("data");
                                    JSONObject dataTemp11 = new JSONObject(dataJson11);
                                    String user11 = dataTemp11.getString("user");
                                    JSONObject info11 = new JSONObject(user11);

                                    //获取用户的全部信息  （userId）
                                    String userId11 = info11.getString("id");//id：用户ID、mobile：手机号
                                    String mobile11 = info11.getString("mobile");
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");

                                    editor.putString("userId", userId11);
                                    editor.putString("sid", sid);
                                    editor.putString("mobile", mobile11);
                                    editor.putString("access_token", accessToken);
                                    editor.commit();


                                    ((Activity) context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
                                            // The dismiss sits in the same Runnable as the toast,
                                            // so both run on the main thread before MainActivity
                                            // is opened below.
                                            loadingDialog.dismiss();
                                        }
                                    });

                                    //登陆成功跳转的界面
                                    Intent i = new Intent(context, MainActivity.class);
                                    context.startActivity(i);
                                    break;

                                case "forgot_pwd"://忘记密码（修改）
                                    loadingDialog.dismiss();
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");

                                    editor.putString("sid", sid);
                                    editor.putString("access_token", accessToken);
                                    editor.commit();
                                    ((Activity) context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "修改密码成功！", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    //修改密码成功  再进行一下登陆请求
                                    Message mesg5 = new Message();
                                    mesg5.obj = retValue.getString("data");
                                    mesg5.what = 1;
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg5);
                                    break;
                                //修改手机号之后
                                case "phoneNumChangeNew":
                                    loadingDialog.dismiss();
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");
                                    editor.putString("sid", sid);
                                    editor.putString("access_token", accessToken);
                                    editor.commit();

                                    Message msege7 = new Message();
                                    msege7.obj = retValue.getString("data");
                                    msege7.what = 1;
                                    //把数据传回UI线程
                                    handler.sendMessage(msege7);
                                    break;
                                //修改手机号---验证码进行验证请求成功之后
                                case "phoneNumChange":
                                    loadingDialog.dismiss();
                                    sid = retValue.getString("sid");
                                    accessToken = retValue.getString("access_token");
                                    editor.putString("sid", sid);
                                    editor.putString("access_token", accessToken);
                                    editor.commit();

                                    Message mesg = new Message();
                                    mesg.obj = retValue.getString("data");
                                    mesg.what = 1;
                                    //把数据传回UI线程
                                    handler.sendMessage(mesg);
                                    break;

                                //检查版本更新
                                case "get_version":
                                    // The version data goes to the handler with what 0, and
                                    // nothing is stored.
                                    loadingDialog.dismiss();

                                    Message messageVers = new Message();
                                    messageVers.obj = retValue.getString("data");
                                    handler.sendMessage(messageVers);
                                    break;
                                //获取oss存储网址的
                                case "getOutUil":
                                    // getOutUil is guarded as in doRequest, though this method
                                    // always receives a dialog.
                                    if(loadingDialog!=null) {
                                        loadingDialog.dismiss();
                                    }
                                    Message messageVers1 = new Message();
                                    messageVers1.obj = retValue.getString("data");
                                    handler.sendMessage(messageVers1);
                                    break;
                            }

                            break;
                        case "-1":
                            // From here on, every error branch dismisses first and then toasts
                            // through runOnUiThread.
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "服务器错误，错误信息为：" + retMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60001":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名已经被使用", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60002":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "短信验证码错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60003":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "登陆方式错误，请切换登陆方式，" + " 原因为：" + retMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60004":
                            loadingDialog.dismiss();
                            // The outcome of 60004 depends on the key: a phone login opens a
                            // registration prompt, a normal login only toasts, and any other key
                            // just loses its dialog.
                            switch (requestPosition) {
                                case "mobile_login":
                                    //手机号登陆，用户未注册的情况，弹框给予注册
                                    registerDialog = new Mydialog(context, R.style.dialog, "首次登录用户请先注册，之后才可以使用手机号快速登录功能", new Mydialog.OnButtonClickListener() {

                                        @Override
                                        public void onButtonClick(Dialog dialog, boolean confirm) {
                                            // The false branch opens FastRegisterActivity with the
                                            // mobile, the sms_code from the request, the
                                            // verifyServID saved by sendVerifyCode, and timeNum.
                                            // The true branch only closes the prompt.
                                            if (!confirm) {
                                                Intent i5 = new Intent(context, FastRegisterActivity.class);
                                                i5.putExtra("mobile", params.get("mobile"));// 当前页面从手机号登陆
                                                i5.putExtra("smsCode", params.get("sms_code"));//  获得过程中的验证码
                                                i5.putExtra("verifyServID", ExtraKeys.fromFastverifyServIdKey);/* 这个是获取验证码的时候返回的ID，方便做验证的使用 */
                                                // timeNum becomes text by string concatenation, so
                                                // 60 is sent as "60".
                                                i5.putExtra("timeNum", "" + timeNum);//传入获取验证码的时候，点击的秒数
                                                context.startActivity(i5);
                                                registerDialog.dismiss();
                                                System.gc();
                                            } else {
                                                registerDialog.dismiss();
                                            }
                                        }
                                    });
                                    registerDialog.setTitleText("温馨提示您");
                                    registerDialog.show();
                                    break;

                                case "function_login":
                                    //普通登陆
                                    Toast.makeText(context, "用户未注册，请先去注册！谢谢", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        case "60005":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户名或密码不正确，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60006":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "账户异常，账户状态被锁", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60007"://密码输入超过次数限制
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "账户异常，密码输入次数超出限制", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60008":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "当前号码已经注册成功，请直接登录！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "60009":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "用户对应医生不为空", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case "600010":
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // Same flow as the 60044 dialogs of the other two methods, except that
                        // loadingDialog is dismissed after finish() inside the button callback.
                        case "60044":
                            //在别处登陆
                            elsePlaceDialog = new ElsePlaceLogindialog(context, R.style.dialog, "当前账号已在别处登录，请重新登录！！", new ElsePlaceLogindialog.Callback() {

                                @Override
                                public void onButtonClick(Dialog dialog, boolean confirm) {
                                    SharedPreferences.Editor editor = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
                                    editor.putString("sid", "1");
                                    editor.commit();//修改sid的值让其恒等于1
                                    ((Activity) context).finish();//退出登陆
                                    loadingDialog.dismiss();

                                    if (confirm) {
                                        //点击确认的时候，重复登陆操作
                                        elsePlaceDialog.dismiss();
                                        System.gc();

                                        SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
                                        String phoneNum = sp.getString("phoneNum", "");
                                        String password = PasswordUtil.decrypt(sp.getString("pwd", ""));

                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("loginFrom", "user_login");
                                        params.put("loginName", phoneNum);
                                        params.put("password", password);
                                        params.put("rememberMe", "false");

                                        Intent i = new Intent();
                                        i.setAction("closeMainActivity");
                                        context.sendBroadcast(i);

                                        // A successful re-login comes back into this method
                                        // through the function_login_agin case.
                                        requestWithLoading(params, context, "function_login_agin", 0, ApiRequest.handler);
                                    } else {
                                        elsePlaceDialog.dismiss();
                                        System.gc();
                                        Intent i3 = new Intent(context, LoginActivity.class);
                                        context.startActivity(i3);

                                        Intent i2 = new Intent();
                                        i2.setAction("closeMainActivity");
                                        context.sendBroadcast(i2);
                                    }
                                }
                            });
                            elsePlaceDialog.setTitleText("温馨提示您");
                            elsePlaceDialog.show();
                            break;
                        default:
                            // Unknown codes toast retMsg with the "错误：" prefix after dismissing.
                            loadingDialog.dismiss();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "错误：" + retMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike doRequest, a read or parse failure here shows the connection-failure
                    // toast, so the user is told even when the server did reply.
                    loadingDialog.dismiss();
                    Toast.makeText(context, "服务器链接失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
