/*
 * Robolectric tests for the order flow: booking the customer, signing for goods, the door-visit
 * list, changing the visit time and signing in at the door. Each test opens a list screen with
 * showList and finds rows by the order name in subscribe_order. It clicks a row's button, opens
 * the started intent with show, then drives the inputs. Results are checked on screen, and on the
 * server through order(id). The first screen a test opens stays in opened.get(0), so the test can
 * wait for that list to reload after a child screen finishes. The Geocoder shadow and locate
 * provide the location that the sign-in needs.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevia.elvevia.activity.BespeakActivity;
import com.elvevia.elvevia.activity.CalendarActivity;
import com.elvevia.elvevia.activity.ChangeTimeActivity;
import com.elvevia.elvevia.activity.DeliveryActivity;
import com.elvevia.elvevia.activity.DoorActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.SignActivity;
import com.elvevia.elvevia.activity.SigninActivity;
import com.elvevia.elvevia.activity.SubscribeActivity;
import com.elvevia.elvevia.activity.TimeActivity;
import com.elvevia.elvevia.bean.Content;
import com.elvevia.elvevia.bean.OrderList;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Book the customer, sign for the goods, the door-visit list, the visit time, the sign-in. */
public class OrderJobsPartOneTest extends OrderJobsTestBase {
    /**
     * Set once when the class loads; every expected date below is built from it, such as
     * TODAY.plusDays(1) for next-day slots.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** The Geocoder that the location stand-in asks for the address of a fix. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Any coordinates and any max give this single address. The sign-in screen joins its
            // parts into 广东省广州市天河区天河东路12号, as the sign-in test asserts.
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("广州市");
            a.setSubLocality("天河区");
            a.setThoroughfare("天河东路");
            a.setSubThoroughfare("12号");
            return Collections.singletonList(a);
        }
    }

    private static ListView listOf(Activity a) {
        // All three order list screens use this id for their list.
        return a.findViewById(R.id.offer_list);
    }

    private static List<String> names(Activity a) {
        // Each row is built fresh from the adapter, so entry i of the result is adapter position
        // i.
        List<String> out = new ArrayList<>();
        ListView l = listOf(a);
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(text(row(a, i), R.id.subscribe_order));
        return out;
    }

    private static View row(Activity a, int position) {
        ListView l = listOf(a);
        // A null convertView makes the adapter build and bind a new row. Clicks on it reach the
        // listeners the adapter attached, even though the row is not on screen.
        return l.getAdapter().getView(position, null, l);
    }

    private static View row(Activity a, String name) {
        // The first row with that name is used, and the name must be listed.
        return row(a, names(a).indexOf(name));
    }

    private static String date(LocalDate d) {
        // Month and day are not zero-padded: the ninth of March gives year-3-9, where
        // LocalDate.toString gives -03-09. The screens show this form, while the server's
        // visit_date is compared in ISO form.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** The booking screen, as the appointment list opens it for this order. */
    private BespeakActivity booking(String name) {
        SubscribeActivity list = showList(SubscribeActivity.class);
        // The status button of a row in the appointment list starts the booking screen.
        click(row(list, name).findViewById(R.id.subscribe_status));
        return show(nextStarted());
    }

    /** The sign-in screen, as the door-visit list opens it for this order. */
    private SigninActivity signin(String name) {
        DoorActivity list = showList(DoorActivity.class);
        row(list, name).findViewById(R.id.subscribe_status).performClick();
        return show(nextStarted());
    }

