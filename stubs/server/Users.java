/*
 * Keeps users in memory keyed by id, along with SMS codes, sessions and feedback, and registers
 * the account routes and the per-user list routes. Codes from getCode are random six-digit values
 * stored under a verify id; code() checks both the mobile and sms_code against that entry.
 * Password login is refused with 60007 once five wrong passwords have been counted, and only
 * setPassword clears that count. Each new session replaces the user's sid, so any older sid fails
 * with 60044. Address, cared-person and card lists live inside the user object and take their ids
 * from the server's shared counter.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static server.StubServer.Fail;
import static server.StubServer.Req;
import static server.StubServer.now;
import static server.StubServer.o;
import static server.StubServer.page;
import static server.StubServer.pick;

/**
 * 替身服务器的用户部分：短信验证码、注册登录和会话、密码与手机号、个人信息和头像、极光 id、反馈，
 * 以及用户自己的服务地址、被护理人、就诊卡。
 */
class Users {
    private static final String[] ADDRESS = {"addressRegion", "addressDetail", "longitude", "latitude"};
    private static final String[] CARED = {"name", "age", "sex", "selfCareAbility", "diseaseInfo", "remarks"};
    private static final String[] CARD = {"name", "sex", "mobile", "idCard", "medicalCardNo"};

    private final StubServer s;
    final Map<String, JSONObject> byId = new LinkedHashMap<>();
    /** verifyID -> {手机号, 验证码} */
    private final Map<String, String[]> verifies = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    /** sid -> userId；用户只有最新的 sid 有效 */
    private final Map<String, String> sessions = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    private final Random random = new Random();

    Users(StubServer s) {
        this.s = s;
        s.route("getCode", this::getCode);
        s.route("checkLoginName", r -> {
            if (byMobile(r.p("loginName")) != null) {
                throw new Fail("60001", "用户名已经被使用");
            }
            return null;
        });
        s.route("loginForPatient", this::login);
        s.route("loginForPatientSecond", this::smsLogin);
        s.route("registerForPatient", this::register);
        s.route("updatePasswordByMobileSecond", this::forgotPassword);
        s.route("checkSmsCodeForOldMobile", this::checkOldMobile);
        s.route("updateMobile", this::updateMobile);
        s.route("checkCurrentUserMobile", r -> {
            code(r, mine(r, "mobile").getString("mobile"));
            return null;
        });
        s.route("updatePasswordByMobile", this::updatePassword);
        s.route("getPatientInfo", this::info);
        s.route("getPatientInfoSecond", this::info);
        s.route("updateUserInfo", this::updateInfo);
        s.route("updateIdCard", r -> {
            me(r).put("idCard", r.p("idCard"));
            return null;
        });
        s.route("uploadUserPhoto", this::uploadPhoto);
        s.route("addUserRegId", this::addRegId);
        s.route("addFeedback", this::addFeedback);
        s.route("getCareAppointmentAddressList", r -> page(newestFirst(me(r).getJSONArray("addresses")), r));
        s.route("getCareAppointmentAddressDetail", r -> item(me(r).getJSONArray("addresses"), r.p("id")));
        s.route("addCareAppointmentAddress", r -> add(me(r).getJSONArray("addresses"), address(r, new JSONObject(true))));
        s.route("updateCareAppointmentAddress", r -> address(r, item(me(r).getJSONArray("addresses"), r.p("id"))));
        s.route("deleteCareAppointmentAddress", r -> remove(me(r).getJSONArray("addresses"), r.p("id")));
        s.route("getBeCaredList", r -> o("list", me(r).getJSONArray("cared")));
        s.route("addBeCaredPeople", r -> add(me(r).getJSONArray("cared"), cared(r, new JSONObject(true))));
        s.route("updateBeCaredPeople", r -> cared(r, item(me(r).getJSONArray("cared"), r.p("id"))));
        s.route("deleteBeCaredPeople", r -> remove(me(r).getJSONArray("cared"), r.p("id")));
        s.route("getMedicalCardList", r -> o("list", me(r).getJSONArray("cards")));
        s.route("addMedicalCard", this::addCard);
        s.route("deleteMedicalCard", r -> remove(me(r).getJSONArray("cards"), r.p("id")));
    }

