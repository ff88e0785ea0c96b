/*
 * Passes the push service's results for alias, tag, tag-check and mobile-number operations to the
 * shared JPushOperatorHelper singleton, then lets the base receiver handle each one as well.
 */
package com.ralreno.putuohospitaluserstate.recevier;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ralreno.relyAndTool.util.JPushOperatorHelper;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
	@Override
	public void onAliasOperatorResult(Context context,
			JPushMessage jPushMessage) {
		// The helper gets each result before the superclass call, so in all four callbacks its
		// handling runs first.
		JPushOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context,
			JPushMessage jPushMessage) {
		JPushOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context,
			JPushMessage jPushMessage) {
		JPushOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		JPushOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
		super.onTagOperatorResult(context, jPushMessage);
	}
	
	
	
}
