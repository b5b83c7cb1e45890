// Backend stand-in (test sources): m_api/User/* — account, profile, help centre, invitations, comments,
// complaints and refunds (wallet, deposit and gold are in WalletApi).
package com.elvevia.elvevia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.elvevia.elvevia.stub.server.BackendServer.*;

class UserApi {

    static void register(BackendServer s) {
        State st = s.state;

        // ---- account
        s.open("m_api/User/login", r -> {
            JsonObject u = st.user(r.s("phone"));
            if (u == null || !str(u, "password").equals(r.s("password"))) throw fail("账号或密码错误");
            u.addProperty("device_id", r.s("device_id"));
            u.addProperty("versions", r.s("versions"));
            r.msg = "登录成功";
            return o("access_token", st.issueToken(r.s("phone")), "is_check", num(u, "is_check"),
                    "check_desc", str(u, "check_desc"), "is_complete_info", num(u, "is_complete_info"));
        });
        s.open("m_api/User/send_register_sms", r -> {
            if (!r.s("phone").matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (st.user(r.s("phone")) != null) throw fail("该手机号已注册");
            st.sms("register", r.s("phone"));
            r.msg = "验证码已发送~";
            return null;
        });
        s.open("m_api/User/register", r -> {
            String phone = r.s("phone");
            if (st.user(phone) != null) throw fail("该手机号已注册");
            if (!r.s("verifyCode").equals(st.lastSms("register", phone))) throw fail("验证码错误");
            if (r.s("password").length() < 6) throw fail("请输入6-20位数密码");
            if (!r.s("password").equals(r.s("rePassword"))) throw fail("两次输入的密码不一致");
            String inviter = r.s("beInviteCode");
            if (!inviter.isEmpty() && byInviteCode(st, inviter) == null) throw fail("邀请码不存在");
            JsonObject u = st.data.getAsJsonObject("user_defaults").deepCopy();
            u.addProperty("phone", phone);
            u.addProperty("master_id", st.nextId());
            u.addProperty("password", r.s("password"));
            u.addProperty("province", r.s("province"));
            u.addProperty("city", r.s("city"));
            u.addProperty("area", r.s("area"));
            u.addProperty("be_invite_code", inviter);
            u.addProperty("invite_code", "M" + st.nextId());
            u.addProperty("join_date", today());
            st.users.put(phone, u);
            st.smsCodes.remove("register:" + phone);
            r.msg = "注册成功";
            return o("access_token", st.issueToken(phone));
        });
        s.open("m_api/User/send_update_sms", r -> {
            if (st.user(r.s("phone")) == null) throw fail("该手机号未注册");
            st.sms("update", r.s("phone"));
            r.msg = "验证码已发送~";
            return null;
        });
        s.open("m_api/User/updatePassword", r -> {
            JsonObject u = st.user(r.s("phone"));
            if (u == null) throw fail("该手机号未注册");
            if (!r.s("code").equals(st.lastSms("update", r.s("phone")))) throw fail("验证码错误");
            if (r.s("password").length() < 6 || !r.s("password").equals(r.s("rePassword"))) throw fail("两次输入的密码不一致");
            u.addProperty("password", r.s("password"));
            st.smsCodes.remove("update:" + r.s("phone"));
            r.msg = "密码修改成功";
            return null;
        });
        s.on("m_api/User/updatePasswordByOld", r -> {
            if (!str(r.user, "password").equals(r.s("old_password"))) throw fail("原密码错误");
            if (r.s("new_password").length() < 6 || !r.s("new_password").equals(r.s("re_password"))) throw fail("两次输入的密码不一致");
            r.user.addProperty("password", r.s("new_password"));
            st.tokens.values().removeIf(r.phone()::equals);
            r.msg = "修改成功";
            return null;
        });
        s.on("m_api/User/Logout", r -> { st.tokens.remove(r.token); r.msg = "退出成功"; return null; });
        s.on("m_api/User/getAuthInfo", r -> o("is_complete_info", num(r.user, "is_complete_info"),
                "is_check", num(r.user, "is_check"), "check_desc", str(r.user, "check_desc")));
        s.on("m_api/User/integrate_account", r -> {
            JsonArray area, service;
            try {
                area = new JsonParser().parse(r.s("area")).getAsJsonArray();
                service = new JsonParser().parse(r.s("service")).getAsJsonArray();
            } catch (Exception e) { throw fail("服务信息格式错误"); }
            if (service.size() == 0 || service.size() > 3) throw fail("请选择1-3项服务工种");
            if (area.size() == 0) throw fail("请选择您的服务区域");
            if (r.s("city").isEmpty() || st.regions(r.s("city")).size() == 0) throw fail("请选择服务城市");
            r.user.addProperty("service_province", r.s("province"));
            r.user.addProperty("service_city", r.s("city"));
            r.user.add("service_areas", area);
            r.user.add("services", service);
            r.user.addProperty("is_complete_info", 1);
            r.msg = "信息已完善~";
            return o("is_check", num(r.user, "is_check"), "check_desc", str(r.user, "check_desc"));
        });
        s.on("m_api/User/auth_account", r -> {
            for (String k : new String[]{"name", "sex", "ID_card", "ID_card_pros", "ID_card_hand", "head_img", "emergency"})
                if (r.s(k).isEmpty()) throw fail("请完善认证信息");
            if (!r.s("ID_card").matches("\\d{17}[\\dXx]")) throw fail("身份证号码不正确");
            JsonObject u = r.user;
            u.addProperty("name", r.s("name"));
            u.addProperty("sex", r.s("sex"));
            u.addProperty("ID_card", r.s("ID_card"));
            u.addProperty("ID_card_pros", r.s("ID_card_pros"));
            u.addProperty("ID_card_hand", r.s("ID_card_hand"));
            u.addProperty("head", r.s("head_img"));
            u.addProperty("head_thumb", r.s("head_img_thumb"));
            u.addProperty("emergency_phone", r.s("emergency"));
            u.addProperty("age", LocalDate.now().getYear() - Integer.parseInt(r.s("ID_card").substring(6, 10)));
            u.addProperty("is_check", 1);
            u.addProperty("check_desc", "实名认证审核中");
            r.msg = "提交成功";
            return o("isCheck", 1);
        });

        // ---- profile
        s.on("m_api/User/userIndex", r -> me(st, r.user));
        s.on("m_api/User/userInfo", r -> preson(st, r.user));
        s.on("m_api/User/userInfo_v2", r -> preson(st, r.user));
        s.on("m_api/User/updateHeadImg_v2", r -> {
            if (r.s("head_img").isEmpty()) throw fail("请上传头像");
            r.user.addProperty("head", r.s("head_img"));
            r.user.addProperty("head_thumb", r.s("head_img_thumb"));
            r.msg = "上传成功~";
            return null;
        });
        s.on("m_api/User/updateEmergency", r -> {
            if (!r.s("emergency").matches("\\d{11}")) throw fail("请输入正确的手机号码");
            r.user.addProperty("emergency_phone", r.s("emergency"));
            r.msg = "修改成功";
            return null;
        });
        s.on("m_api/User/updateEmployeeNum", r -> {
            if (!r.s("employee_num").matches("\\d{1,4}")) throw fail("请输入正确的团队人数");
            r.user.addProperty("employee_num", r.i("employee_num"));
            r.msg = "修改成功";
            return null;
        });
        s.on("m_api/User/updateIsHasCar", r -> {
            r.user.addProperty("is_has_car", r.i("is_has_car") == 1 ? 1 : 0);
            r.msg = "修改成功";
            return null;
        });
        s.on("m_api/User/update_promise", r -> {
            if (!r.s("guarantee_period").matches("12|18|24")) throw fail("请选择服务保障期");
            r.user.addProperty("guarantee_period", r.i("guarantee_period"));
            r.msg = "修改成功~";
            return null;
        });
        s.on("m_api/User/get_complete_info", r -> {
            String cityId = "";
            for (JsonElement c : st.regions(st.regionId(str(r.user, "province"))))
                if (str(c.getAsJsonObject(), "name").equals(str(r.user, "city"))) cityId = str(c.getAsJsonObject(), "id");
            if (cityId.isEmpty()) cityId = str(r.user, "service_city");
            return o("province", str(r.user, "province"), "city", str(r.user, "city"), "city_id", cityId);
        });
        s.on("m_api/User/complete_info", r -> {
            if (!r.s("guarantee_period").matches("12|18|24")) throw fail("请选择保障时间");
            for (String k : new String[]{"resident_area", "resident_town", "detail_address"})
                if (r.s(k).isEmpty()) throw fail("请完善常驻地址");
            for (String k : new String[]{"resident_province", "resident_city", "resident_area", "resident_town",
                    "detail_address", "lng", "lat"})
                r.user.addProperty(k, r.s(k));
            r.user.addProperty("guarantee_period", r.i("guarantee_period"));
            r.user.addProperty("is_complete", 1);
            r.msg = "服务信息完善成功~";
            return null;
        });
        s.on("m_api/User/userSelfIntroductionInfo", r -> o("self_introduction", str(r.user, "self_introduction"),
                "img", arr(r.user, "introduce_img")));
        s.on("m_api/User/updateSelfIntroduction", r -> {
            if (r.s("selfIntroduction").isEmpty()) throw fail("请输入个人描述");
            String[] img = r.s("introduce_img").split(","), th = r.s("introduce_img_thumb").split(",");
            JsonArray a = new JsonArray();
            for (int i = 0; i < img.length; i++)
                if (!img[i].isEmpty()) a.add(o("img_url", img[i], "img_thumb_url", i < th.length ? th[i] : img[i]));
            r.user.addProperty("self_introduction", r.s("selfIntroduction"));
            r.user.add("introduce_img", a);
            r.msg = "提交成功~";
            return null;
        });
        s.on("m_api/User/userLevel", r -> {
            JsonArray levels = st.data.getAsJsonArray("levels");
            int exp = num(r.user, "exp"), level = 1;
            for (int i = 0; i < levels.size(); i++) if (exp >= num(levels.get(i).getAsJsonObject(), "level_exp")) level = i + 1;
            JsonObject next = levels.get(Math.min(level, levels.size() - 1)).getAsJsonObject();
            return o("level_list", levels, "user_level", str(levels.get(level - 1).getAsJsonObject(), "level_name"),
                    "level", level, "next_exp", Math.max(0, num(next, "level_exp") - exp),
                    "next_level", str(next, "level_name"), "master_level_url", str(st.data, "master_level_url"));
        });
        s.on("m_api/User/userHome", r -> home(st, r.user));
        s.on("m_api/User/serviceTotalScore", r -> {
            JsonObject u = r.user;
            List<JsonObject> cm = st.of(st.comments, r.phone());
            int good = 0;
            for (JsonObject c : cm) if (num(c, "comment_type") == 0) good++;
            int signs = 0;
            for (JsonObject od : mine(st, r.phone())) if (!str(od, "sign_address").isEmpty()) signs++;
            return o("score_comment", str(u, "score_comment"), "service_total_score", num(u, "service_total_score"),
                    "service_count", finished(st, r.phone()), "service_score", String.valueOf(num(u, "service_score")),
                    "favorable_rate", cm.isEmpty() ? 100 : good * 100 / cm.size(), "appoint_rate", num(u, "appoint_rate"),
                    "visit_rate", num(u, "visit_rate"), "sign_count", signs,
                    "complain_count", st.of(st.complaints, r.phone()).size(),
                    "service_punish_url", str(st.data, "service_punish_url"), "service_rule_url", str(st.data, "service_rule_url"));
        });
        s.on("m_api/User/userServiceStandard", r -> st.data.get("standards"));

        // ---- help centre, feedback, static pages
        s.on("m_api/User/questionType", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.data.getAsJsonArray("question_types")) {
                JsonObject q = e.getAsJsonObject();
                a.add(o("className", str(q, "className"), "description", str(q, "description"), "class_id", num(q, "class_id")));
            }
            return a;
        });
        s.on("m_api/User/questionTypeChild", r -> {
            for (JsonElement e : st.data.getAsJsonArray("question_types")) {
                JsonObject q = e.getAsJsonObject();
                if (num(q, "class_id") == r.i("class_id")) return o("class_name", str(q, "className"), "list", arr(q, "list"));
            }
            throw new Fail(401, "该分类不存在", o("class_name", "", "list", new JsonArray()));
        });
        s.on("m_api/User/userFeedBack", r -> {
            if (r.s("content").isEmpty()) throw fail("请输入要反馈的意见");
            st.feedbacks.add(o("user", r.phone(), "type", r.s("type"), "content", r.s("content"), "img", r.s("img"),
                    "create_time", now()));
            r.msg = "提交成功";
            return null;
        });
        s.open("m_api/User/userProtocols", r -> o("link", str(st.data, "user_protocol_url")));
        s.open("m_api/User/riskStatement", r -> o("link", str(st.data, "risk_statement_url")));
        s.open("m_api/User/getPublishH5", r -> o("url", str(st.data, "publish_rule_url")));

