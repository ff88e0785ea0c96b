/*
 * Collects a patient's name, sex, phone, ID number and medical card number, checks them in order
 * on save, and submits them as the "AddMedicineCard" request. onClick handles every tap. The two
 * sex boxes act as a single choice, and the card-type row opens a dialog that writes a label into
 * cardTypeText. Save builds a parameter map from the fields and signs it with the stored access
 * token on a worker thread. Back on the UI thread the sign is added and the request is started,
 * and resultHandler closes the screen when it receives a message.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.CenterChoiceCardTypeDialog;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView stateText;
    private ImageView returnButton;
    private TextView toolbarTitle;

    private TextView saveButton;

    private LinearLayout cardTypeLayout;
    private TextView cardTypeText;
    private CheckBox manCheckBox;
    private CheckBox womanCheckBox;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText idNumberEdit;
    private EditText cardNumberEdit;

    private TextView getCardNumberText;

    private SharedPreferences preferences;
    private String userId;
    private String accessToken;
    private String sid;
    private String sign;
    private CharSequence cardTypeName;
    private String cardTypeCode;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        stateText = findViewById(R.id.text_state);
        returnButton = findViewById(R.id.return_title);
        toolbarTitle = findViewById(R.id.toolbar_title_text);

        saveButton = findViewById(R.id.text_my_card_save);

        cardTypeLayout = findViewById(R.id.ll_card_type);
        cardTypeText = findViewById(R.id.card_type);
        manCheckBox = findViewById(R.id.check_man);
        womanCheckBox = findViewById(R.id.check_woman);
        nameEdit = findViewById(R.id.eid_name);
        phoneEdit = findViewById(R.id.eid_phone_num);
        idNumberEdit = findViewById(R.id.eid_id_num);
        cardNumberEdit = findViewById(R.id.eid_card_num);

        getCardNumberText = findViewById(R.id.text_hou_get_card_num);
        // Set up front so the caller receives result code 1 however this screen closes, whether by
        // save, the back arrow or the system back key.
        setResult(1, new Intent());
        initData();
    }

    private void initData() {
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);

        returnButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cardTypeLayout.setOnClickListener(this);
        manCheckBox.setOnClickListener(this);
        womanCheckBox.setOnClickListener(this);
        getCardNumberText.setOnClickListener(this);

        // Each value missing from the "userdata" preferences falls back to "1", so signing and the
        // request still run with that value.
        preferences = getSharedPreferences("userdata", MODE_PRIVATE);
        userId = preferences.getString("userId", "1");
        accessToken = preferences.getString("access_token", "1");
        sid = preferences.getString("sid", "1");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:

                finish();
                break;

            // The checks run in order and stop at the first failure, which shows its toast and
            // sends nothing. They require a non-empty name, one sex chosen, a valid phone, an ID
            // accepted by either ID check, and then an all-digit card number.
            case R.id.text_my_card_save:
                if (nameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(AddCardActivity.this, "姓名不得为空", Toast.LENGTH_SHORT).show();
                } else if (!manCheckBox.isChecked() && !womanCheckBox.isChecked()) {
                    Toast.makeText(AddCardActivity.this, "请您选择性别", Toast.LENGTH_SHORT).show();
                } else if (phoneEdit.getText().toString().trim().equals("") || !ValidateUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(AddCardActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (!ValidateUtil.isIdCardNumber(idNumberEdit.getText().toString().trim()) && !ValidateUtil.isOtherIdCardNumber(idNumberEdit.getText().toString().trim())) {
                    Toast.makeText(AddCardActivity.this, "身份证号码错误", Toast.LENGTH_SHORT).show();
                } else if (cardNumberEdit.getText().toString().trim().equals("") || !ValidateUtil.isAllDigits(cardNumberEdit.getText().toString().trim())) {
                    Toast.makeText(AddCardActivity.this, "就诊卡号应全部为数字！", Toast.LENGTH_SHORT).show();

                } else {
                    String timestamp = TimeUtil.getTimestamp();
                    final Map<String, String> params = new HashMap<>();
                    params.put("sid", sid);
                    params.put("time_stamp", timestamp);
                    params.put("name", nameEdit.getText().toString().trim());
                    // Validation has already ensured one box is checked, so an unchecked man box
                    // here means woman: man sends "1" and woman sends "2".
                    if (manCheckBox.isChecked()) {
                        params.put("sex", "1");
                    } else {
                        params.put("sex", "2");
                    }
                    params.put("mobile", phoneEdit.getText().toString().trim());
                    params.put("idCard", idNumberEdit.getText().toString().trim());

                    // The type code comes from the label last written by the card-type dialog.
                    // "医保卡" maps to "1"; any other text maps to "3", including the self-pay label
                    // or whatever the layout shows before a choice is made.
                    cardTypeName = cardTypeText.getText();
                    if (cardTypeName.equals("医保卡")) {
                        cardTypeCode = "1";
                    } else {
                        cardTypeCode = "3";
                    }
                    params.put("type", cardTypeCode);
                    params.put("medicalCardNo", cardNumberEdit.getText().toString().trim());

                    ApplcationLike.loadingDialog = new LoadingDialog(this);
                    ApplcationLike.loadingDialog.show();
                    // Signing runs off the UI thread, and the map is not changed again until the
                    // worker has finished reading it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sign = SignUtil.signParams(params, accessToken);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loading dialog covers only the signing step and is
                                    // dismissed before the network request starts.
                                    ApplcationLike.loadingDialog.dismiss();
                                    // The sign is added after signing, so the "sign" entry itself
                                    // is never part of the signed values.
                                    params.put("sign", sign);
                                    ApiRequest.startRequest(params, AddCardActivity.this, "AddMedicineCard", 0, resultHandler);
                                }
                            });
                        }
                    }).start();
                }
                break;
            case R.id.text_hou_get_card_num:
                // Only shows a toast; nothing else happens on this tap.
                Toast.makeText(AddCardActivity.this, "请给我一个网页去显示！", Toast.LENGTH_SHORT).show();
                break;

            case R.id.check_man:
                // Checking one box always clears the other, so at most one sex is selected at a
                // time.
                manCheckBox.setChecked(true);
                womanCheckBox.setChecked(false);
                break;

            case R.id.check_woman:
                manCheckBox.setChecked(false);
                womanCheckBox.setChecked(true);
                break;

            case R.id.ll_card_type:
                // 实例化卡类型选择弹出框
                final CenterChoiceCardTypeDialog choiceDialog = new CenterChoiceCardTypeDialog(AddCardActivity.this, R.style.ActionSheetDialogStyle);
                choiceDialog.setActivity(AddCardActivity.this);
                choiceDialog.show();
                // The listener is attached right after show(). Each choice writes a fixed label
                // and dismisses the dialog, and the label is read back only when save is tapped.
                choiceDialog.setOnCardTypeClickListener(new CenterChoiceCardTypeDialog.OnCardTypeClickListener() {
                    @Override
                    public void onMedicalCardClick() {
                        cardTypeText.setText("医保卡");
                        choiceDialog.dismiss();
                    }

                    @Override
                    public void onSelfPayCardClick() {
                        cardTypeText.setText("普陀区中心医院自费卡");
                        choiceDialog.dismiss();
                    }
                });


                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_add_my_medical_card);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    /**
     * Shows success and closes the screen for any message it receives; the message contents are
     * never examined.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(AddCardActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
            finish();
            super.handleMessage(msg);
        }
    };
}
