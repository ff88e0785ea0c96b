/*
 * Closes the MainActivity that registered it when a broadcast with the action "closeMainActivity"
 * arrives, and logs every action it receives first.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralreno.putuohospitaluserstate.activity.MainActivity;

public class CloseMainactivity extends BroadcastReceiver{
	
	@Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("JIGUANG-Example", "[CloseMainactivity] 收到广播" + intent.getAction());
    	// Other actions are only logged. For this one, the receiving context must be the
    	// MainActivity, because it is cast before finish() is called.
    	if("closeMainActivity".equals(intent.getAction())){
    		((MainActivity)context).finish();
    	}
    }
	/**
     * 记录上传结果的Handler
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String deilverResponse = (String) msg.obj;
            Log.w("JIGUANG-Example", "[MyReceiver]上传成功");
            super.handleMessage(msg);
        }

    };
}
