// Backend stand-in (test sources): m_api/User/* money endpoints — wallet, bank card, withdrawal, wallet password,
// bills, security deposit, gold coins, red packet, contractor certification.
package com.elvevia.elvevia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static com.elvevia.elvevia.stub.server.BackendServer.*;

class WalletApi {

    static final String[] BILL_TYPES = {"order", "extract", "commission", "deposit", "", "redpacket"};
    static final String[] BILL_NAMES = {"订单收入", "提现", "分享金", "保证金", "", "红包"};

    static void register(BackendServer s) {
        State st = s.state;

        s.on("m_api/User/userWallet", r -> {
            JsonObject u = r.user;
            BigDecimal out = BigDecimal.ZERO, todayIn = BigDecimal.ZERO;
            for (JsonObject b : st.of(st.bills, r.phone())) {
                BigDecimal a = dec(str(b, "amount"));
                if (num(b, "type") == 1) out = out.add(a.abs());
                else if (a.signum() > 0 && str(b, "time").startsWith(today())) todayIn = todayIn.add(a);
            }
            String no = str(u, "bank_no");
            return o("balance", str(u, "balance"), "extract_price", money(out), "today_income", money(todayIn),
                    "is_deposit", num(u, "is_deposit"), "deposit_money", str(u, "deposit_money"),
                    "is_bind", no.isEmpty() ? 0 : 1, "bank_no", no.length() > 4 ? no.substring(no.length() - 4) : no,
                    "bank_user", str(u, "bank_user"), "bank_name", str(u, "bank_name"));
        });

        // ---- bank card: look up → verify holder → SMS → bound
        s.on("m_api/User/getBankInfo", r -> {
            String no = r.s("bank_no").replace(" ", "");
            if (!no.matches("\\d{15,19}")) throw fail("请输入正确的银行卡号");
            for (JsonElement e : st.data.getAsJsonArray("banks"))
                if (no.startsWith(str(e.getAsJsonObject(), "prefix"))) return o("bank_name", str(e.getAsJsonObject(), "name"), "bank_no", no);
            throw fail("暂不支持该银行的银行卡");
        });
        s.on("m_api/User/verifyBank", r -> {
            if (!r.s("bank_no").matches("\\d{15,19}") || r.s("bank_name").isEmpty()) throw fail("请输入正确的银行卡号");
            if (r.s("user_name").isEmpty() || r.s("id_card").length() < 15) throw fail("请输入正确的持卡人信息");
            if (!r.s("phone").matches("\\d{11}")) throw fail("请输入正确的手机号");
            int id = st.nextId();
            st.cards.add(o("bank_id", id, "user", r.phone(), "bank_name", r.s("bank_name"), "bank_no", r.s("bank_no"),
                    "user_name", r.s("user_name"), "id_card", r.s("id_card"), "phone", r.s("phone"), "status", 0));
            return o("phone", r.s("phone"), "bank_id", id);
        });
        s.on("m_api/User/sendBankCode", r -> {
            JsonObject c = card(st, r);
            if (!str(c, "phone").equals(r.s("phone"))) throw fail("手机号与银行预留手机号不一致");
            st.sms("bank", r.s("phone"));
            r.msg = "验证码已发送~";
            return null;
        });
        s.on("m_api/User/verifyBankPhoneNo", r -> {
            JsonObject c = card(st, r);
            if (!r.s("code").equals(st.lastSms("bank", str(c, "phone")))) throw fail("验证码错误");
            for (JsonObject other : st.of(st.cards, r.phone())) if (num(other, "status") == 1) other.addProperty("status", 2);
            c.addProperty("status", 1);
            for (String k : new String[]{"bank_name", "bank_no"}) r.user.addProperty(k, str(c, k));
            r.user.addProperty("bank_user", str(c, "user_name"));
            r.user.addProperty("bank_phone", str(c, "phone"));
            r.user.addProperty("bank_id", num(c, "bank_id"));
            st.smsCodes.remove("bank:" + str(c, "phone"));
            r.msg = "信息验证成功";
            return null;
        });
        s.on("m_api/User/unbindBank", r -> {
            if (str(r.user, "bank_no").isEmpty()) throw fail("您还没有绑定银行卡");
            for (JsonObject c : st.of(st.cards, r.phone())) if (num(c, "status") == 1) c.addProperty("status", 2);
            for (String k : new String[]{"bank_name", "bank_no", "bank_user", "bank_phone"}) r.user.addProperty(k, "");
            r.user.addProperty("bank_id", 0);
            r.msg = "解绑成功";
            return null;
        });

        // ---- withdrawal and wallet password
        s.on("m_api/User/extract", r -> {
            JsonObject u = r.user;
            if (str(u, "wallet_password").isEmpty()) throw fail("请先设置钱包密码");
            if (!str(u, "wallet_password").equals(r.s("wallet_password"))) throw fail("钱包密码错误");
            if (str(u, "bank_no").isEmpty()) throw fail("请您先绑定银行卡");
            BigDecimal p = dec(r.s("price"));
            if (p == null || p.signum() <= 0) throw fail("请输入正确的提现金额");
            BigDecimal balance = dec(str(u, "balance"));
            if (p.compareTo(balance) > 0) throw fail("余额不足");
            u.addProperty("balance", money(balance.subtract(p)));
            String no = str(u, "bank_no");
            bill(st, r.phone(), 1, "提现到" + str(u, "bank_name") + "(" + no.substring(no.length() - 4) + ")", p.negate(), "", "");
            r.msg = "提现申请已提交，预计1-3个工作日到账";
            return null;
        });
        s.on("m_api/User/sendUpdateWalletPwdSMS", r -> {
            st.sms("wallet", r.phone());
            r.msg = "验证码已发送~";
            return null;
        });
        s.on("m_api/User/updateWalletPwd", r -> {
            if (!r.s("code").equals(st.lastSms("wallet", r.phone()))) throw fail("验证码不正确");
            if (!r.s("password").matches("\\d{6}")) throw fail("请输入6位数字密码");
            if (!r.s("password").equals(r.s("rePassword"))) throw fail("两次输入的密码不一致");
            r.user.addProperty("wallet_password", r.s("password"));
            st.smsCodes.remove("wallet:" + r.phone());
            r.msg = "密码设置成功~";
            return null;
        });

        // ---- bills
        s.on("m_api/User/tradingRecord", r -> {
            int want = -1;
            for (int i = 0; i < BILL_TYPES.length; i++) if (!BILL_TYPES[i].isEmpty() && BILL_TYPES[i].equals(r.s("type"))) want = i;
            List<JsonObject> mine = st.of(st.bills, r.phone());
            mine.sort((a, b) -> str(b, "time").compareTo(str(a, "time")) != 0 ? str(b, "time").compareTo(str(a, "time"))
                    : num(b, "record_id") - num(a, "record_id"));
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject b : mine)
                if (want < 0 || num(b, "type") == want)
                    rows.add(o("record_id", num(b, "record_id"), "tradeName", str(b, "tradeName"), "type", num(b, "type"),
                            "time", str(b, "time"), "amount", str(b, "amount")));
            JsonObject pg = page(r, "list", rows);
            JsonArray days = new JsonArray();
            JsonObject day = null;
            for (JsonElement e : pg.getAsJsonArray("list")) {
                String d = str(e.getAsJsonObject(), "time").substring(0, 10);
                if (day == null || !str(day, "time").equals(d)) days.add(day = o("time", d, "list", new JsonArray()));
                day.getAsJsonArray("list").add(e);
            }
            pg.add("list", days);
            return pg;
        });
        String[] details = {"orderTradingRecordDetail", "withdrawTradingRecordDetail", "commissionTradingRecordDetail",
                "depositTradingRecordDetail"};
        for (int i = 0; i < details.length; i++) {
            int type = i;
            s.on("m_api/User/" + details[i], r -> {
                JsonObject b = UserApi.byId(st.of(st.bills, r.phone()), "record_id", r.i("trade_id"));
                if (b == null || num(b, "type") != type) throw fail("记录不存在");
                return o("trade_type", str(b, "trade_type"), "create_date", str(b, "time"), "serial_no", str(b, "serial_no"),
                        "amount", money(dec(str(b, "amount")).abs()), "total_fee", str(b, "total_fee"), "message_fee", str(b, "message_fee"),
                        "customer", str(b, "customer"), "order_no", str(b, "order_no"), "be_inviter", str(b, "be_inviter"));
            });
        }

