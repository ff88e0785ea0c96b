/*
 * Shows one care worker's profile, rating tags and paged reviews, and lets the user go on to book
 * that worker. Startup reads the worker id from the launching intent and the session values from
 * the "userdata" preferences. loadDetail then signs a request off the main thread and sends
 * "getCareWorkerDetail"; detailHandler stores the parsed profile and chains to loadTalks, whose
 * "getTalkDetail" reply reaches talkHandler, which fills the tag and review lists and calls
 * showDetail to bind everything. The two requests therefore always run in that order, and
 * pull-to-refresh and load-more both restart the chain from loadDetail with pageNo changed. State
 * passes between the steps only through fields, so showDetail reads whatever the last replies left
 * there.
 */
package com.ralreno.putuohospitaluserstate.activity.Nuerse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.Map.NewsOrderMapActivity;
import com.ralreno.putuohospitaluserstate.adapter.CareWorkerTalkAdapter;
import com.ralreno.putuohospitaluserstate.adapter.CareWorkerDetailAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 护工详情界面
 */
public class DetailCareWorkerActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText;
    private String userId;
    private String accessToken;
    private String sid;
    private String detailResponse;
    private JSONObject detailJson;
    private JSONObject careWorker;
    private String photoUrl;
    private String sex;
    private String nativePlace;
    private String serviceNum;
    private String score;
    private String height;
    private String weight;
    private String bloodType;
    private String education;
    private String nation;
    private String maritalStatus;
    private String idCard;
    private String grade;
    private String workingLife;
    private String desc;
    private String selfIntroduce;
    private String workerName;
    private String age;
    private SmartRefreshLayout refreshLayout;
    /**
     * Score scaled to a whole percentage for display, e.g. a score of "0.856" gives 85.6, which
     * the int cast truncates to 85.
     */
    private int scorePercent;
    private Intent intent;
    private String careWorkerId;
    private GridView labelGrid;
    private CareWorkerDetailAdapter labelAdapter;
    private ListView commentList;
    private CareWorkerTalkAdapter commentAdapter;
    private TextView mapButton;
    private ImageView photoImage;
    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView addressText;
    private TextView serviceNumText;
    private TextView goodText;
    private TextView heightText;
    private TextView weightText;
    private TextView bloodTypeText;
    private TextView educationText;
    private TextView nationText;
    private TextView maritalText;
    private TextView idCardText;
    private TextView careSizeText;
    private TextView workYearsText;
    private TextView topDetailText;
    private TextView downDetailText;
    private TextView dayCountText;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private JSONObject talkJson;
    private String count;
    private JSONArray labelArray;
    private JSONObject labelObject;
    private String labelName;
    private String labelNum;
    private SharedPreferences prefs;
    /**
     * Tag names and their counts, kept index-aligned. The grid adapter is built on these same list
     * objects, so they are cleared and refilled in place rather than replaced.
     */
    private List<String> labelNames = new ArrayList<>();
    private List<String> labelNums = new ArrayList<>();
    private JSONArray talkArray;
    private JSONObject talkObject;
    private JSONObject userObject;
    private String userName;
    private String comment;
    private String createDate;
    /**
     * Review author, date and text, index-aligned per review. As with the tag lists, the list
     * adapter holds these exact lists, so replies append to or clear them in place.
     */
    private List<String> commentUserNames = new ArrayList<>();
    private List<String> commentDates = new ArrayList<>();
    private List<String> comments = new ArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so replies
     * are handled there. msg.obj carries the raw JSON text of the getTalkDetail reply.
     */
    private Handler talkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            try {
                talkJson = JSON.parseObject(response);
                // Page 1 means a fresh load, so reviews from earlier pages are dropped. On later
                // pages reviews are kept and new ones appended, while tags are always replaced
                // because every reply carries the whole tag list. Example: after pages 1 and 2 of
                // ten reviews each, the list holds 20.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                    if (labelNames != null) {
                        labelNames.clear();
                        labelNums.clear();
                    }
                    if (commentUserNames != null) {
                        commentUserNames.clear();
                        commentDates.clear();
                        comments.clear();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                    if (labelNames != null) {
                        labelNames.clear();
                        labelNums.clear();
                    }
                }
                // A missing key or malformed JSON throws somewhere in this block and is caught
                // below, leaving the lists cleared or partly filled; showDetail still runs with
                // whatever was parsed.
                count = talkJson.getString("count");
                labelArray = talkJson.getJSONArray("labelList");
                for (int i = 0; i < labelArray.size(); i++) {
                    labelObject = labelArray.getJSONObject(i);
                    labelName = labelObject.getString("name");
                    labelNum = labelObject.getString("num");
                    labelNames.add(labelName);
                    labelNums.add(labelNum);
                }
                talkArray = talkJson.getJSONArray("list");
                for (int i = 0; i < talkArray.size(); i++) {
                    talkObject = talkArray.getJSONObject(i);
                    userObject = talkObject.getJSONObject("user");
                    userName = userObject.getString("name");
                    commentUserNames.add(userName);
                    comment = talkObject.getString("comment");
                    createDate = talkObject.getString("createDate");
                    commentDates.add(createDate);
                    comments.add(comment);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Binding happens only after the second reply, so the profile parsed by detailHandler
            // appears together with the tags and reviews.
            showDetail();
            super.handleMessage(msg);
        }
    };

    private int pageCounter = 1;
    private int tempPage = 1;
    /**
     * Receives the getCareWorkerDetail reply and keeps each profile value as a string field for
     * showDetail. A failure stops parsing at the failing key, leaving later fields with their
     * earlier values, and the review request is still made.
     */
    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            detailResponse = (String) msg.obj;
            try {
                detailJson = JSON.parseObject(detailResponse);
                careWorker = detailJson.getJSONObject("careworker");
                photoUrl = careWorker.getString("photo");
                workerName = careWorker.getString("name");
                sex = careWorker.getString("sex");
                age = careWorker.getString("age");
                nativePlace = careWorker.getString("nativePlaceName");
                serviceNum = careWorker.getString("serviceNum");
                score = careWorker.getString("score");
                height = careWorker.getString("height");
                weight = careWorker.getString("weight");
                bloodType = careWorker.getString("bloodType");
                education = careWorker.getString("education");
                nation = careWorker.getString("nation");
                maritalStatus = careWorker.getString("maritalStatus");
                idCard = careWorker.getString("idcard");
                grade = careWorker.getString("grade");
                workingLife = careWorker.getString("workingLife");
                desc = careWorker.getString("desc");
                selfIntroduce = careWorker.getString("selfIntroduce");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Chaining here ensures reviews load after the profile. loadTalks reads pageNo at this
            // moment, so a load-more increment applies to this request. A screen that was left
            // meanwhile requests nothing more, so no dialog is shown on its closed window.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            loadTalks();
        }
    };
    /**
     * Review page that loadTalks requests; pull-to-refresh resets it to 1 and load-more increments
     * it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_carewoker_map);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    private void initViews() {
        stateText=findViewById(R.id.text_state);
        toolbar = findViewById(R.id.account_management_toolbar);
        backButton = findViewById(R.id.return_title);
        photoImage = findViewById(R.id.img_photo);
        titleText = findViewById(R.id.toolbar_title_text);
        rightText = findViewById(R.id.right_text_toolbar);
        mapButton = findViewById(R.id.text_phone_num_change_next);
        nameText = findViewById(R.id.tv_worker_name);
        sexText = findViewById(R.id.tv_worker_sex);
        ageText = findViewById(R.id.tv_worker_age);
        addressText = findViewById(R.id.tv_worker_address);
        serviceNumText = findViewById(R.id.tv_service_num);
        goodText = findViewById(R.id.tv_good);
        heightText = findViewById(R.id.tv_height);
        weightText = findViewById(R.id.tv_weight);
        bloodTypeText = findViewById(R.id.tv_biood);
        educationText = findViewById(R.id.tv_education);
        nationText = findViewById(R.id.tv_nation);
        maritalText = findViewById(R.id.tv_marry_or_not);
        idCardText = findViewById(R.id.tv_card_id);
        careSizeText = findViewById(R.id.tv_care_size);
        workYearsText = findViewById(R.id.tv_num_yaer);
        topDetailText = findViewById(R.id.tv_top_detail);
        downDetailText = findViewById(R.id.tv_down_detail);
        dayCountText = findViewById(R.id.tv_num_day);
        refreshLayout = findViewById(R.id.refreshLayout);
        setSupportActionBar(toolbar);
        labelGrid = findViewById(R.id.Top_120_grideView);
        commentList = findViewById(R.id.news_list);
        intent = getIntent();
        // If the extra is absent, careWorkerId is null and goes into both requests' parameter maps
        // as null.
        careWorkerId = intent.getStringExtra("careWorkerID");

        System.out.println("当前界面这个护工的ID为：" + careWorkerId);
        prefs = getSharedPreferences("userdata", MODE_PRIVATE);
        // Each session value falls back to "1" when nothing is stored, so the requests are still
        // sent.
        userId = prefs.getString("userId", "1");
        accessToken = prefs.getString("access_token", "1");
        sid = prefs.getString("sid", "1");
        // Starts the load chain; the views are filled only later, in showDetail, after both
        // replies arrive.
        loadDetail();
    }

    /**
     * Called after every getTalkDetail reply, so the status bar setup and all listeners are
     * applied again each time; setOnClickListener replaces the previous listener rather than
     * adding one.
     */
    private void showDetail() {
        //状态栏
        super.initStatusBar();
        super.setStatusBarView(stateText);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("护工详情");
        backButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        ImageLoader.loadImage(this, ApplcationLike.IMAGE_BASE_UIL+photoUrl,photoImage);
        nameText.setText(workerName);
        try {
            // Any value other than "1" shows female. A null sex throws here, and the catch leaves
            // the sex text unchanged.
            if (sex.equals("1")) {
                sexText.setText("男");
            } else {
                sexText.setText("女");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ageText.setText(age);
        addressText.setText(nativePlace);
        serviceNumText.setText(serviceNum);
        // Null leaves the rating text as it was, and an empty string shows "0.00". A value that
        // parseDouble cannot read throws NumberFormatException out of showDetail, because nothing
        // here catches it.
        if (score != null) {
            if (!score.equals("")) {
                scorePercent = (int) (Double.parseDouble(score) * 100);
                goodText.setText(scorePercent + "");
            } else {
                goodText.setText("0.00");
            }
        }
        heightText.setText(height);
        weightText.setText(weight);
        bloodTypeText.setText(bloodType);
        educationText.setText(education);
        nationText.setText(nation);
        // Only "0" and "1" are mapped; null or any other value leaves the marital text unchanged.
        if (maritalStatus != null) {
            switch (maritalStatus) {
                case "0":
                    maritalText.setText("未婚");
                    break;
                case "1":
                    maritalText.setText("已婚");
                    break;
            }
        }
        // Masks the ID number. Values of 8 or more characters show their first 6 characters
        // followed by eight x's, so an 18-character number becomes its first 6 digits plus
        // "xxxxxxxx". Shorter values show an empty text.
        if (idCard != null) {
            if (idCard.length() >= 8) {
                idCard = idCard.substring(0, 6);
                idCardText.setText(idCard + "xxxxxxxx");
            } else {
                idCardText.setText("");
            }
        }
        if (grade != null) {
            careSizeText.setText(grade);
        }
        // Null or empty leaves the years text untouched; otherwise, for example, "5" shows as
        // "5年护理经验".
        if (workingLife == null || workingLife.equals("")) {
        } else {
            workYearsText.setText(workingLife + "年护理经验");
        }
        if (selfIntroduce != null) {
            downDetailText.setText(selfIntroduce);
        }
        // count comes from the review reply, not from the profile.
        if (count != null) {
            dayCountText.setText(count);
        }
        if (desc != null) {
            topDetailText.setText(desc);
        }
        // Adapters are created on the first bind and only notified afterwards. This works because
        // they hold the same list instances that talkHandler changes.
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        } else {
            labelAdapter = new CareWorkerDetailAdapter(this, labelNames, labelNums);
            labelGrid.setAdapter(labelAdapter);
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        } else {
            commentAdapter = new CareWorkerTalkAdapter(this, commentUserNames, commentDates, comments);
            commentList.setAdapter(commentAdapter);
        }
        // Must follow the adapter update so that the height is measured with the current reviews.
        fixListViewHeight(commentList);
        // Pull-to-refresh restarts from page 1 and fetches the profile again as well as the
        // reviews.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                pageNo = 1;
                loadDetail();
            }
        });
        // Load-more advances the page and reruns the whole chain, so the profile is fetched again
        // before the next review page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {//加载更多
                pageNo++;
                loadDetail();
            }
        });
    }

    /**
     * 加载护工基本情况
     */
    private void loadDetail() {
        // Parameters are fixed on the calling thread, and the final map is shared with the signing
        // thread and the UI runnable. "sign" is added only after signing, so it is not among the
        // signed values.
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        params.put("id", careWorkerId);

        // The dialog is kept per request, not in a static field, so a closed screen is not held
        // by it. It is dismissed as soon as signing finishes, before the request is sent, so it
        // covers only the signing step.
        final LoadingDialog loadingDialog = new LoadingDialog(DetailCareWorkerActivity.this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing runs off the main thread. Its result reaches the UI runnable through a
                // local value of this request.
                final String sign = SignUtil.signParams(params, accessToken);//异步签名
                //在回调线程中 刷新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        // The reply goes to detailHandler, which chains on to loadTalks.
                        ApiRequest.startRequest(params, DetailCareWorkerActivity.this, "getCareWorkerDetail", 0,
                                detailHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 加载标签和评价
     */
    private void loadTalks() {
        String time_stamp = TimeUtil.getTimestamp();
        final Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("time_stamp", time_stamp);
        // pageNo is copied into the map as a string now, so later changes do not affect this
        // request. Each page holds 10 reviews.
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "10");
        params.put("careworkerId", careWorkerId);

        final LoadingDialog loadingDialog = new LoadingDialog(DetailCareWorkerActivity.this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sign = SignUtil.signParams(params, accessToken);//异步签名
                //在回调线程中 刷新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign", sign);
                        // The reply goes to talkHandler, which fills the lists and then binds the
                        // screen.
                        ApiRequest.startRequest(params, DetailCareWorkerActivity.this, "getTalkDetail", 0,
                                talkHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 动态获取ListView高度
     */
    public void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        CareWorkerTalkAdapter listAdapter = (CareWorkerTalkAdapter) listView.getAdapter();
        // The cast above requires the list to hold a CareWorkerTalkAdapter. A null adapter means
        // showDetail has not attached one yet.
        if (listAdapter == null) {
            return;
        }


        // Builds a fresh view for every row only to measure it, with unspecified size constraints.
        // The cost grows with the review count, which keeps growing as pages accumulate.
        int totalHeight = 0;
        for (int index = 0; index < listAdapter.getCount(); index++) {
            View listItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 计算所有子项的高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 120px with 2px
        // dividers give 360 + 2×2 = 364, and no rows give 0.
        int height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        // The cast that follows needs the list's layout params to be a MarginLayoutParams type, or
        // it throws ClassCastException.
        params.height = height;
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 10, 0, 10);
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        listView.setLayoutParams(params);
    }
    //----------------------------------------------按钮点击事件

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title://返回按钮
                finish();
                break;
            case R.id.text_phone_num_change_next://预约护工服务
                // Opens the booking map with this worker's id and name. workerName is still null
                // if no detail reply has been parsed yet. The intent field is reused, replacing
                // the launching intent read in initViews.
                intent = new Intent(DetailCareWorkerActivity.this, NewsOrderMapActivity.class);
                intent.putExtra("workerId", careWorkerId);
                intent.putExtra("workerName", workerName);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // Adds nothing beyond the superclass behaviour.
        super.onStop();
    }
}
