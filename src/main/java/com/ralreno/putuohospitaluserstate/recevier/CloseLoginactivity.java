/*
 * Finishes the LoginActivity it was registered on for any incoming broadcast, so the receiving
 * context must be that LoginActivity for the cast.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.putuohospitaluserstate.activity.LoginActivity;

public class CloseLoginactivity extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		((LoginActivity)context).finish();
	}

}
