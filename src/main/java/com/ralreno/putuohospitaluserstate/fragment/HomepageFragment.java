/*
 * Builds the home screen from one server reply. It reads the login state from the "userdata"
 * preferences and requests the home payload. That payload fills banners, a navigation grid, a care
 * grid, an expert pager, a lead article, an article list and a notice view. Each request goes
 * through ApiRequest with dataHandler as the callback; the handler parses the JSON string in
 * msg.obj into parallel field lists, then showHomeData builds adapters from those lists and wires
 * the listeners. A stored sid other than the default "1" selects the signed-in request, which also
 * sends the sid; otherwise the guest request is sent. Click handlers later read the same lists and
 * URL fields by position, and pull-to-refresh repeats the load-and-show cycle.
 */
package com.ralreno.putuohospitaluserstate.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingForPayOverMapActivity;
import com.ralreno.putuohospitaluserstate.activity.Map.FindNursingMapActivity;
import com.ralreno.putuohospitaluserstate.activity.Nuerse.NuersMainActivity;
import com.ralreno.putuohospitaluserstate.activity.web.WebActivity;
import com.ralreno.putuohospitaluserstate.adapter.AutoRefreshViewPagerAdApter;
import com.ralreno.putuohospitaluserstate.adapter.HomeTopViewPager;
import com.ralreno.putuohospitaluserstate.adapter.HomeTopGridAdapter;
import com.ralreno.putuohospitaluserstate.adapter.NewListAdapter;
import com.ralreno.putuohospitaluserstate.adapter.NursingGridAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseFragment;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.ralreno.relyAndTool.util.ImageLoader;
import com.ralreno.relyAndTool.widget.LoadingDialog;
import com.ralreno.relyAndTool.widget.Mydialog;
import com.ralreno.relyAndTool.widget.NoticeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

/**
 * Serves as the only click listener for the section layouts and the only item listener for the two
 * grids and the news list. Both callbacks dispatch on the id of the view that fired, so ids with
 * no matching case are ignored.
 */
