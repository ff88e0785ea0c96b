/*
 * Reacts to the "putJSIDToService" broadcast, which MyReceiver sends after a new JPush
 * registration id arrives, by loading the stored user id, access token and session id from the
 * "userdata" preferences. Other actions are only logged.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class RegisterJGIdReciver extends BroadcastReceiver{
    /**
     * Reloaded on each matching broadcast; each defaults to "1" when its preference is absent.
     */
    private String userId,sessionId,accessToken;
    private SharedPreferences preferences;
	@Override
	public void onReceive(final Context context, Intent intent) {
        Log.d("JIGUANG-Example", "[CloseMainactivity] 收到广播" + intent.getAction());
        if("putJSIDToService".equals(intent.getAction())){
            Log.d("JIGUANG-Example", "[CloseMainactivity] 收到广播");
            preferences=context.getSharedPreferences("userdata",Context.MODE_PRIVATE);
            userId=preferences.getString("userId","1");
            //获取access_Token
            accessToken=preferences.getString("access_token","1");
            sessionId=preferences.getString("sid","1");
            // A user id equal to the default "1" means none is stored, and handling stops here.
            if(userId.equals("1")){
                return;
            }


        }
	}
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String deilverResponse = (String) msg.obj;
            Log.w("JIGUANG-Example", "[MyReceiver]上传成功");
            super.handleMessage(msg);
        }

    };
}
