/*
 * Shows the user's list of records as pages, with pull-to-refresh and load-more. onCreate calls
 * initViews, which reads the stored session values and starts loadPasteList. loadPasteList signs
 * the request on a worker thread and sends it from the UI thread through ApiRequest, and the reply
 * reaches handler. The handler adds each returned item to twelve parallel lists, replacing them on
 * page 1, and then calls setupViews, which builds the adapter and listeners once and afterwards
 * only notifies the adapter. pageNo is shared by the listeners, the request and the handler, so
 * when a reply arrives it must still hold the page that was asked for.
 */
package com.ralreno.putuohospitaluserstate.activity.my;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.adapter.PasteAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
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

/**
 * 我的膏方
 *
 */
public class MyPasteActivity extends BaseActivity implements View.OnClickListener {
	private TextView stateText, titleText;
	private Toolbar toolbar;
	private ImageView backButton;
	private SmartRefreshLayout refreshLayout;
	private ListView pasteListView;
	private SharedPreferences prefs;
	/**
	 * sign is written by the worker thread in loadPasteList and read by the UI-thread runnable
	 * that thread posts, so each request overwrites it just before it is used.
	 */
	private String userId, accessToken, sid, sign;
	private JSONArray listArray;
	private JSONObject listItem;

	/**
	 * These twelve lists are parallel: index i in each one belongs to the same item of the reply,
	 * and the handler adds to all of them in one loop, so their sizes stay equal.
	 */
	private List<String> imageUrls = new ArrayList<>();
	private List<String> formatDates = new ArrayList<>();
	private List<String> doctorNames = new ArrayList<>();
	private List<String> doctorTitles = new ArrayList<>();
	private List<String> deptNames = new ArrayList<>();
	private List<String> provinces = new ArrayList<>();
	private List<String> hospitalNames = new ArrayList<>();
	private List<String> patientNames = new ArrayList<>();
	private List<String> regDates = new ArrayList<>();
	private List<String> regTimes = new ArrayList<>();
	private List<String> statuses = new ArrayList<>();
	private List<String> createDates = new ArrayList<>();
	private List<String> extraList = new ArrayList<>();

	/**
	 * Page number, starting at 1: refresh sets it to 1 and load-more raises it before the request,
	 * so the handler reads it as the page it is answering.
	 */
	private int pageNo = 1;
	private PasteAdapter adapter;

	/**
	 * 初始化空间信息
	 */
	private void initViews() {
		// 空白状态栏
		stateText = findViewById(R.id.text_state);
		// 标题栏
		toolbar = findViewById(R.id.account_management_toolbar);
		backButton = findViewById(R.id.return_title);
		titleText = findViewById(R.id.toolbar_title_text);
		// 列表视图
		setSupportActionBar(toolbar);
		pasteListView = findViewById(R.id.my_paste_listview);
		// 刷新控件
		refreshLayout = findViewById(R.id.refreshLayout);

		// "1" is the fallback for each missing session value, so a request is still built when
		// nothing is stored.
		prefs = getSharedPreferences("userdata", MODE_PRIVATE);
		userId = prefs.getString("userId", "1");
		accessToken = prefs.getString("access_token", "1");
		sid = prefs.getString("sid", "1");

		// The request starts before setupViews has run, so the title, status bar and listeners are
		// set up only once the first reply has been handled.
		loadPasteList();
	}

