/*
 * Collects a care-worker evaluation for one appointment and submits it to the server. The
 * evaluation has four 1-to-5 star scores (service, attitude, privacy, major) plus a required
 * written comment. onCreate inflates the layout, initViews finds every view and then calls
 * initData, which reads the session values from shared preferences and the appointment and worker
 * details from the launching intent. onClick keeps the four score fields, the visible stars and
 * the wording labels in step. submitEvaluate checks the comment, signs the parameters on a worker
 * thread and sends them on the UI thread, and submitHandler closes the screen once it receives a
 * message. Every score starts at 5, so a category the user never touches is submitted as 5.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cb.ratingbar.CBRatingBar;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * A single OnClickListener serves the back button, the submit button and all forty star images;
 * onClick tells them apart only by view id, so each of those views must carry a distinct id from
 * the layout.
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Worker name and photo address come from the intent extras "name" and "img" and are only
     * displayed, never sent.
     */
    private String nurseName;
    private String imageUrl;
    /**
     * The session values read from the "userdata" preferences: sid is sent as a request parameter,
     * accessToken is only used as the signing key, and userId is read but not sent.
     */
    private String userId;
    private String accessToken;
    private String sid;
    /**
     * Written on the signing thread and read back on the UI thread; the UI runnable is posted only
     * after the assignment, so the read sees the computed value.
     */
    private String sign;
    /**
     * Intent extras "careWorkerId" and "id", sent as "careworkerId" and "careappoId"; if an extra
     * is absent, getStringExtra leaves the field null.
     */
    private String careWorkerId;
    private String appointmentId;
    private RoundImageView nurseImage;
    /**
     * The filled stars are the only star views whose visibility onClick changes: for a score n,
     * stars 1 to n are VISIBLE and the rest are GONE.
     */
    private ImageView serviceStarFull1,serviceStarFull2,serviceStarFull3,
            serviceStarFull4,serviceStarFull5;
    /**
     * The empty stars never change visibility here; they only take clicks, and tapping empty star
     * k has the same effect as tapping filled star k in the same row.
     */
    private ImageView serviceStarEmpty1,serviceStarEmpty2,serviceStarEmpty3,
            serviceStarEmpty4,serviceStarEmpty5;
    private ImageView attitudeStarFull1,attitudeStarFull2,attitudeStarFull3,
            attitudeStarFull4,attitudeStarFull5;
    private ImageView attitudeStarEmpty1,attitudeStarEmpty2,attitudeStarEmpty3,
            attitudeStarEmpty4,attitudeStarEmpty5;
    private ImageView privacyStarFull1,privacyStarFull2,privacyStarFull3,
            privacyStarFull4,privacyStarFull5;
    private ImageView privacyStarEmpty1,privacyStarEmpty2,privacyStarEmpty3,
            privacyStarEmpty4,privacyStarEmpty5;
    private ImageView majorStarFull1,majorStarFull2,majorStarFull3,
            majorStarFull4,majorStarFull5;
    private ImageView majorStarEmpty1,majorStarEmpty2,majorStarEmpty3,
            majorStarEmpty4,majorStarEmpty5;
    /**
     * One wording label per category, rewritten on every star tap to one of five phrases, from
     * "very dissatisfied" at 1 to "very satisfied" at 5.
     */
    private TextView nameText,serviceText,attitudeText,privacyText,majorText;
    private EditText commentEdit;
    /**
     * submitButton is a TextView that acts as the submit control; its id is the one onClick maps
     * to submitEvaluate.
     */
    private TextView titleText,rightText,submitButton,stateText;
    private Toolbar toolbar;
    private ImageView backButton;
    private CBRatingBar ratingBar;
    private Intent intent;
    private SharedPreferences userPrefs;
    /**
     * Set only by parseHandler; it keeps its previous value when parsing throws.
     */
    private JSONObject result;
    /**
     * Parses a JSON string carried in msg.obj into result on the main looper; a parse exception is
     * printed and swallowed, so a bad payload leaves result unchanged, and a non-String obj would
     * still throw at the cast before the try block.
     */
    private Handler parseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            try {
                result = JSONObject.parseObject(info);
            }catch (Exception e){
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };
    private int pageNo = 1;
    private int pageSize = 1;
    /**
     * Shows the "saved, thank you for your review" toast and finishes the activity for any message
     * it gets; it never inspects msg, so every message delivered to it is treated as success.
     */
    private Handler submitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(EvaluateActivity.this, "保存成功，谢谢您的点评！", Toast.LENGTH_SHORT).show();
            EvaluateActivity.this.finish();
        }
    };

    /**
     * Current score per category, always 1 to 5 because onClick only assigns literals in that
     * range; these ints are turned into strings when the request is built.
     */
    private int serviceScore = 5,attitudeScore = 5,privacyScore = 5,majorScore = 5;

    /**
     * Needs setContentView to have run first, or every findViewById returns null; initData is
     * called last because it dereferences the views found here.
     */
    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        backButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        serviceText = findViewById(R.id.text_good);
        nameText = findViewById(R.id.text_name);
        submitButton= findViewById(R.id.text_phone_num_change_next);
        // The toolbar must already be looked up here, because it is passed straight in as the
        // support action bar.
        setSupportActionBar(toolbar);

        // The rating bar is looked up but never read; the scores come only from the star images.
        ratingBar = findViewById(R.id.cbbar_view);
        commentEdit = findViewById(R.id.edit_evaluate);

        serviceStarFull1 = findViewById(R.id.start_have_1);
        serviceStarFull2 = findViewById(R.id.start_have_2);
        serviceStarFull3 = findViewById(R.id.start_have_3);
        serviceStarFull4 = findViewById(R.id.start_have_4);
        serviceStarFull5 = findViewById(R.id.start_have_5);
        serviceStarEmpty1 = findViewById(R.id.start_null_1);
        serviceStarEmpty2 = findViewById(R.id.start_null_2);
        serviceStarEmpty3 = findViewById(R.id.start_null_3);
        serviceStarEmpty4 = findViewById(R.id.start_null_4);
        serviceStarEmpty5 = findViewById(R.id.start_null_5);
        nurseImage = findViewById(R.id.img_nuerse);

        attitudeStarFull1 = findViewById(R.id.start_have_attitude_1);
        attitudeStarFull2 = findViewById(R.id.start_have_attitude_2);
        attitudeStarFull3 = findViewById(R.id.start_have_attitude_3);
        attitudeStarFull4 = findViewById(R.id.start_have_attitude_4);
        attitudeStarFull5 = findViewById(R.id.start_have_attitude_5);
        attitudeStarEmpty1 = findViewById(R.id.start_null_attitude_1);
        attitudeStarEmpty2 = findViewById(R.id.start_null_attitude_2);
        attitudeStarEmpty3 = findViewById(R.id.start_null_attitude_3);
        attitudeStarEmpty4 = findViewById(R.id.start_null_attitude_4);
        attitudeStarEmpty5 = findViewById(R.id.start_null_attitude_5);
        attitudeText = findViewById(R.id.text_attitude_good);

        privacyStarFull1 = findViewById(R.id.start_have_hide_1);
        privacyStarFull2 = findViewById(R.id.start_have_hide_2);
        privacyStarFull3 = findViewById(R.id.start_have_hide_3);
        privacyStarFull4 = findViewById(R.id.start_have_hide_4);
        privacyStarFull5 = findViewById(R.id.start_have_hide_5);
        privacyStarEmpty1 = findViewById(R.id.start_null_hide_1);
        privacyStarEmpty2 = findViewById(R.id.start_null_hide_2);
        privacyStarEmpty3 = findViewById(R.id.start_null_hide_3);
        privacyStarEmpty4 = findViewById(R.id.start_null_hide_4);
        privacyStarEmpty5 = findViewById(R.id.start_null_hide_5);
        privacyText = findViewById(R.id.text_hide_good);


        majorStarFull1 = findViewById(R.id.start_have_major_1);
        majorStarFull2 = findViewById(R.id.start_have_major_2);
        majorStarFull3 = findViewById(R.id.start_have_major_3);
        majorStarFull4 = findViewById(R.id.start_have_major_4);
        majorStarFull5 = findViewById(R.id.start_have_major_5);
        majorStarEmpty1 = findViewById(R.id.start_null_major_1);
        majorStarEmpty2 = findViewById(R.id.start_null_major_2);
        majorStarEmpty3 = findViewById(R.id.start_null_major_3);
        majorStarEmpty4 = findViewById(R.id.start_null_major_4);
        majorStarEmpty5 = findViewById(R.id.start_null_major_5);
        majorText = findViewById(R.id.text_major_good);

        initData();
    }

    /**
     * Finishes setup in three steps: the title bar, the stored session values, and then the click
     * listeners and intent data for the stars and the worker's details.
     */
    private void initData() {

        // Status bar setup is delegated to BaseActivity, with stateText handed over as the view it
        // works with.
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("评价");
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Each key falls back to the string "1" when it has never been stored.
        userPrefs = getSharedPreferences("userdata",MODE_PRIVATE);
        userId = userPrefs.getString("userId","1");
        accessToken = userPrefs.getString("access_token","1");
        sid = userPrefs.getString("sid","1");

        submitButton.setText("提交评价");
        submitButton.setOnClickListener(this);

        // Both the filled and the empty star of every index get the listener, so a star can be
        // tapped whether it is currently shown filled or not; rows for attitude, privacy and major
        // follow the same pattern below.
        serviceStarFull1.setOnClickListener(this);
        serviceStarFull2.setOnClickListener(this);
        serviceStarFull3.setOnClickListener(this);
        serviceStarFull4.setOnClickListener(this);
        serviceStarFull5.setOnClickListener(this);

        serviceStarEmpty1.setOnClickListener(this);
        serviceStarEmpty2.setOnClickListener(this);
        serviceStarEmpty3.setOnClickListener(this);
        serviceStarEmpty4.setOnClickListener(this);
        serviceStarEmpty5.setOnClickListener(this);

        attitudeStarFull1.setOnClickListener(this);
        attitudeStarFull2.setOnClickListener(this);
        attitudeStarFull3.setOnClickListener(this);
        attitudeStarFull4.setOnClickListener(this);
        attitudeStarFull5.setOnClickListener(this);
        attitudeStarEmpty1.setOnClickListener(this);
        attitudeStarEmpty2.setOnClickListener(this);
        attitudeStarEmpty3.setOnClickListener(this);
        attitudeStarEmpty4.setOnClickListener(this);
        attitudeStarEmpty5.setOnClickListener(this);

        privacyStarFull1.setOnClickListener(this);
        privacyStarFull2.setOnClickListener(this);
        privacyStarFull3.setOnClickListener(this);
        privacyStarFull4.setOnClickListener(this);
        privacyStarFull5.setOnClickListener(this);
        privacyStarEmpty1.setOnClickListener(this);
        privacyStarEmpty2.setOnClickListener(this);
        privacyStarEmpty3.setOnClickListener(this);
        privacyStarEmpty4.setOnClickListener(this);
        privacyStarEmpty5.setOnClickListener(this);

        majorStarFull1.setOnClickListener(this);
        majorStarFull2.setOnClickListener(this);
        majorStarFull3.setOnClickListener(this);
        majorStarFull4.setOnClickListener(this);
        majorStarFull5.setOnClickListener(this);
        majorStarEmpty1.setOnClickListener(this);
        majorStarEmpty2.setOnClickListener(this);
        majorStarEmpty3.setOnClickListener(this);
        majorStarEmpty4.setOnClickListener(this);
        majorStarEmpty5.setOnClickListener(this);

        // Extras are read after the views are ready, so the photo and name can be applied right
        // away; the photo load is handed to ImageLoader with the target view.
        intent = getIntent();
        appointmentId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("img");
        nurseName = intent.getStringExtra("name");
        careWorkerId = intent.getStringExtra("careWorkerId");
        ImageLoader.loadImage(this,imageUrl,nurseImage);
        nameText.setText(nurseName);
    }

    /**
     * Builds the nine request parameters, shows a loading dialog, then adds the signature and
     * starts the request; if the comment is blank it only shows a toast and sends nothing.
     */
    private void submitEvaluate() {
        // Trimming first means whitespace-only input counts as empty; for example "   " trims to
        // "" and takes the toast branch.
        if (!commentEdit.getText().toString().trim().equals("")){
            final String timeStamp = TimeUtil.getTimestamp();
            // Raw Map whose values are all Strings; the scores are turned into strings by
            // concatenation, so a service score of 4 is sent as "4".
            final Map params = new HashMap();
            params.put("sid",sid);
            params.put("time_stamp",timeStamp);
            params.put("careappoId",appointmentId);
            params.put("careworkerId",careWorkerId);
            // The same trimmed text that passed the check is what gets sent, so leading and
            // trailing spaces never reach the server.
            params.put("comment",commentEdit.getText().toString().trim());
            params.put("serviceScore",""+serviceScore);
            params.put("attitudeScore",""+attitudeScore);
            params.put("privacyScore",""+privacyScore);
            params.put("majorScore",""+majorScore);
            // The dialog is kept in a static field on ApplcationLike rather than on this activity,
            // so the worker thread's UI runnable can dismiss it through that field.
            ApplcationLike.loadingDialog = new LoadingDialog(this);
            ApplcationLike.loadingDialog.show();
            // Sign the parameters off the UI thread, then send the request on it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The signature is computed over exactly the nine parameters put above, before
                    // "sign" is added; adding "sign" earlier would make it part of its own signing
                    // input.
                    sign = SignUtil.signParams(params,accessToken);
                    // Adding "sign" and starting the request are posted back to the UI thread, so
                    // the map is only changed after signing has finished reading it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed as soon as signing finishes, before the
                            // request starts; from then on the screen waits for submitHandler,
                            // which finishes the activity.
                            ApplcationLike.loadingDialog.dismiss();
                            params.put("sign",sign);
                            // "putEvaluate" names the call, and submitHandler is given as the
                            // handler whose message closes this screen.
                            ApiRequest.startRequest(params,EvaluateActivity.this,"putEvaluate",0,submitHandler);
                        }
                    });
                }
            }).start();
        }else {
            // Reached for an empty or blank comment; the toast asks the user to write a review of
            // this care worker, and the scores already chosen are kept.
            Toast.makeText(EvaluateActivity.this, "请填写对此护工的点评，谢谢", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back closes the screen without sending anything, and the chosen scores are
            // discarded.
            case R.id.return_title:
                finish();
                break;
            // Submit only starts the send; validation and the actual request happen in
            // submitEvaluate.
            case R.id.text_phone_num_change_next:
                submitEvaluate();
                break;
            // Service row, filled stars. The labels map 1 to very dissatisfied, 2 to dissatisfied,
            // 3 to average, 4 to satisfied and 5 to very satisfied. The same mapping is repeated
            // in every row.
            case R.id.start_have_1:
                serviceScore = 1;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE);serviceStarFull2.setVisibility(View.GONE);
                serviceStarFull3.setVisibility(View.GONE);serviceStarFull4.setVisibility(View.GONE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("非常不满意");
                break;
            case R.id.start_have_2:
                serviceScore = 2;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.GONE);serviceStarFull4.setVisibility(View.GONE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("不满意");
                break;
            case R.id.start_have_3:
                serviceScore = 3;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.VISIBLE);serviceStarFull4.setVisibility(View.GONE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("一般");
                break;
            case R.id.start_have_4:
                serviceScore = 4;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.VISIBLE);serviceStarFull4.setVisibility(View.VISIBLE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("满意");
                break;
            // Choosing 5 restores the initial state of the row, so it matches what is shown before
            // any tap, provided the layout starts with all filled stars visible.
            case R.id.start_have_5:
                serviceScore = 5;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.VISIBLE);serviceStarFull4.setVisibility(View.VISIBLE);
                serviceStarFull5.setVisibility(View.VISIBLE);
                serviceText.setText("非常满意");
                break;

            // Service row, empty stars: each case repeats the filled-star case of the same index,
            // so a lower star can be picked again after a higher one was chosen.
            case R.id.start_null_1:
                serviceScore = 1;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE);serviceStarFull2.setVisibility(View.GONE);
                serviceStarFull3.setVisibility(View.GONE);serviceStarFull4.setVisibility(View.GONE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("非常不满意");
                break;
            case R.id.start_null_2:
                serviceScore = 2;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.GONE);serviceStarFull4.setVisibility(View.GONE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("不满意");
                break;
            case R.id.start_null_3:

                serviceScore = 3;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.VISIBLE);serviceStarFull4.setVisibility(View.GONE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("一般");

                break;
            case R.id.start_null_4:

                serviceScore = 4;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.VISIBLE);serviceStarFull4.setVisibility(View.VISIBLE);
                serviceStarFull5.setVisibility(View.GONE);
                serviceText.setText("满意");

                break;
            case R.id.start_null_5:

                serviceScore = 5;
                System.out.println(serviceScore);
                serviceStarFull1.setVisibility(View.VISIBLE); serviceStarFull2.setVisibility(View.VISIBLE);
                serviceStarFull3.setVisibility(View.VISIBLE);serviceStarFull4.setVisibility(View.VISIBLE);
                serviceStarFull5.setVisibility(View.VISIBLE);
                serviceText.setText("非常满意");

                break;

            // Attitude row, filled stars; only attitudeScore, attitudeStarFull1 to 5 and
            // attitudeText change, and the other rows are left as they are.
            case R.id.start_have_attitude_1:
                attitudeScore = 1;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE);attitudeStarFull2.setVisibility(View.GONE);
                attitudeStarFull3.setVisibility(View.GONE);attitudeStarFull4.setVisibility(View.GONE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("非常不满意");
                break;
            case R.id.start_have_attitude_2:
                attitudeScore = 2;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.GONE);attitudeStarFull4.setVisibility(View.GONE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("不满意");
                break;
            case R.id.start_have_attitude_3:
                attitudeScore = 3;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.VISIBLE);attitudeStarFull4.setVisibility(View.GONE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("一般");
                break;
            case R.id.start_have_attitude_4:
                attitudeScore = 4;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.VISIBLE);attitudeStarFull4.setVisibility(View.VISIBLE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("满意");
                break;
            case R.id.start_have_attitude_5:
                attitudeScore = 5;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.VISIBLE);attitudeStarFull4.setVisibility(View.VISIBLE);
                attitudeStarFull5.setVisibility(View.VISIBLE);
                attitudeText.setText("非常满意");
                break;

            // Attitude row, empty stars, mirroring the filled-star cases above.
            case R.id.start_null_attitude_1:
                attitudeScore = 1;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE);attitudeStarFull2.setVisibility(View.GONE);
                attitudeStarFull3.setVisibility(View.GONE);attitudeStarFull4.setVisibility(View.GONE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("非常不满意");
                break;
            case R.id.start_null_attitude_2:
                attitudeScore = 2;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.GONE);attitudeStarFull4.setVisibility(View.GONE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("不满意");
                break;
            case R.id.start_null_attitude_3:
                attitudeScore = 3;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.VISIBLE);attitudeStarFull4.setVisibility(View.GONE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("一般");

                break;
            case R.id.start_null_attitude_4:
                attitudeScore = 4;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.VISIBLE);attitudeStarFull4.setVisibility(View.VISIBLE);
                attitudeStarFull5.setVisibility(View.GONE);
                attitudeText.setText("满意");

                break;
            case R.id.start_null_attitude_5:

                attitudeScore = 5;
                System.out.println(serviceScore);
                attitudeStarFull1.setVisibility(View.VISIBLE); attitudeStarFull2.setVisibility(View.VISIBLE);
                attitudeStarFull3.setVisibility(View.VISIBLE);attitudeStarFull4.setVisibility(View.VISIBLE);
                attitudeStarFull5.setVisibility(View.VISIBLE);
                attitudeText.setText("非常满意");

                break;

            // Privacy row, whose view ids use "hide". Here the empty-star cases come before the
            // filled ones; the order of case labels has no effect on the result.
            case R.id.start_null_hide_1:
                privacyScore = 1;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE);privacyStarFull2.setVisibility(View.GONE);
                privacyStarFull3.setVisibility(View.GONE);privacyStarFull4.setVisibility(View.GONE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("非常不满意");
                break;
            case R.id.start_null_hide_2:
                privacyScore = 2;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.GONE);privacyStarFull4.setVisibility(View.GONE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("不满意");
                break;
            case R.id.start_null_hide_3:

                privacyScore = 3;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.VISIBLE);privacyStarFull4.setVisibility(View.GONE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("一般");

                break;
            case R.id.start_null_hide_4:
                privacyScore = 4;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.VISIBLE);privacyStarFull4.setVisibility(View.VISIBLE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("满意");

                break;
            case R.id.start_null_hide_5:

                privacyScore = 5;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.VISIBLE);privacyStarFull4.setVisibility(View.VISIBLE);
                privacyStarFull5.setVisibility(View.VISIBLE);
                privacyText.setText("非常满意");

                break;

            // Privacy row, filled stars, identical in effect to the empty-star cases with the same
            // index.
            case R.id.start_have_hide_1:
                privacyScore = 1;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE);privacyStarFull2.setVisibility(View.GONE);
                privacyStarFull3.setVisibility(View.GONE);privacyStarFull4.setVisibility(View.GONE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("非常不满意");
                break;
            case R.id.start_have_hide_2:

                privacyScore = 2;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.GONE);privacyStarFull4.setVisibility(View.GONE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("不满意");

                break;
            case R.id.start_have_hide_3:

                privacyScore = 3;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.VISIBLE);privacyStarFull4.setVisibility(View.GONE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("一般");

                break;
            case R.id.start_have_hide_4:

                privacyScore = 4;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.VISIBLE);privacyStarFull4.setVisibility(View.VISIBLE);
                privacyStarFull5.setVisibility(View.GONE);
                privacyText.setText("满意");

                break;
            case R.id.start_have_hide_5:
                privacyScore = 5;
                System.out.println(serviceScore);
                privacyStarFull1.setVisibility(View.VISIBLE); privacyStarFull2.setVisibility(View.VISIBLE);
                privacyStarFull3.setVisibility(View.VISIBLE);privacyStarFull4.setVisibility(View.VISIBLE);
                privacyStarFull5.setVisibility(View.VISIBLE);
                privacyText.setText("非常满意");

                break;

            // Major row, empty stars; these set majorScore, the value sent as "majorScore".
            case R.id.start_null_major_1:
                majorScore = 1;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE);majorStarFull2.setVisibility(View.GONE);
                majorStarFull3.setVisibility(View.GONE);majorStarFull4.setVisibility(View.GONE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("非常不满意");
                break;
            case R.id.start_null_major_2:
                majorScore = 2;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.GONE);majorStarFull4.setVisibility(View.GONE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("不满意");
                break;
            case R.id.start_null_major_3:

                majorScore = 3;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.VISIBLE);majorStarFull4.setVisibility(View.GONE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("一般");

                break;
            case R.id.start_null_major_4:

                majorScore = 4;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.VISIBLE);majorStarFull4.setVisibility(View.VISIBLE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("满意");

                break;
            case R.id.start_null_major_5:

                majorScore = 5;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.VISIBLE);majorStarFull4.setVisibility(View.VISIBLE);
                majorStarFull5.setVisibility(View.VISIBLE);
                majorText.setText("非常满意");

                break;

            // Major row, filled stars. This is the last group; ids not listed here match no case
            // and are ignored.
            case R.id.start_have_major_1:
                majorScore = 1;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE);majorStarFull2.setVisibility(View.GONE);
                majorStarFull3.setVisibility(View.GONE);majorStarFull4.setVisibility(View.GONE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("非常不满意");
                break;
            case R.id.start_have_major_2:
                majorScore = 2;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.GONE);majorStarFull4.setVisibility(View.GONE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("不满意");
                break;
            case R.id.start_have_major_3:

                majorScore = 3;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.VISIBLE);majorStarFull4.setVisibility(View.GONE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("一般");

                break;
            case R.id.start_have_major_4:

                majorScore = 4;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.VISIBLE);majorStarFull4.setVisibility(View.VISIBLE);
                majorStarFull5.setVisibility(View.GONE);
                majorText.setText("满意");

                break;
            case R.id.start_have_major_5:
                majorScore = 5;
                System.out.println(serviceScore);
                majorStarFull1.setVisibility(View.VISIBLE); majorStarFull2.setVisibility(View.VISIBLE);
                majorStarFull3.setVisibility(View.VISIBLE);majorStarFull4.setVisibility(View.VISIBLE);
                majorStarFull5.setVisibility(View.VISIBLE);
                majorText.setText("非常满意");

                break;
        }
    }

    /**
     * The layout has to be set before initViews looks up views in it, and ActivityHolder receives
     * this activity only after the views and listeners are in place.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluste);
        initViews();
        // Passes this instance to the ActivityHolder singleton.
        ActivityHolder.getInstance().setActivity(EvaluateActivity.this);
    }

    /**
     * Only delegates to the superclass; nothing is saved or released when the activity stops.
     */
    @Override
    protected void onStop() {

        super.onStop();
    }
}
