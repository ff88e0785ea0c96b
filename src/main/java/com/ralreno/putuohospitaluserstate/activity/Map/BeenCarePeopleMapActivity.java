/*
 * Shows an editable form for a cared-for person, prefilled from Intent extras, and saves it
 * through a signed API request. onCreate inflates the layout and calls initViews, which looks up
 * every view and then calls initData to wire the click listeners, read session values from the
 * "userdata" preferences and fill the form. The option labels in onClick keep sex and
 * selfCareLevel in step with whichever label is highlighted. The save label copies the validated
 * inputs into fields, then submitRepair or submitNew builds the parameters, signs them off the UI
 * thread with accessToken and hands them to ApiRequest with saveHandler, which shows a toast and
 * closes the screen.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.util.ValidateUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class BeenCarePeopleMapActivity extends BaseActivity implements View.OnClickListener{
    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView saveText;
    private TextView manText;
    private TextView womenText;
    private TextView canSelfText;
    private TextView halfSelfText;
    private TextView cannotSelfText;
    private Resources resources;
    private ColorStateList whiteColor;
    private ColorStateList mainColor;
    private EditText nameInput;
    private EditText ageInput;
    private EditText illnessInput;
    private SharedPreferences prefs;
    private String userId;
    private String accessToken;
    private String sid;
    /**
     * Sent as the "sex" parameter; initData and the two gender labels only ever set it to 1 or 2,
     * and it stays 1 until one of them changes it.
     */
    private int sex=1;      //  1為男   2為女
    /**
     * Sent as the "selfCareAbility" parameter; initData and the three self-care labels only ever
     * set it to 1, 2 or 3.
     */
    private int selfCareLevel=1;       //   1 能自理   2 半自理   3 不能自理
    /**
     * careName, careAge, diseaseInfo and remark are first filled from the Intent extras, then
     * overwritten with the trimmed input text when save is pressed, so the submit methods send
     * what the form held at that moment.
     */
    private String careName;
    private String careAge;
    private String diseaseInfo;
    private String remark;
    private String type;
    private String careSelf;
    private String gender;
    /**
     * Record id read from the "id" extra; only submitRepair sends it.
     */
    private String careId;
    private EditText remarkInput;
    private String illnessInfo;
    private JSONObject responseJson;
    private Handler parseHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String jsonStr=(String)msg.obj;
            try {
                responseJson=JSON.parseObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout;
     * initData is called last because it dereferences these views.
     */
    private void initViews(){
        stateText=findViewById(R.id.text_state);
        toolbar=findViewById(R.id.account_management_toolbar);
        returnButton=findViewById(R.id.return_title);
        titleText=findViewById(R.id.toolbar_title_text);
        saveText=findViewById(R.id.right_text_toolbar);
        manText=findViewById(R.id.text_gender_man);
        womenText=findViewById(R.id.text_gender_women);
        canSelfText=findViewById(R.id.text_can_self);
        halfSelfText=findViewById(R.id.text_half_self);
        cannotSelfText=findViewById(R.id.text_can_not_self);
        //设置ActionBar
        setSupportActionBar(toolbar);
        nameInput=findViewById(R.id.edit_been_care_name);
        ageInput=findViewById(R.id.edit_been_care_age);
        illnessInput=findViewById(R.id.edit_character_illness);
        remarkInput=findViewById(R.id.edit_remark);
        initData();
    }

    /**
     * Wires the toolbar and option labels to onClick, loads sid, userId and accessToken (each
     * defaults to "1" when the preference is missing), then fills the form from the launching
     * Intent.
     */
    private void initData(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("被护理人信息");
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        returnButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        manText.setOnClickListener(this);
        womenText.setOnClickListener(this);
        canSelfText.setOnClickListener(this);
        halfSelfText.setOnClickListener(this);
        cannotSelfText.setOnClickListener(this);
        prefs=getSharedPreferences("userdata", MODE_PRIVATE);
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        // Everything from here runs inside one try: if the gender or careSelf extra is missing,
        // its equals call throws, the exception is only printed, and the steps after it, including
        // setting the illness text, do not run.
        try {
            Intent intent=getIntent();
            careName=intent.getStringExtra("name");
            careAge=intent.getStringExtra("age");
            careId=intent.getStringExtra("id");
            gender=intent.getStringExtra("gender");
            careSelf=intent.getStringExtra("careSelf");
            illnessInfo=intent.getStringExtra("illnewssMessage");
            // The remark is set inside its own try, so an exception here does not stop the name,
            // age and option fields from being filled.
            try {
                remark=intent.getStringExtra("remark");
                remarkInput.setText(remark);
            } catch (Exception e) {
                e.printStackTrace();
            }

            nameInput.setText(careName);
            ageInput.setText(careAge);
            // Only the exact string "1" selects the man label; any other gender value, such as "2"
            // or "0", takes the woman branch and sets sex to 2.
            if (gender.equals("1")){
                sex=1;
                // The chosen label gets the round_rectangle_gray background with white text and
                // the other gets have_round_rectangle_write_5 with text_main_color; every option
                // group here and in onClick uses this same pairing.
                manText.setBackgroundResource(R.drawable.round_rectangle_gray);
                womenText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    manText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    womenText.setTextColor(mainColor);
                }
            }else{
                sex=2;
                womenText.setBackgroundResource(R.drawable.round_rectangle_gray);
                manText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    womenText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    manText.setTextColor(mainColor);
                }
            }

            // careSelf "1" selects level 1 and "2" selects level 2; every other value, including
            // an empty string, selects level 3.
            if (careSelf.equals("1")){
                selfCareLevel=1;
                canSelfText.setBackgroundResource(R.drawable.round_rectangle_gray);
                halfSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                cannotSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    canSelfText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    halfSelfText.setTextColor(mainColor);
                    cannotSelfText.setTextColor(mainColor);
                }
            }else {
                if (careSelf.equals("2")){
                    selfCareLevel=2;
                    halfSelfText.setBackgroundResource(R.drawable.round_rectangle_gray);
                    canSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                    cannotSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                    resources =getBaseContext().getResources();
                    whiteColor= resources.getColorStateList(R.color.Whrite);
                    mainColor= resources.getColorStateList(R.color.text_main_color);
                    if (whiteColor!=null){
                        halfSelfText.setTextColor(whiteColor);
                    }
                    if (mainColor!=null){
                        canSelfText.setTextColor(mainColor);
                        cannotSelfText.setTextColor(mainColor);
                    }
                }else{
                    selfCareLevel=3;
                    cannotSelfText.setBackgroundResource(R.drawable.round_rectangle_gray);
                    canSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                    halfSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                    resources =getBaseContext().getResources();
                    whiteColor= resources.getColorStateList(R.color.Whrite);
                    mainColor= resources.getColorStateList(R.color.text_main_color);
                    if (whiteColor!=null){
                        cannotSelfText.setTextColor(whiteColor);
                    }
                    if (mainColor!=null){
                        canSelfText.setTextColor(mainColor);
                        halfSelfText.setTextColor(mainColor);
                    }
                }
            }
            // Illness text comes from the "illnewssMessage" extra and is reached only when the
            // gender and careSelf checks above did not throw.
            illnessInput.setText(illnessInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Written on the signing thread in submitRepair or submitNew and read in the runnable that
     * same thread posts to the UI thread afterwards, so the read always follows the write.
     */
    private String sign;
    /**
     * Builds the update request for an existing record: the same fields as submitNew plus "id"
     * from careId, sent under the "repairbeenCarePeople" request name. The map is final so the
     * worker and UI runnables can share it.
     */
    private void submitRepair(){
        String time_stamp=TimeUtil.getTimestamp();
        final Map<String,String> params=new HashMap<String, String>();
        params.put("sid",sid);
        params.put("time_stamp",time_stamp);
        params.put("id",careId);
        params.put("name",careName);
        params.put("age",careAge);
        params.put("sex",sex+"");
        params.put("selfCareAbility",selfCareLevel+"");
        params.put("diseaseInfo",diseaseInfo);
        params.put("remarks",remark);
        // The loading dialog is kept in the shared ApplcationLike field and stays up only while
        // SignUtil.signParams runs; it is dismissed before the request itself is started.
        ApplcationLike.loadingDialog=new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs on a plain background thread; runOnUiThread then moves back to the
                // UI thread, where the dialog is dismissed and the request is started with this
                // activity.
                sign= SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        // "sign" is added only after signing, so the signature is computed over
                        // the map without it; adding it earlier would change the content that gets
                        // signed.
                        params.put("sign",sign);
                        ApiRequest.startRequest(params,BeenCarePeopleMapActivity.this,"repairbeenCarePeople",0,saveHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Creates a new record: the same steps as submitRepair except that no "id" is sent and the
     * request name is "beenCarePeople".
     */
    private void submitNew(){
        String time_stamp=TimeUtil.getTimestamp();
        final Map<String,String> params=new HashMap<String, String>();
        params.put("sid",sid);
        params.put("time_stamp",time_stamp);
        params.put("name",careName);
        params.put("age",careAge);
        params.put("sex",sex+"");
        params.put("selfCareAbility",selfCareLevel+"");
        params.put("diseaseInfo",diseaseInfo);
        params.put("remarks",remark);
        ApplcationLike.loadingDialog=new LoadingDialog(this);
        ApplcationLike.loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign= SignUtil.signParams(params,accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApplcationLike.loadingDialog.dismiss();
                        params.put("sign",sign);
                        ApiRequest.startRequest(params,BeenCarePeopleMapActivity.this,"beenCarePeople",0,saveHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Passed to ApiRequest.startRequest by both submit methods; it reads nothing from the message,
     * so any message it receives shows the save toast and closes the screen.
     */
    private Handler saveHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(BeenCarePeopleMapActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        // Each option case updates its stored value and restyles its group so exactly one label in
        // that group looks selected; the return label closes the screen and the save label
        // validates the form before submitting.
        switch (v.getId()){
            case R.id.text_gender_man:
                sex=1;
                manText.setBackgroundResource(R.drawable.round_rectangle_gray);
                womenText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    manText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    womenText.setTextColor(mainColor);
                }
                break;
            case R.id.text_gender_women:
                sex=2;
                womenText.setBackgroundResource(R.drawable.round_rectangle_gray);
                manText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    womenText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    manText.setTextColor(mainColor);
                }
                break;
            case R.id.text_can_self:
                selfCareLevel=1;
                canSelfText.setBackgroundResource(R.drawable.round_rectangle_gray);
                halfSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                cannotSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    canSelfText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    halfSelfText.setTextColor(mainColor);
                    cannotSelfText.setTextColor(mainColor);
                }
                break;
            case R.id.text_half_self:
                selfCareLevel=2;
                halfSelfText.setBackgroundResource(R.drawable.round_rectangle_gray);
                canSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                cannotSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    halfSelfText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    canSelfText.setTextColor(mainColor);
                    cannotSelfText.setTextColor(mainColor);
                }
                break;
            case R.id.text_can_not_self:
                selfCareLevel=3;
                cannotSelfText.setBackgroundResource(R.drawable.round_rectangle_gray);
                canSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                halfSelfText.setBackgroundResource(R.drawable.have_round_rectangle_write_5);
                resources =getBaseContext().getResources();
                whiteColor= resources.getColorStateList(R.color.Whrite);
                mainColor= resources.getColorStateList(R.color.text_main_color);
                if (whiteColor!=null){
                    cannotSelfText.setTextColor(whiteColor);
                }
                if (mainColor!=null){
                    canSelfText.setTextColor(mainColor);
                    halfSelfText.setTextColor(mainColor);
                }
                break;
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                // Inputs are trimmed and copied into fields first, because submitRepair and
                // submitNew read those fields and not the views. Example: an age typed as " 82 "
                // is stored and sent as "82".
                careName=nameInput.getText().toString().trim();
                careAge=ageInput.getText().toString().trim();
                diseaseInfo=illnessInput.getText().toString().trim();
                remark=remarkInput.getText().toString().trim();
                // Checks run in the order name, age, illness; the first one that fails shows its
                // toast and nothing is submitted. The remark may be empty.
                if (!"".equals(careName)){
                    // Age must be non-empty and must also pass ValidateUtil.isAllDigits.
                    if (!"".equals(careAge)&&ValidateUtil.isAllDigits(careAge)){
                        if (!"".equals(diseaseInfo)){
                            try {
                                Intent intent=getIntent();
                                // The "type" extra chooses the request: "repar" sends an update;
                                // when the extra is absent, type.equals throws and the catch sends
                                // a new record instead; any other value submits nothing.
                                type=intent.getStringExtra("type");
                                if (type.equals("repar")){
                                    submitRepair();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                submitNew();
                            }

                        }else{
                            Toast.makeText(this, "病症信息不可为空！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this, "年龄为数字且不可为空！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "名字不可为空！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up its views.
        setContentView(R.layout.activity_been_care_people_map);
        initViews();
        // Registers this screen with the shared ActivityHolder instance.
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
