/*
 * Exercises the order chat and the message centre against the fake server's shared state, which
 * each test logs into with storeLogin and then both reads and edits directly. The chat test
 * reaches ChatActivity through the chat icon of the appointment list and runs the ClintService the
 * screen asked for by hand. It checks each sent text and photo both in the list and in the
 * server's stored chats for order 2001. The message-centre tests open the system and order lists,
 * tap rows, and check read flags, unread counts and the screen each order message opens. The rest
 * check the toasts and login redirect that unknown ids and rejected tokens produce.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvevia.elvevia.activity.ChatActivity;
import com.elvevia.elvevia.activity.DisposalActivity;
import com.elvevia.elvevia.activity.DisposalStatusActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.NewesActivity;
import com.elvevia.elvevia.activity.OfferDetailsActivity;
import com.elvevia.elvevia.activity.OrderActivity;
import com.elvevia.elvevia.activity.OrderHardActivity;
import com.elvevia.elvevia.activity.OrderProductActivity;
import com.elvevia.elvevia.activity.SubscribeActivity;
import com.elvevia.elvevia.activity.SystemActivity;
import com.elvevia.elvevia.service.ClintService;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat about an order (ChatActivity, ClintService, PostPhotoThread) and the message centre. */
public class ChatMessagesTest extends AppTestBase {

    /**
     * Phone number of the master every test here logs in as, always with password 123456.
     */
    private static final String ME = "13800000000";

    /**
     * Sleeps 510 ms of real time, just past the 500 ms window of the app's double-tap guard, so
     * the next tap is accepted; an interrupt is rethrown unchecked so callers need no throws
     * clause.
     */
    private static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the row view from the adapter and fires the list's item click for it after the guard
     * pause, passing the position also as the row id.
     */
    private static void tapItem(AdapterView<?> list, int position) {
        pause();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> row(RecyclerView list, int position) {
        // Creates and binds a fresh view holder of the row's view type, so the text of any
        // position can be read without the RecyclerView laying out or scrolling to it.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    /**
     * Collects the stored chats whose order_id equals orderId in stored order, so index 3 is that
     * order's fourth message; the state object's lock is held while iterating.
     */
    private List<JsonObject> chats(String orderId) {
        List<JsonObject> l = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonObject c : server.state().chats) if (c.get("order_id").getAsString().equals(orderId)) l.add(c);
        }
        return l;
    }

