/*
 * Drives the order screens that follow the on-site visit under Robolectric: the lists of orders
 * waiting for completion or payment, completed and closed orders, the completion form, the product
 * and repair order details, refund handling and price reduction. Each test opens a screen, clicks
 * its views, then checks the next started intent, the latest toast or dialog, and the records kept
 * in server.state(). The static helpers read list rows through the adapter, find a row by its
 * order name, feed a real image back from the picker and overwrite the stored access token with
 * "stale" so the path to the login screen can be checked. Tests that change an order read it back
 * with order(id) to confirm the server-side record changed, or stayed as it was when a request is
 * refused.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elvevia.elvevia.activity.AddPriceActivity;
import com.elvevia.elvevia.activity.ChatActivity;
import com.elvevia.elvevia.activity.CloseActivity;
import com.elvevia.elvevia.activity.CollectActivity;
import com.elvevia.elvevia.activity.CompleteActivity;
import com.elvevia.elvevia.activity.DisposalActivity;
import com.elvevia.elvevia.activity.DisposalFeedActivity;
import com.elvevia.elvevia.activity.DisposalStatusActivity;
import com.elvevia.elvevia.activity.FulfilActivity;
import com.elvevia.elvevia.activity.FulfilDetailActivity;
import com.elvevia.elvevia.activity.FulfilEndActivity;
import com.elvevia.elvevia.activity.ImageActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.OrderFlowActivity;
import com.elvevia.elvevia.activity.OrderHardActivity;
import com.elvevia.elvevia.activity.OrderProductActivity;
import com.elvevia.elvevia.activity.RdsMActivity;
import com.elvevia.elvevia.activity.RefundActivity;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Completion, payment, completed and closed orders, the order detail, refunds, price reduction. */
public class OrderJobsPartTwoTest extends OrderJobsTestBase {
    /**
     * Builds the row from the adapter with no view to recycle, so it reflects the adapter's
     * current data even when the list has not been laid out.
     */
    private static View row(ListView l, int position) {
        return l.getAdapter().getView(position, null, l);
    }

    /**
     * Collects one text view per row in adapter order, giving the list's visible column as plain
     * strings; an empty adapter yields an empty list.
     */
    private static List<String> column(ListView l, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(text(row(l, i), id));
        return out;
    }

    /**
     * The order title column of offer_list, which the list tests compare in order to check both
     * which orders appear and how they are sorted.
     */
    private static List<String> names(Activity a) {
        return column(a.findViewById(R.id.offer_list), R.id.subscribe_order);
    }

    /**
     * The name must be on the list; indexOf picks the first matching row, so two orders with the
     * same title would both resolve to the upper one.
     */
    private static View row(Activity a, String name) {
        ListView l = a.findViewById(R.id.offer_list);
        return row(l, names(a).indexOf(name));
    }

