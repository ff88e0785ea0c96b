/*
 * Sets a new account password using an SMS code and a mobile number passed in the launching
 * Intent, with the user typing the new password twice. When the finish button is tapped, onClick
 * checks both entries and builds the request parameters. It then signs them on a worker thread and
 * sends the request from the UI thread, with handler as the reply target. When handler gets a
 * message, it stores the password under "pwd" in the "userdata" preferences, encrypted with
 * PasswordUtil, then returns RESULT_OK to the caller and closes.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.constants.ExtraKeys;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.PasswordUtil;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class ParssWordActivity extends BaseActivity implements View.OnClickListener{
	private Toolbar toolbar;
	private Intent intent;
	private int statusBarHeight;
	private EditText pwdInput,pwdAgainInput;
	private TextView getCodeButton,titleText, stateText,nextButton;
	private ImageView backButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * smsCode and mobile come from the Intent's "code" and "mobile" extras and are sent unchanged.
	 * password keeps the last submitted entry so handler can store it after the reply.
	 */
	private String smsCode,userId, accessToken, sid, sign,mobile,password;
    private int countdownSeconds = 300;
    private Timer timer;
    private LoadingDialog dialog;

	private void initViews(){
		toolbar= findViewById(R.id.login_toolbar);
		titleText = findViewById(R.id.toolbar_title_text);
		getCodeButton= findViewById(R.id.get_verification_code);
		stateText= findViewById(R.id.text_state);
		backButton= findViewById(R.id.return_title) ;
		pwdInput= findViewById(R.id.input_pwd);
		pwdAgainInput= findViewById(R.id.input_pwd_again);
		nextButton= findViewById(R.id.text_phone_num_change_next);
		prefs = getSharedPreferences("userdata", MODE_PRIVATE);
		userId = prefs.getString("userId", "1");
		accessToken = prefs.getString("access_token", "1");
		sid = prefs.getString("sid", "1");
		setupViews();
	}
	
	/**
	 * 初始化界面数据
	 */
	private void setupViews(){
		// The height comes from BaseActivity and is applied to stateText at the end of this
		// method, so the content starts below the translucent status bar.
		statusBarHeight = getStatusBarHeight();
		titleText.setText("设置密码");
		backButton.setVisibility(View.VISIBLE);
		//获得侵入式状态栏的高度，并为界面状态栏赋高为该高度
		setSupportActionBar(toolbar);
		// The translucent status and navigation flags are available from KitKat (API 19) on, so
		// older versions skip them.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		backButton.setOnClickListener(this);
		pwdAgainInput.setOnClickListener(this);
		nextButton.setText("完成");
		nextButton.setOnClickListener(this);
		intent = getIntent();
		smsCode = intent.getStringExtra("code");
		mobile= intent.getStringExtra("mobile");
		// The cast needs stateText's parent to be a LinearLayout; otherwise it throws
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stateText.getLayoutParams();
		layoutParams.height = statusBarHeight;// 把矩形框的高度赋值给状态栏的高
		stateText.setLayoutParams(layoutParams);// 重新设置控件的布局参数
	}
	
	
	/**
	 * Activity创建时执行的方法
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls cannot swap
		// places.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_new_change_old);
		
		initViews();
		ActivityHolder.getInstance().setActivity(this);
	}
	
	/**
	 * Activity停止时执行的方法
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The null check lets onStop run when no countdown timer was ever created.
		if(timer !=null){
			timer.cancel();
		}
	}
	
	/* (non-Javadoc)
	 * 监听点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		Map<String, String> params;
		final String timeStamp;
		switch(view.getId()){
			case R.id.text_phone_num_change_next:
			// Both entries are trimmed, so leading and trailing spaces are ignored. The checks run
			// in order: equality first, then the format of each entry. The first check that fails
			// shows its toast, and nothing is sent.
			password=pwdInput.getText().toString().trim();
			String pwdagain=pwdAgainInput.getText().toString().trim();
			if(pwdagain.equals(password)){
				if(ValidateUtil.isPassword(password)){
					if(ValidateUtil.isPassword(pwdagain)){

						timeStamp = TimeUtil.getTimestamp();
						params = new HashMap<>();
						params.put("sid", sid);
						params.put("time_stamp", timeStamp);
						params.put("verifyServID", ExtraKeys.fromFastverifyServIdKey);
						params.put("sms_code",smsCode);
						params.put("mobile",mobile);
						params.put("newPassword",password);
						// verifyServID takes a constant from ExtraKeys, and type is always
						// "patient".
						params.put("type", "patient");


						//设置加载对话框
						dialog=new LoadingDialog(this);
						dialog.show();

						//子线程中计算签名
						new Thread(new Runnable() {
							@Override
							public void run() {

								// The signature covers the parameters without the sign entry,
								// which is added afterwards on the UI thread.
								sign = SignUtil.signParams(params, accessToken);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//关闭对话框，并访问后台服务器
										dialog.dismiss();
										params.put("sign", sign);
										ApiRequest.startRequest(params, ParssWordActivity.this, "PassWord", 0, handler);
									}
								});
							}
						}).start();

					}else {
						Toast.makeText(this, "请确保二次输入密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请确保密码：首个为字母并且长度为8-16位字母或数字组合，本密码区分大小写！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请确保两次输入的密码一致！", Toast.LENGTH_SHORT).show();
			}
				break;
			case R.id.return_title:
				finish();
				break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			editor = getSharedPreferences("userdata", MODE_PRIVATE).edit();
			editor.putString("pwd",PasswordUtil.encrypt(password));
			// commit writes the preferences synchronously, so the saved value is in place before
			// the result is set and the activity finishes.
			editor.commit();
			setResult(RESULT_OK);
			finish();
			super.handleMessage(msg);
		}
	};
}