        // ---- security deposit
        s.on("m_api/User/payDepositMoney", r -> {
            int price;
            try { price = Integer.parseInt(r.s("price")); } catch (NumberFormatException e) { throw fail("请输入正确的金额"); }
            if (price < 1000) throw fail("保证金最少1000元");
            BigDecimal p = new BigDecimal(price);
            String no = "D" + st.nextId();
            JsonObject pay = o("sign", "", "appid", "", "noncestr", "", "package_name", "", "partnerid", "", "prepayid", "",
                    "timestamp", "");
            switch (r.s("type")) {
                case "wallet":
                    BigDecimal balance = dec(str(r.user, "balance"));
                    if (p.compareTo(balance) > 0) throw fail("钱包余额不足");
                    r.user.addProperty("balance", money(balance.subtract(p)));
                    r.user.addProperty("deposit_money", money(dec(str(r.user, "deposit_money")).add(p)));
                    r.user.addProperty("is_deposit", 1);
                    bill(st, r.phone(), 3, "缴纳保证金", p.negate(), "", "");
                    st.deposits.add(o("user", r.phone(), "type", "缴纳保证金", "amount", money(p), "status_desc", "已缴纳",
                            "create_time", now(), "pay_no", no));
                    r.msg = "交纳成功~";
                    return pay;
                case "alipay":
                    // The order string carries a fixed app_id and no sign or sign_type parameter,
                    // so the Alipay SDK cannot use it to pay. A real Alipay app-payment order
                    // string is signed with the merchant's private key.
                    pay.addProperty("sign", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount=" + money(p));
                    break;
                case "wxpay":
                    pay.addProperty("appid", "stand-in");
                    pay.addProperty("partnerid", "stand-in");
                    // The prepay id is built locally from the deposit number. In WeChat Pay, the
                    // prepay id comes back from WeChat's unified-order call.
                    pay.addProperty("prepayid", "wx" + no);
                    pay.addProperty("noncestr", no);
                    pay.addProperty("package_name", "Sign=WXPay");
                    pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    // The signature is the MD5 of the order number alone. WeChat Pay's APP
                    // signature is computed over the sorted appid, partnerid, prepayid, package,
                    // noncestr and timestamp fields plus the merchant key, so the WeChat SDK would
                    // reject this request.
                    pay.addProperty("sign", md5(no));
                    break;
                default:
                    throw fail("请选择您的付款方式");
            }
            st.deposits.add(o("user", r.phone(), "type", "缴纳保证金", "amount", money(p), "status_desc", "待支付",
                    "create_time", now(), "pay_no", no));
            return pay;
        });
        s.on("m_api/User/userDepositRefundRecord", r -> {
            BigDecimal have = dec(str(r.user, "deposit_money")), want = dec(r.s("amount"));
            if (num(r.user, "is_deposit") != 1 || have.signum() <= 0) throw fail("您还没有交纳保证金");
            if (want == null || want.compareTo(have) != 0) throw fail("退还金额须为全部保证金");
            r.user.addProperty("is_deposit", 0);
            r.user.addProperty("deposit_money", "0.00");
            st.deposits.add(o("user", r.phone(), "type", "退还保证金", "amount", money(have), "status_desc", "退款审核中",
                    "create_time", now(), "pay_no", ""));
            r.msg = "请求成功~";
            return null;
        });
        s.on("m_api/User/userDepositRecord", r -> {
            JsonArray a = new JsonArray();
            List<JsonObject> l = st.of(st.deposits, r.phone());
            for (int i = l.size() - 1; i >= 0; i--) {
                JsonObject d = l.get(i);
                a.add(o("type", str(d, "type"), "amount", str(d, "amount"), "status_desc", str(d, "status_desc"),
                        "create_time", str(d, "create_time")));
            }
            return a;
        });

        // ---- gold coins, red packet, contractor
        s.on("m_api/User/user_gold", r -> {
            int type = r.i("type") == 1 ? 1 : 0;
            List<JsonElement> rows = new ArrayList<>();
            List<JsonObject> l = st.of(st.gold, r.phone());
            for (int i = l.size() - 1; i >= 0; i--) {
                JsonObject g = l.get(i);
                // the amount alone: the income list shows it after "+", the expense list after "-"
                if (str(g, "gold_num").startsWith("-") == (type == 1))
                    rows.add(o("gold_remark", str(g, "gold_remark"), "gold_addtime", str(g, "gold_addtime"), "gold_num", str(g, "gold_num").replaceFirst("^[+-]", "")));
            }
            JsonObject b = page(r, "list", rows);
            b.addProperty("gold_type", type);
            return b;
        });
        s.on("m_api/User/redPacket", r -> {
            JsonElement e = r.user.get("red_packet");
            JsonObject p = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            if (p == null || num(p, "claimed") == 1 || num(p, "type") != r.i("packet_type"))
                return o("is_redpacket_ok", 0, "price", "0.00", "packet_massage", "暂无可领取的红包");
            p.addProperty("claimed", 1);
            BigDecimal price = dec(str(p, "price"));
            r.user.addProperty("balance", money(dec(str(r.user, "balance")).add(price)));
            bill(st, r.phone(), 5, str(p, "name"), price, "", "");
            return o("is_redpacket_ok", 1, "price", money(price), "packet_massage", "恭喜您获得" + str(p, "name"));
        });
        s.on("m_api/User/certiContractor", r -> {
            if (num(r.user, "is_deposit") == 1) r.user.addProperty("is_contractor", 1);
            return UserApi.me(st, r.user);
        });
    }

    static JsonObject card(State st, Req r) {
        JsonObject c = UserApi.byId(st.of(st.cards, r.phone()), "bank_id", r.i("bank_id"));
        if (c == null) throw fail("银行卡信息不存在，请重新添加");
        return c;
    }

    /** Books a bill record (amount signed) for a master; answers it. */
    static JsonObject bill(State st, String phone, int type, String name, BigDecimal amount, String customer, String orderNo) {
        JsonObject b = o("record_id", st.nextId(), "user", phone, "type", type, "tradeName", name, "time", now(),
                "amount", (amount.signum() > 0 ? "+" : "") + money(amount), "serial_no", "T" + System.currentTimeMillis() + st.seq,
                "total_fee", money(amount.abs()), "message_fee", "0.00", "customer", customer, "order_no", orderNo,
                "be_inviter", "", "trade_type", BILL_NAMES[type]);
        st.bills.add(b);
        return b;
    }
}