    /**
     * Works only for intents with an explicit component, such as those the screens build from a
     * class, since getComponent is null otherwise.
     */
    private static String started(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Overwrites the saved access token in the "login" preferences; the tests that call this
     * expect the next server request to end on LoginActivity with nothing changed on the server.
     */
    private static void staleLogin() {
        // commit writes synchronously, so the very next request reads the stale token.
        prefs("login").edit().putString("access_token", "stale").commit();
    }

    /** Picks one small image in the photo grid's picker, as the album would return it. */
    private static void pick(Activity a, View addTile) throws Exception {
        // The add tile opens a chooser dialog whose list decides between camera and album.
        click(addTile);
        ListView from = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        clickItem(from, 1); // 相册
        returnPhoto(a);
    }

    /**
     * Answers the image picker the screen just started for a result, the way the picker library
     * reports a chosen image.
     */
    private static void returnPhoto(Activity a) throws Exception {
        // Fails at once if the screen did not start ImageGridActivity, so a chooser that opened
        // the camera instead is caught here.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), started(picker));
        // A real 4x4 JPEG in the cache directory gives the screen a readable file to show and
        // upload; the completion test later checks that each upload reached server.state().images.
        File file = File.createTempFile("photo", ".jpg", context().getCacheDir());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        // The result holds a one-item list, matching one tap in the grid.
        shadowOf(a).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(item))));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the picker, already handled
    }

    /**
     * Camera and storage permissions are granted up front in the tests that pick photos, so the
     * chooser goes straight to the picker instead of asking for them.
     */
    private static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The measurement sheet: its own photo from the album. */
    private static void pickMeasurement(FulfilDetailActivity a) throws Exception {
        // The measurement sheet is a single image view rather than a grid, and its chooser is a
        // dialog with a separate select-photo button rather than a list.
        click(a.findViewById(R.id.fulfil_image3));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo));
        returnPhoto(a);
    }

    /**
     * Returns the last item in a photo grid, where the add tile sits after the chosen photos: with
     * none it is position 0, after one pick the grid counts 2 and the tile is position 1.
     */
    private static View addTile(Activity a, int grid) {
        RecyclerView r = a.findViewById(grid);
        // idle lets the RecyclerView lay out its holders first; before layout
        // findViewHolderForAdapterPosition has no holder to return.
        idle();
        return r.findViewHolderForAdapterPosition(r.getAdapter().getItemCount() - 1).itemView;
    }

    /** The completion screen as the list opens it for this order, past the amount dialog. */
    private FulfilDetailActivity completion(FulfilActivity list, String name) {
        click(row(list, name).findViewById(R.id.subscribe_status));
        FulfilDetailActivity detail = show(nextStarted());
        Dialog amount = ShadowDialog.getLatestDialog();
        amount.findViewById(R.id.d_af_q).performClick();
        return detail;
    }

    /**
     * The code entry is the second child of fulfil_icv; clearing it before setting the code makes
     * each call start from an empty field, so a later six-digit code replaces an earlier
     * five-digit one.
     */
    private static void typeCode(FulfilDetailActivity a, String code) {
        ViewGroup icv = a.findViewById(R.id.fulfil_icv);
        EditText digits = (EditText) icv.getChildAt(1);
        digits.setText("");
        digits.setText(code);
    }

    // ------------------------------------------------------------------ waiting for completion

    @Test
    public void waitingForCompletionListsTheSignedInOrdersAndOpensTheirScreens() {
        // Flagging order 2007 as a business order and giving it a pending refund record makes its
        // row differ from the wardrobe order in both its status button and its message button.
        order(2007).addProperty("is_business_order", 1);
        JsonObject refund = new JsonObject(); // the customer asks for a full refund
        refund.addProperty("refund_id", 2007);
        refund.addProperty("order_id", 2007);
        refund.addProperty("status", 0);
        refund.addProperty("end_date", "2099-01-01 10:00");
        server.state().refunds.add(refund);
        FulfilActivity list = showList(FulfilActivity.class);
        assertEquals(Arrays.asList("定制衣柜安装", "马桶漏水维修"), names(list));
        View wardrobe = row(list, "定制衣柜安装");
        // The row joins status, customer contact and the quoted amount; "申请完工" is the action that
        // order 2006 offers.
        assertTrue(texts(wardrobe).containsAll(Arrays.asList("待完工", "陈女士-13700000016", "订单金额：600.00(师傅报价)", "申请完工")));
        click(wardrobe.findViewById(R.id.subscribe_status));
        Intent apply = nextStarted();
        assertEquals(FulfilDetailActivity.class.getName(), started(apply));
        // The wardrobe row is order 2006, and it hands the completion screen its measurement flags
        // and the row's amount as a string.
        assertEquals(2006, apply.getIntExtra("order_id", 0));
        assertEquals(1, apply.getIntExtra("is_measure_img", 0));
        assertEquals(1, apply.getIntExtra("measure_img_type", 0));
        assertEquals("600.00", apply.getStringExtra("money"));
        View toilet = row(list, "马桶漏水维修");
        // With a pending refund the action turns into refund handling, and the same button opens
        // DisposalActivity instead of the completion form.
        assertEquals("退款处理", text(toilet, R.id.subscribe_status));
        click(toilet.findViewById(R.id.subscribe_status));
        Intent handle = nextStarted();
        assertEquals(DisposalActivity.class.getName(), started(handle));
        assertEquals(2007, handle.getIntExtra("order_id", 0));
        // Only the business order shows a usable message button here: the wardrobe row hides it,
        // while the toilet row opens ChatActivity with the order id as "id".
        assertEquals(View.GONE, wardrobe.findViewById(R.id.subscribe_message).getVisibility());
        toilet.findViewById(R.id.subscribe_message).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), started(chat));
        assertEquals(2007, chat.getIntExtra("id", 0));
        // Tapping the row itself, not its buttons, opens the repair order detail for that order.
        clickItem(list.findViewById(R.id.offer_list), names(list).indexOf("马桶漏水维修"));
        Intent detail = nextStarted();
        assertEquals(OrderHardActivity.class.getName(), started(detail));
        assertEquals(2007, detail.getIntExtra("order_id", 0));
    }

    // ------------------------------------------------------------------ applying for completion

    @Test
    public void applyingWithTheCustomersCodeAndPhotosMovesTheOrderToPayment() throws Exception {
        // Steps, in the order the form needs them: confirm the amount, request the customer's
        // code, enter it, add a completion photo, an acceptance photo and the measurement sheet,
        // then submit.
        grantPhotoPermissions();
        FulfilActivity list = showList(FulfilActivity.class);
        click(row(list, "定制衣柜安装").findViewById(R.id.subscribe_status));
        FulfilDetailActivity apply = show(nextStarted());
        Dialog amount = ShadowDialog.getLatestDialog();
        assertEquals("600.00元", text(amount.getWindow().getDecorView(), R.id.d_af_t));
        amount.findViewById(R.id.d_af_q).performClick();
        // The measurement section shows because the list passed is_measure_img 1 for this order.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.fulfil_measurelay).getVisibility());

        click(apply.findViewById(R.id.fulfil_code));
        toast("确认码已发送~");
        // The code requested for the customer is read back from the SMS the server recorded for
        // the customer's number, so the test types the same code the server will check.
        String code = server.state().lastSms("service", "13700000016");
        assertEquals("246810", code);
        typeCode(apply, code);
        pick(apply, addTile(apply, R.id.fulfil_image1));
        pick(apply, addTile(apply, R.id.fulfil_image2));
        pickMeasurement(apply);
        click(apply.findViewById(R.id.fulfil_measure)); // the example sheet
        PopupWindow example = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(example.isShowing());
        example.getContentView().findViewById(R.id.dialog_fulf_close).performClick();
        assertFalse(example.isShowing());
        // One chosen photo plus the add tile gives a count of 2, showing the pick landed in the
        // first grid.
        assertEquals(2, ((RecyclerView) apply.findViewById(R.id.fulfil_image1)).getAdapter().getItemCount());

        click(apply.findViewById(R.id.fulfil_button));
        Intent end = nextStarted();
        assertEquals(FulfilEndActivity.class.getName(), started(end));
        // A successful submit replaces the form with FulfilEndActivity and moves order 2006 to
        // status 4.
        assertTrue(apply.isFinishing());
        JsonObject od = order(2006);
        assertEquals(4, od.get("status").getAsInt());
        // Each of the three image fields must point to a file name the server stored, which shows
        // the photos were uploaded before the order was updated.
        for (String k : new String[]{"completion_img", "sign_cert_img", "measure_img"}) {
            String url = od.get(k).getAsString();
            assertTrue(server.state().images.containsKey(url.substring(url.lastIndexOf('/') + 1)));
        }
        FulfilEndActivity done = show(end);
        click(done.findViewById(R.id.ful_button));
        assertTrue(done.isFinishing());
        // Once order 2006 has left this status the list reloads to hold only the toilet repair;
        // waitFor polls because the reload is asynchronous.
        waitFor(() -> names(list).equals(Collections.singletonList("马桶漏水维修")));
    }

    @Test
    public void completionNeedsTheCodeEveryPhotoAndTheCustomersRightCode() throws Exception {
        // Cancelling the amount dialog with d_af_c closes the completion screen without touching
        // the order.
        grantPhotoPermissions();
        FulfilActivity list = showList(FulfilActivity.class);
        click(row(list, "马桶漏水维修").findViewById(R.id.subscribe_status));
        FulfilDetailActivity cancelled = show(nextStarted());
        ShadowDialog.getLatestDialog().findViewById(R.id.d_af_c).performClick();
        assertTrue(cancelled.isFinishing());

        FulfilDetailActivity apply = completion(list, "定制衣柜安装");
        View submit = apply.findViewById(R.id.fulfil_button);
        // The checks run in a fixed order: a five-digit code fails the length check first, then
        // each missing photo is reported in turn, completion, acceptance and measurement, and only
        // then does the server judge the code.
        typeCode(apply, "24681");
        click(submit);
        assertEquals("请输入完整服务确认码~", ShadowToast.getTextOfLatestToast());
        typeCode(apply, "000000");
        click(submit);
        assertEquals("请选择完工照片~", ShadowToast.getTextOfLatestToast());
        pick(apply, addTile(apply, R.id.fulfil_image1));
        click(submit);
        assertEquals("请选择您的验收单~", ShadowToast.getTextOfLatestToast());
        pick(apply, addTile(apply, R.id.fulfil_image2));
        click(submit);
        assertEquals("请选择您的测量单~", ShadowToast.getTextOfLatestToast());
        pickMeasurement(apply);
        click(submit);
        // 000000 is six digits, so it passes every local check but the server rejects it; the
        // order stays at status 3 and the form stays open for another try.
        toast("服务确认码错误");
        assertEquals(3, order(2006).get("status").getAsInt());
        assertFalse(apply.isFinishing());

        staleLogin();
        // Opened straight from an intent with no measurement extras; the amount dialog still
        // appears and must be confirmed before the code button is reachable.
        FulfilDetailActivity again = show(new Intent(context(), FulfilDetailActivity.class).putExtra("order_id", 2007).putExtra("money", "150.00"));
        ShadowDialog.getLatestDialog().findViewById(R.id.d_af_q).performClick();
        click(again.findViewById(R.id.fulfil_code));
        // With the stale token, the code request leads to LoginActivity with a re-login toast, and
        // order 2007 keeps status 3.
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(3, order(2007).get("status").getAsInt());
    }

    // ------------------------------------------------------------------ payment, completed and closed orders

    @Test
    public void waitingForPaymentListsTheCompletedWorkAndOpensItsDetail() {
        // Only the bookcase order waits for payment; its detail shows the payment wait text and
        // hides the action button, since the next step belongs to the customer.
        CollectActivity list = showList(CollectActivity.class);
        assertEquals(Collections.singletonList("书柜安装"), names(list));
        assertTrue(texts(row(list, "书柜安装")).containsAll(Arrays.asList("待收款", "卫女士-13700000018", "订单金额：300.00(师傅报价)")));
        clickItem(list.findViewById(R.id.offer_list), 0);
        OrderProductActivity detail = show(nextStarted());
        waitFor(() -> text(detail, R.id.product_wait).equals("待收款"));
        assertEquals("等待客户确认完工并付款", text(detail, R.id.product_end));
        assertEquals(View.GONE, detail.findViewById(R.id.product_button).getVisibility());
    }

    @Test
    public void completedOrdersShowTheRefundStateAndTheCustomersRating() {
        // The completed list hides the refund strip on an order with no refund and shows the
        // refund result where one exists.
        CompleteActivity list = showList(CompleteActivity.class);
        assertEquals(Arrays.asList("实木餐桌安装", "鞋柜安装", "浴室花洒安装"), names(list));
        assertEquals(View.GONE, row(list, "实木餐桌安装").findViewById(R.id.subscribe_lin).getVisibility());
        assertTrue(texts(row(list, "浴室花洒安装")).containsAll(Arrays.asList("已完成", "退款成功")));
        // Row 1 is order 2010, whose detail, once loaded, shows the rating section with the
        // overall grade and the two scores.
        clickItem(list.findViewById(R.id.offer_list), 1);
        Intent open = nextStarted();
        assertEquals(2010, open.getIntExtra("order_id", 0));
        OrderProductActivity detail = show(open);
        waitFor(() -> text(detail, R.id.product_wait).equals("已评价"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.product_good_lin).getVisibility());
        assertEquals("中评", text(detail, R.id.product_good));
        assertEquals("3", text(detail, R.id.product_quality));
        assertEquals("4", text(detail, R.id.product_attitude));
    }

    @Test
    public void closedOrdersShowWhyAndThePlatformsPromises() {
        // A closed order's row omits the arrival text, and its detail names the closing reason and
        // hides the action button.
        CloseActivity list = showList(CloseActivity.class);
        assertEquals(Collections.singletonList("儿童床安装"), names(list));
        assertFalse(texts(row(list, "儿童床安装")).contains("已到货"));
        clickItem(list.findViewById(R.id.offer_list), 0);
        OrderProductActivity detail = show(nextStarted());
        waitFor(() -> text(detail, R.id.product_wait).equals("已关闭"));
        assertEquals("客户取消订单", text(detail, R.id.product_end));
        assertEquals(View.GONE, detail.findViewById(R.id.product_button).getVisibility());
        // The service link opens a promises dialog, found by its text; its close button dismisses
        // it.
        click(detail.findViewById(R.id.product_service));
        Dialog promises = dialogWith("按时上门，超时赔付");
        assertTrue(texts(promises.getWindow().getDecorView()).containsAll(Arrays.asList("服务承诺", "明码标价，不乱收费", "服务保障，售后无忧")));
        promises.findViewById(R.id.close_dialog_know).performClick();
        assertFalse(promises.isShowing());
    }

    // ------------------------------------------------------------------ the order detail

    @Test
    public void productOrderDetailLeadsToItsPricesLogCallMapAndPhotos() {
        // Opening a detail stores its id under "orderId" in the login preferences; RdsMActivity is
        // opened later with no extras and acts on that stored id, as the price reduction test
        // shows by setting it by hand.
        OrderProductActivity detail = show(new Intent(context(), OrderProductActivity.class).putExtra("order_id", 2008));
        waitFor(() -> text(detail, R.id.product_wait).equals("待收款"));
        assertEquals(2008, prefs("login").getInt("orderId", 0));
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("WH2008", "300.00元", "卫女士", "广州市天河区林和街道林乐路6号")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.product_reduce).getVisibility());

        // The price screen shows 300.00 as the amount paid and 310.00 as the total: the listed
        // changes, +30.00 and -20.00 on 300.00, come to 310.00, which is the actual_payment stored
        // for order 2008.
        click(detail.findViewById(R.id.hard_raise));
        AddPriceActivity prices = show(nextStarted());
        assertEquals("￥310.00", text(prices, R.id.add_all));
        assertEquals("￥300.00", text(prices, R.id.add_pay));
        ListView changes = prices.findViewById(R.id.add_list);
        assertEquals(Arrays.asList("加价：￥30.00", "减价金额：￥20.00"), column(changes, R.id.add_item_pay));

        click(detail.findViewById(R.id.product_layout));
        OrderFlowActivity flow = show(nextStarted());
        ListView log = flow.findViewById(R.id.flow_list);
        // The order log lists the newest step first, so the booking comes last and carries the
        // booked time.
        assertEquals(Arrays.asList("申请完工", "上门签到", "预约成功"), column(log, R.id.flow_item_title));
        assertTrue(text(row(log, 2), R.id.flow_item_message1).startsWith("预约时间："));

        ListView goods = detail.findViewById(R.id.product_list);
        View bookcase = row(goods, 0);
        assertEquals("2个", text(bookcase, R.id.goods_num));
        // Tapping a goods cover opens ImageActivity with that item's photos, two here.
        click(bookcase.findViewById(R.id.cover_img));
        Intent photos = nextStarted();
        assertEquals(ImageActivity.class.getName(), started(photos));
        assertEquals(2, photos.getStringArrayListExtra("list").size());

        // With CALL_PHONE granted, confirming the dialog starts ACTION_CALL to the customer's
        // number rather than opening the dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail.findViewById(R.id.product_phone2));
        Dialog call = dialogWith("你确定要联系客户吗？");
        call.findViewById(R.id.dialog_true).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13700000018", dial.getDataString());

        // With no navigation app installed only a toast appears; installing a package under the
        // expected name makes the map choice dialog appear.
        click(detail.findViewById(R.id.product_location));
        assertEquals("您的手机未安装导航软件~", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(context().getPackageManager()).installPackage(amap);
        click(detail.findViewById(R.id.product_location));
        Dialog maps = ShadowDialog.getLatestDialog();
        maps.findViewById(R.id.dialog_location_gd).performClick();
        // The navigation intent targets that package and passes the address and latitude as query
        // parameters of its data URI.
        Intent navi = nextStarted();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        assertEquals("广州市天河区林和街道林乐路6号", navi.getData().getQueryParameter("dname"));
        assertEquals("23.1291", navi.getData().getQueryParameter("dlat"));
    }

    @Test
    public void repairOrderDetailOffersTheStepOfItsStatus() {
        OrderHardActivity detail = show(new Intent(context(), OrderHardActivity.class).putExtra("order_id", 2007));
        // The repair detail for order 2007 offers the completion step matching its status, and its
        // contact button calls the number of whoever placed the order.
        waitFor(() -> text(detail, R.id.hard_wait).equals("待完工"));
        assertEquals(2007, prefs("login").getInt("orderId", 0));
        assertEquals("马桶漏水维修", text(detail, R.id.hard_kind));
        assertEquals("150.00元", text(detail, R.id.hard_estimat));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("联系用户", text(detail, R.id.hard_phone1));
        click(detail.findViewById(R.id.hard_phone1));
        dialogWith("你确定要联系下单方吗？").findViewById(R.id.dialog_true).performClick();
        assertEquals("tel:13700000017", nextStarted().getDataString());
        assertEquals("申请完工", text(detail, R.id.hard_button));
        click(detail.findViewById(R.id.hard_button));
        Intent apply = nextStarted();
        assertEquals(FulfilDetailActivity.class.getName(), started(apply));
        assertEquals(2007, apply.getIntExtra("order_id", 0));
        FulfilDetailActivity completion = show(apply);
        // Completion started from here shows the order's amount, and the measurement section stays
        // hidden for this order.
        assertEquals("150.00元", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_af_t));
        assertEquals(View.GONE, completion.findViewById(R.id.fulfil_measurelay).getVisibility());
        // The detail listens on the default EventBus and finishes when the string "close" is
        // posted.
        EventBus.getDefault().post("close");
        assertTrue(detail.isFinishing());
    }

    // ------------------------------------------------------------------ refunds

    @Test
    public void refusingARefundSendsItToArbitration() {
        // The list is built with a controller so the test can pause and resume it at the end and
        // see it reload.
        ActivityController<RefundActivity> screen = Robolectric.buildActivity(RefundActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.refund_list);
        waitFor(() -> list.getAdapter() != null);
        // The refund list's order of rows is checked by order number; row 1, WH2012, is a partial
        // refund still waiting for an answer.
        assertEquals(Arrays.asList("订单编号：WH2013", "订单编号：WH2012", "订单编号：WH2014"), column(list, R.id.refund_no));
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("申请用户：韩先生", "申请金额：50.00元(部分退款)", "立即处理")));
        assertEquals(Arrays.asList("仲裁中", "立即处理", "退款成功"), column(list, R.id.refund_item_text));
        // Row 2 is a finished refund and opens the status timeline rather than the handling
        // screen.
        clickItem(list, 2);
        DisposalStatusActivity accepted = show(nextStarted());
        ListView acceptedSteps = accepted.findViewById(R.id.disposal_list);
        waitFor(() -> acceptedSteps.getAdapter() != null);
        // a scrolled timeline hands the accepted answer's row view on to the application
        View reused = acceptedSteps.getAdapter().getView(0, row(acceptedSteps, 1), acceptedSteps);
        // Row 1's view is passed as the view to reuse, so this checks that binding position 0 into
        // it still shows the request's method and reason.
        assertTrue(texts(reused).containsAll(Arrays.asList("申请方式：", "部分退款", "退款原因：", "花洒底座有划痕，申请部分退款")));

        clickItem(list, 1);
        DisposalActivity refund = show(nextStarted());
        waitFor(() -> text(refund, R.id.disposal_no).equals("订单编号：WH2012"));
        assertEquals("少送一个配件，申请部分退款", text(refund, R.id.disposal_remark));
        // The header opens the order detail, which stays alive through the refusal so the test can
        // watch it update afterwards.
        click(refund.findViewById(R.id.disposal_header));
        OrderProductActivity order = show(nextStarted());
        waitFor(() -> order.findViewById(R.id.product_refund).getVisibility() == View.VISIBLE);
        assertEquals("退款申请中", text(order, R.id.product_refund_title));
        // The deadline text quotes the refund's end_date from the server unchanged.
        assertEquals("若不处理，系统将在" + server.state().refund(2012).get("end_date").getAsString() + "之后默认处理", text(order, R.id.product_refund_time));
        click(refund.findViewById(R.id.disposal_button));
        Intent feedIntent = nextStarted();
        assertEquals(2012, feedIntent.getIntExtra("refund_id", 0));
        DisposalFeedActivity feed = show(feedIntent);
        assertEquals("部分退款", text(feed, R.id.disposal_class));
        // disposal_rb2 refuses, which needs the remark typed next; submitting closes both the
        // feedback and handling screens and sets refund 2012 to status 2.
        feed.findViewById(R.id.disposal_rb2).performClick();
        ((EditText) feed.findViewById(R.id.disposal_text)).setText("配件已当面交付");
        feed.findViewById(R.id.disposal_feed_button).performClick();
        toast("提交成功~");
        assertTrue(feed.isFinishing());
        assertTrue(refund.isFinishing());
        JsonObject f = server.state().refund(2012);
        assertEquals(2, f.get("status").getAsInt());
        // The refusal is stored as the second entry of the refund's list, after the customer's
        // request.
        assertEquals("配件已当面交付", f.getAsJsonArray("list").get(1).getAsJsonObject().get("refund_master_remark").getAsString());

        // The still-open order detail refreshes by itself: the pending refund strip hides and the
        // arbitration entry appears.
        waitFor(() -> order.findViewById(R.id.offer_refund1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, order.findViewById(R.id.product_refund).getVisibility());
        assertEquals("仲裁中", text(order, R.id.product_refund_content));
        click(order.findViewById(R.id.offer_refund1));
        Intent status = nextStarted();
        assertEquals(2012, status.getIntExtra("order_id", 0));
        DisposalStatusActivity timeline = show(status);
        ListView steps = timeline.findViewById(R.id.disposal_list);
        waitFor(() -> steps.getAdapter() != null);
        assertEquals(Arrays.asList("部分退款", "不同意退款"), column(steps, R.id.disposal_item_type));
        assertTrue(texts(row(steps, 1)).containsAll(Arrays.asList("我", "配件已当面交付")));
        // The timeline labels the worker's entry with "我" and gives neither entry the platform's
        // label.
        assertFalse(texts(row(steps, 1)).contains("平台") || texts(row(steps, 0)).contains("我") || texts(row(steps, 0)).contains("平台"));

        // Pausing and resuming the list makes it fetch again, so row 1 now reads arbitration.
        screen.pause().resume(); // back on the list
        waitFor(() -> list.getAdapter().getCount() == 3 && "仲裁中".equals(text(row(list, 1), R.id.refund_item_text)));
    }

    @Test
    public void refundHandlingNeedsAChoiceAndAReasonToRefuse() {
        // Checks run locally before any request: a choice first, then a reason when refusing.
        DisposalFeedActivity feed = show(new Intent(context(), DisposalFeedActivity.class)
                .putExtra("refund_id", 2013).putExtra("price", "260.00").putExtra("refund_type", 1));
        View submit = feed.findViewById(R.id.disposal_feed_button);
        submit.performClick();
        assertEquals("请选择处理结果~", ShadowToast.getTextOfLatestToast());
        feed.findViewById(R.id.disposal_rb2).performClick();
        submit.performClick();
        assertEquals("请输入不同意退款原因~", ShadowToast.getTextOfLatestToast());
        // Agreeing passes the local checks, but the server answers that this refund was already
        // handled; the button stays enabled and the screen open.
        feed.findViewById(R.id.disposal_rb1).performClick();
        submit.performClick();
        toast("该退款已处理");
        assertTrue(submit.isEnabled());
        assertFalse(feed.isFinishing());

        // The same submit with a stale token leads to LoginActivity, and refund 2012 keeps status
        // 0.
        staleLogin();
        submit.performClick();
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertEquals(0, server.state().refund(2012).get("status").getAsInt());
    }

    // ------------------------------------------------------------------ price reduction

    @Test
    public void reducingThePriceLowersWhatTheCustomerPays() {
        OrderProductActivity detail = show(new Intent(context(), OrderProductActivity.class).putExtra("order_id", 2006));
        waitFor(() -> text(detail, R.id.product_wait).equals("待完工"));
        click(detail.findViewById(R.id.product_reduce));
        RdsMActivity reduce = show(nextStarted());
        // On the first visit RdsMActivity shows a notice; dismissing it stores showDialog 1 in the
        // login preferences.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.back_alert).performClick();
        assertEquals(1, prefs("login").getInt("showDialog", 0));
        ((EditText) reduce.findViewById(R.id.mark_down)).setText("50");
        ((EditText) reduce.findViewById(R.id.mark_note)).setText("少装一组抽屉");
        click(reduce.findViewById(R.id.mark_submit));
        // Reducing 600.00 by 50 leaves 550.00 to pay, recorded as a price change of type 2 with
        // the typed note.
        toast("请求成功");
        assertTrue(reduce.isFinishing());
        JsonObject od = order(2006);
        assertEquals("550.00", od.get("actual_payment").getAsString());
        JsonObject change = od.getAsJsonArray("price_changes").get(0).getAsJsonObject();
        assertEquals(2, change.get("type").getAsInt());
        assertEquals("少装一组抽屉", change.get("remark").getAsString());

        // A second RdsMActivity adds no dialog, because the stored showDialog flag suppresses the
        // notice.
        Dialog last = ShadowDialog.getLatestDialog();
        show(new Intent(context(), RdsMActivity.class)).finish();
        assertSame(last, ShadowDialog.getLatestDialog()); // the notice is not shown again
        OrderProductActivity reloaded = show(new Intent(context(), OrderProductActivity.class).putExtra("order_id", 2006));
        waitFor(() -> text(reloaded, R.id.product_wait).equals("待完工"));
        // The price screen of a freshly loaded detail shows the reduced total, so the change
        // persisted on the server.
        click(reloaded.findViewById(R.id.hard_raise));
        AddPriceActivity prices = show(nextStarted());
        assertEquals("￥550.00", text(prices, R.id.add_all));
    }

    @Test
    public void priceReductionChecksTheAmountAndTheServersAnswer() {
        // Preset so that no notice appears and the reduction applies to order 2008, whose actual
        // payment is 310.00.
        prefs("login").edit().putInt("showDialog", 1).putInt("orderId", 2008).commit();
        RdsMActivity reduce = show(new Intent(context(), RdsMActivity.class));
        EditText amount = reduce.findViewById(R.id.mark_down);
        View submit = reduce.findViewById(R.id.mark_submit);
        // An empty amount and an amount of 0 are refused with separate toasts before any request.
        click(submit);
        assertEquals("输入的内容不能为空~", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        click(submit);
        assertEquals("输入金额错误~", ShadowToast.getTextOfLatestToast());
        // An eleven-digit amount is refused while typing, without a click: the toast appears and
        // the field is cleared.
        amount.setText("12345678901");
        toast("您时输入的金额过大，请重新输入");
        assertEquals("", amount.getText().toString());
        // 400 is more than the 310.00 still to pay, so the reduction is refused and the screen
        // stays.
        amount.setText("400");
        click(submit);
        toast("减少的费用不能大于订单金额");
        assertFalse(reduce.isFinishing());
        // Switching the stored id to 2011 sends a valid amount for an order the server will not
        // reduce.
        prefs("login").edit().putInt("orderId", 2011).commit();
        amount.setText("10");
        click(submit);
        toast("当前订单不能减少费用");

        staleLogin();
        click(submit);
        // With the stale token the request leads to LoginActivity and order 2008 keeps 310.00.
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertEquals("310.00", order(2008).get("actual_payment").getAsString());
    }

    // ------------------------------------------------------------------ 1002 on the lists and details

    @Test
    public void aStaleLoginOnTheListsAndDetailsLeadsToLogin() {
        staleLogin();
        // Every list and detail screen here loads data on opening, so each one reaches
        // LoginActivity with the stale token; the same order id is passed to all of them.
        for (Class<? extends Activity> type : Arrays.asList(FulfilActivity.class, CollectActivity.class,
                CompleteActivity.class, CloseActivity.class, RefundActivity.class, OrderProductActivity.class,
                OrderHardActivity.class, DisposalActivity.class, DisposalStatusActivity.class)) {
            show(new Intent(context(), type).putExtra("order_id", 2012));
            // The simple class name is the failure message, naming whichever screen did not
            // redirect.
            assertEquals(type.getSimpleName(), LoginActivity.class.getName(), started(nextStarted()));
        }
    }
}