    /** Location permission and a GPS fix at the customer's street. */
    private static void locate() {
        // The screen checks the coarse location permission, so this grant is needed before it can
        // use the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.1380);
        fix.setLongitude(113.3470);
        // The fix is stamped with the current time and stored as the GPS provider's last known
        // location.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // ------------------------------------------------------------------ the appointment list

    @Test
    public void appointmentListShowsTheOrdersToBookAndOpensTheBooking() {
        SubscribeActivity list = showList(SubscribeActivity.class);
        // The fixture has three orders waiting to be booked.
        assertEquals(3, names(list).size());
        List<String> sofa = texts(row(list, "三人沙发安装"));
        // The row shows the visit slot as an ISO date, a space and the start time.
        assertTrue(sofa.contains(TODAY.plusDays(1) + " 18:00"));
        assertTrue(sofa.contains("赵女士-13700000011"));
        assertTrue(sofa.contains("订单金额：180.00(师傅报价)"));
        assertTrue(sofa.contains("已到货"));
        assertTrue(sofa.contains("预约客户"));
        // An order being refunded shows 退款处理 on its status button instead of 预约客户.
        assertTrue(texts(row(list, "床头柜安装")).contains("退款处理"));

        click(row(list, "三人沙发安装").findViewById(R.id.subscribe_status));
        Intent booking = nextStarted();
        assertEquals(BespeakActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(2001, booking.getIntExtra("order_id", 0));
        assertEquals("赵女士", booking.getStringExtra("name"));
        assertEquals("13700000011", booking.getStringExtra("phone"));
        // A row that has never been booked passes appoint_result 0.
        assertEquals(0, booking.getIntExtra("appoint_result", -1));
    }

    // ------------------------------------------------------------------ booking

    @Test
    public void bookingTheCustomerSetsTheVisitAndMovesTheOrderOn() {
        BespeakActivity booking = booking("三人沙发安装");
        assertEquals("13700000011", text(booking, R.id.bespeak_phone));
        // The first result button means the booking succeeded, which needs a date and a time.
        booking.findViewById(R.id.bespeak_rb1).performClick();

        click(booking.findViewById(R.id.bespeak_data_lin));
        CalendarActivity calendar = show(nextStarted());
        idle();
        // The first child of the calendar container is the current month, and cell searches it for
        // today's day number.
        ViewGroup month = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.calendars)).getChildAt(0);
        click(cell(month, String.valueOf(TODAY.getDayOfMonth())));
        // Picking a day closes the calendar and returns the date in the unpadded form from date.
        assertTrue(calendar.isFinishing());
        assertEquals(date(TODAY), text(booking, R.id.bespeak_data));

        click(booking.findViewById(R.id.bespeak_time_lin));
        TimeActivity time = show(nextStarted());
        // Grid position 3 is the 12:00-14:00 slot, and the confirm button hands it back to the
        // booking screen.
        clickItem(time.findViewById(R.id.time_grid), 3);
        click(time.findViewById(R.id.time_button));
        assertTrue(time.isFinishing());
        assertEquals("12:00-14:00", text(booking, R.id.bespeak_time));

        click(booking.findViewById(R.id.bespeak_button));
        Dialog done = dialogWith("预约成功");
        assertTrue(texts(done.getWindow().getDecorView()).contains("请务必在规定时间上门签到并服务，上门不准时会影响您以后的推单效率"));
        assertEquals(13, order(2001).get("status").getAsInt()); // the goods are to be picked up first
        assertEquals(TODAY.toString(), order(2001).get("visit_date").getAsString());
        assertEquals("12:00-14:00", order(2001).get("visit_time_interval").getAsString());
        done.findViewById(R.id.offer_know).performClick();
        assertTrue(booking.isFinishing());
        // The list opened by booking reloads once the dialog is dismissed, dropping the booked
        // order: three rows become two.
        SubscribeActivity list = (SubscribeActivity) opened.get(0);
        waitFor(() -> names(list).size() == 2);
        assertFalse(names(list).contains("三人沙发安装"));
    }

