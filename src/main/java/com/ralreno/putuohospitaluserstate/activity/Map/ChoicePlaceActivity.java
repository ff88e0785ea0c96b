/*
 * Lets the user type a place name, pick one of the Baidu map suggestions and return that choice to
 * the calling screen. onCreate inflates the layout, then initViews finds the views and
 * initListeners creates the PoiSearch and SuggestionSearch clients with this activity as their
 * listener. Each non-empty edit of the search box requests suggestions limited to city;
 * onGetSuggestionResult fills the dropdown and, on a tap, returns the picked text as the "place"
 * extra with result code 1. The POI callbacks only report their results in toasts.
 */
package com.ralreno.putuohospitaluserstate.activity.Map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.ActivityHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChoicePlaceActivity extends BaseActivity implements View.OnClickListener
,OnGetPoiSearchResultListener, OnGetSuggestionResultListener{
    private TextView stateText;
    private AutoCompleteTextView searchInput;
    private JSONObject jsonResult;
    private ArrayList<String> suggestions;
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;
    private ArrayAdapter<String> adapter;
    /**
     * Limits every suggestion request to this city; no code in this class changes it.
     */
    private String city="上海";
    private ImageView clearButton;
    private TextView cancelText;
    private Handler parseHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String jsonStr=(String)msg.obj;
            try {
                jsonResult=new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    private void initViews(){
        cancelText=findViewById(R.id.cacel_find_place);
        stateText=findViewById(R.id.text_state);
        searchInput=findViewById(R.id.searchKey);
        clearButton=findViewById(R.id.clear_put_text);
        initListeners();
    }

    /**
     * Both search clients must be created and given this listener before the text watcher below
     * can send a request. The adapter set here starts empty and is replaced on every suggestion
     * result.
     */
    private void initListeners(){
        super.initStatusBar();
        super.setStatusBarView(stateText);
        poiSearch=PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch=SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);
        searchInput.setAdapter(adapter);
        // A threshold of 1 lets the dropdown open after a single typed character.
        searchInput.setThreshold(1);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box, for example after the clear button sets "", sends no request.
                if (s.length()>0){
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(s.toString()).city(city));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        clearButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cacel_find_place:
                finish();
                break;
            case R.id.clear_put_text:
                searchInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_place_map);
        initViews();
        ActivityHolder.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 释放两个检索客户端及其对本页面的监听
        poiSearch.destroy();
        suggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or RESULT_NOT_FOUND shows the not-found toast and returns at once.
        if (poiResult == null
                || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(ChoicePlaceActivity.this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // For AMBIGUOUS_KEYWORD the toast lists the suggested cities, each followed by a
            // comma: cities 上海 and 苏州 give "在上海,苏州,找到结果". Any other error code, success included,
            // shows nothing.
            String strInfo = "在";
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(ChoicePlaceActivity.this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // Any error other than NO_ERROR shows the sorry toast; otherwise the toast reads as the
        // place name, a colon, then its address.
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ChoicePlaceActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(ChoicePlaceActivity.this,
                    poiDetailResult.getName() + ": " + poiDetailResult.getAddress(),
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A null result or a null suggestion list leaves the current dropdown unchanged.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        }
        // Only non-null suggestion keys are kept, so the list can hold fewer entries than the
        // result.
        suggestions = new ArrayList<String>();
        for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
            if (info.key != null) {
                suggestions.add(info.key);
            }
        }
        // A fresh adapter is built over the new list and set on the box for every result,
        // replacing the earlier one.
        adapter = new ArrayAdapter<String>(this, R.layout.pupo_adapter, suggestions);
        searchInput.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The click listener is attached again on each result; picking an entry returns its text
        // under "place" with result code 1 and closes this screen.
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String placeName = (String)parent.getItemAtPosition(position);
                Intent place=new Intent();
                place.putExtra("place",placeName);
                setResult(1,place);
                finish();
            }
        });
    }
}
