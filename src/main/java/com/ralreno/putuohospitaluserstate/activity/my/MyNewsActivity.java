/*
 * Shows the signed-in user's system messages as a paged list. onResume reads the session values
 * from the userdata preferences and calls loadNews. loadNews signs the request parameters off the
 * main thread, then sends a getSystemNews request from the UI thread with handler as the receiver.
 * handler parses the JSON reply into four parallel lists, clearing them first when pageNo is 1 and
 * appending otherwise. It then calls refreshList, which binds or notifies the adapter and
 * registers the callbacks that reset or advance pageNo and load again.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.NewsAdapter;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ActivityHolder;
import com.ralreno.relyAndTool.util.SignUtil;
import com.ralreno.relyAndTool.util.TimeUtil;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的消息列表页面
public class MyNewsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Rows of the last parsed reply; newsItem holds the row being copied and is overwritten for
     * each one.
     */
    private JSONArray newsList;

    private JSONObject newsItem;

    private SmartRefreshLayout refreshLayout;

    private SharedPreferences userPrefs;

    private NewsAdapter adapter;

    /**
     * The four lists are parallel: index i of each belongs to the same message. The adapter holds
     * these same instances, so they are only cleared and appended in place, never replaced.
     */
    private  List<String> createDates = new ArrayList<>();

    private  List<String> contents = new ArrayList<>();

    private  List<String> hrefTypes = new ArrayList<>();

    private List<String> refIds = new ArrayList<>();


    private String userId;

    private String accessToken;

    private String sid;

    private TextView stateText;

    private Toolbar toolbar;

    private ImageView returnIcon;

    private TextView titleText;

    private ListView listView;

    private TextView rightText;

    private String sign;

    private String response;

    /**
     * Sent as pageNo. A value of 1 makes the reply replace the lists; any higher value appends a
     * page of up to ten rows after them.
     */
    private int pageNo=1;

    private LoadingDialog loadingDialog;
    private JSONObject responseJson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        initViews();
        ActivityHolder.getInstance().setActivity(this);

    }
    private void initViews(){
        stateText = this.findViewById(R.id.text_state);
        toolbar = this.findViewById(R.id.account_management_toolbar);
        returnIcon = this.findViewById(R.id.return_title);
        rightText = this.findViewById(R.id.right_text_toolbar);
        titleText = this.findViewById(R.id.toolbar_title_text);
        setSupportActionBar(toolbar);
        listView = this.findViewById(R.id.my_appointment_listview);
        refreshLayout = findViewById(R.id.refreshLayout) ;
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sid = userPrefs.getString("sid", "1");

    }

    @Override
    protected void onResume() {
        // Re-read on every resume so the next request is signed with the session values stored at
        // that moment.
        userPrefs = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        userId = userPrefs.getString("userId", "1");
        accessToken = userPrefs.getString("access_token", "1");
        sid = userPrefs.getString("sid", "1");
        // 回到本界面时从第一页重新读取
        pageNo = 1;
        loadNews();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadNews()
    {
        // Every value, including page number and size, goes in as a string before the map is
        // signed.
        final Map params = new HashMap();
        final String timestamp= TimeUtil.getTimestamp();
        params.put("sid",sid);
        params.put("time_stamp",timestamp);
        params.put("pageNo",""+pageNo);
        params.put("pageSize","10");
        params.put("appType","1");
        params.put("type","1");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The signature is computed before sign itself is put in the map, so it is not
                // part of its own input. The map is touched again only in the posted UI runnable,
                // after signing returns.
                sign= SignUtil.signParams(params,accessToken);
                MyNewsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        params.put("sign",sign);
                        ApiRequest.startRequest(params, MyNewsActivity.this,"getSystemNews",0,handler);
                    }
                });
            }
        }).start();
    }

    /**
     * Built on the main thread along with the activity, so replies posted here run on that thread.
     * msg.obj must be the reply body as a String.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            response=(String) msg.obj;
            try {
                responseJson = JSONObject.parseObject(response);
                // For example, a load with pageNo 1 drops the old rows and shows only the returned
                // ones; a later load of page 2 adds its rows after them.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                     //第一页刷新的时候，回复带有list才清空下面这些东西
                    if (responseJson.getJSONArray("list") != null) {
                        contents.clear();
                        createDates.clear();
                        hrefTypes.clear();
                        refIds.clear();
                    }
                } else
                {
                    refreshLayout.finishLoadMore();
                }
                newsList = responseJson.getJSONArray("list");
                    for (int i = 0;i < newsList.size();i++) {
                        newsItem = newsList.getJSONObject(i);
                        // Each value is read as text, so a value of another type (a number)
                        // still fills all four lists.
                        hrefTypes.add(newsItem.getString("hrefType"));
                        createDates.add(newsItem.getString("createDate"));
                        contents.add(newsItem.getString("content"));
                        refIds.add(newsItem.getString("refId"));
                    }
            }catch (Exception e){
                e.printStackTrace();
                // 这一页没读到，下次加载仍请求这一页
                if (pageNo > 1) {
                    pageNo--;
                }
            }
            refreshList();
            super.handleMessage(msg);
        }
    };

    /**
     * Runs after every reply, parsed or not. The adapter is created once, on the first reply,
     * around the same four lists; later calls only notify it.
     */
    private void refreshList(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnIcon.setVisibility(View.VISIBLE);
        titleText.setText("我的消息");
        returnIcon.setOnClickListener(this);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new NewsAdapter(MyNewsActivity.this,createDates,contents,hrefTypes,refIds);
            listView.setAdapter(adapter);
        }
        //下拉刷新第一页，上拉加载下一页
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadNews();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNo = pageNo + 1;
                loadNews();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_title:
                this.finish();
                break;
            default:
                break;
        }
    }
}
