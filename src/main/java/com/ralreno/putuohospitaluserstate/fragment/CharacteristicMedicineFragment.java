/*
 * Builds the traditional Chinese medicine tab: a banner pager, a department grid and an article
 * grid, all filled from a single "characteristic_medicine" request. initViews reads the stored
 * session and sends the signed-in request with sid when sid is not "1", and the public one
 * otherwise; both replies go to dataHandler. The handler refills eight string lists from the reply
 * and then calls updateUi, which builds fresh adapters over those lists and wires pull-to-refresh
 * to repeat the same choice of request. The hosting activity must be MainActivity.
 */
package com.ralreno.putuohospitaluserstate.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.MainActivity;
import com.ralreno.putuohospitaluserstate.adapter.CharacteristicDepartmentAdapter;
import com.ralreno.putuohospitaluserstate.adapter.Charactristic_medicine_TopViewPager;
import com.ralreno.putuohospitaluserstate.adapter.OldDoctorSayAdapter;
import com.ralreno.relyAndTool.base.ApplcationLike;
import com.ralreno.relyAndTool.base.BaseFragment;
import com.ralreno.relyAndTool.http.ApiRequest;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class CharacteristicMedicineFragment extends BaseFragment {

    private TextView stateText;//状态栏
    private Toolbar toolbar;
    private TextView titleText;
    private SmartRefreshLayout refreshLayout;
    private ViewPager bannerPager;
    private GridView deptGrid;              //显示医院科室
    private GridView bottomGrid;            //底部排行
    private JSONObject rootJson;
    private JSONArray banners;
    private JSONObject banner;
    private String imageUrl;
    private String href;
    private String response;
    private CircleIndicator indicator;
    private JSONArray deptList;
    private JSONObject dept;
    private JSONArray articles;
    private JSONObject article;
    /**
     * "1", the preference default, marks a user who is not signed in; it is read only in
     * initViews.
     */
    private String sid;
    private String accessToken;
    private String mobile;
    private int[] bannerImages = {
            R.mipmap.home_page_bannar1,
            R.mipmap.home_page_bannar1
    };
    /**
     * Filled in step by dataHandler, so a banner's image URL and its link share an index.
     */
    private List<String> bannerImageUrls = new ArrayList<String>();//图片资源List集合
    private List<String> bannerHrefs = new ArrayList<String>();//链接List集合
    /**
     * Parallel lists for the department grid: the name and the full page URL share an index.
     */
    private List<String> deptNames = new ArrayList<String>();   //科室名称
    private List<String> deptUrls = new ArrayList<String>();    //科室网页地址
    /**
     * Four parallel lists for the article grid, one entry per article at the same index.
     */
    private List<String> articleTitles = new ArrayList<String>();//文章标题
    private List<String> articleDescriptions = new ArrayList<String>();//文章描述
    private List<String> articleImages = new ArrayList<String>();//文章图片地址
    private List<String> articleLinks = new ArrayList<String>();//文章地址

    /**
     * Neither parameter is used; the fragment gets an empty argument bundle.
     */
    public static CharacteristicMedicineFragment newInstance(String param, Context context) {
        Bundle args = new Bundle();
        CharacteristicMedicineFragment fragment = new CharacteristicMedicineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_characteristic_medicine,null);
        initViews(root);
        return root;
    }

    private void initViews(View root){
        stateText = root.findViewById(R.id.text_state);
        toolbar = root.findViewById(R.id.characteristic_medicine_toolbar);
        titleText = root.findViewById(R.id.toolbar_title_text);
        titleText.setText("特色中医");
        ((MainActivity)getActivity()).setSupportActionBar(toolbar);
        refreshLayout = root.findViewById(R.id.refreshLayout_chracteristic_medicine);
        bannerPager = root.findViewById(R.id.characteristic_medicine_title_bannar);
        indicator = root.findViewById(R.id.little_btn_viewpager);
        deptGrid = root.findViewById(R.id.characteristic_medicine_gridview);
        bottomGrid = root.findViewById(R.id.characteristic_medicine_botton_grideview);
        // Any exception while reading preferences falls back to the public load.
        try{
            //加载用户信息
            SharedPreferences preferences = getActivity().getSharedPreferences("userdata",
                    Context.MODE_PRIVATE);
            accessToken = preferences.getString("access_token","1");
            sid = preferences.getString("sid", "1");
            mobile = preferences.getString("mobile","1");
            if (!sid.equals("1")){
                //登陆用户
                loadAuthorizedData();
            }else {
                //未登录用户
                loadPublicData();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            loadPublicData();
        }
    }

    /**
     * 加载已登录用户数据
     */
    private void loadAuthorizedData(){
        // The map holds only hospitalId and sid, with no timestamp or signature added.
        final Map<String,String> params = new HashMap<>();
        params.put("hospitalId", ApplcationLike.HospitalID);
        params.put("sid",sid);

        // The worker thread only posts back to the UI thread, so the request is always started
        // from the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fourth argument is 1 here and 0 in loadPublicData; both replies are
                        // parsed by the same dataHandler.
                        ApiRequest.startRequest(params,getActivity(),"characteristic_medicine", 1, dataHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * 加载未登录用户数据
     */
    private void loadPublicData(){
        // Same request as loadAuthorizedData but without sid.
        final Map<String,String> params = new HashMap<>();
        params.put("hospitalId", ApplcationLike.HospitalID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequest.startRequest(params,getActivity(),"characteristic_medicine", 0, dataHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs after every reply, so status-bar setup, the refresh listener and all three adapters are
     * created again each time over the current list contents.
     */
    private void updateUi(){
        super.setTranslucentStatus();
        super.applyStatusBarPadding(stateText);

        // Pull-to-refresh reloads the same variant as the first load: signed-in data for a stored sid.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Tests sid as stored by initViews, which refreshing does not reread.
                if (!sid.equals("1")) {
                    loadAuthorizedData();
                } else {
                    loadPublicData();
                }
            }
        });
        //设置图片滚动控件
        Charactristic_medicine_TopViewPager charactristic_medicine_topViewPager = new Charactristic_medicine_TopViewPager(getActivity(),bannerImageUrls,bannerHrefs);
        // A new pager adapter reads the shared banner lists as filled by the latest reply.
        bannerPager.setAdapter(charactristic_medicine_topViewPager);
        // The indicator is bound for zero banners or for two or more; with exactly one banner it
        // is left unbound.
        if (bannerImageUrls.size()!=1){
            indicator.setViewPager(bannerPager);
        }

        //设置科室网格控件
        CharacteristicDepartmentAdapter characteristicDepartmentAdapter = new CharacteristicDepartmentAdapter(getActivity(),deptNames,deptUrls);
        deptGrid.setAdapter(characteristicDepartmentAdapter);

        //设置底部排行控件
        OldDoctorSayAdapter oldDoctorSayAdapter = new OldDoctorSayAdapter(getActivity(),articleTitles,articleDescriptions,articleImages,articleLinks);
        bottomGrid.setAdapter(oldDoctorSayAdapter);
    }

    //更新UI
    private Handler dataHandler = new Handler() {
        // msg.obj carries the raw reply string; the three arrays are parsed in order: "banna",
        // "hospDeptList", "articleList".
        @Override
        public void handleMessage(Message msg) {
            response = (String) msg.obj;
            try {
                // Called first so the refresh spinner stops even when the parsing below throws.
                refreshLayout.finishRefresh();
                rootJson = JSONObject.parseObject(response);
                // If "banna" is missing, the banner lists are still cleared, size() on null
                // throws, and the department and article lists keep their earlier rows.
                banners = rootJson.getJSONArray("banna");
                // The lists are created at declaration, so this test always passes and the lists
                // are always cleared before refilling, which stops repeated loads from adding
                // duplicates.
                if (bannerImageUrls!=null||bannerHrefs!=null){
                    bannerImageUrls.clear();
                    bannerHrefs.clear();
                }
                for (int i=0;i<banners.size();i++){
                    banner = (JSONObject) banners.get(i);
                    // Joined with no separator, e.g. an image path "a.png" becomes IMAGE_BASE_UIL
                    // followed directly by "a.png".
                    imageUrl = ApplcationLike.IMAGE_BASE_UIL+(String) banner.get("image");
                    href = (String) banner.get("href");
                    bannerHrefs.add(href);              //给链接集合赋值
                    bannerImageUrls.add(imageUrl);      //给图片资源集合赋值
                }
                deptList = rootJson.getJSONArray("hospDeptList");
                if (deptNames!=null||deptUrls!=null){
                    deptNames.clear();
                    deptUrls.clear();
                }
                for (int i=0;i<deptList.size();i++){
                    dept = (JSONObject) deptList.get(i);
                    deptNames.add((String) dept.get("deptName"));
                    // The department page path comes from the "href" field and is joined to the web
                    // host, like the article links.
                    deptUrls.add(ApplcationLike.WEB_BASE_UIL+(String) dept.get("href"));
                }
                articles = rootJson.getJSONArray("articleList");
                if (articleTitles!=null||articleDescriptions!=null||articleImages!=null||articleLinks!=null){
                    articleTitles.clear();
                    articleDescriptions.clear();
                    articleImages.clear();
                    articleLinks.clear();
                }
                for (int i=0;i<articles.size();i++){
                    article = (JSONObject) articles.get(i);
                    articleTitles.add((String) article.get("title"));
                    articleDescriptions.add((String) article.get("description"));
                    // Article images use the image host and article links use the web host.
                    articleImages.add(ApplcationLike.IMAGE_BASE_UIL+(String) article.get("image"));
                    articleLinks.add(ApplcationLike.WEB_BASE_UIL+(String) article.get("link"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the adapters are rebuilt even after a failed parse, over
            // whatever the lists hold at that point.
            updateUi();
            super.handleMessage(msg);
        }
    };
}
