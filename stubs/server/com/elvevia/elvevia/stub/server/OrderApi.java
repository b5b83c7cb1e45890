// Backend stand-in (test sources): m_api/Order/* — the hired orders of a master and their states:
// 1 wait_appointment → (13 wait_pick_up) → 2 wait_visit → 3 wait_complete → 4 wait_accept → 5/6 finish, 7 close.
package com.elvevia.elvevia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elvevia.elvevia.stub.server.BackendServer.*;

class OrderApi {

    static final String[] LISTS = {"wait_appointment", "1", "wait_pick_up", "13", "wait_visit", "2", "wait_complete", "3",
            "wait_accept", "4", "finish", "5,6", "close", "7"};
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(BackendServer s) {
        State st = s.state;

        s.on("m_api/Order/index", r -> {
            int[] n = new int[14];
            for (JsonObject od : UserApi.mine(st, r.phone())) n[num(od, "status")]++;
            JsonArray days = new JsonArray();
            LocalDate d = LocalDate.now();
            for (int i = 0; i < 6; i++, d = d.plusDays(1)) {
                int count = 0;
                for (JsonObject od : UserApi.mine(st, r.phone()))
                    if ((num(od, "status") == 2 || num(od, "status") == 13) && str(od, "visit_date").equals(d.toString())) count++;
                days.add(o("visit_week", i == 0 ? "今天" : i == 1 ? "明天" : WEEK[d.getDayOfWeek().getValue() - 1],
                        "visit_date", d.format(DateTimeFormatter.ofPattern("MM-dd")), "visit_count", count, "icon", 0));
            }
            return o("wait_appointment", n[1], "wait_pick_up", n[13], "wait_visit", n[2], "wait_complete", n[3],
                    "wait_draw_money", n[4], "visit_task", days);
        });
        s.on("m_api/Order/orderList_v2", r -> {
            List<String> want = null;
            for (int i = 0; i < LISTS.length; i += 2) if (LISTS[i].equals(r.s("status"))) want = Arrays.asList(LISTS[i + 1].split(","));
            if (want == null) throw fail("订单状态错误");
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject od : UserApi.mine(st, r.phone())) if (want.contains(String.valueOf(num(od, "status")))) list.add(view(st, od));
            return page(r, "list", list);
        });
        s.on("m_api/Order/finishProductOrderDetail", r -> {
            JsonObject v = view(st, mine(st, r));
            v.addProperty("service_type", str(v, "service_type_text"));
            return v;
        });
        s.on("m_api/Order/decorationOrderDetail", r -> view(st, mine(st, r)));
        s.on("m_api/Order/servicePromise_v2", r -> o("promise_list", st.data.get("promises")));

