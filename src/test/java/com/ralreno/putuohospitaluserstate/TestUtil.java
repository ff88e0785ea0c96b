/*
 * Helpers shared by the screen tests: reach the JVM-wide StubServer, pump the Robolectric main
 * looper until a background reply lands, create a logged-in session by calling the server directly
 * and writing the userdata preferences, poke views, and follow started activities. track and
 * settle bracket a test: track records each activity created, settle cancels their Timer fields
 * and drains the looper so late replies do not reach the next test. post and call send HTTP to the
 * address in the server.address system property.
 */
package com.ralreno.putuohospitaluserstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.relyAndTool.util.PasswordUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** 测试工具：共用的替身服务器、等后台回复、登录会话、界面上的文字 */
public final class TestUtil {

    /**
     * One unseeded Random, so generated phone numbers differ between runs.
     */
    private static final Random RANDOM = new Random();

    private TestUtil() {
    }

    /** 整个 JVM 共用的替身服务器 */
    public static StubServer server() {
        try {
            // Wrapping the checked exception in AssertionError lets callers skip a throws clause
            // while a failed start still fails the test.
            return StubServer.shared();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 主线程跑完后台线程投递来的消息，直到条件成立（最多 millis 毫秒） */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        // The condition is checked right after each idle, so a reply already queued is seen
        // without sleeping; past the deadline fail() throws AssertionError.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within " + millis + " ms");
            }
            try {
                // A real sleep is needed because the replies come from real background threads,
                // not from the looper's fake clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 本测试里创建的界面（测试结束时停掉它们的计时器：界面没有走到 onDestroy，倒计时会投递到下一个测试里） */
    private static final List<Activity> CREATED = new ArrayList<>();

    /** 测试开始时：记下创建的界面 */
    public static void track() {
        // A dynamic proxy avoids implementing every callback method; all of them return void, so
        // returning null is valid for each.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(TestUtil.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("onActivityCreated")) {
                                // For onActivityCreated the first argument is the Activity.
                                CREATED.add((Activity) args[0]);
                            }
                            return null;
                        }));
    }

    /** 测试结束时：停掉界面的计时器；主线程处理完后台线程陆续投递的回复，直到 100 ms 没有新的（最多 2 s）；这时抛的异常不算 */
    public static void settle() throws Exception {
        for (Activity screen : CREATED) {
            // getDeclaredFields covers only fields declared on the activity's own class, not
            // inherited ones; a Timer left running would keep posting work after the test.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    Timer timer = (Timer) field.get(screen);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }
        // Cleared so the next test's list starts empty.
        CREATED.clear();
        long deadline = System.currentTimeMillis() + 2000;
        // The loop ends after 5 consecutive idle checks (about 100 ms at 20 ms each) or at the 2 s
        // deadline; any check that finds pending work resets the count to 0.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < deadline; ) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException ignored) {
                // 测试已结束，界面可能已不在
            }
            Thread.sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** 一个没用过的手机号 */
    public static String newPhone() {
        // Zero-padded to eight digits, e.g. nextInt returning 4213 gives "13900004213".
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** 直接向服务器发一个表单请求，返回回复的 JSON */
    public static JSONObject post(String route, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://"
                + System.getProperty("server.address") + "/" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so such a reply surfaces as
        // an exception rather than JSON.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** 以当前会话（userdata 里的 sid）直接调服务器，回复须成功，返回 data */
    public static JSONObject call(String route, String... kv) throws Exception {
        String[] all = new String[kv.length + 2];
        all[0] = "sid";
        // The sid pair is put first; without a stored session it is the empty string.
        all[1] = RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("sid", "");
        System.arraycopy(kv, 0, all, 2, kv.length);
        JSONObject reply = post(route, all);
        // The whole reply is the assertion message so a failed call shows what the server sent.
        assertEquals(reply.toString(), "0", reply.getString("ret"));
        // getString coerces a nested object to its JSON text, so this parses data whether it
        // arrives as an object or as a JSON string.
        return new JSONObject(reply.getString("data"));
    }

    /** 在服务器上注册该号码（已注册则登录），会话写进 userdata，如同登录成功 */
    public static void signIn(String mobile, String password) throws Exception {
        // getCode returns a verifyID, and the server keeps the SMS code it generated so
        // lastSmsCode can supply it for registration.
        String verifyId = new JSONObject(post("getCode", "mobile", mobile).getString("data")).getString("verifyID");
        JSONObject reply = post("registerForPatient", "mobile", mobile, "password", password,
                "verifyServID", verifyId, "sms_code", server().lastSmsCode(mobile));
        // A ret of 60008 from registration makes it fall back to loginForPatient with the same
        // number and password.
        if ("60008".equals(reply.getString("ret"))) {
            reply = post("loginForPatient", "loginName", mobile, "password", password);
        }
        // The user object and the sid and access_token are read the same way from either the
        // register or the login reply.
        JSONObject user = new JSONObject(reply.getString("data")).getJSONObject("user");
        // commit writes synchronously, so a screen built right after this call already sees the
        // session.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).edit()
                .putString("sid", reply.getString("sid"))
                .putString("access_token", reply.getString("access_token"))
                .putString("userId", user.getString("id"))
                .putString("mobile", mobile)
                .putString("phoneNum", mobile)
                .putString("pwd", PasswordUtil.encrypt(password))
                .commit();
    }

    /** 在界面上某个输入框里输入 */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** 点界面上的某个控件 */
    public static void click(Activity screen, int id) {
        // An id missing from the screen gives a NullPointerException, failing the test.
        screen.findViewById(id).performClick();
    }

    /** 界面上某个文字控件的文字 */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** 最近一次 Toast 的文字 */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 下拉刷新：调用页面注册的刷新监听 */
    public static void refresh(Activity screen) throws Exception {
        // Reads SmartRefreshLayout's private mRefreshListener by reflection and calls it directly,
        // skipping the pull gesture; if the page set no listener the cast value is null and the
        // call throws.
        Field pull = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        pull.setAccessible(true);
        SmartRefreshLayout layout = screen.findViewById(R.id.refreshLayout);
        ((OnRefreshListener) pull.get(layout)).onRefresh(layout);
    }

    /** 列表第 position 行的视图（点它的按钮如同用户点） */
    public static View row(ListView list, int position) {
        // Passing no convertView builds a fresh, detached row, so clicks on it run the listeners
        // the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    /** 打开 from 刚启动的界面（含 startActivityForResult 启动的），它须是 type */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // sees the next started activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // setup takes the new activity through create, start and resume with the started intent,
        // so its extras are available.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** 把 child 结束时设的结果交回用 startActivityForResult 打开它的 from */
    public static void handBack(Activity from, Activity child) {
        // The child's own intent is what Robolectric matches to the request code used in
        // startActivityForResult.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** 视图树里看得见的文字 */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both stop the walk, so nothing inside a hidden group is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons count since they are TextViews; empty text is skipped, and children are visited
        // depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