    private static View cell(ViewGroup v, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly, or null
        // if none does.
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) return c;
            if (c instanceof ViewGroup) {
                View found = cell((ViewGroup) c, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bookingChecksItsInputsAndAFailureIsSentAfterConfirming() {
        BespeakActivity booking = booking("三人沙发安装");
        // With CALL_PHONE granted, confirming the dialog starts ACTION_CALL directly, not a dial
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(booking.findViewById(R.id.bespeak_call));
        dialogWith("你确定要联系客户吗？").findViewById(R.id.dialog_true).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13700000011", dial.getDataString());

        View submit = booking.findViewById(R.id.bespeak_button);
        click(submit);
        // The checks come in a fixed order: result, then date, then time, each with its own toast.
        toast("请选择预约结果~");
        booking.findViewById(R.id.bespeak_rb1).performClick();
        click(submit);
        toast("请选择上门日期~");
        // Posting this event sets the date without going through the calendar screen; the next
        // toast shows that it was taken.
        EventBus.getDefault().post(new Content("date", date(TODAY)));
        click(submit);
        toast("请选择上门时间~");

        booking.findViewById(R.id.bespeak_rb2).performClick();
        // Choosing failure hides the date and time section.
        assertEquals(View.GONE, booking.findViewById(R.id.bespeak_success).getVisibility());
        click(submit);
        toast("请选择失败原因~");
        // Reason at position 1 is the one stored below as 暂时无法确认上门时间.
        clickItem(booking.findViewById(R.id.bespeak_list), 1);
        click(submit);
        // A failed booking is only sent after this confirmation, because the customer will be told
        // by text message.
        Dialog confirm = dialogWith("您操作了预约失败，平台将会短信通知客户，您是否确认预约失败？\n虚假预约会影响您的信誉值");
        confirm.findViewById(R.id.dialog_true).performClick();
        waitFor(booking::isFinishing);
        // A failure keeps the order in status 1 and records appoint_result 1 with the reason.
        assertEquals(1, order(2001).get("status").getAsInt());
        assertEquals(1, order(2001).get("appoint_result").getAsInt());
        assertEquals("暂时无法确认上门时间", order(2001).get("appoint_fail_reason").getAsString());

        // After a failed booking the failure option is gone and the old reason shows.
        SubscribeActivity list = (SubscribeActivity) opened.get(0);
        // The reloaded row must carry appoint_result 1 before it is reopened, since the booking
        // screen reads that from the row.
        waitFor(() -> names(list).contains("三人沙发安装")
                && ((OrderList.Body.Order) listOf(list).getAdapter().getItem(names(list).indexOf("三人沙发安装"))).getAppoint_result() == 1);
        click(row(list, "三人沙发安装").findViewById(R.id.subscribe_status));
        BespeakActivity again = show(nextStarted());
        // Reopened after a failure, the screen hides the failure option and shows the old reason.
        assertEquals(View.GONE, again.findViewById(R.id.bespeak_rb2).getVisibility());
        assertEquals("失败原因：暂时无法确认上门时间", text(again, R.id.bespeak_tv));
    }

    @Test
    public void bookingRefusedShowsTheMessageAndAStaleLoginLeadsToLogin() {
        BespeakActivity booking = booking("三人沙发安装");
        // Booking order 2001 directly through the API changes its state on the server, so the
        // screen's own submit below is refused.
        call("m_api/Order/appointCustomer_v2", "access_token", App.Companion.getAccess_token(), "order_id", "2001",
                "is_success", "0", "visit_date", date(TODAY), "visit_time", "08:00-10:00", "fail_reason", "");
        booking.findViewById(R.id.bespeak_rb2).performClick();
        clickItem(booking.findViewById(R.id.bespeak_list), 0);
        click(booking.findViewById(R.id.bespeak_button));
        dialogWith("温馨提示").findViewById(R.id.dialog_true).performClick();
        toast("订单状态已变更，请刷新后重试");
        // On that refusal the server's message is shown, and the screen stays open.
        assertFalse(booking.isFinishing());

        SubscribeActivity list = (SubscribeActivity) opened.get(0);
        click(row(list, "墙面开关插座维修").findViewById(R.id.subscribe_status));
        BespeakActivity other = show(nextStarted());
        // Clearing the server's tokens makes the stored login unknown for the next request.
        server.state().tokens.clear();
        other.findViewById(R.id.bespeak_rb1).performClick();
        EventBus.getDefault().post(new Content("date", date(TODAY)));
        EventBus.getDefault().post(new Content("time", "08:00-10:00"));
        click(other.findViewById(R.id.bespeak_button));
        toast("请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The refused booking leaves order 2002 in status 1.
        assertEquals(1, order(2002).get("status").getAsInt());
    }

    @Test
    public void staleLoginOnTheOrderListsLeadsToLogin() {
        server.state().tokens.clear();
        // Each of the three order lists reacts the same way to an unknown token: a toast and a
        // start of LoginActivity.
        for (Class<? extends Activity> type : Arrays.asList(SubscribeActivity.class, DeliveryActivity.class, DoorActivity.class)) {
            ShadowToast.reset();
            show(new Intent(context(), type));
            toast("请重新登录");
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    // ------------------------------------------------------------------ signing for the goods

    @Test
    public void signingForDamagedGoodsUploadsThePhotosAndMovesTheOrderToTheVisit() throws Exception {
        DeliveryActivity list = showList(DeliveryActivity.class);
        // Only order 2003 waits for goods to be signed for.
        assertEquals(Collections.singletonList("餐桌椅组装"), names(list));
        View table = row(list, "餐桌椅组装");
        assertTrue(texts(table).contains("订单金额：200.00(一口价)"));
        click(table.findViewById(R.id.subscribe_status));
        Intent open = nextStarted();
        assertEquals(SignActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2003, open.getIntExtra("order_id", 0));
        SignActivity sign = show(open);

        // The second option means abnormal signing, which needs a reason and at least one photo.
        sign.findViewById(R.id.sign_rb2).performClick();
        ((EditText) sign.findViewById(R.id.sign_reason)).setText("桌面有划痕");
        RecyclerView photos = sign.findViewById(R.id.sign_image);
        idle();
        // Position 0 of the photo list is the add tile, and tapping it offers a choice of source.
        click(photos.findViewHolderForAdapterPosition(0).itemView);
        ListView from = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        clickItem(from, 1); // 相册
        // The gallery choice starts the image picker grid for a result, which the test answers
        // itself below.
        Intent pick = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File file = new File(context().getCacheDir(), "scratch.jpg");
        // A real 40x30 JPEG is written, so the screen has a readable file to upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>(Collections.singletonList(item));
        // The result uses the image picker's own result code and extra, in the shape the picker
        // returns them.
        shadowOf(sign).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        assertEquals(2, photos.getAdapter().getItemCount()); // the photo and the add tile

        click(sign.findViewById(R.id.sign_button));
        Dialog done = dialogWith("签收成功");
        assertTrue(texts(done.getWindow().getDecorView()).contains("异常签收货物，请在规定的时间之内进行上门服务"));
        JsonObject od = order(2003);
        // Signing moves the order to status 2, and the second inspection result marks the signing
        // as abnormal.
        assertEquals(2, od.get("status").getAsInt());
        assertEquals(2, od.get("inspection_result").getAsInt());
        assertEquals("桌面有划痕", od.get("inspection_fail_reason").getAsString());
        String url = od.get("inspection_fail_img").getAsString();
        assertTrue(url.startsWith(server.baseUrl() + "img/"));
        // The stored file name is the last part of the URL, so the photo really reached the
        // server.
        assertTrue(server.state().images.containsKey(url.substring(url.lastIndexOf('/') + 1)));
        done.findViewById(R.id.offer_know).performClick();
        assertTrue(sign.isFinishing());
        // After the dialog is dismissed, the list reloads and is empty.
        waitFor(() -> names(list).isEmpty());
    }

    @Test
    public void abnormalSigningNeedsAReasonAndAPhotoWhileNormalSigningNeedsNone() {
        DeliveryActivity list = showList(DeliveryActivity.class);
        click(row(list, "餐桌椅组装").findViewById(R.id.subscribe_status));
        SignActivity sign = show(nextStarted());
        View submit = sign.findViewById(R.id.sign_button);
        sign.findViewById(R.id.sign_rb2).performClick();
        assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_lin).getVisibility());
        click(submit);
        // The reason is checked before the photo.
        toast("请填写异常签收原因");
        ((EditText) sign.findViewById(R.id.sign_reason)).setText("包装破损");
        click(submit);
        toast("请上传异常签收照片");
        // Neither refusal reached the server, so the order keeps status 13.
        assertEquals(13, order(2003).get("status").getAsInt());

        sign.findViewById(R.id.sign_rb1).performClick();
        // Normal signing hides the reason and photo section and goes through with no input.
        assertEquals(View.GONE, sign.findViewById(R.id.sign_lin).getVisibility());
        click(submit);
        assertTrue(texts(dialogWith("签收成功").getWindow().getDecorView()).contains("正常签收货物，请在规定的时间之内进行上门服务"));
        assertEquals(1, order(2003).get("inspection_result").getAsInt());
        assertEquals(2, order(2003).get("status").getAsInt());
    }

    // ------------------------------------------------------------------ the door-visit list

    @Test
    public void doorVisitListShowsTheSlotsAndOpensTheSignIn() {
        DoorActivity list = showList(DoorActivity.class);
        // Three orders are waiting for a door visit.
        assertEquals(3, names(list).size());
        List<String> tv = texts(row(list, "电视柜安装"));
        // The reminder shows the slot the customer booked; here tomorrow, 14:00-16:00.
        assertTrue(tv.contains("请在" + TODAY.plusDays(1) + " 14:00-16:00内上门签到"));
        assertTrue(tv.contains("修改时间"));
        assertTrue(tv.contains("上门签到"));
        assertEquals(View.VISIBLE, row(list, "电视柜安装").findViewById(R.id.subscribe_message).getVisibility());
        assertFalse(texts(row(list, "厨房水龙头更换")).contains("修改时间")); // changed once already
        assertTrue(texts(row(list, "阳台晾衣架安装")).contains("仲裁中"));

        row(list, "电视柜安装").findViewById(R.id.subscribe_status).performClick();
        Intent open = nextStarted();
        assertEquals(SigninActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2004, open.getIntExtra("order_id", 0));
        assertEquals(TODAY.plusDays(1).toString(), open.getStringExtra("visit_date"));
        assertEquals("14:00-16:00", open.getStringExtra("visit_time_interval"));
        // The row passes its slot and an is_show_text flag of 1 to the sign-in screen.
        assertEquals(1, open.getIntExtra("is_show_text", 0));

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same click shows a network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(list, "电视柜安装").findViewById(R.id.subscribe_status).performClick();
        toast("网络错误~请检查您的网络~");
    }

    // ------------------------------------------------------------------ the visit time

    @Test
    public void changingTheVisitTimeShowsTheNewSlotAndReloadsTheList() {
        DoorActivity list = showList(DoorActivity.class);
        row(list, "电视柜安装").findViewById(R.id.subscribe_changetime).performClick();
        Intent open = nextStarted();
        assertEquals(ChangeTimeActivity.class.getName(), open.getComponent().getClassName());
        ChangeTimeActivity change = show(open);
        idle();
        RecyclerView slots = change.findViewById(R.id.changetime_recy);
        // Slot position 5 is 16:00-18:00 today, and the second reason option is a preset reason.
        slots.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.item_time_lay).performClick();
        change.findViewById(R.id.changetime_rbt2).performClick();
        change.findViewById(R.id.changetime_button).performClick();

        // The confirmation dialog shows the new slot as year年month月day日, then two spaces and the
        // time range.
        Dialog done = dialogWith(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月" + TODAY.getDayOfMonth() + "日  16:00-18:00");
        JsonObject od = order(2004);
        assertEquals(TODAY.toString(), od.get("visit_date").getAsString());
        assertEquals("16:00-18:00", od.get("visit_time_interval").getAsString());
        // The server records that the one allowed change has been used, and the row drops its 修改时间
        // button.
        assertEquals(1, od.get("can_update_visit_time").getAsInt());
        done.findViewById(R.id.dialog_changetime_bt).performClick();
        assertTrue(change.isFinishing());
        waitFor(() -> names(list).size() == 3 && texts(row(list, "电视柜安装")).contains("请在" + TODAY + " 16:00-18:00内上门签到"));
        assertFalse(texts(row(list, "电视柜安装")).contains("修改时间"));
    }

    @Test
    public void changingTheTimeNeedsASlotAndAReasonAndShowsARefusal() {
        DoorActivity list = showList(DoorActivity.class);
        row(list, "电视柜安装").findViewById(R.id.subscribe_changetime).performClick();
        ChangeTimeActivity change = show(nextStarted());
        idle();
        View submit = change.findViewById(R.id.changetime_button);
        submit.performClick();
        // The checks come in a fixed order: slot first, then reason.
        toast("请选择上门时间~");
        ((RecyclerView) change.findViewById(R.id.changetime_recy)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.item_time_lay).performClick();
        submit.performClick();
        toast("请选择或填写修改原因~");
        // The fourth reason option opens a free-text field, and an empty field is still refused.
        change.findViewById(R.id.changetime_rbt4).performClick();
        assertEquals(View.VISIBLE, change.findViewById(R.id.changetime_ed).getVisibility());
        submit.performClick();
        toast("请选择或填写修改原因~");

        // Changing the time directly through the API uses up the single change, so the screen's
        // submit is refused.
        call("m_api/Order/update_time_v2", "access_token", App.Companion.getAccess_token(), "order_id", "2004",
                "visit_date", date(TODAY), "visit_time", "08:00-10:00", "update_reason", "临时有事");
        ((EditText) change.findViewById(R.id.changetime_ed)).setText("车坏了");
        submit.performClick();
        toast("上门时间只能修改一次");
        // After the refusal the button can be pressed again, and the order keeps the slot set by
        // the direct call.
        assertTrue(submit.isClickable());
        assertEquals("08:00-10:00", order(2004).get("visit_time_interval").getAsString());
    }

    // ------------------------------------------------------------------ the sign-in

    @Test
    @Config(shadows = ShadowAddressGeocoder.class)
    public void signingInAtTheDoorSendsTheLocatedAddressAndMovesTheOrderToCompletion() {
        // Permission and fix must be in place before the screen opens, because it looks for a
        // location on start.
        locate();
        SigninActivity signin = signin("电视柜安装");
        assertEquals(TODAY.plusDays(1) + "  14:00-16:00", text(signin, R.id.sign_time));
        assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_tv).getVisibility());
        TextView button = signin.findViewById(R.id.signin_button);
        // The button is enabled only once a fix has been turned into an address.
        waitFor(button::isEnabled);
        assertEquals("广东省广州市天河区天河东路12号", text(signin, R.id.sign_adress));

        button.performClick();
        waitFor(signin::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Signing in moves the order to status 3 and stores the address shown on screen.
        assertEquals(3, order(2004).get("status").getAsInt());
        assertEquals("广东省广州市天河区天河东路12号", order(2004).get("sign_address").getAsString());
        DoorActivity list = (DoorActivity) opened.get(0);
        waitFor(() -> !names(list).contains("电视柜安装"));
    }

    @Test
    public void signInWaitsForPermissionAndAFixAndShowsRefusals() {
        SigninActivity signin = signin("电视柜安装");
        // Without the permission the screen shows this toast and keeps the button disabled while
        // it waits.
        assertEquals("没有权限,请手动开启定位权限", ShadowToast.getTextOfLatestToast());
        TextView button = signin.findViewById(R.id.signin_button);
        assertEquals("定位中...", button.getText().toString());
        assertFalse(button.isEnabled());

        locate();
        // Request code 100 with a granted result drives the screen's own permission callback.
        signin.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitFor(button::isEnabled);
        // Without a Geocoder answer the address is empty, which the platform refuses.
        button.performClick();
        toast("定位失败，请稍后再试");
        // A refused sign-in puts the button back to 提交, enabled, and the order stays in status 2.
        assertEquals("提交", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(2, order(2004).get("status").getAsInt());

        server.state().tokens.clear();
        button.performClick();
        toast("请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Two seconds of main-looper time lets the screen's next round run. It now finds no
        // network, shows the toast and closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the next fix
        assertTrue(signin.isFinishing());
        assertEquals("网络中断！请检查您的网络！", ShadowToast.getTextOfLatestToast());
    }
}