public class HomepageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ViewPager topBannerPager, expertPager;
    private CircleIndicator topBannerIndicator, doctorIndicator;
    private LinearLayout shopTreatmentLayout,seeMoreDoctorLayout,bigNewLayout,seeMoreNewsLayout;
    private SmartRefreshLayout refreshLayout;
    private GridView topGrid,nursingGrid;
    private ListView newsList;
    /**
     * Each holds the object most recently read while parsing its array; after a parse it refers to
     * the last element. They serve only as loop variables.
     */
    private JSONObject careNavItem,currentDoctor;

    private NoticeView noticeView;
    private ImageView firstArticleImage;
    private TextView firstArticleTitle, firstArticleContent, firstArticleTime;
    private TextView doctorName,doctorTitle,doctorGoodFor,doctorNowSetView,doctorNowSetContentView;
    private ImageView doctorImage;
    /**
     * These card views are reassigned for every expert card inflated in showHomeData, so
     * afterwards they point at the last card's views; each card itself is kept in doctorViews.
     */
    private View doctorItemView;
    /**
     * Inflated expert cards, one per parsed doctor and in the same order as the doctor lists
     * below; the parse clears it and showHomeData refills it.
     */
    private List<View> doctorViews = new ArrayList<>();
    private HomeTopViewPager topBannerAdapter;
    private AutoRefreshViewPagerAdApter autoRefreshAdapter;
    private HomeTopGridAdapter topGridAdapter;
    private NursingGridAdapter nursingAdapter;
    private NewListAdapter newsAdapter;

    /**
     * Read from the "userdata" preferences with "1" as the default, so an sid of "1" marks guest
     * mode throughout this class.
     */
    private String sid, accessToken, mobile;
    private SharedPreferences.Editor sharedPrefsEditor;
    /**
     * Only the guest load assigns this field; the signed-in load starts its own local thread.
     */
    private Thread loadThread;
    private Mydialog confirmDialog;
    private LoadingDialog loadingDialog;
    /**
     * Number of experts in the last parsed doctorList; showHomeData inflates exactly this many
     * cards and reads indexes 0 to doctorCount - 1 of each doctor list.
     */
    private int doctorCount;
    /**
     * Parallel lists with one entry per expert at the same index. Image URLs carry the image base
     * prefix and links carry the web base prefix; the other fields are taken from the JSON as they
     * are.
     */
    private List<String>
            doctorImageUrls = new ArrayList<>(), doctorNames = new ArrayList<>(), doctorTitles = new ArrayList<>(),
            doctorGoodForList = new ArrayList<>(), doctorNowSetList = new ArrayList<>(),
            doctorNowSetContentList = new ArrayList<>(), doctorLinks = new ArrayList<>();

    /**
     * Parallel lists per section: care-nav images, remarks and titles; dates, links and titles of
     * the non-lead articles; banner images and links; notice titles, links and descriptions. Index
     * i in a section's lists always describes the same item.
     */
    private List<String>  careNavImages = new ArrayList<>(), careNavRemarks = new ArrayList<>(),careNavTitles = new ArrayList<>(),
                    articleDates = new ArrayList<>(),articleLinks = new ArrayList<>(), articleTitles = new ArrayList<>(),
                    bannerImages = new ArrayList<>(), bannerLinks = new ArrayList<>(), noticeTitles = new ArrayList<>(),
                    noticeLinks = new ArrayList<>(), noticeDescriptions = new ArrayList<>(),spareList1 = new ArrayList<>();

    /**
     * Top-grid entries. navLinks holds each item's raw href, and onItemClick prefixes it with the
     * web base when opening positions 1 and 2.
     */
    private List<String> navImages = new ArrayList<>(), navTitles = new ArrayList<>(), navRemarks = new ArrayList<>(),
                    navLinks = new ArrayList<>(), spareList2 = new ArrayList<>(), spareList3 = new ArrayList<>(),
                    spareList4 = new ArrayList<>(), spareList5 = new ArrayList<>();
    /**
     * The two see-more URLs are complete by the end of parsing, while the lead article's link is
     * stored raw and prefixed in onClick.
     */
    private String moreExpertsUrl,moreArticlesUrl,firstArticleLink;
    /**
     * Decides which activity signed-in care-grid taps open in onItemClick; it starts false.
     */
    private boolean nursingPayOver = false;

    /**
     * Creates the fragment with an empty argument bundle; neither param nor context is stored, so
     * the instance is the same whatever is passed.
     */
    public static HomepageFragment newInstance(String param, Context context) {
        Bundle args = new Bundle();
        HomepageFragment fragment = new HomepageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every view field from the inflated layout, then starts the first load. Because the
     * load is chosen here, the request goes out while onCreateView runs, before the view is
     * returned.
     */
    private void initViews(View view) {
        topBannerPager = view.findViewById(R.id.home_Top_viewPager);
        topBannerIndicator = view.findViewById(R.id.little_btn_viewpager);
        shopTreatmentLayout = view.findViewById(R.id.ll_shop_Treatment);
        topGrid = view.findViewById(R.id.Top_120_grideView);
        nursingGrid = view.findViewById(R.id.nursing_grideView);
        doctorIndicator = view.findViewById(R.id.doctor_viewpager_cic);
        expertPager = view.findViewById(R.id.expert_recommendation_viewpager);
        newsList = view.findViewById(R.id.news_list);
        seeMoreDoctorLayout = view.findViewById(R.id.ll_see_more_doctor);
        bigNewLayout = view.findViewById(R.id.ll_big_new);
        seeMoreNewsLayout = view.findViewById(R.id.ll_see_moer_news);
        refreshLayout = view.findViewById(R.id.refreshLayout_home);
        noticeView = view.findViewById(R.id.noticeView);
        firstArticleImage = view.findViewById(R.id.article_first_image);
        firstArticleTitle = view.findViewById(R.id.article_first_title);
        firstArticleContent = view.findViewById(R.id.article_first_content);
        firstArticleTime = view.findViewById(R.id.article_fist_time);

        // The kept editor is committed with no pending edits, so the stored user data is left
        // unchanged.
        sharedPrefsEditor = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.commit();
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
            accessToken = prefs.getString("access_token", "1");
            sid = prefs.getString("sid", "1");
            mobile = prefs.getString("mobile", "1");
            // sid falls back to "1" when it was never stored, so a missing login sends the guest
            // request; any exception while reading also falls back to the guest request below.
            if (!sid.equals("1")) {
                //已经登录的数据加载
                loadHomeData();
            } else {
                //未登录的游客模式数据加载
                loadGuestHomeData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadGuestHomeData();
        }
    }


    /**
     * Opens the dialer with the number filled in through ACTION_DIAL, which does not place the
     * call itself. If starting the activity throws, for instance when no dialer exists, a toast is
     * shown instead.
     */
    private void callPhone(String number) {
        try {
            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + number));
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(phoneIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "模拟器没有打电话操作！谢谢", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Signed-in load: sends the hospital id and the stored sid with mode argument 1. It shows a
     * fresh loading dialog, which dataHandler dismisses when the reply arrives.
     */
    private void loadHomeData() {
        final Map<String, String> params = new HashMap<>();
        params.put("hospitalId", ApplcationLike.HospitalID);
        params.put("sid", sid);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // The thread only posts back to the UI thread, so ApiRequest.startRequest itself is called
        // on the main thread.
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequest.startRequest(params, getActivity(), "Home_fragment", 1, dataHandler);
                    }
                });
            }
        });
        loadThread.start();
    }


    /**
     * Receives the reply for both load paths; msg.obj must be the JSON string. The refresh state
     * and the dialog are ended first so they close even when parsing fails. A missing key or a
     * wrong type in a required section throws, is printed, and skips showHomeData, leaving the
     * views built by the previous show.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.finishRefresh(); //结束加载刷新状态
            loadingDialog.dismiss();
            String json = (String) msg.obj;
            try {
                // Sections read below: banna, noticeList, navBar, an optional careNavBar,
                // doctorList, moreExpertsUrl, moreHealthyArticlesUrl, and articlesMap with first
                // and others. Each list section is cleared before it is refilled, so a refresh
                // replaces the data rather than appending to it.
                JSONObject jsonObject = JSON.parseObject(json);
                JSONArray bannaList = jsonObject.getJSONArray("banna"); //获取轮播图基本信息list
                //在的时候就要在清空
                if (bannerImages != null) {
                    bannerImages.clear();
                }
                if (bannerLinks != null) {
                    bannerLinks.clear();
                }

                for (int i = 0; i < bannaList.size(); i++) {
                    JSONObject item = bannaList.getJSONObject(i);
                    String link = (String) item.get("href");
                    // Banner image paths get the image base prefix, so "a.png" becomes
                    // IMAGE_BASE_UIL + "a.png"; links are kept raw.
                    String image = ApplcationLike.IMAGE_BASE_UIL + (String) item.get("image");
                    bannerImages.add(image);
                    bannerLinks.add(link);
                }
                //组装公告数据
                JSONArray noticeList = jsonObject.getJSONArray("noticeList");
                // Notices feed the scrolling notice view, with titles, descriptions and links kept
                // at matching indexes.
                if (noticeTitles != null || noticeLinks != null || noticeDescriptions != null) {
                    noticeTitles.clear();
                    noticeLinks.clear();
                    noticeDescriptions.clear();
                }
                for (int i = 0; i < noticeList.size(); i++) {
                    JSONObject item = noticeList.getJSONObject(i);
                    String description = (String) item.get("description");
                    String title = (String) item.get("title");
                    String link = (String) item.get("link");
                    noticeTitles.add(title);
                    noticeLinks.add(link);
                    noticeDescriptions.add(description);
                }
                //组装导航栏数据
                JSONArray navList = jsonObject.getJSONArray("navBar");
                if (navImages != null || navTitles != null || navRemarks != null) {
                    navImages.clear();
                    navTitles.clear();
                    navRemarks.clear();
                    navLinks.clear();
                }
                // Nav items become the top grid, and a nav item's index here is the grid position
                // that onItemClick switches on.
                for (int i = 0; i < navList.size(); i++) {
                    JSONObject item = navList.getJSONObject(i);
                    String image = ApplcationLike.IMAGE_BASE_UIL + (String) item.get("image");
                    String title = (String) item.get("title");
                    String remarks = (String) item.get("remarks");
                    String link = (String) item.get("href");
                    navImages.add(image);
                    navTitles.add(title);
                    navRemarks.add(remarks);
                    navLinks.add(link);
                }
                //组装导航栏数据
                try {
                    JSONArray careNavList = jsonObject.getJSONArray("careNavBar");
                    if (careNavImages != null || careNavRemarks != null || careNavTitles != null) {
                        careNavImages.clear();
                        careNavRemarks.clear();
                        careNavTitles.clear();
                    }
                    for (int i = 0; i < careNavList.size(); i++) {
                        careNavItem = careNavList.getJSONObject(i);
                        String image = (String) careNavItem.get("image");
                        String title = (String) careNavItem.get("title");
                        String remarks = (String) careNavItem.get("remarks");
                        careNavImages.add(image);
                        careNavRemarks.add(remarks);
                        careNavTitles.add(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //组装专家列表
                JSONArray expertList = jsonObject.getJSONArray("doctorList");
                // doctorCount is set before the loop so showHomeData inflates one card per array
                // element; doctorViews is cleared here because the cards are rebuilt on every
                // show.
                doctorCount = expertList.size();
                if (doctorViews != null ||doctorImageUrls != null || doctorNames != null || doctorTitles != null || doctorGoodForList != null ||
                        doctorNowSetList != null || doctorNowSetContentList != null || doctorLinks != null) {
                    doctorViews.clear();
                    doctorImageUrls.clear();
                    doctorNames.clear();
                    doctorTitles.clear();
                    doctorGoodForList.clear();
                    doctorNowSetList.clear();
                    doctorNowSetContentList.clear();
                    doctorLinks.clear();
                }
                for (int i = 0; i < expertList.size(); i++) {
                    currentDoctor = expertList.getJSONObject(i);
                    String doctorName = (String) currentDoctor.get("doctorName");
                    String link = (String) currentDoctor.get("href");
                    String skilled = (String) currentDoctor.get("skilled");
                    String title = (String) currentDoctor.get("title");
                    String descContent = (String) currentDoctor.get("descContent");
                    String descTitle = (String) currentDoctor.get("descTitle");
                    String photo = (String) currentDoctor.get("photo");
                    String image = ApplcationLike.IMAGE_BASE_UIL + photo;

                    doctorImageUrls.add(image);
                    doctorNames.add(doctorName);
                    doctorTitles.add(title);
                    doctorGoodForList.add(skilled);
                    doctorNowSetList.add(descTitle);
                    doctorNowSetContentList.add(descContent);
                    // Doctor links get the web base prefix here, whereas nav and article links are
                    // prefixed only when clicked.
                    doctorLinks.add(ApplcationLike.WEB_BASE_UIL + link);
                }
                //获取更多专家页面的URL
                moreExpertsUrl = ApplcationLike.WEB_BASE_UIL + jsonObject.getString("moreExpertsUrl");
                //获取更多健康咨询的URL
                moreArticlesUrl = ApplcationLike.WEB_BASE_UIL + jsonObject.getString("moreHealthyArticlesUrl");
                //组装文章列表
                JSONObject articlesMap = JSON.parseObject(jsonObject.getString("articlesMap"));
                // articlesMap and its first entry are read with getString and parsed again into
                // objects; the lead article fills the header views directly instead of going
                // through an adapter.
                JSONObject first = JSON.parseObject(articlesMap.getString("first"));
                String firstCreateDate = first.getString("createDate");
                String firstDescription = first.getString("description");
                String firstImage = ApplcationLike.IMAGE_BASE_UIL + first.getString("image");
                // Kept in a field because onClick builds the big-article URL from it later,
                // prefixed with WEB_BASE_UIL.
                firstArticleLink = first.getString("link");
                String firstTitle = first.getString("title");
                //对头文章赋值
                ImageLoader.loadImage(getActivity(), firstImage, firstArticleImage);
                firstArticleTitle.setText(firstTitle);
                firstArticleContent.setText(firstDescription);
                firstArticleTime.setText(firstCreateDate);
                // The remaining articles feed the news list; only their dates, links and titles
                // are kept.
                JSONArray otherList = articlesMap.getJSONArray("others");
                if (articleDates != null || articleLinks != null || articleTitles != null) {
                    articleDates.clear();
                    articleLinks.clear();
                    articleTitles.clear();
                }
                for (int i = 0; i < otherList.size(); i++) {
                    JSONObject oneOfOthers = otherList.getJSONObject(i);
                    String createDate = oneOfOthers.getString("createDate");
                    String link = oneOfOthers.getString("link");
                    String title = oneOfOthers.getString("title");
                    articleDates.add(createDate);
                    articleLinks.add(link);
                    articleTitles.add(title);
                }
                // Reached only after every required section has parsed, so the adapters are built
                // only from a parse that reached this point.
                showHomeData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    //显示数据的方法
    private void showHomeData() {
        //现阶段首页数据加载完成加载完成
        topBannerAdapter = new HomeTopViewPager(getActivity(), bannerImages, bannerLinks);
        // New adapters are built over the shared field lists on every show, so each refresh
        // replaces the previous ones. The banner indicator is attached only when the count differs
        // from one: a single banner shows no dots, while three banners show three.
        topBannerPager.setAdapter(topBannerAdapter);
        if (bannerImages.size() != 1) {
            topBannerIndicator.setViewPager(topBannerPager);
        }

        //导航栏数据显示页面
       topGridAdapter = new HomeTopGridAdapter(getActivity(), navTitles, navRemarks, navImages);
       topGrid.setAdapter(topGridAdapter);

        //护理二级分类显示
        nursingAdapter = new NursingGridAdapter(getActivity(), careNavTitles, careNavRemarks, careNavImages);
        // The care grid shows the care-nav lists, which may be empty or stale if the careNavBar
        // step failed.
        nursingGrid.setAdapter(nursingAdapter);

        //循环拿数据 生成View显示
        for (int i = 0; i < doctorCount; i++) {
            // Each card is inflated with no parent and filled from index i of the doctor lists.
            // The image and link are not set here; they are handed to the pager adapter through
            // doctorImageUrls and doctorLinks.
            doctorItemView = getActivity().getLayoutInflater().inflate(R.layout.expert_item_view, null);
            doctorImage = doctorItemView.findViewById(R.id.doctor_image);
            doctorName = doctorItemView.findViewById(R.id.doctor_name);
            doctorTitle = doctorItemView.findViewById(R.id.doctor_title);
            doctorGoodFor = doctorItemView.findViewById(R.id.doctor_good_for);
            doctorNowSetView = doctorItemView.findViewById(R.id.doctor_now_set);
            doctorNowSetContentView = doctorItemView.findViewById(R.id.doctor_now_set_content);
            doctorName.setText(doctorNames.get(i));
            doctorTitle.setText(doctorTitles.get(i));
            doctorGoodFor.setText(doctorGoodForList.get(i));
            doctorNowSetView.setText(doctorNowSetList.get(i));
            doctorNowSetContentView.setText(doctorNowSetContentList.get(i));
            doctorViews.add(doctorItemView);
        }

        autoRefreshAdapter = new AutoRefreshViewPagerAdApter(getActivity(),doctorViews,doctorLinks,doctorImageUrls);
        //专家列表的显示
        expertPager.setAdapter(autoRefreshAdapter);
        // Same rule as for the banners: a single expert gets no indicator.
        if (doctorCount != 1) {
            doctorIndicator.setViewPager(expertPager);
        }

        //新闻列表内容显示
        newsAdapter = new NewListAdapter(getActivity(), articleTitles, articleDates);
        newsList.setAdapter(newsAdapter);
        // Called after setAdapter because fitListViewHeight reads the adapter back from the list.
        fitListViewHeight(newsList);


        //监听加载
        shopTreatmentLayout.setOnClickListener(this);
        // Listeners are attached only after a successful show, so until then taps on these
        // sections and grids do nothing.
        seeMoreDoctorLayout.setOnClickListener(this);
        bigNewLayout.setOnClickListener(this);
        seeMoreNewsLayout.setOnClickListener(this);
        topGrid.setOnItemClickListener(this);
        nursingGrid.setOnItemClickListener(this);
        newsList.setOnItemClickListener(this);

        // Pull-to-refresh re-reads the login state, so signing in or out since the first load
        // changes which request is sent; dataHandler ends the refresh animation when the reply
        // comes.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                //加载重新请求数据
                //判断用户登录状态
                try {
                    SharedPreferences prefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                    accessToken = prefs.getString("access_token", "1");
                    sid = prefs.getString("sid", "1");
                    mobile = prefs.getString("mobile", "1");
                    if (!sid.equals("1")) {
                        //已经登录的数据加载
                        loadHomeData();
                    } else {
                        //未登录的游客模式数据加载
                        loadGuestHomeData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadGuestHomeData();
                }
            }
        });

        //公告
        noticeView.setNotices(getActivity(), noticeTitles, noticeDescriptions, noticeLinks);
        // Only asks the VM to collect garbage; the request may be ignored.
        System.gc();
    }

    /**
     * Guest load: the same as the signed-in load but without sid and with mode argument 0; the
     * thread is kept in loadThread.
     */
    private void loadGuestHomeData() {
        final Map<String, String> params = new HashMap<>();
        params.put("hospitalId", ApplcationLike.HospitalID);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequest.startRequest(params, getActivity(), "Home_fragment", 0, dataHandler);
                    }
                });
            }
        });
        loadThread.start();
    }

    //动态设置listView的高度
    public void fitListViewHeight(ListView listView) {
        //获得适配器
        NewListAdapter listAdapter = (NewListAdapter) listView.getAdapter();
        // A list with no adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }
        //将Item全部求出来 相加就是ListView的总长度
        int totalHeight = 0;
        // Each row is built fresh with getView and measured with unspecified width and height
        // (measure spec 0), so each row contributes its natural wrap height.
        int itemSize = listAdapter.getCount();
        for (int i = 0; i < itemSize; i++) {
            View itemView = listAdapter.getView(i, null, listView);
            itemView.measure(0, 0);
            totalHeight = totalHeight + itemView.getMeasuredHeight();
        }
        //取出参数
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Setting the layout height to this total lets the list show every row without scrolling
        // itself.
        int dividerHeight = listView.getDividerHeight();
        // The total is the row heights plus one divider between each pair of rows. For example, 4
        // rows of 100px with a 2px divider gives 400 + 2 × 3 = 406px, and no rows give 0.
        layoutParams.height = totalHeight + (dividerHeight * Math.max(0, listAdapter.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 10, 0, 10);
        // The params are cast to MarginLayoutParams, so the list's parent must supply
        // margin-capable params; the margins are 10 pixels above and below.
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Opens WebActivity for three of the sections, passing a page key, a title and the target URL
     * in webUil. Taps on the treatment layout fall through to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_see_more_doctor:
                Intent intentDoctors = new Intent(getActivity(), WebActivity.class);
                intentDoctors.putExtra("web", "see_more_doctor");
                intentDoctors.putExtra("title", "专家列表");
                intentDoctors.putExtra("webUil", moreExpertsUrl);
                getActivity().startActivity(intentDoctors);
                break;
            // The lead article's URL is built when tapped from its raw link, whereas the see-more
            // URLs were built during parsing.
            case R.id.ll_big_new:
                Intent intentArticle = new Intent(getActivity(), WebActivity.class);
                intentArticle.putExtra("web", "new_have_pic");
                intentArticle.putExtra("title", "文章详情");
                // The first article link is joined to the web host, like the other articles and
                // the more-links.
                intentArticle.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + firstArticleLink);
                getActivity().startActivity(intentArticle);
                break;
            case R.id.ll_see_moer_news:
                Intent intentNursing = new Intent(getActivity(), WebActivity.class);
                intentNursing.putExtra("web", "see_moer_news");
                intentNursing.putExtra("title", "咨询列表");
                intentNursing.putExtra("webUil", moreArticlesUrl);
                getActivity().startActivity(intentNursing);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates with a null root, so the layout params declared on the XML root are not applied.
     * initViews then starts the first load, whose reply arrives later through dataHandler.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches first on the id of the grid or list that was tapped, then on the position;
        // positions without a case do nothing.
        switch (parent.getId()) {
            case R.id.Top_120_grideView:
                switch (position) {
                    //120拨号
                    case 0:
                        // Position 0 asks for confirmation before opening the dialer with 120;
                        // confirmDialog is a field so that the button callback can dismiss the
                        // same dialog.
                        confirmDialog = new Mydialog(getActivity(), R.style.dialog, "是否拨打120呼救！",
                                new Mydialog.OnButtonClickListener() {
                                    @Override
                                    public void onButtonClick(Dialog dialog, boolean confirm) {
                                        if (confirm) {
                                            callPhone("120");
                                            confirmDialog.dismiss();
                                            System.gc();
                                        } else {
                                            confirmDialog.dismiss();
                                        }
                                    }
                                });
                        confirmDialog.setTitleText("温馨提示您");
                        confirmDialog.show();
                        break;
                    //跳转预约挂号
                    case 1:
                        Intent appointmentIntent = new Intent(getActivity(), WebActivity.class);
                        appointmentIntent.putExtra("web", "appointment");
                        appointmentIntent.putExtra("title", "预约挂号");
                        // Positions 1 and 2 index navLinks directly, so the nav section must hold
                        // at least position + 1 items.
                        appointmentIntent.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + navLinks.get(position));
                        getActivity().startActivity(appointmentIntent);
                        break;
                    //跳转排队叫号
                    case 2:
                        Intent lineAndCallNumIntent = new Intent(getActivity(), WebActivity.class);
                        lineAndCallNumIntent.putExtra("web", "line_and_callNum");
                        lineAndCallNumIntent.putExtra("title", "排队叫号");
                        lineAndCallNumIntent.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + navLinks.get(position));
                        getActivity().startActivity(lineAndCallNumIntent);
                        break;
                }

                break;
            case R.id.nursing_grideView:
                // sid is re-read on each tap so that a login made after the home data loaded is
                // taken into account.
                SharedPreferences prefs = getActivity().getSharedPreferences("userdata", Context.MODE_PRIVATE);
                sid = prefs.getString("sid", "1");
                switch (position) {
                    //标护
                    case 0:
                        // Guests get a prompt; confirming opens the login screen and finishes the
                        // host activity.
                        if ("1".equals(sid)) {
                            //游客模式，需要登录才能使用该功能
                            confirmDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！",
                                    new Mydialog.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(Dialog dialog, boolean confirm) {
                                            if (confirm) {
                                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                                confirmDialog.dismiss();
                                                System.gc();
                                            } else {
                                                confirmDialog.dismiss();
                                            }
                                        }
                                    });
                            confirmDialog.setTitleText("温馨提示您");
                            confirmDialog.show();
                        } else {
                            // Signed-in users go to the pay-over map screen when nursingPayOver is
                            // set, and otherwise to the nurse main screen with type "standard".
                            if (nursingPayOver){
                                Intent intent = new Intent(getActivity(), FindNursingForPayOverMapActivity.class);
                                getActivity().startActivity(intent);
                            }else{
                                Intent intent = new Intent(getActivity(), NuersMainActivity.class);
                                intent.putExtra("type","standard");
                                getActivity().startActivity(intent);
                            }
                        }
                        break;
                    //重症护理
                    case 1:
                        // Same guest check as position 0; signed-in users without the flag open
                        // the nursing map with type "severe" instead.
                        if ("1".equals(sid)) {
                            //游客模式，需要登录才能使用该功能
                            confirmDialog = new Mydialog(getActivity(), R.style.dialog, "是否要登录账号！",
                                    new Mydialog.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(Dialog dialog, boolean confirm) {
                                            if (confirm) {
                                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                                confirmDialog.dismiss();
                                                System.gc();
                                            } else {
                                                confirmDialog.dismiss();
                                            }
                                        }
                                    });
                            confirmDialog.setTitleText("温馨提示您");
                            confirmDialog.show();
                        } else {
                            if (nursingPayOver){
                                Intent intent = new Intent(getActivity(), FindNursingForPayOverMapActivity.class);
                                getActivity().startActivity(intent);
                            }else{
                                Intent intent = new Intent(getActivity(), FindNursingMapActivity.class);
                                intent.putExtra("type","severe");
                                getActivity().startActivity(intent);
                            }
                        }
                        break;
                }
                break;
            case R.id.news_list:
                // Only the first four articles open. The cases differ only in their page key,
                // "new0" to "new3", and each URL is the web base plus that article's raw link.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(getActivity(), WebActivity.class);
                        intent0.putExtra("web", "new0");
                        intent0.putExtra("title", "咨询详情");
                        intent0.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + articleLinks.get(position));
                        getActivity().startActivity(intent0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(getActivity(), WebActivity.class);
                        intent1.putExtra("web", "new1");
                        intent1.putExtra("title", "咨询详情");
                        intent1.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + articleLinks.get(position));
                        getActivity().startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), WebActivity.class);
                        intent2.putExtra("web", "new2");
                        intent2.putExtra("title", "咨询详情");
                        intent2.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + articleLinks.get(position));
                        getActivity().startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), WebActivity.class);
                        intent3.putExtra("web", "new3");
                        intent3.putExtra("title", "咨询详情");
                        intent3.putExtra("webUil", ApplcationLike.WEB_BASE_UIL + articleLinks.get(position));
                        getActivity().startActivity(intent3);
                        break;
                }
                break;
        }
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
