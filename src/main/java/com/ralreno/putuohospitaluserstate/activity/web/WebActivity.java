/*
 * Hosts a JsBridge web view whose page is chosen from the intent: the "web" extra maps to a page
 * number, which picks the IsFrom marker appended to the "webUil" extra before loading, while the
 * "title" extra fills the toolbar. The page calls back through the getData, gotoPage, doAction and
 * submitFromWeb bridge handlers, and the first three delegate to a WebBridge helper. Login results
 * from the card adapter and the login screen are pushed into the page with WebBridge.pushUserData.
 * A load error swaps the web view for an error layout, and the back key walks web history before
 * closing.
 */
package com.ralreno.putuohospitaluserstate.activity.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.adapter.MedicalCardAdapter;
import com.ralreno.putuohospitaluserstate.callback.LoginCallback;
import com.ralreno.relyAndTool.base.BaseActivity;
import com.ralreno.relyAndTool.util.WebBridge;
import com.ralreno.relyAndTool.util.logUtil;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar       toolbar;
    private ImageView     returnIcon;
    private TextView      titleText;
    private TextView      stateText;
    private BridgeWebView webView;
    private MedicalCardAdapter medicalCardAdapter;
    private LoginActivity loginActivity;
    private LinearLayout  errorLayout;
    /**
     * The getData, gotoPage and doAction handlers share this field, and each overwrites it with
     * its own reply before passing it to the page.
     */
    private String        jsResult;
    private WebBridge     jsBridgeHelper;
    private String        userAgent;
    private String        accessToken;
    private String        sid;
    private String        title;
    private String        mobile;

    /**
     * This runs after setContentView so the lookups find the activity_web views. initData is
     * called last because it registers handlers on the web view and uses returnIcon and stateText,
     * which are bound here.
     */
    private void initViews(){
        toolbar       = findViewById(R.id.toolbar);
        returnIcon    = findViewById(R.id.return_title);
        titleText     = findViewById(R.id.toolbar_title_text);
        stateText     = findViewById(R.id.text_state);
        errorLayout   = findViewById(R.id.error_lineaout);
        webView       = findViewById(R.id.jsWebView);
        // The view starts with no back history, so a back press on the first loaded page closes
        // the screen unless the page has navigated further.
        webView.clearHistory();
        // Page load errors go to ErrorHandlingWebViewClient, which shows the error layout in place
        // of the web view.
        webView.setWebViewClient(new ErrorHandlingWebViewClient(webView));
        // Messages the page sends without naming a registered handler reach ToastDefaultHandler.
        webView.setDefaultHandler(new ToastDefaultHandler());

        webView.setWebChromeClient(new WebChromeClient() {
        });
        //设置缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //获取userAgent
       userAgent=webView.getSettings().getUserAgentString();
       // This appends to the system default agent rather than replacing it, so a default agent D
       // becomes "D;app/sl_health/android/1.0.0".
       userAgent+= ";app/sl_health/android/1.0.0";
       webView.getSettings().setUserAgentString(userAgent);

        // Each value falls back to "1" when its key is missing, so none of these fields is null
        // afterwards.
        SharedPreferences userPrefs=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        accessToken=userPrefs.getString("access_token","1");
        sid=userPrefs.getString("sid","1");
        mobile=userPrefs.getString("mobile","1");
        initData();
    }

    private void  initData(){
        SharedPreferences userPrefs=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        String userId=userPrefs.getString("userId","userIdNum");
        super.initStatusBar();
        super.setStatusBarView(stateText);
        returnIcon.setVisibility(View.VISIBLE);
        Intent intent=getIntent();


        webView.registerHandler("getData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBack) {
                logUtil.log("tag", "a");
                // The reply is built from the page's raw data string and handed straight back
                // through callBack.
                jsResult =jsBridgeHelper.buildLocalResponse(data,WebActivity.this);
                callBack.onCallBack(jsResult);
            }

        });
        //底层跳转回调
        webView.registerHandler("gotoPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBack) {
                // WebBridge handles navigation requests from the page, with this activity as
                // context, and its result string returns to the page.
                jsResult =jsBridgeHelper.handleWebNavigation(data,WebActivity.this);
                callBack.onCallBack(jsResult);


            }

        });


        //执行操作
        webView.registerHandler("doAction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBack) {
                // This follows the same pattern as gotoPage: WebBridge performs the action, and
                // its string result becomes the page's reply.
                jsResult =jsBridgeHelper.handleWebAction(data,WebActivity.this);
                callBack.onCallBack(jsResult);


            }

        });

        // Both the card adapter and the login screen report a finished login through
        // LoginCallback. Either message is then pushed into the current page with pushUserData.
        medicalCardAdapter = MedicalCardAdapter.create();
        medicalCardAdapter.setNavigator(new LoginCallback() {
            @Override
            public void onLoginFinished(String message) {
                WebBridge.pushUserData(webView,message,WebActivity.this);

            }
        });
        loginActivity = LoginActivity.newInstance();
        loginActivity.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginFinished(String message) {
                WebBridge.pushUserData(webView,message,WebActivity.this);
            }
        });

        //界面交互
        webView.registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                String message = "这是：" + "测试数据";
                Toast.makeText(WebActivity.this, message,  Toast.LENGTH_SHORT).show();
                // The message is "这是：测试数据", which has seven characters, so substring(0, 5) keeps
                // "这是：测试". The reply appends that to the full message.
                callBack.onCallBack(message + ",Java经过处理后截取了一部分：" + message.substring(0, 5));
            }
        });

        // -1 marks an unknown section. The second switch has no case for it, so nothing loads and
        // the toolbar title stays unset.
        int pageId=-1;
        String sectionType = intent.getStringExtra("web");
        // This maps the "web" extra to a page number: for example, "appointment" gives 3 and
        // "Comp_map" gives 19. An unmatched string falls to default and leaves pageId at -1.
        switch (sectionType){

            //bennar点击回调
            case  "top_pic_bannaer":
                pageId = 0;
                break;
            //停止治疗
            case "stop_treatment":
                pageId = 1;
                break;
            //服务范围
            case  "fanwei":
                pageId = 2;
                break;
            //预约
            case "appointment":
                pageId = 3;
                break;
            case "line_and_callNum":
                pageId = 4;
                break;
            //医护人员更多页面
            case "doctor_bannar_item":
                pageId = 5;
                break;
            //更多医护人员
            case "see_more_doctor":
                pageId = 6;
                break;
            //有图新闻
            case "new_have_pic":
                pageId = 7;
                break;
            case "new0":
                pageId = 8;
                break;
            case "new1":
                pageId = 9;
                break;
            case "new2":
                pageId = 10;
                break;
            case "new3":
                pageId = 11;
                break;
            //更多新闻
            case "see_moer_news":
                pageId = 12;
                break;
            //帖吧详情
            case "paste_detial":
                pageId = 13;
                break;
            //特色项目
            case "top_pic_bannaer_charactristic":
                pageId = 14;
                break;
            case "charactristic_department":
                pageId = 15;
                break;
            case "old_doctor_say":
                pageId = 16;
                break;
            //用户服务
            case "userservice":
                pageId = 17;
                break;
            //公司简介
            case "Comp_interduction":
                pageId = 18;
                break;
            case "Comp_map":
                pageId = 19;
                break;
            default:
                break;
        }
        // Every case sets the title from the "title" extra and loads "webUil" plus an IsFrom
        // marker named after the section. Cases 2, 6, 12 and 17 start the query with "?", while
        // the rest join with "&", so for those webUil must already carry a query. For example, in
        // case 3 "page?id=3" becomes "page?id=3&IsFrom=appointment".
        switch (pageId){
            case 0:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=top_pic_bannaer");
                break;
            //停止治疗H5交互界面
            case 1:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=stop_treatment");
                break;
            case 2:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"?IsFrom=fanwei");
                break;
            case 3:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"appointment");
                break;
            case 4:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"line_and_callNum");
                break;
            case 5:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"doctor_bannar_item");
                break;
            //更多医护人员H5交互界面
            case 6:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"?IsFrom="+"see_more_doctor");
                break;
            //有图新闻H5交互界面
            case 7:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=new_have_pic");
                break;
            case 8:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=new0");
                break;
            case 9:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=new1");
                break;
            case 10:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=new2");
                break;
            case 11:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom=new3");
                break;
            //更多新闻
            case 12:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"?IsFrom="+"see_moer_news");
                break;
            case 13:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"paste_detial");
                break;
            case 14:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"top_pic_bannaer_charactristic");
                break;
            case 15:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"charactristic_department");
                break;
            case 16:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"old_doctor_say");
                break;
            case 17:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"?IsFrom="+"userservice");
                break;
            //公司简介
            case 18:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"Comp_interduction");
                break;
            case 19:
                title = intent.getStringExtra("title");
                titleText.setText(title);
                webView.loadUrl(intent.getStringExtra("webUil")+"&IsFrom="+"Comp_map");
                break;
            default:
                break;
        }
        returnIcon.setOnClickListener(this);
    }

    /**
     * This keeps the bridge behaviour of BridgeWebViewClient and adds error display on top.
     */
    class ErrorHandlingWebViewClient extends BridgeWebViewClient{

        public ErrorHandlingWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            errorLayout.setVisibility(View.VISIBLE);
            // WebActivity.this is needed because the webView parameter shadows the field. Hiding
            // the web view lets errorLayout take its place.
            WebActivity.this.webView.setVisibility(View.GONE);
        }
    }

    /**
     * This replaces the library default handler with a toast of the raw data string.
     */
    class ToastDefaultHandler extends DefaultHandler {

        @Override
        public  void handler(String data, CallBackFunction callBack){
            // The toast appears only when the page supplied a callback, and the callback itself is
            // not invoked here.
            if (callBack != null) {
                Toast.makeText(WebActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the return icon is handled. Unlike the back key, it closes the screen whether
            // or not the web view has history.
            case R.id.return_title:
                finish();
                break;
        }
    }

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The helper must exist before initViews reaches initData, where the getData, gotoPage and
        // doAction handlers call it.
        jsBridgeHelper=new WebBridge();
        jsBridgeHelper.initWebBridge(WebActivity.this,webView);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps to the previous web page while history exists and otherwise closes the
        // screen. Both back paths reach return true, so the event is consumed, and any other key
        // goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
