/*
 * Robolectric tests that drive WebActivity the way an H5 page and a user would. Each test builds
 * the activity from an Intent carrying an entry tag, a toolbar title and a page URL, then plays
 * the page's side of the jsbridge protocol. Page messages are injected through
 * handleMessageFromPage, each with a fresh callback id, and Java's replies are read back from the
 * last JavaScript the shadow WebView evaluated. Several tests first sign in against the test
 * server, then compare the session values the page receives with what the server stored for that
 * phone.
 */
package com.ralreno.putuohospitaluserstate.activity.web;

import static com.ralreno.putuohospitaluserstate.TestUtil.idleUntil;
import static com.ralreno.putuohospitaluserstate.TestUtil.newPhone;
import static com.ralreno.putuohospitaluserstate.TestUtil.post;
import static com.ralreno.putuohospitaluserstate.TestUtil.server;
import static com.ralreno.putuohospitaluserstate.TestUtil.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralreno.putuohospitaluserstate.AppTestRunner;
import com.ralreno.putuohospitaluserstate.R;
import com.ralreno.putuohospitaluserstate.activity.LoginActivity;
import com.ralreno.putuohospitaluserstate.activity.my.MyMedicalCardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J29 网页：带 IsFrom 打开页面；页面经 jsbridge 调 getData、gotoPage、doAction、submitFromWeb；返回键 */
@RunWith(AppTestRunner.class)
public class WebActivityTest {

    /**
     * Prefix of the script Java evaluates to deliver any message to the page; toPage checks for
     * it, then drops it and the last two characters to leave the JSON argument.
     */
    private static final String TO_PAGE = "WebViewJavascriptBridge._handleMessageFromNative(";

    /**
     * Replaced on every open call, so helpers always act on the most recently opened activity and
     * its BridgeWebView.
     */
    private WebActivity web;
    private BridgeWebView page;
    /**
     * Callback id counter; it is incremented before use, so the first id in a test is JS_CB_1.
     */
    private int seq;

    /**
     * The extras are keyed "web" (entry tag), "title" and "webUil" (URL). setup() runs create
     * through resume, so the URL has already been loaded when this returns.
     */
    private void open(String from, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web", from).putExtra("title", "标题").putExtra("webUil", url);
        web = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        page = web.findViewById(R.id.jsWebView);
    }

