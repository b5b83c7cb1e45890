/*
 * Robolectric tests that drive the app's wallet, bank card, wallet password, withdrawal, deposit,
 * bill, settings, web page and image screens against the test server that AppTestBase provides.
 * Each test stores a login and opens an activity from an intent built by to(). It types into
 * fields and taps through the click guard, then checks three things: the latest toast or dialog,
 * the next started intent (read by expectScreen), and the server-side user record. Taps sleep past
 * the guard window and then drain the main looper, so everything a click posts has run before the
 * next assertion.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevia.elvevia.activity.AboutActivity;
import com.elvevia.elvevia.activity.BillActivity;
import com.elvevia.elvevia.activity.CashActivity;
import com.elvevia.elvevia.activity.DetailedShowActivity;
import com.elvevia.elvevia.activity.EnsureActivity;
import com.elvevia.elvevia.activity.EnsureProgressActivity;
import com.elvevia.elvevia.activity.EnsureRefundActivity;
import com.elvevia.elvevia.activity.ForgetWalletActivity;
import com.elvevia.elvevia.activity.ImageActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.LookImageActivity;
import com.elvevia.elvevia.activity.PayActivity;
import com.elvevia.elvevia.activity.SettingActivity;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.activity.WalletActivity;
import com.elvevia.elvevia.activity.WalletAddActivity;
import com.elvevia.elvevia.activity.WalletPhoneActivity;
import com.elvevia.elvevia.activity.WalletTestActivity;
import com.elvevia.elvevia.activity.webview.ElveviaClassActivity;
import com.elvevia.elvevia.widget.PasswordInputView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Wallet, bank card, wallet password, withdrawal, deposit, bills, about, web pages and image viewers. */
public class WalletJobsTest extends AppTestBase {

