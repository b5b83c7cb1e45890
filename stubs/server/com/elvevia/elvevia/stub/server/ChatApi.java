// Backend stand-in (test sources): order chat — m_api/Chat/* and the chat WebSocket (Java-WebSocket server on a
// loopback port): {"content_type":"login|join|text|img","message","user_type","order_id","uid"} in,
// {"code":10|11,"msg"} and {"code":0,"msg","data":{order_id,content,content_type,user_id,user_type,create_date}} out.
package com.elvevia.elvevia.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.elvevia.elvevia.stub.server.BackendServer.*;

class ChatApi {

    static void register(BackendServer s) {
        State st = s.state;

        s.on("m_api/Chat/ChatList", r -> {
            List<com.google.gson.JsonElement> l = new ArrayList<>();
            for (int i = st.chats.size() - 1; i >= 0; i--) {
                JsonObject c = st.chats.get(i);
                if (str(c, "order_id").equals(r.s("order_id")))
                    l.add(o("order_id", str(c, "order_id"), "content", str(c, "content"), "content_type", str(c, "content_type"),
                            "user_id", str(c, "user_id"), "user_type", num(c, "user_type"), "create_date", str(c, "create_date")));
            }
            if (st.order(r.i("order_id")) == null) throw fail("订单不存在");
            return page(r, "list", l);
        });
        s.on("m_api/Chat/addChat", r -> {
            if (r.s("content").isEmpty()) throw fail("请输入内容");
            add(st, r.s("order_id"), r.s("content"), r.s("content_type").isEmpty() ? "text" : r.s("content_type"), r.s("user_id"), r.i("user_type"));
            return null;
        });
        s.on("m_api/Chat/mark_message", r -> {
            JsonObject od = st.order(r.i("order_id"));
            if (od == null) throw fail("订单不存在");
            od.addProperty("chat_is_read", 0);
            return null;
        });
    }

    /**
     * Stores a chat message unless the same one was stored in the last 10 s (text arrives both over the socket and by
     * addChat); answers the stored message (the earlier one for a repeat).
     */
    static JsonObject add(State st, String orderId, String content, String type, String userId, int userType) {
        long t = System.currentTimeMillis();
        for (JsonObject c : st.chats)
            if (str(c, "order_id").equals(orderId) && str(c, "content").equals(content) && str(c, "user_id").equals(userId)
                    && c.has("time") && t - c.get("time").getAsLong() < 10000) return c;
        JsonObject c = o("order_id", orderId, "content", content, "content_type", type, "user_id", userId,
                "user_type", userType, "create_date", now(), "time", t);
        st.chats.add(c);
        return c;
    }

    /** The chat socket: login (uid = access_token), join (the order's room), text/img messages sent to the room. */
    static class Socket extends WebSocketServer {
        final State st;
        final Map<WebSocket, String[]> who = new HashMap<>();   // connection → {uid, order_id}
        final CountDownLatch started = new CountDownLatch(1);

        Socket(State st) { super(new InetSocketAddress("127.0.0.1", 0)); this.st = st; }

        static Socket open(BackendServer s) throws InterruptedException {
            Socket w = new Socket(s.state);
            w.setReuseAddr(true);
            w.start();
            w.started.await(10, TimeUnit.SECONDS);
            return w;
        }

        @Override public void onStart() { started.countDown(); }
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { synchronized (st) { who.remove(conn); } }
        @Override public void onError(WebSocket conn, Exception ex) { }

        @Override public void onMessage(WebSocket conn, String message) {
            JsonObject m;
            try { m = new JsonParser().parse(message).getAsJsonObject(); } catch (Exception e) { return; }   // heartbeat
            synchronized (st) {
                String type = str(m, "content_type"), orderId = str(m, "order_id");
                String[] me = who.computeIfAbsent(conn, k -> new String[]{"", ""});
                if (type.equals("login")) {
                    me[0] = str(m, "uid");
                    conn.send(GSON.toJson(o("code", 10, "msg", st.tokens.containsKey(me[0]) ? "登录成功" : "游客登录")));
                } else if (type.equals("join")) {
                    me[1] = orderId;
                    conn.send(GSON.toJson(o("code", 11, "msg", "加入成功")));
                } else if (type.equals("text") || type.equals("img")) {
                    JsonObject c = add(st, orderId, str(m, "message"), type, str(m, "uid"), num(m, "user_type"));
                    JsonObject data = c.deepCopy();
                    data.remove("time");
                    String out = GSON.toJson(o("code", 0, "msg", "", "data", data));
                    for (Map.Entry<WebSocket, String[]> e : who.entrySet())
                        if (e.getValue()[1].equals(orderId) && e.getKey().isOpen()) e.getKey().send(out);
                }
            }
        }
    }
}
