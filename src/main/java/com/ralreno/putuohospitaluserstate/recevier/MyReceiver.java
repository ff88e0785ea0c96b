/*
 * Handles JPush broadcasts by action. A new registration id is stored in
 * ApplcationLike.registrationId and announced with a "putJSIDToService" broadcast, while custom
 * messages, rich-push callbacks and connection changes are only logged. Order notifications are
 * decoded from their extra JSON: a received one shows a Noticedialog over ActivityHolder's current
 * activity, and an opened one jumps straight to the order map or detail screen, both chosen by
 * msgType. A separate registration-success action reads the stored session from the "userdata"
 * preferences and uploads the id through registerJGId, whose signed request is given
 * messageHandler. Parsed values live in instance fields that the dialog callbacks read at click
 * time.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.activity.my.OderDetailMapActivity;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.Noticedialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Preferences file "userdata", read only in the registration-success branch; its values fill
	 * userId, accessToken and sessionId.
	 */
	private SharedPreferences preferences;
    /**
     * Object parsed from the cleaned extra string; it is replaced each time this instance handles
     * a notification.
     */
    private JSONObject payload;
    /**
     * Values taken from the payload. fastjson's getString gives null for an absent key. The dialog
     * callbacks read orderId, latitude and longitude from these fields when a button is clicked,
     * not when the dialog is built.
     */
    private String msgType, orderId, extraData, latitude, longitude, careWorkerName;
    /**
     * Built in the click callbacks or in the opened-notification branch; in every case it carries
     * the whole push bundle plus the order id under "id".
     */
    private Intent targetIntent;
    /**
     * Bundle of the current broadcast. It is copied into each launched screen's intent, so those
     * screens also receive the raw push extras.
     */
    private Bundle extras;
    /**
     * Host for the notice dialogs. It is taken from ActivityHolder because a dialog needs an
     * activity window rather than the receiver's context.
     */
    private Activity activity;
    /**
     * Session values read from preferences, each defaulting to "1" when absent. sign is computed
     * on a worker thread in registerJGId and read back on the UI thread.
     */
    private String userId, sessionId, accessToken, sign;
    /**
     * Shown while the request signature is computed and dismissed just before the upload request
     * starts.
     */
    private LoadingDialog loadingDialog;
    /**
     * Dialog for the latest received notification; the cancel branch of its own listener dismisses
     * it through this field.
     */
    private Noticedialog noticeDialog;
    /**
     * 注册成功BroadcastReceiver的action
     */
    public final String registrationAction="com.ralreno.putuohospitaluserstate.MESSAGE_REGISTRATION_ID";
	/**
	 * Dispatches on the intent action. Every branch runs inside one try block, so an exception
	 * such as a null bundle or a malformed extra string is printed and the broadcast is otherwise
	 * dropped.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
        // A failure here leaves the field unchanged. When the bundle is null, the toString call
        // below throws and the outer catch ends handling.
        try {
            extras = intent.getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            System.out.println("MyService+ " + extras.toString());
            Log.d("JIGUANG-Example", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatBundle(extras));
            // Registration id update: the id is saved globally and a "putJSIDToService" broadcast
            // is sent, which RegisterJGIdReciver listens for.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = extras.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d("JIGUANG-Example", "[MyReceiver] 接收Registration Id : " + regId);
                //发送广播通知注册id已更新
                ApplcationLike.registrationId = regId;
                Intent registeredIntent = new Intent();
                registeredIntent.setAction("putJSIDToService");
                context.sendBroadcast(registeredIntent);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Custom messages are only logged; no screen or dialog is shown for them.
                Log.d("JIGUANG-Example", "[MyReceiver] 接收到推送下来的自定义消息: " + extras.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知" + extras.getString(JPushInterface.EXTRA_MESSAGE));
                Log.d("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知的ID: " + extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                /**
                 * 此处处理推送
                 * 完成订单推送：FinishedResultForUser
                 * 接单推送：GrabResultForUser
                 * 到达推送：ArrivedResultForUser;
                 */
                try {
                    // The extra string is cleaned before parsing: backslashes are stripped, the
                    // first 10 characters are dropped, then the last 2. For example, a
                    // 40-character string without backslashes keeps its characters 10 to 37, 28 in
                    // all. A null extra, or one shorter than 12 characters after stripping,
                    // throws, and the catch below skips the notification.
                    extraData = extras.getString(JPushInterface.EXTRA_EXTRA);
                    extraData = extraData.replace("\\", "");
                    extraData = extraData.substring(10);
                    extraData = extraData.substring(0, extraData.length() - 2);
                    Log.d("JIGUANG-Example", "Extra截取后：：" + extraData);
                    // The remainder must be a JSON object. msgType picks the dialog below, and id,
                    // careWorkerName, latitude and longitude feed its text and the launch intent.
                    payload = JSON.parseObject(extraData);
                    msgType = payload.getString("msgType");
                    orderId = payload.getString("id");
                    careWorkerName = payload.getString("careWorkerName");
                    latitude = payload.getString("latitude");
                    longitude = payload.getString("longitude");
                    // A null msgType makes the String switch throw, and any value other than the
                    // three cases shows nothing.
                    switch (msgType) {
                        //下单成功，如果抢单，跳转到地图和抢单详情
                        case "GrabResultForUser":
                            Log.d("JIGUANG-Example", "GrabResultForUser：");
                            //匹配当前的Activity
                            activity = ActivityHolder.getInstance().getActivity();
                            // Confirm opens the order map screen with the order id, the
                            // coordinates under mCurrentLat and mCurrentLon, and whichActivity set
                            // to "orderDetail"; cancel only dismisses the dialog.
                            noticeDialog = new Noticedialog(activity, R.style.dialog, new Noticedialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        targetIntent = new Intent(context, FindNursingForPayOverMapActivity.class);
                                        targetIntent.putExtras(extras);
                                        targetIntent.putExtra("id", orderId);
                                        targetIntent.putExtra("mCurrentLat", latitude);
                                        targetIntent.putExtra("mCurrentLon", longitude);
                                        targetIntent.putExtra("whichActivity", "orderDetail");
                                        // NEW_TASK is needed because the context passed to
                                        // onReceive need not be an activity. CLEAR_TOP reuses a
                                        // running instance of the target by finishing the
                                        // activities above it.
                                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(targetIntent);
                                    } else {
                                        //取消就销毁这个顶部悬浮的
                                        noticeDialog.dismiss();
                                    }
                                }
                            });
                            // careWorkerName is concatenated as is, so an absent name shows up as
                            // the text null.
                            noticeDialog.setTitleText("恭喜您，你的预约已经成功，被" + careWorkerName + "护理员抢单。");
                            noticeDialog.setCancelText("确定");
                            noticeDialog.setSubmitText("立即查看");
                            noticeDialog.show();
                            break;
                        // Arrival and completion both open the order detail screen with only the
                        // order id added; they differ only in dialog wording.
                        case "ArrivedResultForUser":
                            Log.d("JIGUANG-Example", "ArrivedResultForUser：");
                            activity = ActivityHolder.getInstance().getActivity();
                            noticeDialog = new Noticedialog(activity, R.style.dialog, new Noticedialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        targetIntent = new Intent(context, OderDetailMapActivity.class);
                                        targetIntent.putExtras(extras);
                                        targetIntent.putExtra("id", orderId);
                                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(targetIntent);
                                    } else {
                                        //取消就销毁这个顶部悬浮的
                                        noticeDialog.dismiss();
                                    }
                                }
                            });
                            noticeDialog.setTitleText("您预约的护理人员已到岗（或距离您100米以内）马上回为您开始服务。");
                            noticeDialog.setCancelText("确定");
                            noticeDialog.setSubmitText("查看");
                            noticeDialog.show();
                            break;
                        case "FinishedResultForUser":
                            Log.d("JIGUANG-Example", "FinishedResultForUser：");
                            activity = ActivityHolder.getInstance().getActivity();
                            noticeDialog = new Noticedialog(activity, R.style.dialog, new Noticedialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        targetIntent = new Intent(context, OderDetailMapActivity.class);
                                        targetIntent.putExtras(extras);
                                        targetIntent.putExtra("id", orderId);
                                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(targetIntent);
                                    } else {
                                        //取消就销毁这个顶部悬浮的
                                        noticeDialog.dismiss();
                                    }
                                }
                            });
                            // Completion asks the user to rate the care worker. Cancel postpones
                            // the rating, while confirm opens the same detail screen as the
                            // arrival case.
                            noticeDialog.setTitleText("您的订单已完成，请为当前护工评价，谢谢");
                            noticeDialog.setCancelText("稍后评论");
                            noticeDialog.setSubmitText("立即评论");
                            noticeDialog.show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                // Opened notification: the extra is decoded as above, but the matching screen
                // starts at once without a dialog, and careWorkerName is not read.
                Log.d("JIGUANG-Example", "[MyReceiver] 用户点击打开了通知");
                //获取推送数据
                extraData = extras.getString(JPushInterface.EXTRA_EXTRA);
                extraData = extraData.replace("\\", "");
                Log.d("JIGUANG-Example", "获取的自定义类型的数据：" + extraData);

                //解析JSON，实现跳转
                try {
                    extraData = extraData.substring(10);
                    extraData = extraData.substring(0, extraData.length() - 2);
                    Log.d("JIGUANG-Example", "Extra截取后：：" + extraData);
                    payload = JSON.parseObject(extraData);
                    msgType = payload.getString("msgType");
                    orderId = payload.getString("id");
                    latitude = payload.getString("latitude");
                    longitude = payload.getString("longitude");
                    // The mapping matches the received case: GrabResultForUser goes to the map
                    // screen with coordinates, and the other two go to the order detail screen.
                    switch (msgType) {
                        //下单成功，如果抢单，跳转到地图和抢单详情
                        case "GrabResultForUser":
                            Log.d("JIGUANG-Example", "GrabResultForUser：");
                            targetIntent = new Intent(context, FindNursingForPayOverMapActivity.class);
                            targetIntent.putExtras(extras);
                            targetIntent.putExtra("id", orderId);
                            targetIntent.putExtra("mCurrentLat", latitude);
                            targetIntent.putExtra("mCurrentLon", longitude);
                            targetIntent.putExtra("whichActivity", "orderDetail");
                            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(targetIntent);
                            break;
                        case "ArrivedResultForUser":
                            Log.d("JIGUANG-Example", "ArrivedResultForUser：");
                            targetIntent = new Intent(context, OderDetailMapActivity.class);
                            targetIntent.putExtras(extras);
                            targetIntent.putExtra("id", orderId);
                            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(targetIntent);
                            break;
                        case "FinishedResultForUser":
                            Log.d("JIGUANG-Example", "FinishedResultForUser：");
                            targetIntent = new Intent(context, OderDetailMapActivity.class);
                            targetIntent.putExtras(extras);
                            targetIntent.putExtra("id", orderId);
                            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(targetIntent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                // Rich push callbacks are only logged.
                Log.d("JIGUANG-Example", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + extras.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent; the new state is only logged.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w("JIGUANG-Example", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else if(registrationAction.equals(intent.getAction())) {
                Log.w("JIGUANG-Example", "[MyReceiver]注册成功！");
                
                // The id is fetched from the JPush SDK rather than from the extras, so this branch
                // needs no extra at all.
                ApplcationLike.registrationId = JPushInterface.getRegistrationID(context);
                //取得寄存的AccessToken和Sid
                preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
                // Missing preference values fall back to "1" and are passed to the upload
                // unchanged.
                userId = preferences.getString("userId","1");
                accessToken = preferences.getString("access_token", "1");
                sessionId = preferences.getString("sid", "1");
                //将极光注册id上传数据库
                registerJGId(context);
            } else {
                Log.d("JIGUANG-Example", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
		}catch (Exception e){
            e.printStackTrace();
        }
	}

    /**
     * 注册极光帐号到数据库
     * @param context
     */
    private void registerJGId(final Context context) {
        //获取当前的时间戳
        final String timeStamp = TimeUtil.getTimestamp();
        // The request carries sid, time_stamp, registrationId and userId. sign is added only after
        // signing, so it is computed from these four entries and the access token.
        final Map<String,String> params = new HashMap<>();
        params.put("sid", sessionId);
        params.put("time_stamp", timeStamp);
        params.put("registrationId", ApplcationLike.registrationId);
        params.put("userId", userId);
        // Both this dialog and the later cast require the context given to onReceive to be an
        // Activity.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        // Signing runs on a new thread. The result is handed back to the UI thread, where the
        // dialog is closed and the request is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing first means the dialog covers only the signing step, not the
                        // network call.
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        // The signed map is sent under the "putJGIdTo" name, with messageHandler,
                        // defined at the end of this class, passed as the handler.
                        ApiRequest.startRequest(params,context,"putJGIdTo",0,messageHandler);
                    }
                });
            }
        }).start();
    }

    // 拼接所有的 intent extra 数据
	private static String formatBundle(Bundle bundle) {
		// Builds one log line per bundle entry, reading each known JPush key with its own type.
		// The bundle must not be null, since keySet is called on it directly.
		StringBuilder formatMessage = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt rather than
			// getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				formatMessage.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				formatMessage.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty or missing extra adds no line at all.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i("JIGUANG-Example", "This message has no Extra data");
					continue;
				}
				// Each top-level JSON key gets its own line. For an extra of
				// {"msgType":"x","id":"7"}, two lines are added, such as value: [msgType - x] and
				// value: [id - 7].
				try {
					org.json.JSONObject json = new org.json.JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next();
						formatMessage.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// A non-JSON extra is logged as an error, adds nothing, and the loop moves on
					// to the next key.
					Log.e("JIGUANG-Example", "Get message extra JSON error!");
				}

			} else {
				// Any other key is read as a string, so a value of another type logs as null.
				formatMessage.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return formatMessage.toString();
	}

    /**
     * 处理上传极光注册id结果的Handler
     */
    private Handler messageHandler = new Handler() {
        // Gets the result of the registration id upload and logs one fixed success line for any
        // message it receives.
        @Override
        public void handleMessage(Message msg) {
            String deilverResponse = (String) msg.obj;
            Log.w("JIGUANG-Example", "[MyReceiver]上传成功");
            super.handleMessage(msg);
        }

    };
}
