/*
 * Finishes the FastLoginActivity it is registered on whenever any broadcast arrives, so the
 * receiving context must be that activity for the cast.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.putuohospitaluserstate.activity.login.FastLoginActivity;

public class CloseFastLoginactivity extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		((FastLoginActivity)context).finish();
	}

}
