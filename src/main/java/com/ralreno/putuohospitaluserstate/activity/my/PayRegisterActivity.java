/*
 * Shows the registration payment screen with two payment buttons, each of which shows a toast
 * saying online payment is not yet supported. initViews finds the views and calls setupViews.
 * setupViews makes the status and navigation bars translucent on KitKat and later, and it sets
 * stateText's height to the status bar height so the content clears the bar. onStop cancels timer
 * if one exists.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

import java.util.Map;
import java.util.Timer;

/**
 * 挂号缴费
 *
 */
public class PayRegisterActivity extends BaseActivity implements View.OnClickListener{
	private TextView stateText, titleText, countdownText,alipayButton,weipayButton;
	private Toolbar toolbar;
	private ImageView backButton;
	private Timer timer;
	private int statusBarHeight, countdownSeconds = 300;

	/**
	 * 初始化空间信息
	 */
	private void initViews(){
		toolbar= findViewById(R.id.login_toolbar);
		titleText = findViewById(R.id.toolbar_title_text);
		stateText= findViewById(R.id.text_state);
		backButton= findViewById(R.id.return_title) ;

		alipayButton = findViewById(R.id.alipay_btn);
		weipayButton = findViewById(R.id.weipay_btn);
		setupViews();
	}

	
	/**
	 * 初始化界面数据
	 */
	private void setupViews(){
		// The height is read first and applied to stateText at the end of setupViews, after the
		// translucent flags are set.
		statusBarHeight = getStatusBarHeight();
		titleText.setText("挂号支付");
		backButton.setVisibility(View.VISIBLE);
		//获得侵入式状态栏的高度，并为界面状态栏赋高为该高度
		setSupportActionBar(toolbar);
		// The translucent flags need API 19 (KitKat). On older versions they are skipped, but
		// stateText still gets the status bar height.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		backButton.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		weipayButton.setOnClickListener(this);

		// stateText must sit in a LinearLayout for this cast to succeed.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stateText.getLayoutParams();
		layoutParams.height = statusBarHeight;// 把矩形框的高度赋值给状态栏的高
		stateText.setLayoutParams(layoutParams);// 重新设置控件的布局参数
	}
	
	/* (non-Javadoc)
	 * 监听点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Both payment buttons show the same toast and leave the screen open; only the back button
		// finishes the activity.
		switch(view.getId()){
			case R.id.return_title:
				finish();
				break;
			case R.id.alipay_btn:
				Toast.makeText(this,"暂时不支持在线支付，请见谅！",Toast.LENGTH_SHORT).show();
				break;
			case R.id.weipay_btn:
				Toast.makeText(this,"暂时不支持在线支付，请见谅！",Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Activity创建时执行的方法
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is added.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_register);

		initViews();
		ActivityHolder.getInstance().setActivity(this);
	}
	
	/**
	 * Activity停止时执行的方法
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// timer may be null here, so the check lets onStop run when no countdown was started.
		if(timer !=null){
			timer.cancel();
		}
	}
    Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages with what == 1 change the count. Each one lowers countdownSeconds by
            // one and shows it, so 300 becomes "299s". At 0 the label is reset, the timer is
            // cancelled and the count goes back to 300.
            if (msg.what == 1) {//用于表示我们定义的消息
                //在主线程中刷新按钮上的剩余时间数据
            	countdownSeconds--;
                countdownText.setText(countdownSeconds + "s");
                if (countdownSeconds == 0) {
                    countdownText.setText("重新获取");
                    timer.cancel();
                    countdownSeconds = 300;
                }
            }
            super.handleMessage(msg);
        }
    };

 
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                @SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };
}