        s.on("m_api/Order/appointCustomer_v2", r -> {
            JsonObject od = mine(st, r);
            at(st, od, 1);
            if (r.i("is_success") == 0) {
                LocalDate date = date(r.s("visit_date"));
                if (r.s("visit_time").isEmpty()) throw fail("请选择上门时间");
                od.addProperty("visit_date", date.toString());
                od.addProperty("visit_time_interval", r.s("visit_time"));
                od.addProperty("appoint_result", 0);
                od.addProperty("appoint_fail_reason", "");
                od.addProperty("status", num(od, "is_pick") == 1 && num(od, "is_inspected") == 0 ? 13 : 2);
                log(od, 2, "预约成功", "已与客户预约上门时间", date + " " + r.s("visit_time"), "");
                r.msg = "预约成功";
            } else {
                if (r.s("fail_reason").isEmpty()) throw fail("请选择预约失败原因");
                od.addProperty("appoint_result", 1);
                od.addProperty("appoint_fail_reason", r.s("fail_reason"));
                log(od, 8, "预约失败", "平台已短信通知客户", "", r.s("fail_reason"));
                r.msg = "提交成功";
            }
            return null;
        });
        s.on("m_api/Order/update_time_v2", r -> {
            JsonObject od = mine(st, r);
            if (num(od, "status") != 2 && num(od, "status") != 13) throw fail("当前订单状态不能修改上门时间");
            if (num(od, "can_update_visit_time") != 0) throw fail("上门时间只能修改一次");
            LocalDate date = date(r.s("visit_date"));
            if (r.s("visit_time").isEmpty()) throw fail("请选择上门时间");
            if (r.s("update_reason").isEmpty()) throw fail("请选择或填写修改原因");
            od.addProperty("visit_date", date.toString());
            od.addProperty("visit_time_interval", r.s("visit_time"));
            od.addProperty("can_update_visit_time", 1);
            log(od, 2, "修改上门时间", "上门时间已修改", date + " " + r.s("visit_time"), r.s("update_reason"));
            r.msg = "修改成功";
            return null;
        });
        s.on("m_api/Order/inspectionProduct", r -> {
            JsonObject od = mine(st, r);
            at(st, od, 13);
            int result = r.i("inspection_result");
            if (result != 1 && result != 2) throw fail("请选择验收结果");
            if (result == 2 && r.s("inspection_fail_reason").isEmpty()) throw fail("请填写异常签收原因");
            if (result == 2 && r.s("inspection_fail_img").isEmpty()) throw fail("请上传异常签收照片");
            for (String k : new String[]{"inspection_fail_img", "inspection_fail_img_thumb", "inspection_fail_reason"}) od.addProperty(k, r.s(k));
            od.addProperty("inspection_result", result);
            od.addProperty("is_inspected", 1);
            od.addProperty("status", 2);
            log(od, 13, result == 1 ? "正常签收货物" : "异常签收货物", "请在规定的时间之内进行上门服务", "", r.s("inspection_fail_reason"));
            r.msg = "签收成功";
            return null;
        });
        s.on("m_api/Order/visitSign", r -> {
            JsonObject od = mine(st, r);
            at(st, od, 2);
            if (r.s("sign_address").isEmpty()) throw fail("定位失败，请稍后再试");
            od.addProperty("sign_address", r.s("sign_address"));
            od.addProperty("sign_time", now());
            od.addProperty("status", 3);
            log(od, 3, "上门签到", r.s("sign_address"), "", "");
            r.msg = "签到成功";
            return null;
        });
        s.on("m_api/Order/getServiceCode", r -> {
            JsonObject od = mine(st, r);
            at(st, od, 3);
            if (str(od, "service_code").isEmpty()) od.addProperty("service_code", String.format("%06d", st.random.nextInt(1000000)));
            st.smsCodes.put("service:" + str(od, "customer_phone"), str(od, "service_code"));
            r.msg = "确认码已发送~";
            return null;
        });
        s.on("m_api/Order/applyCompletion_v2", r -> {
            JsonObject od = mine(st, r);
            at(st, od, 3);
            if (str(od, "service_code").isEmpty() || !str(od, "service_code").equals(r.s("service_code"))) throw fail("服务确认码错误");
            if (r.s("completion_img").isEmpty()) throw fail("请上传完工照片");
            if (r.s("sign_cert_img").isEmpty()) throw fail("请上传验收单照片");
            if (num(od, "is_measure_img") == 1 && r.s("measure_img").isEmpty()) throw fail("请上传量尺单照片");
            for (String k : new String[]{"completion_img", "completion_img_thumb", "sign_cert_img", "sign_cert_img_thumb",
                    "measure_img", "measure_img_thumb"}) od.addProperty(k, r.s(k));
            od.addProperty("complete_date", now());
            od.addProperty("status", 4);
            log(od, 4, "申请完工", "等待客户确认完工", "", "");
            r.msg = "提交成功";
            return null;
        });
        s.on("m_api/Order/reduce_price", r -> {
            JsonObject od = mine(st, r);
            if (!Arrays.asList(1, 13, 2, 3, 4).contains(num(od, "status")) || num(od, "is_can_reduce") != 1)
                throw fail("当前订单不能减少费用");
            BigDecimal p = dec(r.s("price")), total = total(od);
            if (p == null || p.signum() <= 0) throw fail("输入金额错误");
            if (p.compareTo(total) >= 0) throw fail("减少的费用不能大于订单金额");
            arr(od, "price_changes").add(o("raise_price", money(p), "create_date", now(), "remark", r.s("remark"), "type", 2));
            od.addProperty("actual_payment", money(dec(str(od, "actual_payment")).subtract(p)));
            log(od, num(od, "status"), "减少费用", "订单费用减少" + money(p) + "元", "", r.s("remark"));
            r.msg = "请求成功";
            return null;
        });
    }

    /** The order in order_id when it is hired by the caller. */
    static JsonObject mine(State st, Req r) {
        JsonObject od = st.order(r.i("order_id"));
        if (od == null || !r.phone().equals(str(od, "master"))) throw fail("订单不存在");
        return od;
    }

    /** Refuses an action unless the order is in this state and no refund is open. */
    static void at(State st, JsonObject od, int status) {
        if (num(od, "status") != status) throw fail("订单状态已变更，请刷新后重试");
        JsonObject f = st.refundOf(num(od, "order_id"));
        if (f != null && (num(f, "status") == 0 || num(f, "status") == 2)) throw fail("订单退款处理中，暂不能操作");
    }

    static LocalDate date(String s) {
        LocalDate d;
        try { d = LocalDate.parse(s, DateTimeFormatter.ofPattern("y-M-d")); } catch (Exception e) { throw fail("请选择上门日期"); }
        if (d.isBefore(LocalDate.now())) throw fail("上门日期不能早于今天");
        return d;
    }

    static void log(JsonObject od, int status, String title, String desc, String appoint, String remark) {
        JsonArray l = arr(od, "order_log"), n = new JsonArray();
        n.add(o("create_date", now(), "log_status", status, "appoint_date", appoint, "remark", remark, "title", title, "desc", desc));
        n.addAll(l);
        od.add("order_log", n);
    }

    static BigDecimal total(JsonObject od) {
        BigDecimal t = dec(num(od, "trade_type") == 0 ? str(od, "order_price") : str(od, "pricing"));
        for (JsonElement e : arr(od, "price_changes")) {
            BigDecimal p = dec(str(e.getAsJsonObject(), "raise_price"));
            t = num(e.getAsJsonObject(), "type") == 2 ? t.subtract(p) : t.add(p);
        }
        return t;
    }

    static String statusDesc(int status) {
        switch (status) {
            case 0: return "待报价";
            case 1: return "待预约";
            case 13: return "待提货";
            case 2: return "待上门";
            case 3: return "待完工";
            case 4: return "待收款";
            case 5: return "已完成";
            case 6: return "已评价";
            default: return "已关闭";
        }
    }

    static String statusRemark(int status) {
        switch (status) {
            case 1: return "请尽快联系客户，预约上门时间";
            case 13: return "请按时提货并验收货物";
            case 2: return "请在预约时间内上门签到";
            case 3: return "服务完成后请申请完工";
            case 4: return "等待客户确认完工并付款";
            case 5: case 6: return "订单已完成";
            case 7: return "订单已关闭";
            default: return "等待客户选择师傅";
        }
    }

    /** Every field the order beans declare: the stored order plus the computed parts (refund, price changes, texts). */
    static JsonObject view(State st, JsonObject od) {
        JsonObject v = od.deepCopy();
        v.remove("service_code");
        v.remove("master");
        int status = num(od, "status");
        v.addProperty("status_desc", statusDesc(status));
        if (str(od, "status_remark").isEmpty()) v.addProperty("status_remark", statusRemark(status));
        v.addProperty("end_date", str(od, "quote_end_date"));
        v.addProperty("customer", str(od, "customer_name"));
        v.addProperty("is_arrival", num(od.getAsJsonObject("pick_info"), "is_arrival"));
        String vd = str(od, "visit_date");
        v.addProperty("visit_date_desc", vd.equals(LocalDate.now().toString()) ? "今天"
                : vd.equals(LocalDate.now().plusDays(1).toString()) ? "明天" : vd);
        JsonObject f = st.refundOf(num(od, "order_id"));
        boolean open = f != null && (num(f, "status") == 0 || num(f, "status") == 2);
        v.addProperty("is_refund", open ? 1 : 0);
        v.addProperty("refund_id", f == null ? 0 : num(f, "refund_id"));
        v.addProperty("refund_desc", f == null ? "" : UserApi.refundDesc(f));
        v.addProperty("is_has_refund", open ? 1 : 0);
        v.add("refund_info", o("title", f == null ? "" : UserApi.refundDesc(f),
                "desc", f == null ? "" : num(f, "status") == 0 ? str(f, "end_date") : "",
                "refund_status", f == null ? 0 : num(f, "status")));
        JsonArray changes = arr(od, "price_changes"), raises = new JsonArray();
        for (JsonElement e : changes) if (num(e.getAsJsonObject(), "type") == 1) raises.add(e);
        v.addProperty("is_has_raise", raises.size() > 0 ? 1 : 0);
        v.addProperty("is_raise_reduce", changes.size() > 0 ? 1 : 0);
        v.add("raise_info", o("total_price", money(total(od)),
                "initial_price", num(od, "trade_type") == 0 ? str(od, "order_price") : str(od, "pricing"),
                "initial_desc", num(od, "trade_type") == 0 ? "师傅报价" : "一口价", "list", raises, "list_price", changes));
        return v;
    }
}
