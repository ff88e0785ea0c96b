/*
 * Registers handlers on the shared StubServer for the home page, the special-doctor page,
 * messages, registration bookings, config, app version and dictionaries. Every handler except the
 * message list answers from the seed JSON and fails with code "1" when the requested key or
 * hospital id is absent. The message list is built from the caller's own messages: it is filtered,
 * sorted newest first by the createDate string and paged, and the returned page is marked read in
 * place, which lowers what unread() counts. Bookings are seed entries filtered by the caller's
 * mobile.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.Fail;
import static server.StubServer.Req;
import static server.StubServer.now;
import static server.StubServer.o;
import static server.StubServer.page;
import static server.StubServer.pick;

/**
 * 替身服务器的内容部分：主页、特色中医、消息、挂号与膏方预约（按手机号取自种子）、配置、版本、字典。
 */
class Content {
    private final StubServer s;

    Content(StubServer s) {
        this.s = s;
        s.route("getUserHomePageData", this::home);
        s.route("getSpecialDoctorPageData", r -> {
            hospital(r);
            return s.seed.getJSONObject("tcm");
        });
        s.route("getMessageList", this::messages);
        s.route("getUserRegBookList", this::regBooks);
        s.route("getUserRegBookListSecond", this::regBooks);
        s.route("getUserRegBookListThird", this::regBooks);
        s.route("getConfigUrlsByType", this::config);
        s.route("getConfigUrlsByTypeSecond", this::config);
        s.route("getAppVersion", r -> {
            JSONObject v = s.seed.getJSONObject("appVersion").getJSONObject(r.p("platform"));
            if (v == null) {
                throw new Fail("1", "没有该平台的版本");
            }
            return o("appVersion", v);
        });
        s.route("getOrderDictListByType", r -> {
            JSONArray list = s.seed.getJSONObject("dicts").getJSONArray(r.p("type"));
            if (list == null) {
                throw new Fail("1", "字典类型不存在");
            }
            return o("list", list);
        });
    }

    private void hospital(Req r) {
        if (!s.seed.getJSONObject("hospital").getString("id").equals(r.p("hospitalId"))) {
            throw new Fail("1", "医院不存在");
        }
    }

    /** 主页；文章按日期新的在前，第一篇带图的做大图，其余最多 5 条 */
    private Object home(Req r) {
        hospital(r);
        JSONObject h = s.seed.getJSONObject("home"), d = new JSONObject(true);
        for (String k : new String[]{"banna", "noticeList", "navBar", "careNavBar", "doctorList", "moreExpertsUrl", "moreHealthyArticlesUrl"}) {
            d.put(k, h.get(k));
        }
        List<Object> articles = new ArrayList<>(h.getJSONArray("articles"));
        articles.sort(Comparator.comparing(a -> ((JSONObject) a).getString("createDate")).reversed());
        JSONObject first = null;
        for (Object a : articles) {
            if (!((JSONObject) a).getString("image").isEmpty()) {
                first = (JSONObject) a;
                break;
            }
        }
        articles.remove(first);
        d.put("articlesMap", o("first", first == null ? new JSONObject() : first,
                "others", new JSONArray(articles.subList(0, Math.min(5, articles.size())))));
        return d;
    }

    /** 新消息放在前面 */
    void message(JSONObject u, String text, String refId) {
        u.getJSONArray("messages").add(0, o("id", s.next(), "content", text, "createDate", now(),
                "hrefType", refId.isEmpty() ? "0" : "1", "refId", refId, "appType", "1", "type", "1"));
    }

    int unread(JSONObject u) {
        int n = 0;
        for (Object m : u.getJSONArray("messages")) {
            n += ((JSONObject) m).getBooleanValue("read") ? 0 : 1;
        }
        return n;
    }

    /** 按 appType、type 过滤，日期新的在前；返回的一页记为已读 */
    private Object messages(Req r) {
        List<Object> list = new ArrayList<>();
        for (Object m : s.users.me(r).getJSONArray("messages")) {
            JSONObject j = (JSONObject) m;
            if ((r.p("appType").isEmpty() || r.p("appType").equals(j.getString("appType")))
                    && (r.p("type").isEmpty() || r.p("type").equals(j.getString("type")))) {
                list.add(j);
            }
        }
        list.sort(Comparator.comparing(m -> ((JSONObject) m).getString("createDate")).reversed());
        JSONObject d = page(list, r);
        JSONArray out = new JSONArray();
        for (Object m : d.getJSONArray("list")) {
            ((JSONObject) m).put("read", true);
            out.add(pick((JSONObject) m, "id", "createDate", "content", "hrefType", "refId"));
        }
        d.put("list", out);
        return d;
    }

    /** 医院系统里该手机号的预约：status（逗号分隔）和 regType 过滤 */
    private Object regBooks(Req r) {
        String mobile = s.users.me(r).getString("mobile");
        List<String> status = Arrays.asList(r.p("status").split(","));
        List<Object> list = new ArrayList<>();
        for (Object b : s.seed.getJSONArray("regBooks")) {
            JSONObject j = (JSONObject) b;
            if (mobile.equals(j.getString("mobile")) && (r.p("status").isEmpty() || status.contains(j.getString("status")))
                    && (r.p("regType").isEmpty() || r.p("regType").equals(j.getString("regType")))) {
                list.add(j);
            }
        }
        list.sort(Comparator.comparing(b -> ((JSONObject) b).getString("createDate")).reversed());
        return page(list, r);
    }

    private Object config(Req r) {
        JSONObject c = s.seed.getJSONObject("config").getJSONObject(r.p("type"));
        if (c == null) {
            throw new Fail("1", "配置类型不存在");
        }
        return c;
    }
}
