/*
 * Shows the user's current head photo from the "photoUrl" extra and lets them replace it. Tapping
 * the toolbar's right text opens an image picker. onActivityResult copies the chosen content into
 * a cache file, shows it at once and starts uploadPhoto. uploadPhoto signs its parameters off the
 * main thread and posts a "Head_photo_Show" request. When uploadHandler runs, the screen shows a
 * success toast, returns RESULT_OK and closes.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像：显示"photoUrl"的图片；点"更换"从相册选图，复制到本地文件后上传，成功后返回RESULT_OK
 */
public class HeadPhotoShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ties the picker's result back to this screen in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 1;

    private TextView stateText;
    private Toolbar toolbar;
    private ImageView returnButton;
    private TextView titleText;
    private TextView rightText;
    private ImageView photoImage;

    private LoadingDialog loadingDialog;
    private String accessToken;
    private String sid;
    private String sign;

    /**
     * 上传成功
     */
    private Handler uploadHandler = new Handler() {
        // Any message reaching this handler is treated as success; msg is not inspected.
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(HeadPhotoShowActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
            // setResult comes before finish so that the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_photo_show);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews() {
        stateText = findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        returnButton = findViewById(R.id.return_title);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        photoImage = findViewById(R.id.img_head_photo);
        setSupportActionBar(toolbar);

        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnButton.setVisibility(View.VISIBLE);
        titleText.setText("个人头像");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("更换");
        returnButton.setOnClickListener(this);
        rightText.setOnClickListener(this);

        SharedPreferences prefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        // Missing session values fall back to "1".
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");

        ImageLoader.loadImage(this, getIntent().getStringExtra("photoUrl"), photoImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                finish();
                break;
            case R.id.right_text_toolbar:
                // Any app offering image content can answer; its result returns with
                // REQUEST_PICK_PHOTO.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are ignored.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The copy comes first so that one local path can be both displayed and uploaded.
                // A failure here goes to the catch, and nothing is uploaded.
                File file = copyToLocalFile(data.getData());
                ImageLoader.loadImage(this, file.getAbsolutePath(), photoImage);
                uploadPhoto(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 把选中的图片复制到缓存目录的文件里
     */
    private File copyToLocalFile(Uri uri) throws Exception {
        // The file name is fixed, so each pick overwrites the previous copy in the cache
        // directory.
        File file = new File(getCacheDir(), "head_photo.jpg");
        // try-with-resources closes both streams, even when the copy fails.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }

    /**
     * 签名后上传；imagePath（本地文件路径）在签名后加入，不参与签名
     */
    private void uploadPhoto(final String imagePath) {
        // type is always "patient" and is signed together with sid and time_stamp.
        final Map<String, String> params = new HashMap<>();
        params.put("type", "patient");
        params.put("sid", sid);
        params.put("time_stamp", TimeUtil.getTimestamp());
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Signing runs on a worker thread; the dialog dismissal and the request run back on the
        // main thread, where uploadHandler belongs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sign = SignUtil.signParams(params, accessToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        params.put("imagePath", imagePath);
                        ApiRequest.startRequest(params, HeadPhotoShowActivity.this, "Head_photo_Show", 0, uploadHandler);
                    }
                });
            }
        }).start();
    }
}