    /**
     * Takes extras as alternating key/value pairs, so to(WalletActivity.class, "is_deposit", 1,
     * "deposit_money", "1000.00") gives one int extra and one String extra. Only Integer and
     * String values work: any other type fails the String cast, and an odd count of arguments runs
     * past the end of the array.
     */
    private static Intent to(Class<?> screen, Object... extras) {
        Intent i = new Intent(context(), screen);
        for (int k = 0; k < extras.length; k += 2) {
            // putExtra's overload is chosen at compile time, so the explicit Integer cast is what
            // stores an int the screen can read with getIntExtra, as DetailedShowActivity's
            // trade_id is read back below.
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return i;
    }

    /** A guarded tap: ClickUtils lets one click through per 500 ms of real time. */
    private static void tap(View v) {
        try {
            // 510 ms is 10 ms past the guard's 500 ms window, so two taps in a row are never taken
            // as a double click and dropped.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helper and every test calling it need no throws clause.
            throw new RuntimeException(e);
        }
        // performClick returns true only when a click listener is attached, so a tap on a view
        // with no handler fails here and not at a later, less clear assertion.
        assertTrue(v.performClick());
        // Runs the main-thread work the click posted, such as starting a screen or showing a
        // dialog, before the caller inspects state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sleeps for the same reason as tap, then calls the list's item listener with a null row view
     * and with id equal to position. Position 0 on pay_list is the wallet payment row in the
     * deposit tests.
     */
    private static void tapItem(AdapterView<?> list, int position) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText replaces the whole field, so the step tables below can pass "" to clear a field left
     * filled by the previous row.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls because many toasts appear only after an asynchronous server reply. Only the latest
     * toast is compared, so a toast with the same text left over from earlier satisfies the wait
     * at once unless ShadowToast is reset first.
     */
    private static void toast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Measures and lays out the window at an exact 1080 by 4000 so ListView and ViewPager create
     * their child rows. Without this, the text search finds no row text; the 4000 height lets a
     * long bill list attach every row.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /**
     * Depth-first walk that gathers every view carrying the id, in tree order, unlike
     * findViewById, which stops at the first. This lets a test reach the third matching row of a
     * list.
     */
    private static void byId(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byId(((ViewGroup) v).getChildAt(i), id, out);
    }

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Reads the user record the server holds for that phone, so a test can confirm a screen's
     * action was stored and not only displayed.
     */
    private JsonObject user(String phone) {
        return server.state().user(phone);
    }

    /**
     * Fails the test unless the next started intent targets the given screen, and returns that
     * intent so the test can open the screen with the app's own extras.
     */
    private static Intent expectScreen(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void walletShowsBalanceCardAndDepositAndUnbindsTheCard() {
        storeLogin("13800000000", "123456");
        WalletActivity wallet = open(to(WalletActivity.class, "is_deposit", 1, "deposit_money", "1000.00")); // as MeFragment
        // The balance arrives from the server after the screen opens, so the test waits for it
        // before checking the fields filled by the same reply.
        waitFor(() -> text(wallet, R.id.wallet_balance).equals("1280.50"));
        assertEquals("500.00", text(wallet, R.id.wallet_extract_price));
        assertEquals("中国工商银行(张师傅 尾号 3445)", text(wallet, R.id.wallet_bank));
        assertEquals("已交纳保证金:￥1000.00", text(wallet, R.id.wallet_is_deposit));

        tap(wallet.findViewById(R.id.wallet_card));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定要解绑银行卡？"));
        // Confirming the dialog clears bank_no on the server and sends the user to the add-card
        // screen.
        tap(confirm.findViewById(R.id.dialog_true));
        expectScreen(WalletAddActivity.class);
        assertEquals("解绑成功,更换其他银行卡~", ShadowToast.getTextOfLatestToast());
        assertEquals("", user("13800000000").get("bank_no").getAsString());
    }

    @Test
    public void bindsABankCardWithTheSmsCode() {
        storeLogin("13800000001", "123456");
        WalletActivity wallet = open(to(WalletActivity.class, "is_deposit", 0, "deposit_money", "0.00"));
        waitFor(() -> text(wallet, R.id.wallet_bank).equals("添加银行卡"));
        tap(wallet.findViewById(R.id.wallet_card));
        WalletAddActivity add = open(expectScreen(WalletAddActivity.class));
        type(add, R.id.walletadd_card, "6217000010001234567");
        tap(add.findViewById(R.id.walletadd_next));
        Intent check = expectScreen(WalletTestActivity.class);
        assertEquals("中国建设银行", check.getStringExtra("bank_name"));

        // Opened from the intent WalletAddActivity built, so the card number and the bank name
        // found for it carry over to the check screen.
        WalletTestActivity test = open(check);
        assertEquals("6217000010001234567", text(test, R.id.wallettest_code));
        type(test, R.id.wallettest_preson, "李师傅");
        type(test, R.id.wallettest_IDcard, "440104199201011235");
        type(test, R.id.wallettest_phone, "13700000001");
        ((CheckBox) test.findViewById(R.id.wall_chck)).setChecked(true);
        tap(test.findViewById(R.id.wallettest_button));
        WalletPhoneActivity phone = open(expectScreen(WalletPhoneActivity.class));
        assertEquals("请输入手机13700000001收到的短信验证码", text(phone, R.id.wallet_phone));

        tap(phone.findViewById(R.id.walletphone_code));
        toast("验证码发送成功~");
        // Uses the code the server recorded for the "bank" SMS to this phone, so the test never
        // hard-codes a code.
        type(phone, R.id.wall_phone_code, server.state().lastSms("bank", "13700000001"));
        tap(phone.findViewById(R.id.wall_phone_bt));
        // A correct code closes the add and check screens before the success dialog; the phone
        // screen itself closes only when the dialog's button is tapped.
        waitFor(add::isFinishing);
        assertTrue(test.isFinishing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("信息验证成功"));
        tap(done.findViewById(R.id.door_sign_true));
        assertTrue(phone.isFinishing());
        assertEquals("6217000010001234567", user("13800000001").get("bank_no").getAsString());
        assertEquals("李师傅", user("13800000001").get("bank_user").getAsString());
    }

    @Test
    public void setsTheFirstWalletPasswordAndOpensTheWallet() {
        storeLogin("13800000001", "123456");
        // The "pass" extra picks the mode: 0 shows "设置钱包密码" here, and 1 shows "修改钱包密码" in the
        // input-check test.
        ForgetWalletActivity set = open(to(ForgetWalletActivity.class, "pass", 0)); // as MeFragment while is_wallet_pwd == 0
        assertTrue(shown(set).containsAll(Arrays.asList("设置钱包密码", "13800000001")));
        tap(set.findViewById(R.id.wallet_code_button));
        toast("发送成功~");
        type(set, R.id.forget_wallet_code, server.state().lastSms("wallet", "13800000001"));
        type(set, R.id.forget_wallet_pass, "654321");
        type(set, R.id.forget_wallet_passes, "654321");
        tap(set.findViewById(R.id.wallet_forget_button));
        Intent wallet = expectScreen(WalletActivity.class);
        assertEquals("", wallet.getStringExtra("deposit_money"));
        assertEquals("密码设置成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("654321", user("13800000001").get("wallet_password").getAsString());
        // Asks the server directly with the stored token, to prove the password flag changed
        // server-side and not only in the screen.
        assertEquals(1, call("m_api/User/userIndex", "access_token", prefs("login").getString("access_token", ""))
                .getAsJsonObject("body").get("is_wallet_pwd").getAsInt());
    }

    @Test
    public void withdrawsToTheBoundCardAndTheBalanceDrops() {
        storeLogin("13800000000", "123456");
        WalletActivity wallet = open(to(WalletActivity.class, "is_deposit", 1, "deposit_money", "1000.00"));
        waitFor(() -> text(wallet, R.id.wallet_balance).equals("1280.50"));
        tap(wallet.findViewById(R.id.wallet_cash));
        CashActivity cash = open(expectScreen(CashActivity.class));
        // The withdrawal screen shows the balance and card text passed from the wallet screen.
        assertTrue(shown(cash).containsAll(Arrays.asList("可提余额 ¥ 1280.50", "到账银行卡 中国工商银行(张师傅 尾号 3445)")));
        assertTrue(cash.findViewById(R.id.cash_pass) instanceof PasswordInputView);
        type(cash, R.id.cash_pay, "100");
        type(cash, R.id.cash_pass, "123456");
        tap(cash.findViewById(R.id.register_button));
        // Waits until the latest dialog is the one holding cash_know, so a dialog shown earlier
        // cannot satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cash_know) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cash_know));
        assertTrue(cash.isFinishing());
        // 1280.50 minus the 100 withdrawn leaves 1180.50, and the newest bill records the same
        // amount as -100.00 with type 1.
        assertEquals("1180.50", user("13800000000").get("balance").getAsString());
        JsonObject bill = server.state().bills.get(server.state().bills.size() - 1);
        assertEquals(1, bill.get("type").getAsInt());
        assertEquals("-100.00", bill.get("amount").getAsString());
    }

    @Test
    public void paysTheDepositFromTheWallet() {
        storeLogin("13800000001", "123456");
        EnsureActivity ensure = open(to(EnsureActivity.class, "is_deposit", 0, "deposit_money", "0.00", "balance", "2000.00"));
        // With is_deposit 0 there is nothing to refund, so the refund entry is hidden.
        assertEquals(View.GONE, ensure.findViewById(R.id.ensure_refund).getVisibility());
        tap(ensure.findViewById(R.id.ensure_button));
        Intent payIntent = expectScreen(PayActivity.class);
        assertTrue(ensure.isFinishing());
        PayActivity pay = open(payIntent);
        // The payment rows exist only after layout, and the balance text is inside the first row.
        layout(pay);
        assertTrue(shown(pay).contains("钱包支付(余额：2000.00元）"));
        type(pay, R.id.pay_money, "1000");
        tapItem((ListView) pay.findViewById(R.id.pay_list), 0);
        tap(pay.findViewById(R.id.pay_button));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定使用钱包余额支付？"));
        tap(confirm.findViewById(R.id.confirm_dialog_cancel)); // the left button, "确定"
        toast("交纳成功~");
        assertTrue(pay.isFinishing());
        JsonObject u = user("13800000001");
        // Paying 1000 from a 2000.00 balance leaves 1000.00 and marks the deposit as paid with
        // that amount.
        assertEquals("1000.00", u.get("balance").getAsString());
        assertEquals(1, u.get("is_deposit").getAsInt());
        assertEquals("1000.00", u.get("deposit_money").getAsString());
    }

    @Test
    public void alipayAndWechatPayShowThatNothingWasPaid() {
        storeLogin("13800000001", "123456");
        PayActivity pay = open(to(PayActivity.class, "balance", "2000.00"));
        type(pay, R.id.pay_money, "1000");
        // Row 1 answers with a failure toast and the screen stays open, so the user can pick
        // another method.
        tapItem((ListView) pay.findViewById(R.id.pay_list), 1);
        tap(pay.findViewById(R.id.pay_button));
        toast("支付失败"); // the Alipay stand-in answers 6001 (left unpaid)
        assertFalse(pay.isFinishing());
        tapItem((ListView) pay.findViewById(R.id.pay_list), 2);
        tap(pay.findViewById(R.id.pay_button));
        toast("未能打开微信支付，请先安装微信~"); // the real WeChat SDK, no WeChat app on this device
        // Neither third-party method changes the server record: no deposit, balance still 2000.00.
        assertEquals(0, user("13800000001").get("is_deposit").getAsInt());
        assertEquals("2000.00", user("13800000001").get("balance").getAsString());
    }

    @Test
    public void refundsTheDepositAndShowsItsProgress() {
        storeLogin("13800000000", "123456");
        EnsureActivity ensure = open(to(EnsureActivity.class, "is_deposit", 1, "deposit_money", "1000.00", "balance", "1280.50"));
        assertEquals("1000.00", text(ensure, R.id.ensure_money));
        tap(ensure.findViewById(R.id.ensure_refund));
        EnsureRefundActivity refund = open(expectScreen(EnsureRefundActivity.class));
        assertTrue(text(refund, R.id.ensure_refund_money).startsWith("¥1000.00"));
        tap(refund.findViewById(R.id.ensure_refund_button));
        toast("请求成功~");
        // The refund reply updates the ensure screen that is still open behind, without reopening
        // it.
        assertEquals("0.00", text(ensure, R.id.ensure_money));
        assertEquals(0, user("13800000000").get("is_deposit").getAsInt());

        tap(ensure.findViewById(R.id.ensure_progress));
        EnsureProgressActivity progress = open(expectScreen(EnsureProgressActivity.class));
        waitFor(() -> ((ListView) progress.findViewById(R.id.ensure_progress_list)).getAdapter() != null);
        layout(progress);
        List<String> rows = shown(progress);
        assertTrue(rows.containsAll(Arrays.asList("退还保证金", "退款审核中", "缴纳保证金", "已缴纳")));
        // The refund entry is listed above the earlier deposit entry.
        assertTrue(rows.indexOf("退还保证金") < rows.indexOf("缴纳保证金"));
    }

    @Test
    public void billsListEveryRecordOfADayFilterByTypeAndOpenADetail() {
        String token = storeLogin("13800000000", "123456");
        // Two withdrawals made through the API before opening the screen, so they appear in the
        // bill list next to the server's seeded records.
        call("m_api/User/extract", "access_token", token, "wallet_password", "123456", "price", "10");
        call("m_api/User/extract", "access_token", token, "wallet_password", "123456", "price", "20");
        WalletActivity wallet = open(to(WalletActivity.class, "is_deposit", 1, "deposit_money", "1000.00"));
        tap(wallet.findViewById(R.id.wallet_bill));
        BillActivity bills = open(expectScreen(BillActivity.class));
        ListView list = bills.findViewById(R.id.count_list);
        waitFor(() -> list.getAdapter() != null);
        layout(bills);
        List<String> all = shown(bills);
        // The grid of type filters and every record line appear together in the unfiltered list.
        assertTrue(all.containsAll(Arrays.asList("全部", "红包", "-10.00", "-20.00", "+260.00", "新春红包", "-1000.00")));

        tapItem((AdapterView<?>) bills.findViewById(R.id.count_grid), 2); // 提现
        // After filtering, the adapter holds 2 items, but three detailed_all views are found
        // below, so one list item can hold several records.
        waitFor(() -> list.getAdapter().getCount() == 2);
        layout(bills);
        List<String> extract = shown(bills);
        assertTrue(extract.contains("-500.00"));
        assertFalse(extract.contains("+260.00"));
        List<View> rows = new ArrayList<>();
        byId(list, R.id.detailed_all, rows);
        assertEquals(3, rows.size());
        // The third record in tree order opens trade 7003, whose detail shows 500.00.
        tap(rows.get(2));
        Intent detail = expectScreen(DetailedShowActivity.class);
        assertEquals(7003, detail.getIntExtra("trade_id", 0));
        DetailedShowActivity show = open(detail);
        waitFor(() -> text(show, R.id.show_serialNumber).equals("T202400017003"));
        assertEquals("500.00", text(show, R.id.show_money));
        assertEquals("提现", text(show, R.id.show_tradeName));
        // The order field is hidden for a withdrawal record.
        assertEquals(View.GONE, show.findViewById(R.id.show_order).getVisibility());
    }

    @Test
    public void settingsAndAboutOpenTheUserAgreement() {
        storeLogin("13800000000", "123456");
        SettingActivity settings = open(to(SettingActivity.class));
        assertEquals("V1.0", text(settings, R.id.set_sum));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_edit).getVisibility());
        tap(settings.findViewById(R.id.set_about));
        AboutActivity about = open(expectScreen(AboutActivity.class));
        assertTrue(shown(about).contains("关于微活"));
        tap(about.findViewById(R.id.about_link));
        Intent page = expectScreen(ShowLinkActivity.class);
        // The agreement link is built on the server's base URL and handed to the web page screen
        // as "link".
        assertEquals(server.baseUrl() + "h5/protocol.html", page.getStringExtra("link"));
        ShowLinkActivity link = open(page);
        assertTrue(shown(link).contains("查看详情"));
        assertEquals(server.baseUrl() + "h5/protocol.html",
                shadowOf((WebView) link.findViewById(R.id.wv_activity_show)).getLastLoadedUrl());
    }

    @Test
    public void classPagesAndImageViewers() {
        ElveviaClassActivity lessons = open(to(ElveviaClassActivity.class, "link", server.baseUrl() + "h5/activity.html",
                "link_my_collect", server.baseUrl() + "h5/help_quote.html")); // as HomeFragment 微活课堂
        assertTrue(shown(lessons).containsAll(Arrays.asList("微活课堂", "我的收藏")));
        assertEquals(server.baseUrl() + "h5/activity.html",
                shadowOf((WebView) lessons.findViewById(R.id.wv_activity_show)).getLastLoadedUrl());
        // The right action button opens the collection page given in link_my_collect.
        lessons.findViewById(R.id.action_right).performClick();
        ShowLinkActivity collect = open(expectScreen(ShowLinkActivity.class));
        assertTrue(shown(collect).contains("我的收藏"));
        assertEquals(server.baseUrl() + "h5/help_quote.html",
                shadowOf((WebView) collect.findViewById(R.id.wv_activity_show)).getLastLoadedUrl());

        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.baseUrl() + "img/a.png", server.baseUrl() + "img/b.png",
                server.baseUrl() + "img/c.png"));
        ImageActivity images = open(new Intent(context(), ImageActivity.class).putStringArrayListExtra("list", urls));
        ViewPager pager = images.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        layout(images);
        // The counter reads position plus one over the count, so page index 1 shows "2/3" once
        // layout has run again.
        assertEquals("1/3", text(images, R.id.tv_num));
        pager.setCurrentItem(1, false);
        layout(images);
        assertEquals("2/3", text(images, R.id.tv_num));

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers fixed bytes for the content Uri, so the image screen's read through the
        // ContentResolver gets data without real media storage.
        shadowOf(context().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")));
        LookImageActivity look = open(to(LookImageActivity.class, "array", photo.toString()));
        assertNotNull(((android.widget.ImageView) look.findViewById(R.id.look_image)).getDrawable());
        tap(look.findViewById(R.id.look_image));
        // A tap on the image closes the viewer.
        assertTrue(look.isFinishing());
    }

    @Test
    public void cardAndWalletPasswordInputChecks() {
        storeLogin("13800000001", "123456");
        WalletActivity wallet = open(to(WalletActivity.class, "is_deposit", 0, "deposit_money", "0.00"));
        waitFor(() -> text(wallet, R.id.wallet_bank).equals("添加银行卡"));
        tap(wallet.findViewById(R.id.wallet_cash));
        // Without a bound card, the withdraw button toasts and sends the user to the add-card
        // screen instead.
        assertEquals("请您先绑定银行卡~", ShadowToast.getTextOfLatestToast());
        expectScreen(WalletAddActivity.class);

        WalletAddActivity add = open(to(WalletAddActivity.class));
        type(add, R.id.walletadd_card, "62170000");
        tap(add.findViewById(R.id.walletadd_next));
        // A card number this short is refused on the device: the toast is there at once, with no
        // server wait.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.walletadd_card, "9999000010001234567");
        tap(add.findViewById(R.id.walletadd_next));
        // A number that passes the local check is refused by the server, so the test waits for the
        // toast.
        toast("暂不支持该银行的银行卡"); // 401

        WalletTestActivity test = open(to(WalletTestActivity.class, "bank_name", "中国建设银行", "bank_no", "6217000010001234567"));
        // Each row fixes one more field than the row before, so the toasts show the order of the
        // checks: name, ID number, phone, then the agreement box, which is never ticked.
        String[][] steps = {{"", "", "", "请输入持卡人姓名~"}, {"李师傅", "4401", "", "请输入正确的身份证号码~"},
                {"李师傅", "440104199201011235", "1370000", "请输入正确的手机号码~"},
                {"李师傅", "440104199201011235", "13700000001", "请勾选同意《用户服务协议》~"}};
        for (String[] s : steps) {
            type(test, R.id.wallettest_preson, s[0]);
            type(test, R.id.wallettest_IDcard, s[1]);
            type(test, R.id.wallettest_phone, s[2]);
            tap(test.findViewById(R.id.wallettest_button));
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        // Bank id 999 is not one the server knows, so a well-formed code still gets the server's
        // refusal.
        WalletPhoneActivity phone = open(to(WalletPhoneActivity.class, "phone", "13700000001", "bank_id", 999));
        type(phone, R.id.wall_phone_code, "123");
        tap(phone.findViewById(R.id.wall_phone_bt));
        assertEquals("请输入正确的验证码~", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.wall_phone_code, "123456");
        tap(phone.findViewById(R.id.wall_phone_bt));
        toast("银行卡信息不存在，请重新添加"); // 401

        ForgetWalletActivity reset = open(to(ForgetWalletActivity.class, "pass", 1));
        assertTrue(shown(reset).contains("修改钱包密码"));
        // The last row passes every local check, but no code was requested, so the server refuses
        // it with the same text as the first row.
        String[][] pw = {{"12", "654321", "654321", "验证码不正确"}, {"123456", "6543", "6543", "请输入6位数字密码~"},
                {"123456", "654321", "654322", "两次密码输入不一致"}, {"123456", "654321", "654321", "验证码不正确"}};
        for (String[] s : pw) {
            type(reset, R.id.forget_wallet_code, s[0]);
            type(reset, R.id.forget_wallet_pass, s[1]);
            type(reset, R.id.forget_wallet_passes, s[2]);
            tap(reset.findViewById(R.id.wallet_forget_button));
            toast(s[3]); // the last one is the stand-in's 401: no code was sent
        }
        // No row got through, so the wallet password on the server is still empty.
        assertEquals("", user("13800000001").get("wallet_password").getAsString());
    }

    @Test
    public void withdrawalAndDepositInputChecks() {
        storeLogin("13800000000", "123456");
        CashActivity cash = open(to(CashActivity.class, "money", "1280.50", "bank", "中国工商银行(张师傅 尾号 3445)"));
        // The rows check, in order: empty amount, a short password, a wrong password, and an
        // amount of 5000 above the 1280.50 balance.
        String[][] steps = {{"", "123456", "请输入要提现的金额~"}, {"100", "123", "请输入6位数钱包密码~"},
                {"100", "111111", "钱包密码错误"}, {"5000", "123456", "余额不足"}};
        for (String[] s : steps) {
            type(cash, R.id.cash_pay, s[0]);
            type(cash, R.id.cash_pass, s[1]);
            tap(cash.findViewById(R.id.register_button));
            toast(s[2]);
        }
        assertFalse(cash.isFinishing());
        // None of the failed tries changed the balance.
        assertEquals("1280.50", user("13800000000").get("balance").getAsString());

        PayActivity pay = open(to(PayActivity.class, "balance", "1280.50"));
        type(pay, R.id.pay_money, "999");
        tap(pay.findViewById(R.id.pay_button));
        // 999 is under the 1000 minimum and is refused on the device before a payment method is
        // asked for.
        assertEquals("保证金最少1000元", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.pay_money, "2000");
        tap(pay.findViewById(R.id.pay_button));
        assertEquals("请选择您的付款方式~", ShadowToast.getTextOfLatestToast());
        tapItem((ListView) pay.findViewById(R.id.pay_list), 0);
        tap(pay.findViewById(R.id.pay_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel));
        // 2000 is above the 1280.50 balance, so the server refuses the wallet payment and the
        // screen stays open.
        toast("钱包余额不足"); // 401
        assertFalse(pay.isFinishing());
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() {
        storeLogin("13800000000", "123456");
        // Every request after this carries a token the server rejects.
        prefs("login").edit().putString("access_token", "expired").commit();
        Intent[] screens = {to(WalletActivity.class, "is_deposit", 1, "deposit_money", "1000.00"), to(BillActivity.class),
                to(DetailedShowActivity.class, "trade_id", 7003, "type", 1), to(EnsureProgressActivity.class)};
        for (Intent screen : screens) {
            // Cleared each round, because the previous screen's "请重新登录" toast would otherwise pass
            // the wait before this screen's request returns.
            ShadowToast.reset();
            open(screen);
            toast("请重新登录");
            Intent login = expectScreen(LoginActivity.class);
            // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the user cannot go
            // back to the screen that failed.
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
        CashActivity cash = open(to(CashActivity.class, "money", "1280.50", "bank", ""));
        type(cash, R.id.cash_pay, "100");
        type(cash, R.id.cash_pass, "123456");
        ShadowToast.reset();
        tap(cash.findViewById(R.id.register_button));
        toast("请重新登录");
        expectScreen(LoginActivity.class);
        // The rejected withdrawal left the balance unchanged.
        assertEquals("1280.50", user("13800000000").get("balance").getAsString());
    }
}