        // ---- invitations
        s.on("m_api/User/inviteManage_v1", r -> {
            boolean masters = r.i("type") == 1;
            List<JsonObject> l = masters ? invitees(st, r.user) : st.of(st.merchantInvites, r.phone());
            Sum total = new Sum();
            for (JsonObject m : l) total.add(masters ? str(m, "invite_reward") : str(m, "total_amount"));
            return o("HeadImg", str(r.user, "head"), "invite_code", str(r.user, "invite_code"),
                    "invite_count", String.valueOf(l.size()), "invite_total_amount", total.toString(),
                    "invite_rule_url", str(st.data, "invite_rule_url"),
                    "invite_register_url", str(st.data, "invite_register_url") + "?code=" + str(r.user, "invite_code"),
                    "register_ewm", str(st.data, "invite_qr_img"));
        });
        s.on("m_api/User/inviteManage_cml", r -> {
            List<JsonElement> list = new ArrayList<>();
            if (r.i("type") == 1) {
                for (JsonElement e : st.data.getAsJsonArray("invite_rank")) list.add(e);
            } else for (JsonObject m : st.of(st.merchantInvites, r.phone()))
                list.add(o("invitee_phone", str(m, "invitee_phone"), "total_amount", str(m, "total_amount"),
                        "invitee_xf", str(m, "invitee_xf")));
            JsonObject b = page(r, "list", list);
            JsonArray items = b.getAsJsonArray("list");
            b.remove("list");
            b.add("invite_list", r.i("type") == 1 ? new JsonArray() : items);
            b.add("invite_rank", r.i("type") == 1 ? items : new JsonArray());
            return b;
        });
        s.on("m_api/User/inviteManage_eml", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject m : invitees(st, r.user))
                list.add(o("name", str(m, "name").isEmpty() ? mask(str(m, "phone")) : str(m, "name"),
                        "realname", num(m, "is_check") == 2 ? 1 : 0, "gold", str(m, "invite_reward")));
            return page(r, "list", list);
        });
        s.on("m_api/User/inviteManage", r -> {
            JsonArray list = new JsonArray();
            Sum total = new Sum();
            for (JsonObject m : invitees(st, r.user)) {
                list.add(o("invitee_phone", mask(str(m, "phone")), "create_date", str(m, "join_date")));
                total.add(str(m, "invite_reward"));
            }
            return o("invite_code", str(r.user, "invite_code"), "invite_rule_url", str(st.data, "invite_rule_url"),
                    "invite_url", str(st.data, "invite_register_url") + "?code=" + str(r.user, "invite_code"),
                    "invite_count", list.size(), "invite_total_amount", total.toString(),
                    "app_url", str(st.data.getAsJsonObject("version"), "downloadlink"),
                    "invite_register_url", str(st.data, "invite_register_url") + "?code=" + str(r.user, "invite_code"),
                    "invite_list", list, "invite_rank", st.data.get("master_invite_rank"));
        });

        // ---- comments and complaints
        s.on("m_api/User/commentManage", r -> {
            List<JsonObject> cm = st.of(st.comments, r.phone());
            Collections.reverse(cm);
            int want = "good".equals(r.s("type")) ? 0 : "mid".equals(r.s("type")) ? 1 : "bad".equals(r.s("type")) ? 2 : -1;
            int[] count = new int[3];
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject c : cm) {
                int t = num(c, "comment_type");
                count[Math.min(t, 2)]++;
                if (want < 0 || t == want)
                    list.add(o("comment_type", t, "user_evaluate", str(c, "user_evaluate"), "comment_id", num(c, "comment_id"),
                            "user_id", num(c, "user_id"), "user_name", str(c, "user_name"), "create_date", str(c, "create_date")));
            }
            JsonObject b = page(r, "list", list);
            b.addProperty("good_count", count[0]);
            b.addProperty("mid_count", count[1]);
            b.addProperty("bad_count", count[2]);
            return b;
        });
        s.on("m_api/User/commentDetail", r -> {
            JsonObject c = byId(st.of(st.comments, r.phone()), "comment_id", r.i("comment_id"));
            if (c == null) throw fail("评论不存在");
            JsonObject od = st.order(num(c, "order_id"));
            return o("master_name", str(r.user, "name"), "head_img", str(r.user, "head"),
                    "order_name", od == null ? "" : str(od, "order_name"), "comment_type", num(c, "comment_type"),
                    "service_quality", num(c, "service_quality"), "service_attitude", num(c, "service_attitude"),
                    "service_efficiency", num(c, "service_efficiency"), "master_exp", str(c, "master_exp"),
                    "comment_time", str(c, "create_date"), "user_evaluate", str(c, "user_evaluate"),
                    "master_evaluate", str(c, "master_evaluate"), "evaluate_tag", arr(c, "evaluate_tag"),
                    "order_id", num(c, "order_id"), "service_type", od == null ? 0 : num(od, "service_type"));
        });
        s.on("m_api/User/userComment", r -> {
            JsonObject c = byId(st.of(st.comments, r.phone()), "order_id", r.i("order_id"));
            if (c == null) throw fail("该订单暂无评论");
            if (r.s("content").isEmpty()) throw fail("请输入您的回评");
            if (!str(c, "master_evaluate").isEmpty()) throw fail("您已回复过该评论");
            c.addProperty("master_evaluate", r.s("content"));
            r.msg = "回复成功~";
            return null;
        });
        s.on("m_api/User/userComplaint", r -> {
            JsonArray wait = new JsonArray(), done = new JsonArray();
            for (JsonObject c : st.of(st.complaints, r.phone())) {
                int t = num(c, "complaints_type");
                (t == 2 || t == 3 ? done : wait).add(o("complaints_class_child", str(c, "complaints_class_child"),
                        "content", str(c, "content"), "complaints_result", str(c, "complaints_result"),
                        "complaints_id", num(c, "complaints_id")));
            }
            return o("wait_dispose", wait, "finish_dispose", done, "wait_dispose_count", wait.size(),
                    "finish_dispose_count", done.size());
        });
        s.on("m_api/User/userComplaintDetail", r -> {
            JsonObject c = byId(st.of(st.complaints, r.phone()), "complaints_id", r.i("complaints_id"));
            if (c == null) throw fail("投诉不存在");
            JsonObject od = st.order(num(c, "order_id"));
            return o("order_name", od == null ? "" : str(od, "order_name"), "order_no", od == null ? "" : str(od, "order_no"),
                    "order_master", str(r.user, "name"), "complaints_type", num(c, "complaints_type"),
                    "complaints_result", str(c, "complaints_result"), "complaints_class", str(c, "complaints_class"),
                    "content", str(c, "content"), "complaints_img", arr(c, "complaints_img"));
        });

        // ---- refunds (the customer's requests are in the start data)
        s.on("m_api/User/refundOrderList", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (int i = st.refunds.size() - 1; i >= 0; i--) {
                JsonObject f = st.refunds.get(i), od = st.order(num(f, "order_id"));
                if (od == null || !r.phone().equals(str(od, "master"))) continue;
                list.add(o("order_id", num(f, "order_id"), "price", str(f, "refund_price"), "create_date", str(f, "create_date"),
                        "refund_id", num(f, "refund_id"), "status", num(f, "status"), "refund_type", num(f, "refund_type"),
                        "order_no", str(od, "order_no"), "user_name", str(od, "customer_name"),
                        "end_time", left(str(f, "end_date")), "refund_desc", refundDesc(f)));
            }
            return page(r, "list", list);
        });
        s.on("m_api/User/refundOrderDetail", r -> {
            JsonObject f = myRefund(st, r);
            JsonObject od = st.order(num(f, "order_id"));
            return o("list", arr(f, "list"), "order_no", str(od, "order_no"), "order_id", num(od, "order_id"),
                    "order_name", str(od, "order_name"), "refund_price", str(f, "refund_price"),
                    "refund_type", num(f, "refund_type"), "order_service_type", num(od, "service_type"));
        });
        s.on("m_api/User/disposeRefundOrder", r -> {
            JsonObject f = myRefund(st, r);
            if (num(f, "status") != 0) throw fail("该退款已处理");
            int agree = r.i("is_agree");
            if (agree != 1 && agree != 2) throw fail("请选择处理结果");
            if (agree == 2 && r.s("remark").isEmpty()) throw fail("请输入不同意退款原因");
            arr(f, "list").add(o("user_type", 2, "create_date", now(), "refund_status", agree, "refund_master_remark", r.s("remark"),
                    "refund_type", num(f, "refund_type"), "refund_price", str(f, "refund_price"), "refund_remark", "",
                    "end_date", "", "info_type", 1, "remark", ""));
            JsonObject od = st.order(num(f, "order_id"));
            if (agree == 1) {
                f.addProperty("status", 1);
                if (num(f, "refund_type") != 0) od.addProperty("status", 7);
                else od.addProperty("actual_payment", money(dec(str(od, "actual_payment")).subtract(dec(str(f, "refund_price")))));
            } else f.addProperty("status", 2);
            r.msg = "提交成功~";
            return null;
        });
    }

    // ---------------------------------------------------------------- views and helpers shared with the other controllers

    static JsonObject me(State st, JsonObject u) {
        return o("head", str(u, "head"), "name", str(u, "name"), "balance", str(u, "balance"),
                "service_score", num(u, "service_score"), "is_wallet_pwd", str(u, "wallet_password").isEmpty() ? 0 : 1,
                "is_deposit", num(u, "is_deposit"), "master_level", num(u, "master_level"), "deposit_money", str(u, "deposit_money"),
                "profile_status", num(u, "profile_status"), "gold", str(u, "gold"), "is_contractor", num(u, "is_contractor"));
    }

    static JsonObject preson(State st, JsonObject u) {
        List<JsonObject> cm = st.of(st.comments, str(u, "phone"));
        int good = 0;
        for (JsonObject c : cm) if (num(c, "comment_type") == 0) good++;
        JsonArray levels = st.data.getAsJsonArray("levels");
        String level = "";
        for (JsonElement l : levels) if (num(u, "exp") >= num(l.getAsJsonObject(), "level_exp")) level = str(l.getAsJsonObject(), "level_name");
        if (num(u, "is_check") != 2) level = "";
        return o("master_id", num(u, "master_id"), "name", str(u, "name"), "sex", str(u, "sex"),
                "score", String.valueOf(num(u, "service_score")), "age", String.valueOf(num(u, "age")),
                "goods_rate", (cm.isEmpty() ? 100 : good * 100 / cm.size()) + "%", "appoint_rate", num(u, "appoint_rate") + "%",
                "visit_rate", num(u, "visit_rate") + "%", "complain_count", String.valueOf(st.of(st.complaints, str(u, "phone")).size()),
                "service_address", str(u, "resident_province") + str(u, "resident_city") + str(u, "resident_area")
                        + str(u, "resident_town") + str(u, "detail_address"),
                "service_count", finished(st, str(u, "phone")), "service_name", serviceNames(u), "head", str(u, "head"),
                "level_name", level, "is_deposit", num(u, "is_deposit"), "deposit_money", dec(str(u, "deposit_money")).intValue(),
                "service_area", serviceArea(st, u), "self_introduction", str(u, "self_introduction"),
                "car_info", num(u, "is_has_car") == 1 ? "有货车" : "无货车", "employee_num", num(u, "employee_num"),
                "phone", str(u, "phone"), "emergency_phone", str(u, "emergency_phone"), "is_check", num(u, "is_check"),
                "profile_status", num(u, "profile_status"), "example_pic", str(st.data, "example_pic"),
                "guarantee_period", num(u, "guarantee_period"));
    }

    static JsonObject home(State st, JsonObject u) {
        String phone = str(u, "phone");
        LocalDate today = LocalDate.now();
        Sum total = new Sum(), m0 = new Sum(), m1 = new Sum(), m2 = new Sum();
        for (JsonObject b : st.of(st.bills, phone)) {
            if (num(b, "type") != 0) continue;
            total.add(str(b, "amount"));
            long months = ChronoUnit.MONTHS.between(LocalDate.parse(str(b, "time").substring(0, 7) + "-01"), today.withDayOfMonth(1));
            (months == 0 ? m0 : months == 1 ? m1 : months == 2 ? m2 : new Sum()).add(str(b, "amount"));
        }
        int[] push = new int[3], quote = new int[3], finish = new int[3];
        int[] days = {3, 7, 30};
        for (JsonObject od : st.orders) {
            for (int i = 0; i < 3; i++) {
                if (within(str(od, "create_date"), days[i]) && offered(u, od)) push[i]++;
                if (phone.equals(str(od, "master")) && within(str(od, "finish_date"), days[i])) finish[i]++;
            }
        }
        for (JsonObject q : st.quotes)
            for (int i = 0; i < 3; i++) if (phone.equals(str(q, "master")) && within(str(q, "create_time"), days[i])) quote[i]++;
        JsonArray tags = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject c : st.of(st.comments, phone))
            for (JsonElement t : arr(c, "evaluate_tag"))
                if (!seen.contains(str(t.getAsJsonObject(), "tag_name"))) { seen.add(str(t.getAsJsonObject(), "tag_name")); tags.add(t); }
        String join = str(u, "join_date");
        return o("userInfo", o("userName", str(u, "name"), "age", num(u, "age"), "sex", str(u, "sex"),
                        "location", str(u, "province") + str(u, "city"), "serviceName", serviceNames(u),
                        "serviceCity", st.regionName(str(u, "service_city")), "serviceArea", serviceArea(st, u),
                        "employersImpression", tags),
                "userDate", o("joinDate", join.isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(join.substring(0, 10)), today),
                        "totalAmount", total.toString(), "thisMonth", m0.toString(), "lastMonth", m1.toString(),
                        "lastTwoMonth", m2.toString(),
                        "pushOrder", o("threeDay", push[0], "sevenDay", push[1], "thirtyDay", push[2]),
                        "quoteOrder", o("threeDay", quote[0], "sevenDay", quote[1], "thirtyDay", quote[2]),
                        "finishOrder", o("threeDay", finish[0], "sevenDay", finish[1], "thirtyDay", finish[2])));
    }

    /** Whether an order is in this master's service types (offered to him). */
    static boolean offered(JsonObject u, JsonObject od) {
        for (JsonElement s : arr(u, "services"))
            if (str(s.getAsJsonObject(), "service_id").equals(str(od, "service_id"))) return true;
        return false;
    }

    static boolean within(String date, int days) {
        if (date.length() < 10) return false;
        long d = ChronoUnit.DAYS.between(LocalDate.parse(date.substring(0, 10)), LocalDate.now());
        return d >= 0 && d < days;
    }

    static String serviceNames(JsonObject u) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement s : arr(u, "services")) sb.append(sb.length() > 0 ? "、" : "").append(str(s.getAsJsonObject(), "service_name"));
        return sb.toString();
    }

    static String serviceArea(State st, JsonObject u) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement a : arr(u, "service_areas")) sb.append(sb.length() > 0 ? "、" : "").append(str(a.getAsJsonObject(), "aname"));
        return sb.toString();
    }

    static List<JsonObject> mine(State st, String phone) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject od : st.orders) if (phone.equals(str(od, "master"))) l.add(od);
        return l;
    }

    static int finished(State st, String phone) {
        int n = 0;
        for (JsonObject od : mine(st, phone)) if (num(od, "status") >= 4 && num(od, "status") <= 6) n++;
        return n;
    }

    static List<JsonObject> invitees(State st, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : st.users.values()) if (str(m, "be_invite_code").equals(str(u, "invite_code"))) l.add(m);
        return l;
    }

    static JsonObject byInviteCode(State st, String code) {
        for (JsonObject m : st.users.values()) if (str(m, "invite_code").equalsIgnoreCase(code)) return m;
        return null;
    }

    static JsonObject byId(List<JsonObject> list, String key, int id) {
        for (JsonObject o : list) if (num(o, key) == id) return o;
        return null;
    }

    static JsonObject myRefund(State st, Req r) {
        JsonObject f = st.refund(r.i("refund_id"));
        if (f == null) f = st.refundOf(r.i("refund_id"));
        JsonObject od = f == null ? null : st.order(num(f, "order_id"));
        if (od == null || !r.phone().equals(str(od, "master"))) throw fail("退款申请不存在");
        return f;
    }

    /** Refund state text of the order lists: 0 waiting for the master, 1 agreed, 2 refused → platform arbitration. */
    static String refundDesc(JsonObject f) {
        switch (num(f, "status")) {
            case 0: return "退款申请中";
            case 1: return "退款成功";
            case 2: return "仲裁中";
            default: return "退款已取消";
        }
    }

    /** Remaining handling time until a deadline "yyyy-MM-dd HH:mm". */
    static String left(String end) {
        if (end.length() < 16) return end;
        long min = ChronoUnit.MINUTES.between(java.time.LocalDateTime.now(),
                java.time.LocalDateTime.parse(end.substring(0, 16).replace(' ', 'T')));
        return min <= 0 ? "已超时" : "剩余" + min / 1440 + "天" + min % 1440 / 60 + "小时";
    }

    static String mask(String phone) { return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone; }

    /** Sums money texts ("+12.50", "-3") to a "0.00" text. */
    static class Sum {
        java.math.BigDecimal v = java.math.BigDecimal.ZERO;
        void add(String s) { java.math.BigDecimal d = dec(s); if (d != null) v = v.add(d); }
        public String toString() { return money(v); }
    }
}
