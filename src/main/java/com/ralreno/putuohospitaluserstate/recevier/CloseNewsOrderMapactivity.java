/*
 * Finishes the NewsOrderMapActivity it is registered on whenever a broadcast arrives, so the
 * receiving context must be that activity for the cast.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.putuohospitaluserstate.activity.Map.NewsOrderMapActivity;

public class CloseNewsOrderMapactivity extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		((NewsOrderMapActivity)context).finish();
	}
}
