/*
 * Drives the quoting screens end to end against the test server: the waiting-order list with its
 * paging, the decoration and product detail screens, quote and door-fee submission, the
 * resident-info path and the quote history. Each test logs in, opens screens through show, which
 * keeps their ActivityController so the After step can destroy them newest first, and works them
 * with throttled taps, looper time and waits on toasts, dialogs and list rows. Results are checked
 * both on screen and in server.state(), in the quotes, messages and users the server stored.
 * Started activities are read with nextStarted, and where a test carries on in that screen, the
 * captured intent is passed back to show.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.elvevia.elvevia.activity.ASCA;
import com.elvevia.elvevia.activity.AreaActivity;
import com.elvevia.elvevia.activity.ImageActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.M;
import com.elvevia.elvevia.activity.OfferActivity;
import com.elvevia.elvevia.activity.OfferDetailActivity;
import com.elvevia.elvevia.activity.OfferDetailsActivity;
import com.elvevia.elvevia.activity.OfferDoorActivity;
import com.elvevia.elvevia.activity.OfferMoneyActivity;
import com.elvevia.elvevia.activity.RecordActivity;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.bean.AreaBean;
import com.elvevia.elvevia.widget.AreaView;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Orders waiting for a quote, their detail, quoting, completing the resident info, quote history. */
public class QuotingJobsTest extends AppTestBase {
    /**
     * Controllers of each screen this test opened, in opening order, kept so they can be
     * destroyed.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Screens stay subscribed to EventBus until destroyed; close them so they do not hear the next test's events. */
    @After
    public void closeScreens() {
        // Newest first, so a screen is destroyed before the screen that started it.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).destroy();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T show(Intent intent) {
        try {
            // The class is taken from the intent's component name, so an intent captured by
            // nextStarted can be opened as it is; setup takes the activity through create, start
            // and resume and makes it visible.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            screens.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extras come as name and value pairs: "key", 1, "order_id", 1002 gives two int extras. An
     * Integer value becomes an int extra and any other value is cast to String; an odd count
     * throws on the missing value.
     */
    private <T extends Activity> T show(Class<T> type, Object... extras) {
        Intent intent = new Intent(context(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return show(intent);
    }

    private static void pause() {
        try {
            Thread.sleep(510); // ClickUtils lets one click through each 500 ms
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void tap(View v) {
        pause();
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(v.performClick());
    }

    private static void frames() {
        // Moves the main looper clock on by 100 ms, so layout passes and tasks posted with short
        // delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<String> dialogTexts() {
        // Checks only that a dialog is showing; callers match its texts themselves.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ListView list(Activity a) {
        ListView l = a.findViewById(R.id.offer_list);
        // Waits for at least one row, so an empty first page keeps this wait going.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    private static View row(ListView l, int position) {
        // A new row view on each call, bound from the adapter's data at that moment.
        return l.getAdapter().getView(position, null, l);
    }

    /**
     * Matches on the order label in the row's texts; -1 when no row holds it, which callers use to
     * show an order has left the list.
     */
    private static int rowOf(ListView l, String orderName) {
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (texts(row(l, i)).contains("订单：" + orderName)) return i;
        return -1;
    }

    private static void tapRow(ListView l, int position) {
        pause();
        // The position is used as the id as well, as in a real list click.
        l.performItemClick(row(l, position), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks through every stored quote for this master and order; null when there is none, which
     * tests use to show that a refused submit stored nothing.
     */
    private JsonObject quoteOf(String phone, int orderId) {
        for (JsonObject q : server.state().quotes)
            if (q.get("order_id").getAsInt() == orderId && q.get("master").getAsString().equals(phone)) return q;
        return null;
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        // Compared by class name, since the intents only name their target component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void waitingOrdersArePagedAndLeadToDetailOrQuote() {
        storeLogin("13800000000", "123456");
        JsonObject bed = server.state().order(1001);
        // The three orders already listed plus eight copies make eleven: the first page shows ten,
        // and paging appends the eleventh.
        for (int i = 1; i <= 8; i++) { // a busy day: eight more bed orders in this master's trade
            JsonObject more = bed.deepCopy();
            more.addProperty("order_id", 1100 + i);
            server.state().orders.add(more);
        }
        OfferActivity offers = show(OfferActivity.class);
        ListView l = list(offers);
        assertEquals(10, l.getAdapter().getCount());
        List<String> bedRow = texts(row(l, 0));
        assertTrue(bedRow.containsAll(Arrays.asList("订单：实木双人床安装", "王女士-13700000001", "广州市天河区石牌街道华师南路8号", "去报价")));
        assertTrue(texts(row(l, 2)).containsAll(Arrays.asList("订单：马桶安装", "订单费用150.00(一口价)", "我要接单")));

        l.setSelection(9); // scrolls to the bottom: the next page is appended
        frames();
        // The list's scroll listener is read from its private field and told scrolling went idle
        // at the bottom; the count reaching 11 shows the next page was appended.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(l, "mOnScrollListener");
        scroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> l.getAdapter().getCount() == 11);

        tapRow(l, 1); // decoration order
        Intent detail = nextStarted();
        assertStarted(OfferDetailActivity.class, detail);
        assertEquals(1002, detail.getIntExtra("order_id", 0));
        // key 1 marks a detail opened from the waiting list; the quote history opens with key 2.
        assertEquals(1, detail.getIntExtra("key", 0));
        tapRow(l, 0); // product order
        assertStarted(OfferDetailsActivity.class, nextStarted());

        // The status button of the bid order opens the quote screen with type 0, and the one on
        // the decoration order opens the door-fee screen.
        tap(row(l, 0).findViewById(R.id.offer_status));
        Intent quote = nextStarted();
        assertStarted(OfferMoneyActivity.class, quote);
        assertEquals(0, quote.getIntExtra("type", -1));
        assertEquals(1001, quote.getIntExtra("order_id", 0));
        tap(row(l, 1).findViewById(R.id.offer_status));
        Intent door = nextStarted();
        assertStarted(OfferDoorActivity.class, door);
        assertEquals(1002, door.getIntExtra("order_id", 0));
        // Binding the fixed-price order into a view last used by the decoration row checks that
        // the recycled button does not keep the old listener: performClick returns false and
        // nothing is started.
        View reused = l.getAdapter().getView(2, row(l, 1), l); // the fixed-price order in the decoration order's row
        pause();
        assertFalse(reused.findViewById(R.id.offer_status).performClick());
        assertNull(shadowOf(offers.getApplication()).getNextStartedActivity());
    }

    @Test
    public void decorationOrderDetailShowsPromisesMapAndImages() {
        storeLogin("13800000000", "123456");
        OfferDetailActivity d = show(OfferDetailActivity.class, "key", 1, "order_id", 1002);
        waitFor(() -> d.findViewById(R.id.detail_button).getVisibility() == View.VISIBLE);
        List<String> shown = texts(d.findViewById(R.id.offer_layout));
        assertTrue(shown.containsAll(Arrays.asList("等待报价", "卫生间水管漏水维修", "WH1002", "陈先生", "广州市越秀区北京街道中山五路20号",
                "卫生间洗手盆下水管漏水，需要更换", "200.00", "查看地图")));

        tap(d.findViewById(R.id.detail_service));
        assertTrue(dialogTexts().containsAll(Arrays.asList("按时上门，超时赔付", "明码标价，不乱收费", "服务保障，售后无忧")));

        // With no navigation app installed only a toast appears; installing a package with the
        // name the route intent targets makes the next tap show the choice dialog.
        tap(d.findViewById(R.id.offer_location)); // no navigation app on this phone
        toast("您的手机未安装导航软件~");
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(context().getPackageManager()).installPackage(gaode);
        tap(d.findViewById(R.id.offer_location));
        Dialog nav = ShadowDialog.getLatestDialog();
        tap(nav.findViewById(R.id.dialog_location_gd));
        Intent route = nextStarted();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route carries the order's coordinates as its destination.
        assertTrue(route.getDataString().contains("dlat=23.129&dlon=113.27"));

        RecyclerView images = d.findViewById(R.id.offer_image_recyview);
        // Gives the image RecyclerView time to lay out its first child before it is tapped.
        frames();
        tap(images.getChildAt(0));
        Intent big = nextStarted();
        assertStarted(ImageActivity.class, big);
        // The viewer receives the full image URL on the test server, a list of one.
        assertEquals(Arrays.asList(server.baseUrl() + "img/demand_pipe.png"), big.getStringArrayListExtra("list"));

        tap(d.findViewById(R.id.detail_button));
        Intent door = nextStarted();
        assertStarted(OfferDoorActivity.class, door);
        assertEquals(1002, door.getIntExtra("order_id", 0));
    }

    @Test
    public void productOrderDetailShowsGoodsAndPickup() {
        storeLogin("13800000000", "123456");
        OfferDetailsActivity d = show(OfferDetailsActivity.class, "key", 1, "order_id", 1003);
        waitFor(() -> d.findViewById(R.id.details_button).getVisibility() == View.VISIBLE);
        List<String> shown = texts(d.findViewById(R.id.details_layout_View));
        assertTrue(shown.containsAll(Arrays.asList("卫浴", "配送到家并安装", "WH1003", "好家居旗舰店", "刘先生", "一口价:", "150.00",
                "无电梯3楼", "马桶", "1个", "打胶密封", "易碎，轻拿轻放", "物流提货", "已到货", "安能物流", "AN20240001",
                "2件|需代付运费30.00", "广州市白云区物流园A区")));

        AdapterView<?> goods = d.findViewById(R.id.detail_list);
        tap(goods.getAdapter().getView(0, null, goods).findViewById(R.id.cover_img));
        Intent big = nextStarted();
        assertStarted(ImageActivity.class, big);
        // The captured intent is opened to check that the viewer pages over exactly one image.
        ImageActivity viewer = show(big);
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());

        tap(d.findViewById(R.id.details_button));
        Intent quote = nextStarted();
        assertStarted(OfferMoneyActivity.class, quote);
        // type 1 with the fixed price passed as pricing, unlike the bid order from the list, which
        // gets type 0.
        assertEquals(1, quote.getIntExtra("type", 0));
        assertEquals("150.00", quote.getStringExtra("pricing"));
        assertEquals(1003, quote.getIntExtra("order_id", 0));
    }

    @Test
    public void quoteFromTheListIsStoredAndTheOrderLeavesTheList() {
        storeLogin("13800000000", "123456");
        OfferActivity offers = show(OfferActivity.class);
        ListView l = list(offers);
        // Found by name rather than by position, so the test holds whatever order the list uses.
        tap(row(l, rowOf(l, "实木双人床安装")).findViewById(R.id.offer_status));
        OfferMoneyActivity q = show(nextStarted());
        RecyclerView promises = q.findViewById(R.id.details_door_list);
        // Three promise items mark that the screen has finished loading before the form is filled.
        waitFor(() -> promises.getAdapter() != null && promises.getAdapter().getItemCount() == 3);

        tap(q.findViewById(R.id.offer_door_text)); // the penalty rules
        Intent rules = nextStarted();
        assertStarted(ShowLinkActivity.class, rules);
        assertEquals(server.baseUrl() + "h5/publish_rule.html", rules.getStringExtra("link"));

        ((EditText) q.findViewById(R.id.offer_money_price1)).setText("180");
        ((EditText) q.findViewById(R.id.assess_edit)).setText("含安装辅料");
        // 180 with a note is submitted; the server stores the price as 180.00.
        tap(q.findViewById(R.id.details_door_button));
        assertTrue(dialogTexts().containsAll(Arrays.asList("提交成功", "您提交了报价：180元")));
        JsonObject stored = quoteOf("13800000000", 1001);
        assertEquals("180.00", stored.get("price").getAsString());
        assertEquals("含安装辅料", stored.get("desc").getAsString());
        assertTrue(server.state().messages.stream().anyMatch(m -> m.get("order_id").getAsInt() == 1001
                && m.get("title").getAsString().equals("报价成功"))); // the order message that the quote brings

        // Closing the dialog finishes the quote screen, and the list reloads without the quoted
        // order, going from three rows to two.
        ShadowDialog.getLatestDialog().findViewById(R.id.offer_know).performClick();
        assertTrue(q.isFinishing());
        waitFor(() -> rowOf(l, "卫生间水管漏水维修") >= 0 && rowOf(l, "实木双人床安装") < 0);
        assertEquals(2, l.getAdapter().getCount());
    }

    @Test
    public void decorationQuoteAsTotalFeeClosesTheDetail() {
        storeLogin("13800000000", "123456");
        OfferDetailActivity d = show(OfferDetailActivity.class, "key", 1, "order_id", 1002);
        waitFor(() -> d.findViewById(R.id.detail_button).getVisibility() == View.VISIBLE);
        tap(d.findViewById(R.id.detail_button));
        OfferDoorActivity door = show(nextStarted());
        ((RadioButton) door.findViewById(R.id.detail_rdb1)).setChecked(true);
        EditText money = door.findViewById(R.id.detail_money);
        assertEquals("输入服务总费用", money.getHint().toString());
        money.setText("300");
        tap(door.findViewById(R.id.details_money_button));
        assertTrue(dialogTexts().containsAll(Arrays.asList("您提交了上门费金额：300元", "提交成功")));
        ShadowDialog.getLatestDialog().findViewById(R.id.offer_know).performClick();
        assertTrue(door.isFinishing());
        // Both the door-fee screen and the detail screen that opened it are closing after the
        // dialog.
        assertTrue(d.isFinishing());
        JsonObject stored = quoteOf("13800000000", 1002);
        assertEquals("300.00", stored.get("price").getAsString());
        assertEquals(1, stored.get("quote_type").getAsInt());
    }

    @Test
    public void fixedPriceIsTakenAtThatPrice() {
        storeLogin("13800000000", "123456");
        OfferMoneyActivity q = show(OfferMoneyActivity.class, "type", 1, "pricing", "150.00", "order_id", 1003);
        assertEquals("用户设置了一口价", text(q, R.id.textView5));
        // With a fixed price the second price input is hidden, and the submit sends the given
        // pricing unchanged as 150.00.
        assertEquals(View.GONE, q.findViewById(R.id.offer_door_money2).getVisibility());
        tap(q.findViewById(R.id.details_door_button));
        assertTrue(dialogTexts().contains("您提交了报价：150.00元"));
        assertEquals("150.00", quoteOf("13800000000", 1003).get("price").getAsString());
    }

    @Test
    public void completingTheResidentInfoUnlocksQuoting() {
        storeLogin("13800000001", "123456"); // resident address and guarantee not filled in yet
        OfferActivity offers = show(OfferActivity.class);
        ListView l = list(offers);
        tap(row(l, rowOf(l, "实木双人床安装")).findViewById(R.id.offer_status));
        ASCA asca = show(nextStarted());
        // Waits until the city text is filled in before an area is picked.
        waitFor(() -> text(asca, R.id.asca_c).equals("广东省广州市"));

        tap(asca.findViewById(R.id.asca_a));
        Intent pick = nextStarted();
        assertEquals("4401", pick.getStringExtra("id"));
        AreaActivity area = show(pick);
        AreaView av = area.findViewById(R.id.area_v);
        // The district list is the AreaView's first child; tapping a district's item fills the
        // town list, the first town is picked and the choice confirmed, after which the ASCA
        // screen shows district and town.
        ListView districts = (ListView) av.getChildAt(0);
        waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 3);
        View tianhe = districts.getAdapter().getView(0, null, districts).findViewById(R.id.city_item);
        assertEquals("天河区", ((TextView) tianhe).getText().toString());
        tianhe.performClick();
        ListView towns = av.getTownList();
        waitFor(() -> towns.getAdapter() != null && towns.getAdapter().getCount() == 3);
        towns.performItemClick(towns.getAdapter().getView(0, null, towns), 0, 0);
        tap(area.findViewById(R.id.action_right));
        assertTrue(area.isFinishing());
        assertEquals("天河区石牌街道", text(asca, R.id.asca_a));

        ((RadioButton) asca.findViewById(R.id.asca_r1)).setChecked(true);
        ((EditText) asca.findViewById(R.id.asca_e)).setText("华师南路8号");
        tap(asca.findViewById(R.id.asca_b));
        Intent pinScreen = nextStarted();
        assertStarted(M.class, pinScreen);
        M m = show(pinScreen);
        View map = m.findViewById(R.id.map_map); // the master taps his place on the map
        frames();
        // A down and an up 50 ms apart at the same point make one tap on the map.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap wait
        // Read from the screen's private marker field, so its position can be compared with the
        // lat and lng the server stored.
        LatLng pin = ReflectionHelpers.<Marker>getField(m, "marker").getPosition();
        tap(m.findViewById(R.id.map_bt));
        toast("服务信息完善成功~");
        assertTrue(m.isFinishing());
        assertTrue(asca.isFinishing());

        JsonObject me = server.state().user("13800000001");
        // Choosing the first radio button is stored as guarantee_period 12, and the picked area,
        // the typed address and the pin make up the rest of the record.
        assertEquals(1, me.get("is_complete").getAsInt());
        assertEquals(12, me.get("guarantee_period").getAsInt());
        assertEquals("广东省广州市天河区石牌街道华师南路8号", me.get("resident_province").getAsString() + me.get("resident_city").getAsString()
                + me.get("resident_area").getAsString() + me.get("resident_town").getAsString() + me.get("detail_address").getAsString());
        assertEquals(pin.latitude + "," + pin.longitude, me.get("lat").getAsString() + "," + me.get("lng").getAsString());

        // Only once the list screen reports is_complete 1 does the status button open the quote
        // screen instead of the ASCA screen.
        waitFor(() -> offers.is_complete() == 1); // the list reloaded
        tap(row(l, rowOf(l, "实木双人床安装")).findViewById(R.id.offer_status));
        assertStarted(OfferMoneyActivity.class, nextStarted());
    }

    @Test
    public void quoteHistoryShowsResultsAndOpensReadOnlyDetail() {
        storeLogin("13800000000", "123456");
        RecordActivity r = show(RecordActivity.class);
        assertEquals(View.VISIBLE, r.findViewById(R.id.order_Title).getVisibility());
        ListView l = list(r);
        assertEquals(3, l.getAdapter().getCount());
        int lost = rowOf(l, "书桌安装");
        // A lost bid shows both the winning price and this master's own price; another row lacks
        // the winning price, and the third shows the hired label.
        assertTrue(texts(row(l, lost)).containsAll(Arrays.asList("未被雇佣", "中标报价：", "90.00", "我的报价：", "100.00")));
        assertFalse(texts(row(l, rowOf(l, "衣柜安装"))).contains("中标报价："));
        assertTrue(texts(row(l, rowOf(l, "三人沙发安装"))).contains("已被雇佣"));

        tapRow(l, lost);
        Intent open = nextStarted();
        assertStarted(OfferDetailsActivity.class, open);
        // key 2 marks a detail opened from the history, and that detail shows the result and hides
        // details_rl.
        assertEquals(2, open.getIntExtra("key", 0));
        assertEquals(1005, open.getIntExtra("order_id", 0));
        OfferDetailsActivity d = show(open);
        waitFor(() -> d.findViewById(R.id.details_layout_View).getVisibility() == View.VISIBLE);
        assertEquals("未被雇佣", text(d, R.id.offer_wait));
        assertEquals("WH1005", text(d, R.id.details_no));
        assertEquals(View.GONE, d.findViewById(R.id.details_rl).getVisibility());
    }

    @Test
    public void quoteAndResidentInfoInputChecks() {
        storeLogin("13800000000", "123456");
        OfferMoneyActivity q = show(OfferMoneyActivity.class, "type", 0, "pricing", "0.00", "order_id", 1001);
        Button submit = q.findViewById(R.id.details_door_button);
        // With no price only a toast appears; the button stays enabled and keeps its label.
        tap(submit);
        toast("请输入报价金额~");
        assertTrue(submit.isEnabled());
        assertEquals("提交", submit.getText().toString());

        OfferDoorActivity door = show(OfferDoorActivity.class, "order_id", 1002);
        tap(door.findViewById(R.id.details_money_button));
        toast("请输入您的上门费~");
        // Reset so that the next wait cannot pass on the earlier toast with the same text.
        ShadowToast.reset();
        ((EditText) door.findViewById(R.id.detail_money)).setText("0");
        tap(door.findViewById(R.id.details_money_button));
        toast("请输入您的上门费~");
        ShadowToast.reset();
        ((EditText) door.findViewById(R.id.detail_money)).setText(".");
        tap(door.findViewById(R.id.details_money_button));
        toast("请输入您的上门费~");
        assertNull(quoteOf("13800000000", 1002));

        AreaActivity area = show(AreaActivity.class, "id", "4401");
        // Confirming with nothing picked, and then with only a district picked, each gives its own
        // toast.
        tap(area.findViewById(R.id.action_right));
        toast("请选择所在地区~");
        AreaView av = area.findViewById(R.id.area_v);
        ListView districts = (ListView) av.getChildAt(0);
        waitFor(() -> districts.getAdapter() != null);
        districts.getAdapter().getView(1, null, districts).findViewById(R.id.city_item).performClick();
        tap(area.findViewById(R.id.action_right));
        toast("请选择所在城镇");

        ASCA asca = show(ASCA.class);
        View next = asca.findViewById(R.id.asca_b);
        tap(next);
        toast("请选择保障时间~");
        ((RadioButton) asca.findViewById(R.id.asca_r2)).setChecked(true);
        tap(next);
        toast("请选择地区街道~");
        // Posting the AreaBean fills district and town as the area screen's answer would, so only
        // the detail address is left to check.
        EventBus.getDefault().post(new AreaBean("越秀区", "北京街道")); // as AreaActivity answers
        tap(next);
        toast("请输入详细地址~");
    }

    @Test
    public void quoteRefusedShowsTheReasonAndAnExpiredLoginLeadsToLogin() {
        storeLogin("13800000000", "123456");
        OfferMoneyActivity again = show(OfferMoneyActivity.class, "type", 0, "pricing", "0.00", "order_id", 1004); // quoted yesterday
        ((EditText) again.findViewById(R.id.offer_money_price1)).setText("250");
        Button submit = again.findViewById(R.id.details_door_button);
        tap(submit);
        toast("您已报过价，请等待雇佣结果");
        assertTrue(submit.isEnabled());
        // The earlier stored quote of 260.00 stays and is not replaced by 250.
        assertEquals("260.00", quoteOf("13800000000", 1004).get("price").getAsString());

        OfferDetailsActivity gone = show(OfferDetailsActivity.class, "key", 1, "order_id", 1006); // not in this master's trades
        toast("订单不存在");
        // An order outside this master's trades only gives a toast, and the detail screen stays
        // open.
        assertFalse(gone.isFinishing());

        // With a bad token in the login prefs the list gives a toast and starts the login screen,
        // and a door-fee submit also leads to login without storing a quote.
        prefs("login").edit().putString("access_token", "expired").commit();
        show(OfferActivity.class);
        toast("请重新登录");
        assertStarted(LoginActivity.class, nextStarted());
        OfferDoorActivity door = show(OfferDoorActivity.class, "order_id", 1002);
        ((EditText) door.findViewById(R.id.detail_money)).setText("50");
        tap(door.findViewById(R.id.details_money_button));
        assertStarted(LoginActivity.class, nextStarted());
        assertNull(quoteOf("13800000000", 1002));
    }
}