	/**
	 * 请求后台的膏方列表数据
	 */
	private void loadPasteList() {
		final String timeStamp = TimeUtil.getTimestamp();
		final Map<String, String> params = new HashMap<String, String>();

		params.put("sid", sid);
		params.put("time_stamp", timeStamp);
		params.put("pageNo", "" + pageNo);
		// Each request asks for a page of 10 items, so with pageNo 3 it asks for the third page of
		// 10.
		params.put("pageSize", "10");
		params.put("regType", "04");
		params.put("user.id", userId);

		//设置加载对话框
		ApplcationLike.loadingDialog = new LoadingDialog(this);
		ApplcationLike.loadingDialog.show();

		//子线程中计算签名
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The signature is computed over the parameters before "sign" is added, so the
				// sign entry itself is not part of what is signed.
				sign = SignUtil.signParams(params, accessToken);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//关闭对话框，并访问后台服务器
						ApplcationLike.loadingDialog.dismiss();
						params.put("sign", sign);
						// The reply comes back as a Message to handler, which was created on the
						// main thread.
						ApiRequest.startRequest(params, MyPasteActivity.this, "MyPaste", 0, handler);
					}
				});
			}
		}).start();

	}

	/**
	 * 网络访问后数据加载
	 */
	@SuppressWarnings("deprecation")
	private void setupViews() {
		//已建好的列表只刷新数据，不重建，停在当前位置
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			return;
		}
		super.initStatusBar();
		super.setStatusBarView(stateText);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("我的膏方");
		backButton.setOnClickListener(this);
		//点击刷新时初始化当前页数1，并调用方法从网络访问
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A refresh starts again at page 1, and the handler clears the old rows when that
				// reply carries a list.
				pageNo = 1;
				loadPasteList();
			}
		});
		//点击加载时页数加1，并调用方法从网络访问
		refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// pageNo is raised before the request, and if the reply cannot be read the handler
				// lowers it again, so the next load-more asks for the same page.
				pageNo++;
				loadPasteList();
			}
		});
		adapter = new PasteAdapter(this,imageUrls,formatDates,doctorNames,doctorTitles,deptNames,provinces,hospitalNames,
										patientNames,regDates,regTimes,statuses,createDates);
		pasteListView.setAdapter(adapter);
	}

	/**
	 * 用户操作监听点击事件
	 * @param view 点击的视图对象
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//返回键
			case R.id.return_title:
				finish();
				break;
		}
	}

	/**
	 * Activity创建时执行的方法
	 * @param savedInstanceState 保存的实例状态
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_paste);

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

	//从网络访问后的数据在出处理
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String response = (String)msg.obj;
			//如果是刷新结束，否则加载结束
			if(pageNo==1){
				refreshLayout.finishRefresh();
			}else{
				refreshLayout.finishLoadMore();
			}

			try {
				// A reply that cannot be parsed throws inside this try and ends in the failure
				// toast.
				JSONObject responseJson = JSON.parseObject(response);
				//解析list数组
				listArray = responseJson.getJSONArray("list");
				//刷新时只有回复带有list才清空旧数据
				if(pageNo==1 && listArray!=null){
					imageUrls.clear();
					formatDates.clear();
					doctorNames.clear();
					doctorTitles.clear();
					deptNames.clear();
					provinces.clear();
					hospitalNames.clear();
					patientNames.clear();
					regDates.clear();
					regTimes.clear();
					statuses.clear();
					createDates.clear();
				}
				//然后对Array中Items循环遍历
				for (int i = 0; i < listArray.size(); i++) {
					//依次取出array中的object对象
					listItem = listArray.getJSONObject(i);
					//拼接膏方图片地址
					imageUrls.add(ApplcationLike.IMAGE_BASE_UIL + listItem.getString("formulaHref"));
					formatDates.add(listItem.getString("formatCreateDate"));
					doctorNames.add(listItem.getString("doctorName"));
					doctorTitles.add(listItem.getString("doctorTitle"));
					deptNames.add(listItem.getString("deptName"));
					provinces.add(listItem.getString("hospProvince"));
					hospitalNames.add(listItem.getString("hospName"));
					patientNames.add(listItem.getString("pname"));
					regDates.add(listItem.getString("regDate"));
					regTimes.add(listItem.getString("regTime"));
					statuses.add(listItem.getString("status"));
					createDates.add(listItem.getString("createDate"));
				}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MyPasteActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				//这一页没读到，下次加载仍请求这一页
				if (pageNo > 1) {
					pageNo--;
				}
			}
			// setupViews runs after both success and failure, so the list is built or refreshed
			// even when this reply could not be read.
			setupViews();
			super.handleMessage(msg);
		}
	};
}
