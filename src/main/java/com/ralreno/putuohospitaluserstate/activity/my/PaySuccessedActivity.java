/*
 * Shows the payment-success screen. initViews finds the views and hands over to setupViews, which
 * sets up the status-bar spacer through BaseActivity, the title and the finish label. onClick
 * closes the screen from either the finish button or the back button. The screen keeps no data and
 * sends no request.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

/**
 * 支付成功
 *
 */
public class PaySuccessedActivity extends BaseActivity implements View.OnClickListener{
	private TextView stateText, titleText,nextButton;
	private Toolbar toolbar;
	private ImageView backButton;

	/**
	 * 初始化空间信息
	 */
	private void initViews(){
		// 空白状态栏
		stateText= findViewById(R.id.text_state);
		// 标题栏
		toolbar= findViewById(R.id.account_management_toolbar);
		backButton= findViewById(R.id.return_title) ;
		titleText = findViewById(R.id.toolbar_title_text);
		setSupportActionBar(toolbar);

		// The finish button is found by the text_phone_num_change_next id, the same id onClick
		// matches for closing the screen.
		nextButton= findViewById(R.id.text_phone_num_change_next);
		setupViews();
	}
	
	/**
	 * 初始化界面数据
	 */
	private void setupViews(){
		super.initStatusBar();
		super.setStatusBarView(stateText);

		backButton.setVisibility(View.VISIBLE);
		titleText.setText("支付成功");
		// The label is set in code rather than taken from the layout, so the finish button always
		// reads 完成 on this screen.
		nextButton.setText("完成");
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * 用户操作监听点击事件
	 * @param view 点击的视图对象 
	 */
	@Override
	public void onClick(View view) {
		// Both handled ids end in finish(), so the finish and back buttons behave the same, and
		// clicks from any other view are ignored.
		switch(view.getId()){
		//完成按钮
		case R.id.text_phone_num_change_next:
			finish();
			break;
		case R.id.return_title:
			finish();
			break;

		}
	}
	
	/**
	 * Activity创建时执行的方法
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_successed);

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
