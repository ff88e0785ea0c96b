package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static server.StubServer.Fail;
import static server.StubServer.Req;
import static server.StubServer.meters;
import static server.StubServer.money;
import static server.StubServer.now;
import static server.StubServer.num;
import static server.StubServer.o;
import static server.StubServer.page;
import static server.StubServer.pick;

/**
 * 替身服务器的护理部分：护理公司、护工、服务类别和价格、预约与订单（状态流转、支付、取消、评价、护理记录）、
 * 优惠券，以及 WebSocket 的查询和推送。
 * 预约状态：0 未付款，1 等待接单，2 已接单，3 护工到岗，4 服务中，5 护工确认完成，6 已完成，7 已关闭，8 已取消；
 * 05 订单的状态与其预约相同。06 预付金订单：1 未付款，2 已付款，4 已取消。
 */
class Care {
    private static final DateTimeFormatter IN = new DateTimeFormatterBuilder().appendPattern("yyyy-M-d[ H:m[:s]]")
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 8).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
            .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).toFormatter();
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] DETAIL = {"id", "careworkerId", "addressDetail", "addressRegion", "latitude", "longitude",
            "arriveTime", "finishTime", "createDate", "catPrice", "totalPrice", "priceAddCoefficient", "caredPeopleCoefficient",
            "careAppoComment", "caredAge", "caredName", "dayNum", "catName", "orderNo", "payTime", "fromTime", "planEndTime",
            "timeType", "status", "takeOrderTime", "contactName", "contactMobile", "category", "type"};

    private final StubServer s;
    private final JSONArray cats, companies, workers, coupons;
    /** 护理预约（同时是 05 订单），id -> 预约 */
    private final Map<String, JSONObject> appos = new LinkedHashMap<>();
    /** 06 预付金订单，订单号 -> 订单 */
    private final Map<String, JSONObject> advances = new LinkedHashMap<>();

    Care(StubServer s) {
        this.s = s;
        cats = s.seed.getJSONArray("categories");
        companies = s.seed.getJSONArray("companies");
        workers = s.seed.getJSONArray("workers");
        coupons = s.seed.getJSONArray("coupons");
        s.route("getCareHomePageData", this::careHome);
        s.route("getNearHospitalCompanyList", this::nearCompanies);
        s.route("getHospitalCompanyDetail", this::company);
        s.route("getHospitalCompanyCommentList", this::companyComments);
        s.route("getCareWorkerList", this::workerList);
        s.route("getCareWorkerDetail", this::workerDetail);
        s.route("getCareCommentList", this::workerComments);
        s.route("getServiceCategoryList", this::categories);
        s.route("getServiceCategoryListSecond", this::categories);
        s.route("getCareAppointmentFormData", this::formData);
        s.route("getQuickApplyFormBaseData", r -> o("areaList", s.seed.getJSONObject("quick").get("areaList"),
                "careServiceList", picks(children(null), "catName", "id"), "price", s.seed.getJSONObject("quick").getString("price")));
        s.route("saveCareAppointmentAndOrder", this::save);
        s.route("applyForQuickCareAppointment", this::quickApply);
        s.route("getPrepareIdForPay", this::prepay);
        s.route("getOrderStatus", r -> {
            JSONObject order = order(s.users.me(r), r.p("orderNo"));
            return o("orderNo", r.p("orderNo"), "orderStatus", unpaid(order) ? "1" : "2");
        });
        s.route("payCareAppointmentFail", this::payFail);
        s.route("getCareAppointmentList", r -> page(picks(appointmentsOf(s.users.me(r).getString("id")), "id", "status",
                "fromTime", "addressRegion", "addressStreet", "addressDetail", "catName", "totalPrice", "createDate"), r));
        s.route("getCareAppointmentDetail", r -> detail(mine(r, "id")));
        s.route("reminderCareAppointment", this::remind);
        s.route("confirmCareWorkerArrived", this::confirmArrived);
        s.route("confirmCareWorkerArrivedSecond", this::confirmArrived);
        s.route("confirmFinishCareAppointment", this::confirmFinish);
        s.route("cancelCareAppointment", r -> cancel(mine(r, "id")));
        s.route("commentCareAppointment", this::comment);
        s.route("getCareRecordsDateList", this::recordDays);
        s.route("getCareRecordsList", this::records);
        s.route("getUserOrderList", this::orders);
        s.route("getUserOrderDetail", r -> o("detailInfo", view(order(s.users.me(r),
                r.p("orderNo").isEmpty() ? r.p("orderNum") : r.p("orderNo")))));
        s.route("cancelOrder", this::cancelOrder);
        s.route("deleteOrder", this::deleteOrder);
        s.route("getUserCouponList", this::couponList);
        s.route("exchangeCoupon", this::exchange);
    }

    // ---------------------------------------------------------------- 公司、护工、类别

    private Object careHome(Req r) {
        JSONObject u = s.users.me(r), h = s.seed.getJSONObject("careHome");
        return o("unReadMsgNum", String.valueOf(s.content.unread(u)), "banna", h.get("banna"), "tip", h.get("tip"),
                "careServiceCatList", picks(children("0"), "homeIcon", "icon", "catName", "id"),
                "hmCompanyDisList", h.get("hmCompanyDisList"), "navBar", h.get("navBar"));
    }

    /** maxDistance 公里内的公司，近的在前；distance 为公里数 */
    private Object nearCompanies(Req r) {
        double lat = r.d("latitude", 0), lng = r.d("longitude", 0), max = r.d("maxDistance", 1) * 1000;
        List<JSONObject> list = new ArrayList<>();
        for (Object c : companies) {
            JSONObject j = (JSONObject) c;
            double m = meters(lat, lng, num(j.get("latitude")), num(j.get("longitude")));
            if (m <= max) {
                JSONObject x = pick(j, "id", "icon", "name", "mobile", "address", "latitude", "longitude");
                x.put("distance", money(m / 1000));
                list.add(x);
            }
        }
        list.sort(Comparator.comparingDouble(x -> num(x.get("distance"))));
        return page(list, r);
    }

    private Object company(Req r) {
        JSONObject c = find(companies, r.p("id"));
        JSONArray list = new JSONArray();
        for (Object w : workers) {
            if (c.getString("id").equals(((JSONObject) w).getString("hmCompanyId"))) {
                list.add(pick((JSONObject) w, "id", "name", "photo", "score", "grade"));
            }
        }
        return o("careWorkerList", list, "hmCompany", pick(c, "id", "icon", "name", "mobile", "slogan", "thirdPartyUrl", "href", "address"));
    }

    private Object companyComments(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Object x : byDate(find(companies, r.p("hmCompanyId")).getJSONArray("comments"))) {
            JSONObject c = (JSONObject) x, v = pick(c, "title", "comment", "createDate", "score");
            v.put("user", o("name", c.getString("userName")));
            list.add(v);
        }
        return page(list, r);
    }

    /** 护工筛选：公司、服务类别、性别、年龄段、籍贯（地区编号）、学历（值）；orderBy 按好评率 */
    private Object workerList(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Object x : workers) {
            JSONObject w = (JSONObject) x;
            int age = w.getIntValue("age");
            if (match(r.p("hmCompanyId"), w.getString("hmCompanyId")) && (r.p("careServiceCatId").isEmpty() || offers(w, r.p("careServiceCatId")))
                    && match(r.p("sex"), w.getString("sex")) && age >= r.i("beginAge", 0) && age <= r.i("endAge", 200)
                    && match(r.p("nativePlace"), w.getString("nativePlaceId")) && match(r.p("education"), w.getString("educationValue"))) {
                list.add(w);
            }
        }
        if (r.p("orderBy").startsWith("score")) {
            list.sort(Comparator.comparingDouble(w -> num(w.get("score"))));
            if (r.p("orderBy").endsWith("desc")) {
                Collections.reverse(list);
            }
        }
        JSONObject d = page(picks(list, "id", "photo", "name", "grade", "sex", "age", "nativePlace", "serviceNum", "score"), r);
        JSONObject f = s.seed.getJSONObject("workerFilters");
        d.put("baseData", o("careServiceList", picks(children(null), "catName", "id"), "ageList", f.get("ageList"),
                "areaList", f.get("areaList"), "educationList", f.get("educationList")));
        return d;
    }

    private static boolean match(String want, String... have) {
        return want.isEmpty() || Arrays.asList(have).contains(want);
    }

    /** 护工提供该类别（或它下面的某个类别） */
    private boolean offers(JSONObject w, String catId) {
        for (Object c : w.getJSONArray("cats")) {
            if (c.equals(catId) || catId.equals(find(cats, (String) c).getString("parentId"))) {
                return true;
            }
        }
        return false;
    }

    private Object workerDetail(Req r) {
        JSONObject w = find(workers, r.p("id")), d = pick(w, "id", "hmCompanyId", "photo", "name", "sex", "age", "serviceNum", "score",
                "height", "weight", "bloodType", "education", "nation", "maritalStatus", "idcard", "grade", "workingLife", "desc", "selfIntroduce");
        d.put("nativePlaceName", w.getString("nativePlace"));
        return o("careworker", d);
    }

    private Object workerComments(Req r) {
        JSONObject w = find(workers, r.p("careworkerId"));
        List<JSONObject> list = new ArrayList<>();
        for (Object x : byDate(w.getJSONArray("comments"))) {
            JSONObject c = (JSONObject) x, v = pick(c, "comment", "createDate");
            v.put("user", o("name", c.getString("userName")));
            list.add(v);
        }
        JSONObject d = page(list, r);
        d.put("labelList", w.getJSONArray("labels"));
        return d;
    }

    /** parent.id 的子类别（"0" = 顶层） */
    private Object categories(Req r) {
        return o("list", children(r.p("parent.id").isEmpty() ? "0" : r.p("parent.id")));
    }

    /** 某类别的子类别；parent 为 null 时是所有可预约的（非顶层）类别 */
    private List<JSONObject> children(String parent) {
        List<JSONObject> list = new ArrayList<>();
        for (Object c : cats) {
            String p = ((JSONObject) c).getString("parentId");
            if (parent == null ? !p.equals("0") : p.equals(parent)) {
                list.add((JSONObject) c);
            }
        }
        return list;
    }

    /** 预约表单：指定护工时为他提供的类别，指定大类时为其子类别，否则全部 */
    private Object formData(Req r) {
        List<JSONObject> list;
        if (!r.p("careworkerId").isEmpty()) {
            list = new ArrayList<>();
            for (Object c : find(workers, r.p("careworkerId")).getJSONArray("cats")) {
                list.add(find(cats, (String) c));
            }
        } else {
            list = children(r.p("parentServiceCatId").isEmpty() ? null : r.p("parentServiceCatId"));
        }
        JSONArray services = new JSONArray();
        for (JSONObject c : list) {
            JSONObject v = pick(c, "catName", "stdpriceDay", "stdpriceMonth", "stdpriceTimes");
            v.put("careserviceCatId", c.getString("id"));
            services.add(v);
        }
        return o("serviceList", services, "addPriceCoefficientList", s.seed.get("addPriceCoefficientList"));
    }

    // ---------------------------------------------------------------- 预约和订单

    /** 下单：价格 = 单价 × 数量 × 加价系数 × 被护理人系数 − 优惠券；有未完成的预约时 60048 */
    private Object save(Req r) {
        JSONObject u = s.users.me(r);
        for (JSONObject a : appointmentsOf(u.getString("id"))) {
            if (active(a, 1, 5)) {
                throw new Fail("60048", "您有一个未完成的护理预约", o("careAppoId", a.getString("id")));
            }
        }
        JSONObject cat = find(cats, r.p("type"));
        String timeType = r.p("timeType"), price = cat.getString(timeType.equals("1") ? "stdpriceDay"
                : timeType.equals("2") ? "stdpriceMonth" : timeType.equals("3") ? "stdpriceTimes" : "-");
        int n = r.i("dayNum", 0);
        if (price == null || price.isEmpty() || n < 1) {
            throw new Fail("1", "该服务不提供这种计费方式或数量不正确");
        }
        if (r.p("addressRegion").isEmpty() || r.p("contactName").isEmpty()) {
            throw new Fail("1", "请填写服务地址和联系人");
        }
        JSONObject cared = Users.item(u.getJSONArray("cared"), r.p("caredId"));
        String workerId = "";
        if ("2".equals(r.p("category"))) {
            if (!offers(find(workers, r.p("careworkerId")), cat.getString("id"))) {
                throw new Fail("1", "该护工不提供此项服务");
            }
            workerId = r.p("careworkerId");
        }
        LocalDateTime from = time(r.p("fromTime"));
        LocalDateTime end = timeType.equals("2") ? from.plusMonths(n) : from.plusDays(n);
        double add = r.d("priceAddCoefficient", 1), caredC = num(cared.get("caredPeopleCoefficient"));
        double base = Math.round(num(price) * n * (add > 0 ? add : 1) * (caredC > 0 ? caredC : 1) * 100) / 100.0, discount = 0;
        if (!r.p("userCouponId").isEmpty()) {
            JSONObject uc = Users.item(u.getJSONArray("coupons"), r.p("userCouponId")), c = find(coupons, uc.getString("couponId"));
            if (!"2".equals(status(uc)) || num(c.get("fullPrice")) > base) {
                throw new Fail("1", "优惠券不可用");
            }
            discount = Math.min(base, num(c.get("discountPrice")));
            uc.put("status", "3");
        }
        String id = s.next(), orderNo = orderNo(), total = money(base - discount);
        boolean free = total.equals("0.00");
        JSONObject a = o("id", id, "userId", u.getString("id"), "orderNo", orderNo, "status", free ? "1" : "0",
                "category", r.p("category"), "careworkerId", workerId, "type", cat.getString("id"), "catName", cat.getString("catName"),
                "catPrice", price, "timeType", timeType, "dayNum", String.valueOf(n), "fromTime", from.format(OUT), "planEndTime", end.format(OUT),
                "priceAddCoefficient", money(add > 0 ? add : 1), "caredPeopleCoefficient", money(caredC > 0 ? caredC : 1),
                "caredId", cared.getString("id"), "caredName", cared.getString("name"), "caredAge", cared.getString("age"),
                "userCouponId", r.p("userCouponId"), "coupuseAmount", discount > 0 ? money(discount) : "", "initialPrice", money(base),
                "totalPrice", total, "payType", r.p("payType"), "payMethod", "", "payTime", free ? now() : "", "createDate", now(),
                "takeOrderTime", "", "arriveTime", "", "finishTime", "", "careAppoComment", "", "addressStreet", "", "prepayId", "",
                "remindCount", 0, "orderDeleted", false, "records", new JSONArray());
        a.putAll(pick(r.p, "longitude", "latitude", "addressRegion", "addressDetail", "contactName", "contactMobile"));
        appos.put(id, a);
        if (free) {
            record(a, "预约已提交，等待护工接单");
        }
        return o("careAppoId", id, "orderNo", orderNo, "totalPrice", total);
    }

    /** 快速预约：生成 06 预付金订单，金额为种子里的预付金 */
    private Object quickApply(Req r) {
        JSONObject u = s.users.me(r), cat = find(cats, r.p("careserviceCatId")), q = s.seed.getJSONObject("quick");
        if (r.p("address").isEmpty() || r.p("mobile").isEmpty()) {
            throw new Fail("1", "请填写联系方式和地址");
        }
        String no = orderNo();
        JSONObject order = o("orderType", "06", "id", s.next(), "userId", u.getString("id"), "advanceOrderNo", no, "status", "1",
                "defaultIcon", q.getString("defaultIcon"), "catName", cat.getString("catName"), "careserviceCatId", cat.getString("id"),
                "createDate", now(), "advancePrice", q.getString("price"), "fromTime", time(r.p("fromTime")).format(OUT), "payTime", "", "deleted", false);
        order.putAll(pick(r.p, "province", "mobile", "address", "otherDesc"));
        advances.put(no, order);
        return o("orderNo", no, "totalPrice", q.getString("price"));
    }

    private Object prepay(Req r) {
        JSONObject order = order(s.users.me(r), r.p("orderNo"));
        if (!unpaid(order)) {
            throw new Fail("1", "订单当前不需要支付");
        }
        String amount = advance(order) ? order.getString("advancePrice") : order.getString("totalPrice");
        // No sign parameter is added, so a real Alipay app payment, which needs a signed order
        // string, would not accept this string.
        String id = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + r.p("orderNo") + "&total_amount=" + amount
                + "&subject=" + order.getString("catName");
        order.put("prepayId", id);
        return o("prepay_id", id, "orderNo", r.p("orderNo"));
    }

    /** 支付失败：05 订单关闭（退回优惠券），06 订单保持未付款 */
    private Object payFail(Req r) {
        JSONObject u = s.users.me(r), order = r.p("orderNo").isEmpty() ? mine(r, "id") : order(u, r.p("orderNo"));
        if (!unpaid(order)) {
            throw new Fail("1", "订单已支付");
        }
        if (!advance(order)) {
            order.put("status", "7");
            returnCoupon(order);
            record(order, "支付失败，预约已关闭");
        }
        return null;
    }

    /** 支付到账 */
    void paid(String orderNo) {
        JSONObject order = advances.get(orderNo);
        for (JSONObject a : appos.values()) {
            order = a.getString("orderNo").equals(orderNo) ? a : order;
        }
        if (order == null || !unpaid(order)) {
            throw new IllegalStateException("没有未付款的订单 " + orderNo);
        }
        order.put("payTime", now());
        if (advance(order)) {
            order.put("status", "2");
        } else {
            order.put("status", "1");
            order.put("payMethod", "alipay");
            record(order, "已付款，等待护工接单");
        }
    }

    private Object detail(JSONObject a) {
        JSONObject d = pick(a, DETAIL), w = worker(a);
        d.put("careWorker", w == null ? pick(new JSONObject(), "photo", "name", "serviceNum", "sex", "age", "score", "mobile", "id")
                : pick(w, "photo", "name", "serviceNum", "sex", "age", "score", "mobile", "id"));
        d.put("order", pick(a, "payMethod", "orderNo", "status"));
        return d;
    }

    private Object remind(Req r) {
        JSONObject a = mine(r, "id");
        if (!active(a, 1, 2)) {
            throw new Fail("1", "当前状态无需催单");
        }
        a.put("remindCount", a.getIntValue("remindCount") + 1);
        r.msg = a.getString("status").equals("1") ? "已提醒附近护工尽快接单" : "已提醒护工尽快到岗";
        return null;
    }

    private JSONObject step(Req r, String from, String to, String refusal, String text) {
        JSONObject a = mine(r, "id");
        if (!r.p("careworkerId").isEmpty() && !r.p("careworkerId").equals(a.getString("careworkerId"))) {
            throw new Fail("1", "护工与预约不符");
        }
        if (!a.getString("status").equals(from)) {
            throw new Fail("1", refusal);
        }
        a.put("status", to);
        record(a, text);
        return a;
    }

    private Object confirmArrived(Req r) {
        step(r, "3", "4", "护工尚未确认到岗", "用户已确认护工到岗，服务开始");
        return null;
    }

    private Object confirmFinish(Req r) {
        JSONObject a = step(r, "5", "6", "护工尚未确认完成服务", "用户已确认服务完成");
        JSONObject w = worker(a);
        w.put("serviceNum", String.valueOf(w.getIntValue("serviceNum") + 1));
        return o("id", a.getString("id"), "status", "6");
    }

    /** 取消预约：护工到岗前可取消，退回优惠券 */
    private Object cancel(JSONObject a) {
        if (!active(a, 0, 2)) {
            throw new Fail("1", "当前状态不能取消");
        }
        a.put("status", "8");
        returnCoupon(a);
        record(a, "预约已取消");
        return null;
    }

    private void returnCoupon(JSONObject a) {
        if (!a.getString("userCouponId").isEmpty()) {
            Users.item(s.users.byId.get(a.getString("userId")).getJSONArray("coupons"), a.getString("userCouponId")).put("status", "2");
        }
    }

    /** 评价：更新护工好评率（四项平均分/5 计入加权平均），并记入护工和公司的评价 */
    private Object comment(Req r) {
        JSONObject u = s.users.me(r), a = mine(r, "careappoId"), w = worker(a);
        if (!a.getString("status").equals("6") || !a.getString("careAppoComment").isEmpty()) {
            throw new Fail("1", "该预约不能评价或已评价");
        }
        if (r.p("comment").isEmpty()) {
            throw new Fail("1", "评价内容不能为空");
        }
        double avg = 0;
        for (String k : new String[]{"serviceScore", "attitudeScore", "privacyScore", "majorScore"}) {
            avg += Math.max(1, Math.min(5, r.i(k, 5))) / 4.0;
            a.put(k, r.p(k));
        }
        a.put("careAppoComment", r.p("comment"));
        int n = w.getIntValue("scoreNum");
        w.put("score", money((num(w.get("score")) * n + avg / 5) / (n + 1)));
        w.put("scoreNum", String.valueOf(n + 1));
        String name = u.getString("name").isEmpty() ? u.getString("realName") : u.getString("name");
        w.getJSONArray("comments").add(o("userName", name, "comment", r.p("comment"), "createDate", now()));
        find(companies, w.getString("hmCompanyId")).getJSONArray("comments").add(o("title", a.getString("catName"),
                "comment", r.p("comment"), "createDate", now(), "score", String.valueOf(Math.round(avg)), "userName", name));
        return null;
    }

    private Object recordDays(Req r) {
        LinkedHashSet<String> days = new LinkedHashSet<>();
        for (Object x : byDate(mine(r, "careappoId").getJSONArray("records"))) {
            days.add(((JSONObject) x).getString("recordTime").substring(0, 10));
        }
        return page(new ArrayList<>(days), r);
    }

    private Object records(Req r) {
        List<JSONObject> list = new ArrayList<>();
        String begin = r.p("beginRecordTime"), end = r.p("endRecordTime").isEmpty() ? "9" : r.p("endRecordTime");
        for (Object x : byDate(mine(r, "careappoId").getJSONArray("records"))) {
            String t = ((JSONObject) x).getString("recordTime");
            if (t.compareTo(begin) >= 0 && t.compareTo(end) <= 0) {
                list.add((JSONObject) x);
            }
        }
        return page(list, r);
    }

    void record(JSONObject a, String text) {
        a.getJSONArray("records").add(o("recordTime", now(), "content", text));
    }

    private Object orders(Req r) {
        String uid = s.users.me(r).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : appos.values()) {
            if (a.getString("userId").equals(uid) && !a.getBooleanValue("orderDeleted")) {
                list.add(a);
            }
        }
        for (JSONObject a : advances.values()) {
            if (a.getString("userId").equals(uid) && !a.getBooleanValue("deleted")) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong(a -> -Long.parseLong(a.getString("id"))));
        List<JSONObject> views = new ArrayList<>();
        list.forEach(a -> views.add(view(a)));
        return page(views, r);
    }

    private JSONObject view(JSONObject order) {
        if (advance(order)) {
            return pick(order, "orderType", "id", "advanceOrderNo", "status", "defaultIcon", "catName", "createDate", "advancePrice",
                    "province", "fromTime", "mobile", "address", "otherDesc", "payTime");
        }
        JSONObject v = pick(order, "id", "orderNo", "status", "catName", "fromTime", "planEndTime", "createDate", "totalPrice",
                "initialPrice", "coupuseAmount", "payMethod", "payTime"), w = worker(order);
        v.put("orderType", "05");
        v.put("tailPrice", "");
        v.put("advancePrice", "");
        v.put("careWorker", pick(w == null ? new JSONObject() : w, "photo", "name"));
        return v;
    }

    private Object cancelOrder(Req r) {
        JSONObject order = order(s.users.me(r), r.p("orderNo"));
        if (!advance(order)) {
            return cancel(order);
        }
        if (!order.getString("status").matches("[123]")) {
            throw new Fail("1", "当前状态不能取消");
        }
        order.put("status", "4");
        return null;
    }

    private Object deleteOrder(Req r) {
        JSONObject order = order(s.users.me(r), r.p("orderNo"));
        if (!order.getString("status").matches(advance(order) ? "[456]" : "[789]")) {
            throw new Fail("1", "当前状态的订单不能删除");
        }
        order.put(advance(order) ? "deleted" : "orderDeleted", true);
        return null;
    }

    // ---------------------------------------------------------------- 优惠券

    /** 用户券的状态：2 可用，3 已使用，4 已过期 */
    private static String status(JSONObject uc) {
        return uc.getString("status");
    }

    /**
     * status=2 可用券（coupon.endFullPrice=X 时只要门槛不超过 X 的）；statusList=.. 这些状态的券，
     * 加上 checkFullPrice=X 时门槛超过 X 的可用券。orderBy 含 discount_price 时按优惠额排序。
     */
    private Object couponList(Req r) {
        JSONObject u = s.users.me(r);
        expire(u);
        List<String> statuses = Arrays.asList(r.p("statusList").split(","));
        double endFull = r.d("coupon.endFullPrice", -1), checkFull = r.d("checkFullPrice", -1);
        List<JSONObject> list = new ArrayList<>();
        for (Object x : u.getJSONArray("coupons")) {
            JSONObject uc = (JSONObject) x, c = find(coupons, uc.getString("couponId"));
            String st = status(uc);
            double full = num(c.get("fullPrice"));
            boolean in = r.p("statusList").isEmpty()
                    ? match(r.p("status"), st) && (endFull < 0 || full <= endFull)
                    : statuses.contains(st) || (checkFull >= 0 && st.equals("2") && full > checkFull);
            if (in) {
                list.add(o("id", uc.getString("id"), "status", st, "image", c.getString("image"), "createDate", uc.getString("createDate"),
                        "coupon", pick(c, "id", "name", "discountPrice", "fullPrice", "endDate")));
            }
        }
        if (r.p("orderBy").contains("discount_price")) {
            list.sort(Comparator.comparingDouble(x -> num(x.getJSONObject("coupon").get("discountPrice"))));
            if (r.p("orderBy").endsWith("desc")) {
                Collections.reverse(list);
            }
        }
        return page(list, r);
    }

    private void expire(JSONObject u) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Object x : u.getJSONArray("coupons")) {
            JSONObject uc = (JSONObject) x;
            if (status(uc).equals("2") && find(coupons, uc.getString("couponId")).getString("endDate").compareTo(today) < 0) {
                uc.put("status", "4");
            }
        }
    }

    /** 兑换码换券：无效、过期、已兑换过都拒绝 */
    private Object exchange(Req r) {
        JSONObject u = s.users.me(r), c = null;
        for (Object x : coupons) {
            c = r.p("exchangeCode").equals(((JSONObject) x).getString("exchangeCode")) ? (JSONObject) x : c;
        }
        if (c == null) {
            throw new Fail("1", "兑换码无效");
        }
        if (c.getString("endDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            throw new Fail("1", "兑换码已过期");
        }
        for (Object x : u.getJSONArray("coupons")) {
            if (c.getString("id").equals(((JSONObject) x).getString("couponId"))) {
                throw new Fail("1", "该兑换码已兑换过");
            }
        }
        JSONObject uc = o("id", s.next(), "couponId", c.getString("id"), "status", "2", "createDate", now());
        u.getJSONArray("coupons").add(uc);
        return o("id", uc.getString("id"));
    }

    // ---------------------------------------------------------------- 护工端操作和 WebSocket

    void assign(String appoId, String workerId) {
        JSONObject a = appo(appoId), w = find(workers, workerId);
        if (!a.getString("status").equals("1") || !match(a.getString("careworkerId"), workerId) || busy(w)) {
            throw new IllegalStateException("预约 " + appoId + " 不能由护工 " + workerId + " 接单");
        }
        a.put("careworkerId", workerId);
        a.put("status", "2");
        a.put("takeOrderTime", now());
        event(a, "护工" + w.getString("name") + "已接单", "grabResultForUser");
    }

    void arrived(String appoId) {
        JSONObject a = expect(appoId, "2"), w = worker(a);
        a.put("status", "3");
        a.put("arriveTime", now());
        w.put("latitude", a.getString("latitude"));
        w.put("longitude", a.getString("longitude"));
        w.put("addrName", a.getString("addressRegion") + a.getString("addressDetail"));
        s.ws.push(a.getString("userId"), "careWorkerAddr", position(a));
        event(a, "护工" + w.getString("name") + "已到岗，请确认", "arrivedResultForUser");
    }

    void finished(String appoId) {
        JSONObject a = expect(appoId, "4");
        a.put("status", "5");
        a.put("finishTime", now());
        event(a, "护工" + worker(a).getString("name") + "已完成服务，请确认", "finishedResultForUser");
    }

    void move(String workerId, double lat, double lng) {
        JSONObject w = find(workers, workerId);
        w.put("latitude", String.valueOf(lat));
        w.put("longitude", String.valueOf(lng));
        for (JSONObject a : appos.values()) {
            if (workerId.equals(a.getString("careworkerId")) && active(a, 2, 4)) {
                s.ws.push(a.getString("userId"), "careWorkerAddr", position(a));
            }
        }
    }

    /** 护理记录 + 给用户的消息 + WebSocket 推送 */
    private void event(JSONObject a, String text, String method) {
        record(a, text);
        s.content.message(s.users.byId.get(a.getString("userId")), text, a.getString("id"));
        s.ws.push(a.getString("userId"), method, position(a));
    }

    /** WebSocket 的查询，返回要回给客户端的 data（null = 不回） */
    JSONObject query(String userId, String method, JSONObject data) {
        if (method.equals("queryCareWorkerByCareAppoId")) {
            JSONObject a = appos.get(data.getString("id"));
            return a == null || !a.getString("userId").equals(userId) ? null : position(a);
        }
        if (method.equals("queryNearCareWorkers")) {
            JSONArray loc = data.getJSONArray("loc"), list = new JSONArray();
            for (Object x : workers) {
                JSONObject w = (JSONObject) x;
                double m = meters(loc.getDoubleValue(1), loc.getDoubleValue(0), num(w.get("latitude")), num(w.get("longitude")));
                if (m <= 5000 && !("1".equals(data.getString("status")) && busy(w))) {
                    list.add(o("id", w.getString("id"), "name", w.getString("name"), "photo", w.getString("photo"),
                            "distance", String.format("%.1f", m), "loc", loc(w)));
                }
            }
            return o("careWorkerAddrs", list);
        }
        return null;
    }

    /** 预约的护工位置；没有接单的护工时 careWorkerAddr.status 为 "" */
    private JSONObject position(JSONObject a) {
        JSONObject w = active(a, 2, 6) ? worker(a) : null, d = o("id", a.getString("id"));
        d.put("careAppoInfo", pick(a, "id", "status", "type", "createDate", "totalPrice", "takeOrderTime", "careworkerId"));
        if (w == null) {
            d.put("distance", "0");
            d.put("careWorkerAddr", o("name", "", "status", "", "addrName", "",
                    "loc", new JSONArray(Arrays.asList(num(a.get("longitude")), num(a.get("latitude"))))));
            return d;
        }
        d.put("distance", String.format("%.1f", meters(num(w.get("latitude")), num(w.get("longitude")), num(a.get("latitude")), num(a.get("longitude")))));
        JSONObject addr = pick(w, "name", "addrName", "photo", "age", "desc", "price", "score");
        addr.put("status", a.getString("status"));
        addr.put("loc", loc(w));
        d.put("careWorkerAddr", addr);
        d.put("careWorkerInfo", pick(w, "id", "name", "mobile", "sex", "age", "score", "photo", "serviceNum"));
        return d;
    }

    private static JSONArray loc(JSONObject w) {
        return new JSONArray(Arrays.asList(num(w.get("longitude")), num(w.get("latitude"))));
    }

    /** 护工正在服务某个预约（已接单到护工确认完成） */
    private boolean busy(JSONObject w) {
        for (JSONObject a : appos.values()) {
            if (w.getString("id").equals(a.getString("careworkerId")) && active(a, 2, 5)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- 查找

    List<JSONObject> appointmentsOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : appos.values()) {
            if (a.getString("userId").equals(userId)) {
                list.add(0, a);
            }
        }
        return list;
    }

    JSONObject appo(String id) {
        JSONObject a = appos.get(id);
        if (a == null) {
            throw new IllegalArgumentException("没有预约 " + id);
        }
        return a;
    }

    private JSONObject expect(String id, String status) {
        JSONObject a = appo(id);
        if (!a.getString("status").equals(status)) {
            throw new IllegalStateException("预约 " + id + " 的状态是 " + a.getString("status") + "，应为 " + status);
        }
        return a;
    }

    /** 当前用户的预约（参数 key 为预约 id） */
    private JSONObject mine(Req r, String key) {
        String uid = s.users.me(r).getString("id");
        JSONObject a = appos.get(r.p(key));
        if (a == null || !a.getString("userId").equals(uid)) {
            throw new Fail("1", "预约不存在");
        }
        return a;
    }

    /** 当前用户的订单：06 订单或 05 订单所属的预约 */
    private JSONObject order(JSONObject u, String orderNo) {
        JSONObject order = advances.get(orderNo);
        for (JSONObject a : appos.values()) {
            order = a.getString("orderNo").equals(orderNo) ? a : order;
        }
        if (order == null || !order.getString("userId").equals(u.getString("id"))) {
            throw new Fail("1", "订单不存在");
        }
        return order;
    }

    private static boolean advance(JSONObject order) {
        return "06".equals(order.getString("orderType"));
    }

    private static boolean unpaid(JSONObject order) {
        return order.getString("status").equals(advance(order) ? "1" : "0");
    }

    private static boolean active(JSONObject a, int from, int to) {
        int st = a.getIntValue("status");
        return st >= from && st <= to;
    }

    private JSONObject worker(JSONObject a) {
        String id = a.getString("careworkerId");
        return id == null || id.isEmpty() ? null : find(workers, id);
    }

    private static JSONObject find(JSONArray list, String id) {
        for (Object x : list) {
            if (((JSONObject) x).getString("id").equals(id)) {
                return (JSONObject) x;
            }
        }
        throw new Fail("1", "记录不存在：" + id);
    }

    private static List<JSONObject> picks(List<JSONObject> list, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        list.forEach(x -> out.add(pick(x, keys)));
        return out;
    }

    /** 按 createDate / recordTime 新的在前 */
    private static List<Object> byDate(JSONArray list) {
        List<Object> l = new ArrayList<>(list);
        l.sort(Comparator.comparing(x -> {
            JSONObject j = (JSONObject) x;
            return j.containsKey("recordTime") ? j.getString("recordTime") : j.getString("createDate");
        }));
        Collections.reverse(l);
        return l;
    }

    private static LocalDateTime time(String t) {
        try {
            return LocalDateTime.parse(t, IN);
        } catch (Exception e) {
            throw new Fail("1", "时间格式不正确：" + t);
        }
    }

    private String orderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.next();
    }
}
