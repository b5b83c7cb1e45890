// Backend stand-in (test sources): m_api/Index/* (home, messages, quoting, service catalogue), m_api/City/*,
// m_api/Versions/getMasterVersions.
package com.elvevia.elvevia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static com.elvevia.elvevia.stub.server.BackendServer.*;

class IndexApi {

    static void register(BackendServer s) {
        State st = s.state;

        // ---- home
        s.on("m_api/Index/index", r -> {
            JsonObject u = r.user;
            int wait1 = 0, wait2 = 0;
            for (JsonObject od : UserApi.mine(st, r.phone())) {
                if (num(od, "status") == 1) wait1++;
                if (num(od, "status") == 2) wait2++;
            }
            List<JsonObject> msgs = messages(st, r.phone(), null);
            int unread = 0;
            for (JsonObject m : msgs) if (num(m, "is_read") == 0) unread++;
            JsonElement rp = u.get("red_packet");
            JsonObject p = rp != null && rp.isJsonObject() ? rp.getAsJsonObject() : null;
            boolean packet = p != null && num(p, "claimed") == 0;
            return o("is_sign", num(u, "is_sign"), "is_new_message", unread > 0 ? 1 : 0, "banner", st.data.get("banner"),
                    "wait_appointment_count", wait1, "wait_visit_count", wait2, "wait_quote_count", waitQuote(st, u).size(),
                    "how_take_order_url", str(st.data, "how_take_order_url"), "elvevia_radio", st.data.get("radio"),
                    "redPacket", o("is_has_redPacket", packet ? 1 : 0, "name", p == null ? "" : str(p, "name"),
                            "type", p == null ? 0 : num(p, "type")),
                    "is_deposit", num(u, "is_deposit"), "deposit_money", str(u, "deposit_money"),
                    "listMessage", o("Title", msgs.isEmpty() ? "" : str(msgs.get(0), "title"),
                            "CreateTime", msgs.isEmpty() ? "" : str(msgs.get(0), "create_time"),
                            "OnTitle", msgs.size() < 2 ? "" : str(msgs.get(1), "title"),
                            "OnCreateTime", msgs.size() < 2 ? "" : str(msgs.get(1), "create_time")),
                    "article_status", num(st.data, "article_status"));
        });
        s.on("m_api/Index/income_rank", r -> st.data.get("income_rank"));

        // ---- messages
        s.on("m_api/Index/messageType", r -> o("sysMessage", summary(messages(st, r.phone(), "sys")),
                "orderMessage", summary(messages(st, r.phone(), "order"))));
        for (String kind : new String[]{"sys", "order"}) {
            s.on("m_api/Index/" + kind + "MsgList", r -> {
                List<JsonObject> l = messages(st, r.phone(), kind);
                int index = Math.max(1, r.i("page_index"));
                int from = Math.min(l.size(), (index - 1) * 10), to = Math.min(l.size(), from + 10);
                JsonArray a = new JsonArray();
                for (JsonObject m : l.subList(from, to))
                    a.add(o("message_id", num(m, "message_id"), "order_id", num(m, "order_id"), "order_status", num(m, "order_status"),
                            "service_type", num(m, "service_type"), "title", str(m, "title"), "content", str(m, "content"),
                            "is_read", num(m, "is_read"), "create_time", str(m, "create_time")));
                boolean more = to < l.size();
                return o("message_list", a, "is_next", more ? 1 : 0, "page_index", more ? index + 1 : index);
            });
        }
        s.on("m_api/Index/markMessage", r -> {
            JsonObject m = UserApi.byId(st.of(st.messages, r.phone()), "message_id", r.i("message_id"));
            if (m == null) throw fail("消息不存在");
            m.addProperty("is_read", 1);
            return null;
        });

        // ---- quoting
        s.on("m_api/Index/waitQuoteOrderList", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject od : waitQuote(st, r.user))
                list.add(o("order_id", num(od, "order_id"), "order_name", str(od, "order_name"), "customer", str(od, "customer_name"),
                        "customer_phone", str(od, "customer_phone"), "service_address", str(od, "service_address"),
                        "end_date", str(od, "quote_end_date"), "trade_type", num(od, "trade_type"),
                        "service_type", num(od, "service_type"), "pricing", str(od, "pricing")));
            JsonObject b = page(r, "list", list);
            b.addProperty("is_complete", num(r.user, "is_complete"));
            return b;
        });
        s.on("m_api/Index/quoteDecorationOrderDetail_v2", r -> quoteView(st, r));
        s.on("m_api/Index/quoteFinishProductOrderDetail_v2", r -> {
            JsonObject v = quoteView(st, r);
            v.addProperty("service_type", str(v, "service_type_text"));
            return v;
        });
        s.on("m_api/Index/quoteOrder_v2", r -> {
            JsonObject od = st.order(r.i("order_id"));
            if (od == null || !UserApi.offered(r.user, od)) throw fail("订单不存在");
            if (num(r.user, "is_check") != 2) throw fail("请先完成实名认证");
            if (num(r.user, "is_complete") != 1) throw fail("请先完善服务信息");
            if (num(od, "status") != 0 || str(od, "quote_end_date").compareTo(now()) < 0) throw fail("该订单报价已结束");
            if (myQuote(st, r.phone(), num(od, "order_id")) != null) throw fail("您已报过价，请等待雇佣结果");
            BigDecimal p = dec(num(od, "trade_type") == 0 ? r.s("price") : str(od, "pricing"));
            if (p == null || p.signum() <= 0) throw fail("请输入正确的报价金额");
            st.quotes.add(o("quote_id", st.nextId(), "order_id", num(od, "order_id"), "master", r.phone(), "price", money(p),
                    "quote_type", r.i("quote_type"), "desc", r.s("desc"), "create_time", now(), "status", 0));
            st.messages.add(o("message_id", st.nextId(), "user", r.phone(), "kind", "order", "order_id", num(od, "order_id"),
                    "order_status", 0, "service_type", num(od, "service_type"), "title", "报价成功",
                    "content", "您已对订单【" + str(od, "order_name") + "】报价，请等待雇佣结果。", "is_read", 0, "create_time", now()));
            r.msg = "报价成功";
            return null;
        });
        s.on("m_api/Index/historyQuoteOrderList_v3", r -> {
            JsonArray a = new JsonArray();
            for (int i = st.quotes.size() - 1; i >= 0; i--) {
                JsonObject q = st.quotes.get(i), od = st.order(num(q, "order_id"));
                if (od == null || !r.phone().equals(str(q, "master"))) continue;
                int status = num(q, "status");
                a.add(o("order_id", num(od, "order_id"), "order_name", str(od, "order_name"), "customer", str(od, "customer_name"),
                        "customer_phone", str(od, "customer_phone"), "service_address", str(od, "service_address"),
                        "end_date", str(od, "quote_end_date"), "trade_type", num(od, "trade_type"),
                        "service_type", num(od, "service_type"), "pricing", str(od, "pricing"), "quote_price", str(q, "price"),
                        "status_desc", status == 2 ? "已被雇佣" : status == 1 ? "未被雇佣" : "等待雇佣结果",
                        "other_quote_price", status == 1 ? str(od, "order_price") : "", "status", status));
            }
            return a;
        });
        s.open("m_api/Index/getService", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.data.getAsJsonArray("services")) {
                JsonObject sv = e.getAsJsonObject();
                JsonArray attr = new JsonArray();
                for (JsonElement at : arr(sv, "attr"))
                    attr.add(o("aid", str(at.getAsJsonObject(), "aid"), "attr_name", str(at.getAsJsonObject(), "attr_name"), "status", false));
                a.add(o("sid", str(sv, "sid"), "sname", str(sv, "sname"), "attr", attr, "status", false));
            }
            return a;
        });

        // ---- regions and version
        String[][] city = {{"getProvince", ""}, {"getCity", "province_id"}, {"getArea", "city_id"}, {"getTown", "area_id"}};
        for (String[] c : city) {
            s.open("m_api/City/" + c[0], r -> {
                JsonArray a = new JsonArray();
                if (c[1].isEmpty() || !r.s(c[1]).isEmpty())
                    for (JsonElement e : st.regions(c[1].isEmpty() ? "" : r.s(c[1])))
                        a.add(o("id", str(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name"), "statuses", false));
                return a;
            });
        }
        s.open("m_api/Versions/getMasterVersions", r -> st.data.get("version"));
    }

    /** A master's messages of one kind (null = both), newest first. */
    static List<JsonObject> messages(State st, String phone, String kind) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : st.of(st.messages, phone)) if (kind == null || kind.equals(str(m, "kind"))) l.add(m);
        l.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
        return l;
    }

    static JsonObject summary(List<JsonObject> l) {
        int unread = 0;
        for (JsonObject m : l) if (num(m, "is_read") == 0) unread++;
        return o("count", unread, "title", l.isEmpty() ? "" : str(l.get(0), "title"), "time", l.isEmpty() ? "" : str(l.get(0), "create_time"));
    }

    /** Open orders in the master's service types, quote deadline not passed, not yet quoted by him. */
    static List<JsonObject> waitQuote(State st, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject od : st.orders)
            if (num(od, "status") == 0 && UserApi.offered(u, od) && str(od, "quote_end_date").compareTo(now()) >= 0
                    && myQuote(st, str(u, "phone"), num(od, "order_id")) == null) l.add(od);
        return l;
    }

    static JsonObject myQuote(State st, String phone, int orderId) {
        for (JsonObject q : st.quotes) if (num(q, "order_id") == orderId && phone.equals(str(q, "master"))) return q;
        return null;
    }

    /** Quote detail: an order offered to the caller or quoted by him. */
    static JsonObject quoteView(State st, Req r) {
        JsonObject od = st.order(r.i("order_id"));
        JsonObject q = od == null ? null : myQuote(st, r.phone(), num(od, "order_id"));
        if (od == null || (q == null && (num(od, "status") != 0 || !UserApi.offered(r.user, od)))) throw fail("订单不存在");
        JsonObject v = OrderApi.view(st, od);
        v.addProperty("quote_price", q == null ? "" : str(q, "price"));
        v.addProperty("is_complete", num(r.user, "is_complete"));
        return v;
    }
}
