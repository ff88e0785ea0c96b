/*
 * Edits one text field of the patient profile, either the nickname, the real name or the ID-card
 * number, as chosen by the launching Intent's which_page extra. initData sets the title and
 * prefills the input from the editText extra. The toolbar's right-hand text then triggers
 * submitChange. submitChange builds the request parameters from the trimmed input and signs them
 * with the stored access token on a worker thread. It then returns to the UI thread to add the
 * signature and start the request, whose reply goes to handler. handler closes the screen with a
 * toast, and the result code was already set to RESULT_OK in onCreate.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ContentChangeActivity extends BaseActivity implements View.OnClickListener{

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView rightText;

    private ImageView deleteImage;
    private EditText inputEdit;

    /**
     * Every message delivered here is handled as a completed change: a toast is shown and the
     * screen finishes, whatever msg.obj holds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(ContentChangeActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
            finish();
            super.handleMessage(msg);
        }
    };
    /**
     * A new dialog is created on each submit. It is dismissed as soon as the signature is ready,
     * before the request is started.
     */
    private LoadingDialog loadingDialog;

    private Intent intent;

    private String hintText;
    /**
     * All three prefill fields end up holding the same editText extra, and which_page decides
     * which of them is put into the input.
     */
    private String initialEditText = "";
    private String nameEditText = "";
    private String idCardEditText = "";

    /**
     * Written on the worker thread in submitChange and read on the UI thread in the Runnable
     * posted right after.
     */
    private String sign;

    private String inputValue;//输入内容

    private String accessToken;//访问令牌
    private String sid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_change);
        // Must be set before initViews, because initData reads its extras.
        intent=getIntent();
        // The result is RESULT_OK from the start, so the caller sees OK on any close, including
        // the back arrow or onStop.
        setResult(RESULT_OK);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews() {

        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);

        setSupportActionBar(toolbar);

        deleteImage = findViewById(R.id.Image_delete);
        inputEdit = findViewById(R.id.conent_change_eid);

        // Missing keys fall back to "1".
        SharedPreferences prefs = getSharedPreferences("userdata",
                Context.MODE_PRIVATE);
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");

        initData();
    }

    /**
     * whichPage must be "nick_name", "realname" or "idCardNum". Any other value adds no field and
     * starts no request, but the dialog is still shown and then dismissed.
     */
    private void submitChange (final String whichPage){
        final String time_stamp = TimeUtil.getTimestamp();
        // Leading and trailing spaces are removed, so " Ann " is sent as "Ann", and input of only
        // spaces becomes "".
        inputValue = inputEdit.getText().toString().trim();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", "patient");
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // Each page maps to its own server field: nick_name to name, realname to realName, and
        // idCardNum to idCard.
        switch (whichPage){
            case "nick_name":
                params.put("name", inputValue);
                break;
            case "realname":
                params.put("realName", inputValue);
                break;
            case "idCardNum":
                params.put("idCard", inputValue);
                break;
        }
        loadingDialog=new LoadingDialog(ContentChangeActivity.this);
        loadingDialog.show();



        // Signing runs off the main thread. The map is not changed again until the UI-thread
        // Runnable below runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // sign is added only after signing, so the signature is not part of its
                        // own input.
                        params.put("sign", sign);
                        // The same page key chooses the request name passed to ApiRequest, and the
                        // reply for every case is delivered to handler.
                        switch (whichPage){
                            case "nick_name":
                                ApiRequest.startRequest(params, ContentChangeActivity.this, "Content_Change_nick_Name", 0, handler);
                                break;
                            case "realname":
                                ApiRequest.startRequest(params, ContentChangeActivity.this, "Content_Change_name", 0, handler);
                                break;
                            case "idCardNum":
                                ApiRequest.startRequest(params, ContentChangeActivity.this, "Content_Change_idCard", 0, handler);
                                break;
                        }

                    }
                });
            }
        }).start();
    }

    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        // If editText is absent, initialEditText becomes null and the nickname input is filled
        // with null.
        initialEditText = intent.getStringExtra("editText");
        try {
            if(intent.getStringExtra("editText")!=null){
                nameEditText=intent.getStringExtra("editText");
            }
        } catch (Exception e){
            e.printStackTrace();
            try {
                if (intent.getStringExtra("editText")!=null){
                    idCardEditText=intent.getStringExtra("editText");
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // When editText is present, idCardEditText receives it here whether or not the block above
        // threw.
        try {
            if (intent.getStringExtra("editText")!=null){
                idCardEditText=intent.getStringExtra("editText");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // which_page is required, because a missing extra makes equals throw. An unrecognised
        // value leaves the title and the input unset.
        if (intent.getStringExtra("which_page").equals("nick_name")){
            titleText.setText("设置昵称");
            inputEdit.setText(initialEditText);
        }else if (intent.getStringExtra("which_page").equals("realname")){
            titleText.setText("设置姓名");
            inputEdit.setText(nameEditText);
        }else if (intent.getStringExtra("which_page").equals("idCardNum")){
            titleText.setText("设置身份证");
            inputEdit.setText(idCardEditText);
        }
        // The hint is optional and keeps the layout's hint when the extra is absent.
        if (intent.getStringExtra("hint_text")!=null){
            hintText=intent.getStringExtra("hint_text");
            inputEdit.setHint(hintText);
        }
        returnButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
    }



    @Override
    protected void onStop() {
        // Leaving the foreground closes the screen, so any unsubmitted input is dropped.
        finish();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.Image_delete:
                inputEdit.setText("");
                break;
            case R.id.right_text_toolbar:
                // Re-reads which_page and passes the same key to submitChange. Any other value
                // does nothing.
                if (intent.getStringExtra("which_page").equals("nick_name")){
                    submitChange("nick_name");
                }else if (intent.getStringExtra("which_page").equals("realname")){
                    submitChange("realname");
                }else if (intent.getStringExtra("which_page").equals("idCardNum")){
                    submitChange("idCardNum");
                }
                break;
            default:
                break;
        }
    }
}
