package cn.sharesdk.alipay.utils;

import android.app.Activity;

/**
 * ShareSDK 支付宝分享回调页 AlipayHandlerActivity 的替身：普通Activity，没有分享回调
 */
public class AlipayHandlerActivity extends Activity {
}