    JSONObject byMobile(String mobile) {
        for (JSONObject u : byId.values()) {
            if (u.getString("mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** 当前会话的用户：sid 不存在 60026，已被新登录顶替 60044 */
    JSONObject me(Req r) {
        String sid = r.p("sid"), id = sessions.get(sid);
        if (id == null) {
            throw new Fail("60026", "登录已失效，请重新登录");
        }
        JSONObject u = byId.get(id);
        if (!sid.equals(u.getString("sid"))) {
            throw new Fail("60044", "当前账号已在别处登录");
        }
        return u;
    }

    /** 当前用户，且参数 key 必须是他的手机号 */
    private JSONObject mine(Req r, String key) {
        JSONObject u = me(r);
        if (!u.getString("mobile").equals(r.p(key))) {
            throw new Fail("1", "手机号与当前账号不符");
        }
        return u;
    }

    /** 校验 verifyServID + sms_code 是发给该手机号的，否则 60002 */
    private void code(Req r, String mobile) {
        String[] v = verifies.get(r.p("verifyServID"));
        if (v == null || !v[0].equals(mobile) || !v[1].equals(r.p("sms_code"))) {
            throw new Fail("60002", "短信验证码错误");
        }
    }

    private Object getCode(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("600010", "验证码发送失败，手机号不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000)), id = "V" + s.next();
        verifies.put(id, new String[]{mobile, code});
        lastCode.put(mobile, code);
        System.out.println("SMS to " + mobile + ": code " + code + " (verifyID " + id + ")");
        return o("verifyID", id);
    }

    /** 发新会话（顶替旧的），sid、access_token 放在回复顶层 */
    private JSONObject session(JSONObject u, Req r) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.getString("id"));
        u.put("sid", sid);
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        return keep(u, r);
    }

    /** 回复顶层带上当前的 sid、access_token，data 为用户 */
    private JSONObject keep(JSONObject u, Req r) {
        r.top.put("sid", u.getString("sid"));
        r.top.put("access_token", u.getString("token"));
        return o("user", pick(u, "id", "mobile", "name", "realName", "sex", "photo"));
    }

    private void checkLoginFrom(Req r, String expected) {
        if (!r.p("loginFrom").isEmpty() && !r.p("loginFrom").equals(expected)) {
            throw new Fail("60003", "登录方式错误");
        }
    }

    private JSONObject registered(String mobile) {
        JSONObject u = byMobile(mobile);
        if (u == null) {
            throw new Fail("60004", "用户未注册");
        }
        if (u.getBooleanValue("locked")) {
            throw new Fail("60006", "账户已被锁定");
        }
        return u;
    }

    private Object login(Req r) {
        checkLoginFrom(r, "user_login");
        JSONObject u = registered(r.p("loginName"));
        if (u.getIntValue("tries") >= 5) {
            throw new Fail("60007", "密码输入错误次数过多，请用短信验证码重设密码");
        }
        if (!u.getString("password").equals(r.p("password"))) {
            u.put("tries", u.getIntValue("tries") + 1);
            throw new Fail("60005", "用户名或密码不正确");
        }
        u.put("tries", 0);
        return session(u, r);
    }

    private Object smsLogin(Req r) {
        checkLoginFrom(r, "mobile_login");
        code(r, r.p("mobile"));
        return session(registered(r.p("mobile")), r);
    }

    private Object register(Req r) {
        String mobile = r.p("mobile");
        code(r, mobile);
        if (byMobile(mobile) != null) {
            throw new Fail("60008", "当前号码已经注册");
        }
        if (r.p("password").isEmpty()) {
            throw new Fail("1", "密码不能为空");
        }
        String id = s.next();
        JSONObject u = o("id", id, "mobile", mobile, "password", r.p("password"), "name", "用户" + mobile.substring(7),
                "realName", "", "sex", "1", "photo", "", "idCard", "", "createDate", now(), "tries", 0, "locked", false);
        for (String k : new String[]{"addresses", "cared", "cards", "coupons", "messages", "regIds"}) {
            u.put(k, new JSONArray());
        }
        for (Object m : s.seed.getJSONArray("messages")) {
            u.getJSONArray("messages").add(((JSONObject) m).clone());
        }
        byId.put(id, u);
        return session(u, r);
    }

    private Object forgotPassword(Req r) {
        code(r, r.p("mobile"));
        JSONObject u = registered(r.p("mobile"));
        setPassword(u, r.p("newPassword"));
        return session(u, r);
    }

    private void setPassword(JSONObject u, String pwd) {
        if (pwd.isEmpty()) {
            throw new Fail("1", "密码不能为空");
        }
        u.put("password", pwd);
        u.put("tries", 0);
    }

    private Object checkOldMobile(Req r) {
        JSONObject u = mine(r, "oldMobile");
        code(r, r.p("oldMobile"));
        String id = "M" + s.next();
        u.put("updateMobileVerifyID", id);
        keep(u, r);
        return o("updateMobileVerifyID", id);
    }

    private Object updateMobile(Req r) {
        JSONObject u = mine(r, "oldMobile");
        if (r.p("updateMobileVerifyID").isEmpty() || !r.p("updateMobileVerifyID").equals(u.getString("updateMobileVerifyID"))) {
            throw new Fail("1", "请先验证原手机号");
        }
        String mobile = r.p("newMobile");
        code(r, mobile);
        if (byMobile(mobile) != null) {
            throw new Fail("60001", "该手机号已被使用");
        }
        u.put("mobile", mobile);
        u.remove("updateMobileVerifyID");
        return keep(u, r);
    }

    private Object updatePassword(Req r) {
        JSONObject u = mine(r, "mobile");
        code(r, r.p("mobile"));
        setPassword(u, r.p("newPassword"));
        keep(u, r);
        return null;
    }

    private Object info(Req r) {
        JSONObject u = me(r);
        return o("userInfo", pick(u, "name", "mobile", "photo", "realName", "sex"), "patientInfo", o("pidCard", u.getString("idCard")));
    }

    /** 新值取自参数 name / realName / sex（multipart 的文本段只是同一个值） */
    private Object updateInfo(Req r) {
        JSONObject u = me(r);
        for (String k : new String[]{"name", "realName", "sex"}) {
            if (r.p.containsKey(k)) {
                u.put(k, r.p(k));
            }
        }
        return null;
    }

    private Object uploadPhoto(Req r) {
        JSONObject u = me(r);
        byte[] file = r.files.get("file");
        if (file == null) {
            throw new Fail("1", "没有收到图片");
        }
        String name = r.fileNames.get("file"), path = "upload/photo_" + u.getString("id") + "_" + s.next()
                + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        s.files.put(path, file);
        u.put("photo", path);
        return o("photo", path);
    }

    /** 一个极光 id 只属于最后上传它的用户 */
    private Object addRegId(Req r) {
        JSONObject u = me(r);
        String id = r.p("registrationId");
        if (id.isEmpty()) {
            throw new Fail("1", "registrationId 为空");
        }
        byId.values().forEach(x -> x.getJSONArray("regIds").remove(id));
        u.getJSONArray("regIds").add(id);
        return null;
    }

    private Object addFeedback(Req r) {
        JSONObject u = me(r);
        if (r.p("opinionText").isEmpty()) {
            throw new Fail("1", "反馈内容不能为空");
        }
        feedback.add(o("id", s.next(), "userId", u.getString("id"), "opinionText", r.p("opinionText"),
                "telephone", r.p("telephone"), "createDate", now()));
        return null;
    }

    private JSONObject address(Req r, JSONObject a) {
        if (r.p("addressRegion").isEmpty() || r.p("addressDetail").isEmpty()) {
            throw new Fail("1", "地址不完整");
        }
        a.putAll(pick(r.p, ADDRESS));
        return a;
    }

    /** 自理能力决定价格系数（种子 caredCoefficients） */
    private JSONObject cared(Req r, JSONObject c) {
        if (r.p("name").isEmpty() || !r.p("age").matches("\\d{1,3}")) {
            throw new Fail("1", "姓名或年龄不正确");
        }
        c.putAll(pick(r.p, CARED));
        String coefficient = s.seed.getJSONObject("caredCoefficients").getString(r.p("selfCareAbility"));
        c.put("caredPeopleCoefficient", coefficient == null ? "1.00" : coefficient);
        return c;
    }

    private Object addCard(Req r) {
        JSONArray cards = me(r).getJSONArray("cards");
        if (!r.p("medicalCardNo").matches("\\d+")) {
            throw new Fail("1", "就诊卡号应全部为数字");
        }
        for (Object c : cards) {
            if (r.p("medicalCardNo").equals(((JSONObject) c).getString("medicalCardNo"))) {
                throw new Fail("1", "该就诊卡已添加");
            }
        }
        String label = s.seed.getJSONObject("cardTypes").getString(r.p("type"));
        if (label == null) {
            throw new Fail("1", "就诊卡类型不正确");
        }
        JSONObject c = pick(r.p, CARD);
        c.put("type", label);
        c.put("typeCode", r.p("type"));
        return add(cards, c);
    }

    // ---------------------------------------------------------------- 用户自己的列表

    private Object add(JSONArray list, JSONObject item) {
        item.put("id", s.next());
        item.put("createDate", now());
        list.add(item);
        return o("id", item.getString("id"));
    }

    static JSONObject item(JSONArray list, String id) {
        for (Object x : list) {
            if (((JSONObject) x).getString("id").equals(id)) {
                return (JSONObject) x;
            }
        }
        throw new Fail("1", "记录不存在");
    }

    private static Object remove(JSONArray list, String id) {
        list.remove(item(list, id));
        return null;
    }

    static List<Object> newestFirst(JSONArray list) {
        List<Object> l = new ArrayList<>(list);
        Collections.reverse(l);
        return l;
    }
}