    /** Java 最后发给页面的消息 */
    private JSONObject toPage() throws Exception {
        // Only the last evaluated script is visible, so each helper must read it straight after
        // the action that produced it; a later message hides an earlier one.
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(TO_PAGE));
        return new JSONObject(js.substring(TO_PAGE.length(), js.length() - 2));
    }

    /** 页面调用一个处理器，返回 Java 的应答 */
    private String call(String handler, String data) throws Exception {
        // Java echoes the callbackId back as responseId, so a unique id per call lets the check
        // below prove the reply belongs to this request.
        String id = "JS_CB_" + (++seq);
        page.handleMessageFromPage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id).toString());
        JSONObject answer = toPage();
        assertEquals(id, answer.getString("responseId"));
        // optString with a null default turns a reply without responseData into null, which tests
        // use to assert that a handler answered with no data.
        return answer.optString("responseData", null);
    }

    /** Java 调页面 getData 时带的 data */
    private JSONObject pushed() throws Exception {
        // Reads a message Java started itself, not a reply: it must target the page's getData
        // handler, and its data field is a JSON string that is parsed a second time.
        JSONObject m = toPage();
        assertEquals("getData", m.getString("handlerName"));
        return new JSONObject(m.getString("data"));
    }

    @Test
    public void userOpensArticlePageWhichReadsSessionAndCloses() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc123");
        // This URL already has a query, so IsFrom is expected to be joined with "&" rather than
        // "?".
        String url = "http://" + System.getProperty("server.address") + "/h5/article.html?id=3";
        open("new2", url);
        assertEquals(url + "&IsFrom=new2", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString().endsWith(";app/sl_health/android/1.0.0"));
        // Fetches the loaded URL from the test server to show that the address built by the
        // activity points at a real page.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>术后康复的五个要点</title>"));
        }
        JSONObject user = new JSONObject(call("getData", "{\"msgType\":\"getUserInfo\"}"));
        assertEquals(server().user(phone).getString("sid"), user.getString("sid"));
        assertEquals(phone, user.getString("mobile"));
        assertEquals(server().user(phone).getString("id"), user.getString("user.id"));
        assertEquals(url.substring(0, url.indexOf("h5/")), user.getString("InTerFace_UIL"));

        // The finish action answers with no data and closes the activity.
        assertNull(call("doAction", "{\"msgType\":\"finish\"}"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void eachEntryAddsItsIsFromToTheUrl() {
        // Every tag here is opened on a URL that already has "?id=1", so each load is expected to
        // end in "&IsFrom=" plus the tag.
        for (String from : new String[]{"top_pic_bannaer", "stop_treatment", "appointment", "line_and_callNum",
                "doctor_bannar_item", "new_have_pic", "new0", "new1", "new2", "new3", "paste_detial",
                "top_pic_bannaer_charactristic", "charactristic_department", "old_doctor_say", "Comp_interduction", "Comp_map"}) {
            open(from, "http://h/p?id=1");
            assertEquals("http://h/p?id=1&IsFrom=" + from, shadowOf(page).getLastLoadedUrl());
        }
        // These tags are opened on a URL without a query, so "?IsFrom=" is expected instead.
        for (String from : new String[]{"fanwei", "see_more_doctor", "see_moer_news", "userservice"}) {
            open(from, "http://h/list.html");
            assertEquals("http://h/list.html?IsFrom=" + from, shadowOf(page).getLastLoadedUrl());
        }
        assertEquals("标题", ((TextView) web.findViewById(R.id.toolbar_title_text)).getText().toString());
        // An unknown entry tag is expected to load no page at all.
        open("unknown", "http://h/x");
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void handlersAnswerAGuestPage() throws Exception {
        // There is no sign-in here, so getUserInfo is expected to return the guest placeholders:
        // sid "1", user.id "userIdNum" and hospitalId "1".
        open("top_pic_bannaer", "http://h/p?id=1");
        JSONObject user = new JSONObject(call("getData", "{\"msgType\":\"getUserInfo\"}"));
        assertEquals("1", user.getString("sid"));
        assertEquals("userIdNum", user.getString("user.id"));
        assertEquals("1", user.getString("hospitalId"));
        assertEquals("目前没有集成第三方定位，不能提供给你具体的经纬度！", new JSONObject(call("getData", "{\"msgType\":\"site\"}")).getString("site"));
        assertEquals("1", new JSONObject(call("getData", "{\"msgType\":\"netState\"}")).getString("netState"));
        // A getData msgType that no branch handles yields a reply without responseData.
        assertNull(call("getData", "{\"msgType\":\"other\"}"));
        assertEquals("调用服务器自己的网页！", new JSONObject(call("gotoPage", "{\"msgType\":\"web\"}")).getString("web"));
        assertTrue(new JSONObject(call("gotoPage", "{\"msgType\":\"localweb\"}")).has("localweb"));
        // The web and localweb gotoPage types only answer the page; neither starts an activity.
        assertNull(shadowOf(web).getNextStartedActivity());
        // submitFromWeb both answers the page and toasts the text it works on.
        assertEquals("这是：测试数据,Java经过处理后截取了一部分：这是：测试", call("submitFromWeb", "{}"));
        assertEquals("这是：测试数据", ShadowToast.getTextOfLatestToast());
        // A message with no handlerName goes to the default handler, which toasts its data.
        // JS_CB_0 cannot clash with the seq ids, because those start at 1.
        page.handleMessageFromPage("{\"data\":\"页面发来的话\",\"callbackId\":\"JS_CB_0\"}");
        assertEquals("页面发来的话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageOpensNativeLoginAndGetsTheNewSession() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc123");
        // The stored userdata is cleared, so the page starts as a guest even though the account
        // exists on the server.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdata", 0).edit().clear().commit();
        open("appointment", "http://h/reg.html?x=1");
        // A native gotoPage naming LoginActivity answers with text that contains that name, and it
        // starts the login screen marked with the IsFromWeb extra.
        assertTrue(call("gotoPage", "{\"msgType\":\"native\",\"data\":{\"msgType\":\"LoginActivity\"}}").contains("LoginActivity"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("IsFromWeb", next.getStringExtra("IsFromWeb"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.function_login_phonenum_eid)).setText(phone);
        ((EditText) login.findViewById(R.id.function_login_pwd_edi)).setText("abc123");
        login.findViewById(R.id.login).performClick();
        // Login talks to the server off the main thread, so the test polls for up to 10 seconds
        // until the login screen finishes.
        idleUntil(login::isFinishing, 10000);
        // After login, Java pushes a loginParam message to the page. Its data is another JSON
        // string holding the new session, with IsFrom naming the screen it came from.
        JSONObject data = pushed();
        assertEquals("loginParam", data.getString("msgType"));
        JSONObject param = new JSONObject(data.getString("data"));
        assertEquals(server().user(phone).getString("sid"), param.getString("sid"));
        assertEquals(phone, param.getString("mobile"));
        assertEquals(server().user(phone).getString("id"), param.getString("userId"));
        assertEquals("LoginActivity", param.getString("IsFrom"));
        assertEquals("Login发送数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageOpensCardPickerAndGetsTheChosenCard() throws Exception {
        String phone = newPhone();
        signIn(phone, "abc123");
        // Registers exactly one medical card (type "1") on the server for this user, so the picker
        // list should end up with a single row.
        post("addMedicalCard", "sid", server().user(phone).getString("sid"), "name", "张三", "sex", "1", "mobile", phone,
                "idCard", "310101199001011234", "medicalCardNo", "20180001", "type", "1");
        open("appointment", "http://h/reg.html?x=1");
        // The inner data object is expected to reach the card screen as string extras, here
        // goback=goback.
        call("gotoPage", "{\"msgType\":\"native\",\"data\":{\"msgType\":\"MyMedicalCardActivity\",\"data\":{\"goback\":\"goback\"}}}");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(MyMedicalCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("goback", next.getStringExtra("goback"));

        MyMedicalCardActivity cards = Robolectric.buildActivity(MyMedicalCardActivity.class, next).setup().get();
        ListView list = cards.findViewById(R.id.my_medical_card_listview);
        // The list fills in after a server reply, so the test waits until the adapter exists and
        // holds the one card.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        // getView builds a fresh row, and clicking its item layout picks that card.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_my_appointment_item).performClick();
        assertTrue(cards.isFinishing());
        // The pushed getData message wraps the card as a nested JSON string; card type "1" is
        // expected to arrive as cardType 医保卡.
        JSONObject card = new JSONObject(pushed().getString("data"));
        assertEquals("cardNum", card.getString("msgType"));
        assertEquals("20180001", card.getString("cardNum"));
        assertEquals("医保卡", card.getString("cardType"));
        assertEquals("张三", card.getString("name"));
        assertEquals("310101199001011234", card.getString("idNumber"));
        assertEquals("MyMedicalCardActivity", card.getString("IsFrom"));
        // A later getData for cardNum still returns the picked card, so the activity keeps the
        // choice after pushing it.
        assertEquals("20180001", new JSONObject(call("getData", "{\"msgType\":\"cardNum\"}")).getString("cardNum"));
    }

    @Test
    public void pageSharesThroughTheShareSheet() throws Exception {
        open("doctor_bannar_item", "http://h/doctor.html?id=1");
        // share returns no data and starts a chooser that wraps a send intent.
        assertNull(call("doAction", "{\"msgType\":\"share\",\"data\":{\"title\":\"王医生\",\"desc\":\"主任医师\",\"link\":\"http://h/d\",\"imgs_url\":\"\"}}"));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is desc, a newline, then link; the title is not part of EXTRA_TEXT.
        assertEquals("主任医师\nhttp://h/d", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(web.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenClosesAndLoadErrorShowsErrorView() {
        open("see_moer_news", "http://h/articles.html");
        // A key other than back is ignored and leaves the activity open.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
        // Two history entries make back go back within the WebView first.
        shadowOf(page).pushEntryToHistory("http://h/articles.html?IsFrom=see_moer_news");
        shadowOf(page).pushEntryToHistory("http://h/article.html?id=2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // After one goBack no earlier entry is left, so the second back finishes the activity and
        // the goBack count stays at 1.
        web.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(web.isFinishing());

        open("see_moer_news", "http://h/articles.html");
        // Simulates a failed load with error code -2. The error layout must be shown and the
        // WebView hidden, and its return button closes the activity.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "http://h/articles.html");
        assertEquals(View.VISIBLE, web.findViewById(R.id.error_lineaout).getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        web.findViewById(R.id.return_title).performClick();
        assertTrue(web.isFinishing());
    }
}
