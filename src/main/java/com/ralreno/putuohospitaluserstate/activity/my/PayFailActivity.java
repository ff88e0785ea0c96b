/*
 * Shows the payment-failure screen. initViews finds the views and calls setupViews, which sets up
 * the status-bar spacer, the title and the click listeners, and onClick handles the four clickable
 * views. The back and cancel buttons both close the screen, while the pay-again and reason views
 * only show a toast.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

/**
 * 支付失败
 *
 */
public class PayFailActivity extends BaseActivity implements View.OnClickListener{
	private TextView stateText,titleText;
	private Toolbar toolbar;
	private ImageView backButton;
	private TextView payAgainButton,payCancelButton,reasonText;

	/**
	 * 初始化空间信息
	 */
	private void initViews(){
		//空白状态栏
		stateText= findViewById(R.id.text_state);
		// 标题栏
		toolbar= findViewById(R.id.account_management_toolbar);
		backButton= findViewById(R.id.return_title) ;
		titleText = findViewById(R.id.toolbar_title_text);
		setSupportActionBar(toolbar);

		payAgainButton = findViewById(R.id.pay_again);
		payCancelButton = findViewById(R.id.pay_cancel);
		reasonText = findViewById(R.id.reson_pay_fail);
		setupViews();
	}

	
	/**
	 * 初始化界面数据
	 */
	private void setupViews(){
		// Unlike the registration payment screen, this one uses BaseActivity's status-bar helpers
		// instead of setting stateText's height itself.
		super.initStatusBar();
		super.setStatusBarView(stateText);

		backButton.setVisibility(View.VISIBLE);
		titleText.setText("支付失败");
		payAgainButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		payCancelButton.setOnClickListener(this);
		// reasonText is a plain TextView but still takes clicks through the same listener, matched
		// in onClick by its reson_pay_fail id.
		reasonText.setOnClickListener(this);
	}
	
	/**
	 * 用户操作监听点击事件
	 * @param view 点击的视图对象 
	 */
	@Override
	public void onClick(View view) {
		// Views are told apart by resource id, and back and cancel have the same effect of
		// finishing the activity.
		switch(view.getId()){
		//返回键
		case R.id.return_title:
			finish();
			break;
			case R.id.pay_again:
			Toast.makeText(this,"重新支付",Toast.LENGTH_SHORT).show();
			break;
			case R.id.pay_cancel:
				finish();
				break;
			case R.id.reson_pay_fail:
				Toast.makeText(this,"还在编写",Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	/**
	 * Activity创建时执行的方法
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_fail);

		initViews();
		ActivityHolder.getInstance().setActivity(this);
	}
	
	/**
	 * Activity停止时执行的方法
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
