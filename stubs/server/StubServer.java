package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 替身：代替医院护理服务的后台服务器。REST 接口、图片和网页在 HTTP 端口（接口名 = 路径最后一段），
 * WebSocket 在另一个端口（/f/interface/websocket/userApp?userId=..）。用户写入的数据存在内存里，
 * 后台才有的数据（医院、公司、护工、价格、文章、优惠券……）来自 seed.json。不校验 sign。
 */
public class StubServer {

    /** 一个接口的处理：返回 data（null 即 {}），出错抛 Fail */
    interface Route {
        Object run(Req r) throws Exception;
    }

    /** 一次请求：参数（查询串、表单、multipart 合并）、上传的文件、回复里 data 以外的字段 */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final JSONObject top = new JSONObject(true);
        String msg = "ok";

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** 业务错误：ret 码、retMsg 和 data */
    static class Fail extends RuntimeException {
        final String code;
        final JSONObject data;

        Fail(String code, String msg) {
            this(code, msg, new JSONObject());
        }

        Fail(String code, String msg, JSONObject data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    final JSONObject seed;
    final Users users;
    final Care care;
    final Content content;
    final Ws ws;
    /** 上传的文件，路径 -> 内容 */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    /** 测试用：接口 -> 下一次原样回复的 JSON */
    private final Map<String, String> replyNext = new HashMap<>();
    /** 种子里链接到的网页：路径 -> {标题, 正文} */
    private final Map<String, String[]> pages = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private long seq = 1000;

    private StubServer(int httpPort, int wsPort) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        index(seed);
        users = new Users(this);
        care = new Care(this);
        content = new Content(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        ws = new Ws(this, wsPort);
        ws.begin();
    }

    /** 在给定端口启动（0 = 空闲端口），返回实例 */
    public static StubServer start(int httpPort, int wsPort) throws Exception {
        return new StubServer(httpPort, wsPort);
    }

    private static StubServer shared;

    /** 测试共用的实例：整个 JVM 一个，空闲端口 */
    public static synchronized StubServer shared() throws Exception {
        if (shared == null) {
            shared = start(0, 0);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port, port + 1);
        System.out.println("stub server: http 127.0.0.1:" + s.httpPort() + "  websocket 127.0.0.1:" + s.wsPort());
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return ws.getPort();
    }

    public void stop() {
        try {
            ws.stop(500);
        } catch (InterruptedException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- 测试用的读取和后台操作

    /** 最后一次发给该手机号的短信验证码（没有则 null） */
    public synchronized String lastSmsCode(String mobile) {
        return users.lastCode.get(mobile);
    }

    /** 按手机号取用户记录（内存里的原对象，含 addresses、cards、cared、coupons、messages 等），没有则 null */
    public synchronized JSONObject user(String mobile) {
        return users.byMobile(mobile);
    }

    /** 该手机号用户的护理预约（新的在前） */
    public synchronized List<JSONObject> appointments(String mobile) {
        JSONObject u = users.byMobile(mobile);
        return u == null ? new ArrayList<>() : care.appointmentsOf(u.getString("id"));
    }

    /** 所有意见反馈 */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(users.feedback);
    }

    /** 护工端：护工接单（状态 1 -> 2），推送 grabResultForUser */
    public synchronized void assignWorker(String appoId, String workerId) {
        care.assign(appoId, workerId);
    }

    /** 护工端：护工到岗（2 -> 3），推送 careWorkerAddr 和 arrivedResultForUser */
    public synchronized void markArrived(String appoId) {
        care.arrived(appoId);
    }

    /** 护工端：护工确认完成（4 -> 5），推送 finishedResultForUser */
    public synchronized void markFinished(String appoId) {
        care.finished(appoId);
    }

    /** 护工端：护工位置变化，给正在服务的预约推送 careWorkerAddr */
    public synchronized void moveWorker(String workerId, double lat, double lng) {
        care.move(workerId, lat, lng);
    }

    /** 护工端：写一条护理记录 */
    public synchronized void addCareRecord(String appoId, String content) {
        care.record(care.appo(appoId), content);
    }

    /** 支付宝的到账通知：订单变为已付款 */
    public synchronized void notifyPaid(String orderNo) {
        care.paid(orderNo);
    }

    /** 后台：发布新版本（versionCode 大于应用的即提示升级） */
    public synchronized void setAppVersion(int versionCode, String version) {
        JSONObject v = seed.getJSONObject("appVersion").getJSONObject("1");
        v.put("versionCode", String.valueOf(versionCode));
        v.put("version", version);
    }

    /** 后台：给用户发一条消息（refId 非空时点开是该护理预约） */
    public synchronized void pushMessage(String mobile, String text, String refId) {
        content.message(users.byMobile(mobile), text, refId);
    }

    /** 该接口最近一次收到的参数（没收到过为 null） */
    public synchronized Map<String, String> lastParams(String route) {
        return lastParams.get(route);
    }

    /** 后台：锁定账户（登录得 60006） */
    public synchronized void lockUser(String mobile) {
        users.byMobile(mobile).put("locked", true);
    }

    /** 测试用：下一次调该接口时原样回复这段 JSON（如服务器出错） */
    public synchronized void replyNext(String route, String json) {
        replyNext.put(route, json);
    }

    // ---------------------------------------------------------------- 公用工具

    void route(String name, Route r) {
        routes.put(name, r);
    }

    synchronized String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 由键值对建对象 */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    /** 取出给定的键，值一律转成字符串，缺的给 "" */
    static JSONObject pick(Map<String, ?> src, String... keys) {
        JSONObject j = new JSONObject(true);
        for (String k : keys) {
            Object v = src.get(k);
            j.put(k, v == null ? "" : String.valueOf(v));
        }
        return j;
    }

    /** 按 pageNo、pageSize 分页，count 为总数 */
    static JSONObject page(List<?> all, Req r) {
        int size = Math.max(1, r.i("pageSize", 10));
        int from = (int) Math.min(all.size(), (long) (Math.max(1, r.i("pageNo", 1)) - 1) * size);
        int to = Math.min(all.size(), from + size);
        return o("list", new JSONArray(new ArrayList<>(all.subList(from, to))), "count", String.valueOf(all.size()));
    }

    static double num(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** 两点间的距离（米） */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            Route rt = routes.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (rt == null) {
                serveFile(ex, path.substring(1), query);
                return;
            }
            String canned;
            synchronized (this) {
                canned = replyNext.remove(path.substring(path.lastIndexOf('/') + 1));
            }
            if (canned != null) {
                send(ex, "application/json;charset=UTF-8", canned.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            form(query, r.p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) {
                multipart(body, ct, r);
            } else {
                form(new String(body, StandardCharsets.UTF_8), r.p);
            }
            JSONObject out = new JSONObject(true);
            synchronized (this) {
                lastParams.put(path.substring(path.lastIndexOf('/') + 1), r.p);
                try {
                    Object data = rt.run(r);
                    out.put("ret", "0");
                    out.put("retMsg", r.msg);
                    out.put("data", data == null ? new JSONObject() : data);
                    out.putAll(r.top);
                } catch (Fail f) {
                    out.put("ret", f.code);
                    out.put("retMsg", f.getMessage());
                    out.put("data", f.data);
                } catch (Exception e) {
                    e.printStackTrace();
                    out = o("ret", "-1", "retMsg", String.valueOf(e), "data", new JSONObject());
                }
            }
            send(ex, "application/json;charset=UTF-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                into.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String ct, Req r) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) {
                continue;
            }
            String v = part.substring(h + 4);
            byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
            Matcher f = FILE.matcher(part.substring(0, h));
            if (f.find()) {
                r.files.put(n.group(1), bytes);
                r.fileNames.put(n.group(1), f.group(1));
            } else {
                r.p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** 上传的文件、图片（生成的色块 PNG）、安装包和网页 */
    private void serveFile(HttpExchange ex, String path, String query) throws Exception {
        byte[] up;
        synchronized (this) {
            up = files.get(path);
        }
        if (up != null) {
            send(ex, "application/octet-stream", up);
        } else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
            send(ex, "image/png", image(path));
        } else if (path.endsWith(".apk")) {
            send(ex, "application/vnd.android.package-archive", ("APK " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            String q = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8).replaceAll("&?IsFrom=[^&]*", "").replaceAll("^&", "");
            String[] t = pages.getOrDefault(q.isEmpty() ? path : path + "?" + q, pages.getOrDefault(path,
                    new String[]{seed.getJSONObject("hospital").getString("name"), ""}));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(t[0]) + "</title></head><body><h1>"
                    + esc(t[0]) + "</h1><p>" + esc(t[1]) + "</p></body></html>";
            send(ex, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 记下种子里每个链接的标题和正文，网页据此生成 */
    private void index(Object node) {
        if (node instanceof JSONArray) {
            ((JSONArray) node).forEach(this::index);
        } else if (node instanceof JSONObject) {
            JSONObject j = (JSONObject) node;
            String title = first(j, "title", "name", "deptName", "doctorName", "catName"), text = first(j, "description", "slogan", "address", "skilled", "desc");
            for (String k : new String[]{"href", "link", "formulaHref", "thirdPartyUrl", "userAgreement", "moreExpertsUrl", "moreHealthyArticlesUrl"}) {
                String v = j.getString(k);
                if (v != null && !v.isEmpty()) {
                    pages.putIfAbsent(v, new String[]{title.isEmpty() ? k : title, text});
                }
            }
            j.values().forEach(this::index);
        }
    }

    private static String first(JSONObject j, String... keys) {
        for (String k : keys) {
            String v = j.getString(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** 32x32 的纯色 PNG，颜色由路径决定 */
    private synchronized byte[] image(String path) throws Exception {
        byte[] png = images.get(path);
        if (png == null) {
            int c = path.hashCode();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 32; y++) {
                raw.write(0);
                for (int x = 0; x < 32; x++) {
                    raw.write(c >> 16 | 0x40);
                    raw.write(c >> 8 | 0x40);
                    raw.write(c | 0x40);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            images.put(path, png = out.toByteArray());
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(out, data.length);
        out.write(t);
        out.write(data);
        int4(out, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        out.write((int) (v >> 24));
        out.write((int) (v >> 16));
        out.write((int) (v >> 8));
        out.write((int) v);
    }
}
