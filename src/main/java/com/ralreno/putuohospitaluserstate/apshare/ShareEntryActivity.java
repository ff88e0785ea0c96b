/*
 * Inherits all behaviour of ShareSDK's Alipay handler activity, adding nothing.
 */
package com.ralreno.putuohospitaluserstate.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
}