    /** The chat screen as the chat icon of the order 2001 row in the appointment list opens it. */
    private ChatActivity chatFromTheAppointmentList(String token) {
        SubscribeActivity orders = open(new Intent(context(), SubscribeActivity.class));
        AdapterView<?> list = orders.findViewById(R.id.offer_list);
        waitFor(() -> list.getAdapter() != null);
        int at = 0;
        while (!texts(list.getAdapter().getView(at, null, list)).contains("三人沙发安装")) at++;
        // Clicks the row's message icon rather than the row itself; the icon is what opens the
        // chat.
        list.getAdapter().getView(at, null, list).findViewById(R.id.subscribe_message).performClick();
        Intent intent = nextStarted();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2001, intent.getIntExtra("id", 0));
        assertEquals(token, intent.getStringExtra("access_token"));
        return open(intent);
    }

    @Test
    public void chatShowsTheHistoryAndSendsTextAndPhotosOverTheSocket() throws Exception {
        String token = storeLogin(ME, "123456");
        ChatActivity chat = chatFromTheAppointmentList(token);
        // Robolectric only records the service the chat asked to start, so its intent is read back
        // and the service is built and started by hand with that same intent.
        Intent socket = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClintService.class.getName(), socket.getComponent().getClassName());
        ServiceController<ClintService> service = Robolectric.buildService(ClintService.class, socket).create().startCommand(0, 1);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // The three history messages of order 2001 come from the server state before anything is
        // sent.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(row(list, 0).contains("师傅您好，沙发已经到物流点了"));
        assertTrue(row(list, 2).contains("请师傅注意保护地板"));
        // Sending starts only once the server reports the socket in room 2001.
        waitFor(() -> server.inChatRoom("2001"));

        EditText edit = chat.findViewById(R.id.chat_edit);
        View send = chat.findViewById(R.id.chat_bt);
        pause();
        send.performClick(); // nothing typed: nothing is sent
        // Padded with spaces on purpose: the list row and the stored content are both expected to
        // hold the trimmed text.
        edit.setText("  明天上午十点到  ");
        assertTrue(send.isClickable());
        pause();
        send.performClick();
        // A send clears the field, and the empty field leaves the send button unclickable.
        assertEquals("", edit.getText().toString());
        assertFalse(send.isClickable());
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(row(list, 3).contains("明天上午十点到"));
        List<JsonObject> sent = chats("2001");
        // Three history messages plus the new one; the stored user_id is the access token and
        // user_type is 2.
        assertEquals(4, sent.size());
        assertEquals("明天上午十点到", sent.get(3).get("content").getAsString());
        assertEquals(token, sent.get(3).get("user_id").getAsString());
        assertEquals(2, sent.get(3).get("user_type").getAsInt());

        // Camera and storage permissions are granted first so the photo button reaches its choice
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pause();
        chat.findViewById(R.id.chat_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        // The picker's intent is kept so the reply carrying the picked item can be delivered to
        // it.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(context().getCacheDir(), "photo.png");
        // Writes the decoded bytes into the cache file used as the picked photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0));
        }
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        ArrayList<ImageItem> picked = new ArrayList<>(Arrays.asList(item));
        shadowOf(chat).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The photo becomes the fifth chat of the order, with content_type img.
        JsonObject img = chats("2001").get(4);
        assertEquals("img", img.get("content_type").getAsString());
        // The content is a comma-separated list of image paths; if the second part were
        // "/img/p1.png", substring(5) would give "p1.png", which must be a key in the server's
        // stored images.
        String[] urls = img.get("content").getAsString().split(",");
        assertTrue(server.state().images.containsKey(urls[1].substring("/img/".length())));

        service.destroy();    // the socket closes while the chat is open: the screen starts it again
        Intent[] again = new Intent[1];
        // Polls until a new service start is recorded; the one-element array lets the lambda hand
        // that intent out.
        waitFor(() -> (again[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(2001, again[0].getIntExtra("id", 0));

        chat.finish();
        // Closing the chat must leave the server's order 2001 with chat_is_read set to 0.
        waitFor(() -> server.state().order(2001).get("chat_is_read").getAsInt() == 0);
    }

    @Test
    public void chatOfAnUnknownOrderOrWithARejectedTokenShowsTheServerAnswer() {
        String token = storeLogin(ME, "123456");
        // Order 9999 is not on the server, and the screen shows the server's answer as a toast.
        ChatActivity unknown = open(new Intent(context(), ChatActivity.class).putExtra("id", 9999).putExtra("access_token", token));
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        unknown.finish();
        // A token the server does not know sends the app to LoginActivity with a re-login toast.
        ChatActivity stale = open(new Intent(context(), ChatActivity.class).putExtra("id", 2001).putExtra("access_token", "stale"));
        // Other screens may be started first, so intents are skipped until the login one appears.
        Intent login = nextStarted();
        while (!login.getComponent().getClassName().equals(LoginActivity.class.getName())) login = nextStarted();
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        stale.finish();
    }

    @Test
    public void messageCentreMarksMessagesReadAndOpensTheOrderTheyName() {
        storeLogin(ME, "123456");
        // Built as a controller so the centre stays alive while the list screens run and can be
        // paused, stopped and destroyed at the end.
        ActivityController<NewesActivity> centre = Robolectric.buildActivity(NewesActivity.class).setup();
        NewesActivity newes = centre.get();
        // Waits for the first load, then checks the latest system and order message titles and
        // their unread counts.
        waitFor(() -> text(newes, R.id.newes_system_content).length() > 0);
        assertEquals("平台规则更新", text(newes, R.id.newes_system_content));
        assertEquals("1", text(newes, R.id.system_count));
        assertEquals("报价成功", text(newes, R.id.newes_order_content));
        assertEquals("2", text(newes, R.id.newes_order_count));

        pause();
        newes.findViewById(R.id.newes_system).performClick();
        SystemActivity system = open(nextStarted());
        AdapterView<?> sys = system.findViewById(R.id.system_list);
        waitFor(() -> sys.getAdapter() != null);
        assertEquals(3, sys.getAdapter().getCount());
        // Row 0 shows its red unread dot until tapped; the tap must mark message 9001 read on the
        // server, hide the dot and hide the centre's system count.
        assertEquals(View.VISIBLE, sys.getAdapter().getView(0, null, sys).findViewById(R.id.system_item_red).getVisibility());
        tapItem(sys, 0);
        waitFor(() -> newes.findViewById(R.id.system_count).getVisibility() == View.GONE);
        assertEquals(View.GONE, sys.getAdapter().getView(0, null, sys).findViewById(R.id.system_item_red).getVisibility());
        assertEquals(1, message(9001).get("is_read").getAsInt());

        pause();
        newes.findViewById(R.id.newes_order).performClick();
        OrderActivity orders = open(nextStarted());
        AdapterView<?> list = orders.findViewById(R.id.system_list);
        waitFor(() -> list.getAdapter() != null);
        // Row 3 is the hire message of order 2001, message 9102.
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("雇佣成功"));
        tapItem(list, 3);
        Intent detail = nextStarted();
        assertEquals(OrderProductActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2001, detail.getIntExtra("order_id", 0));
        assertEquals(1, message(9102).get("is_read").getAsInt());
        // Reading one of the two unread order messages drops the centre's order count from 2 to 1.
        waitFor(() -> "1".equals(text(newes, R.id.newes_order_count)));
        OrderProductActivity product = open(detail);
        // The detail screen of order 2001 loads and shows WH2001.
        waitFor(() -> texts(product.getWindow().getDecorView()).contains("WH2001"));
        centre.pause().stop().destroy();
    }

    /**
     * Linear search of the server's messages by message_id; returns null when none matches.
     */
    private JsonObject message(int id) {
        for (JsonObject m : server.state().messages) if (m.get("message_id").getAsInt() == id) return m;
        return null;
    }

    @Test
    public void orderMessagesRouteByOrderStateAndServiceType() {
        storeLogin(ME, "123456");
        OrderActivity orders = open(new Intent(context(), OrderActivity.class));
        AdapterView<?> list = orders.findViewById(R.id.system_list);
        waitFor(() -> list.getAdapter() != null);
        // newest first: 9101 quoting (product), 9103 refund asked, 9105 hired (decoration), 9102 hired, 9104 arbitration
        Object[][] routes = {{OfferDetailsActivity.class, 1004}, {DisposalActivity.class, 2012},
                {OrderHardActivity.class, 2002}, {OrderProductActivity.class, 2001}, {DisposalStatusActivity.class, 2013}};
        // Row i must start routes[i][0] with routes[i][1] as order_id, so the table has to follow
        // the list's newest-first order.
        for (int i = 0; i < routes.length; i++) {
            tapItem(list, i);
            Intent next = nextStarted();
            assertEquals(((Class<?>) routes[i][0]).getName(), next.getComponent().getClassName());
            assertEquals(routes[i][1], next.getIntExtra("order_id", 0));
        }
    }

    @Test
    public void systemMessageGoneOrTokenRejectedShowsTheServerMessage() {
        String token = storeLogin(ME, "123456");
        SystemActivity system = open(new Intent(context(), SystemActivity.class));
        AdapterView<?> sys = system.findViewById(R.id.system_list);
        waitFor(() -> sys.getAdapter() != null);
        // Deleting message 9001 on the server before tapping row 0 makes its detail request fail
        // with the server's message.
        server.state().messages.remove(message(9001));
        tapItem(sys, 0);
        waitFor(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Dropping the token on the server makes the next request rejected, which ends at
        // LoginActivity.
        server.state().tokens.remove(token);
        tapItem(sys, 1);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // With the token gone, the message centre also sends the app to login as soon as it is set
        // up.
        ActivityController<NewesActivity> centre = Robolectric.buildActivity(NewesActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        centre.pause().stop().destroy();
    }
}
