/*
 * Drives the four tabs of the main screen (home, orders, help and me) against the fake server
 * after storeLogin, and checks what each shows against the server state or a direct API call. Most
 * checks tap a view and read the next started intent, because Robolectric records activity starts
 * without running them unless a test opens the intent itself. Every tap goes through pause first,
 * because the app ignores taps less than 500 ms apart. The red-packet tests also check the wallet
 * balance and the bill a claim writes. The last test shows that each tab's request with a stale
 * token ends at LoginActivity with the task cleared.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvevia.elvevia.activity.CloseActivity;
import com.elvevia.elvevia.activity.CollectActivity;
import com.elvevia.elvevia.activity.CompleteActivity;
import com.elvevia.elvevia.activity.DeliveryActivity;
import com.elvevia.elvevia.activity.DoorActivity;
import com.elvevia.elvevia.activity.EnsureActivity;
import com.elvevia.elvevia.activity.ForgetWalletActivity;
import com.elvevia.elvevia.activity.FulfilActivity;
import com.elvevia.elvevia.activity.GoldActivity;
import com.elvevia.elvevia.activity.InvitationActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.NewesActivity;
import com.elvevia.elvevia.activity.OfferActivity;
import com.elvevia.elvevia.activity.ProblemActivity;
import com.elvevia.elvevia.activity.RecordActivity;
import com.elvevia.elvevia.activity.RefundActivity;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.activity.StandardActivity;
import com.elvevia.elvevia.activity.SubscribeActivity;
import com.elvevia.elvevia.activity.WalletActivity;
import com.elvevia.elvevia.activity.webview.ElveviaClassActivity;
import com.elvevia.elvevia.widget.RedPackageDialog;
import com.google.gson.JsonObject;
import com.v5kf.client.lib.V5ClientConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The four tabs of the main screen. */
public class MainTabsTest extends AppTestBase {

    /**
     * Master whose server record the home, orders and me assertions are checked against.
     */
    private static final String ME = "13800000000";

    /** The main screen as AppStartActivity opens it for an approved master. */
    private MainActivity main() {
        // Opened with a plain intent; the login stored by the test decides whose data the screen
        // loads.
        return open(new Intent(context(), MainActivity.class));
    }

    /** A tap on a view guarded by ClickUtils (at most one per 500 ms). */
    private static void tap(View v) {
        pause();
        v.performClick();
    }

    /**
     * Fires the list's item click for the row the adapter builds, with the position also used as
     * row id.
     */
    private static void tapItem(AdapterView<?> list, int position) {
        pause();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Sleeps 510 ms of real time so the 500 ms guard window has passed; an interrupt is rethrown
     * unchecked.
     */
    private static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next activity start Robolectric recorded.
     */
    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    /**
     * The view may not exist until its tab is inflated, so the wait checks that it exists before
     * reading its text.
     */
    private static void waitForText(Activity a, int id) {
        waitFor(() -> a.findViewById(id) != null && text(a, id).length() > 0);
    }

    private JsonObject me() {
        return server.state().user(ME);
    }

    /**
     * Counts this master's orders with the given status straight from server state; an order whose
     * master is JSON null compares as "" and is never counted.
     */
    private int count(int status) {
        int n = 0;
        for (JsonObject o : server.state().orders)
            if (ME.equals(o.get("master").isJsonNull() ? "" : o.get("master").getAsString()) && o.get("status").getAsInt() == status) n++;
        return n;
    }

    @Test
    public void homeDashboardShowsMessagesBannerTickerQuoteCountAndOpensItsEntries() {
        String token = storeLogin(ME, "123456");
        MainActivity main = main();
        // Waits for the quote count before reading the other dashboard fields.
        waitForText(main, R.id.home_text);
        assertEquals("报价成功", text(main, R.id.message_title));
        assertEquals("退款申请", text(main, R.id.on_message_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_have_news).getVisibility());
        // The expected ticker joins two notices, each followed by five spaces.
        assertEquals("恭喜王师傅本周收入突破8000元     平台新增卫浴安装服务类目     ", text(main, R.id.home_broad));
        // The waiting-quote count shown must equal the size of page 1 of waitQuoteOrderList
        // fetched with the same token.
        int open = call("m_api/Index/waitQuoteOrderList", "access_token", token, "page", "1")
                .getAsJsonObject("body").getAsJsonArray("list").size();
        assertEquals(String.valueOf(open), text(main, R.id.home_text));
        ShadowDialog.getLatestDialog().dismiss(); // the red packet

        // The leaderboard opens as a popup window, whose content must list the title, districts,
        // names and top income.
        tap(main.findViewById(R.id.shadowView_leaderboard));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow rank = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(rank.getContentView()).containsAll(Arrays.asList("本周收入排行榜", "天河区", "王师傅", "8650.00", "海珠区", "刘师傅")));
        rank.dismiss();

        // The banner's first child is tapped twice; the first tap opens the invitation page.
        View banner = ((android.view.ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        tap(banner);
        assertEquals(InvitationActivity.class.getName(), started());
        // After 3000 ms of main-looper time, a tap on the same first child must open the
        // how-to-take-orders link instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        tap(banner);
        Intent how = nextStarted();
        assertEquals(ShowLinkActivity.class.getName(), how.getComponent().getClassName());
        assertEquals(server.baseUrl() + "h5/how_take_order.html", how.getStringExtra("link"));

        tap(main.findViewById(R.id.ll_message));
        assertEquals(NewesActivity.class.getName(), started());
        tap(main.findViewById(R.id.cardview_home_offer));
        assertEquals(OfferActivity.class.getName(), started());
        tap(main.findViewById(R.id.shadowView_historical_quote));
        assertEquals(RecordActivity.class.getName(), started());
        // The margin entry passes deposit flag 1 and deposit amount 1000.00 from the dashboard
        // data.
        tap(main.findViewById(R.id.ll_margin));
        Intent margin = nextStarted();
        assertEquals(EnsureActivity.class.getName(), margin.getComponent().getClassName());
        assertEquals(1, margin.getIntExtra("is_deposit", 0));
        assertEquals("1000.00", margin.getStringExtra("deposit_money"));
        tap(main.findViewById(R.id.ll_platform_rules));
        assertEquals(StandardActivity.class.getName(), started());
        tap(main.findViewById(R.id.ll_wh_class));
        Intent teach = nextStarted();
        assertEquals(ElveviaClassActivity.class.getName(), teach.getComponent().getClassName());
        // The class page link carries the access token as its last query parameter.
        assertTrue(teach.getStringExtra("link").endsWith("?access_token=" + token));
    }

    @Test
    public void claimingTheRedPacketShowsItsAmountAndCreditsTheWallet() {
        String token = storeLogin(ME, "123456");
        main();
        // The dialog appears after the first load, so the test waits for a RedPackageDialog to
        // become the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPackageDialog);
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet.isShowing());
        // The bill count is taken before claiming, so the new bill is expected at index bills.
        int bills = server.state().bills.size();
        tap(packet.findViewById(R.id.redpackage_open));
        waitForText(packet.findViewById(R.id.redpackage_money));
        assertEquals("8.88", ((TextView) packet.findViewById(R.id.redpackage_money)).getText().toString());
        assertEquals(View.GONE, packet.findViewById(R.id.redpackage_open).getVisibility());
        // The starting balance 1280.50, which the me tab test shows, plus the 8.88 claimed gives
        // 1289.38.
        assertEquals("1289.38", me().get("balance").getAsString());
        assertEquals(bills + 1, server.state().bills.size());
        assertEquals("+8.88", server.state().bills.get(bills).get("amount").getAsString());
        // After the claim, the index API reports no red packet left for this master.
        assertEquals(0, call("m_api/Index/index", "access_token", token).getAsJsonObject("body")
                .getAsJsonObject("redPacket").get("is_has_redPacket").getAsInt());
    }

    /**
     * Overload for a view already found; waits until its text is non-empty.
     */
    private static void waitForText(View v) {
        waitFor(() -> ((TextView) v).getText().length() > 0);
    }

    @Test
    public void redPacketAlreadyClaimedOrRejectedTokenShowsTheServerMessage() {
        String token = storeLogin(ME, "123456");
        // Claims the packet through the API first, so the dialog's own claim finds none, closes
        // with the server's toast and leaves the balance at 1289.38.
        call("m_api/User/redPacket", "access_token", token, "packet_type", "1");
        MainActivity main = main();
        RedPackageDialog again = new RedPackageDialog(main, 1);
        again.show();
        tap(again.findViewById(R.id.redpackage_open));
        waitFor(() -> !again.isShowing());
        assertEquals("暂无可领取的红包", ShadowToast.getTextOfLatestToast());
        assertEquals("1289.38", me().get("balance").getAsString());

        // With the token removed, the claim is rejected: the dialog stays open and its open button
        // is left unclickable.
        server.state().tokens.remove(token);
        RedPackageDialog stale = new RedPackageDialog(main, 1);
        stale.show();
        tap(stale.findViewById(R.id.redpackage_open));
        waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stale.isShowing());
        assertFalse(stale.findViewById(R.id.redpackage_open).isClickable());
    }

    @Test
    public void orderOverviewShowsStateCountsAndVisitDaysAndOpensEachList() {
        storeLogin(ME, "123456");
        MainActivity main = main();
        tap(main.findViewById(R.id.goods_button));
        // The orders tab inflates its grids after the tap, so the wait checks that the day grid
        // exists and that its adapter is set.
        waitFor(() -> main.findViewById(R.id.order_grid2) != null && ((AdapterView<?>) main.findViewById(R.id.order_grid2)).getAdapter() != null);
        AdapterView<?> states = main.findViewById(R.id.order_grid1), days = main.findViewById(R.id.order_grid2);
        assertEquals(8, states.getAdapter().getCount());
        // Status codes of the first five cells in order; each cell must show count(status) and
        // then its name, so cell 1 counts this master's orders with status 13.
        int[] counted = {1, 13, 2, 3, 4};
        String[] names = {"待预约", "待提货", "待上门", "待完工", "待收款"};
        for (int i = 0; i < counted.length; i++)
            assertEquals(Arrays.asList(String.valueOf(count(counted[i])), names[i]), texts(states.getAdapter().getView(i, null, states)));
        // Cells 5 and 6 are not checked; cell 7 shows "..." in place of a count.
        assertEquals(Arrays.asList("...", "已关闭"), texts(states.getAdapter().getView(7, null, states)));
        assertEquals(6, days.getAdapter().getCount());
        // Six visit days starting today: today holds 1 visit, the next day 2, and the sixth shows
        // no task.
        List<String> today = texts(days.getAdapter().getView(0, null, days));
        assertTrue(today.toString(), today.contains("今天") && today.contains("1"));
        assertTrue(texts(days.getAdapter().getView(1, null, days)).contains("2"));
        assertTrue(texts(days.getAdapter().getView(5, null, days)).contains("无任务"));

        // One list screen per state cell, so tapping cell i must start lists[i].
        Class<?>[] lists = {SubscribeActivity.class, DeliveryActivity.class, DoorActivity.class, FulfilActivity.class,
                CollectActivity.class, CompleteActivity.class, RefundActivity.class, CloseActivity.class};
        for (int i = 0; i < lists.length; i++) {
            tapItem(states, i);
            assertEquals(lists[i].getName(), started());
        }
    }

    @Test
    public void helpCentreOpensTheAnswersOfATypeAndTheCustomerServiceChat() {
        storeLogin(ME, "123456");
        MainActivity main = main();
        tap(main.findViewById(R.id.shopping_cart_button));
        // The help tab also fills its grid after the tap, so the wait checks both the view and its
        // adapter.
        waitFor(() -> main.findViewById(R.id.problem_grid) != null && ((AdapterView<?>) main.findViewById(R.id.problem_grid)).getAdapter() != null);
        AdapterView<?> types = main.findViewById(R.id.problem_grid);
        assertEquals(Arrays.asList("接单问题", "报价、接单、预约相关"), texts(types.getAdapter().getView(0, null, types)));
        // Tapping type 1 starts ProblemActivity, which is then opened to load that type's answers
        // under the wallet column.
        tapItem(types, 1);
        Intent problems = nextStarted();
        assertEquals(ProblemActivity.class.getName(), problems.getComponent().getClassName());
        ProblemActivity problem = open(problems);
        waitFor(() -> ((AdapterView<?>) problem.findViewById(R.id.problem_list)).getAdapter() != null);
        assertEquals("钱包问题", text(problem, R.id.proble_column));
        AdapterView<?> answers = problem.findViewById(R.id.problem_list);
        assertEquals(Arrays.asList("提现多久到账？"), texts(answers.getAdapter().getView(0, null, answers)));
        // Row 1 of the answers starts a link screen, and its WebView must load the same help page.
        tapItem(answers, 1);
        Intent link = nextStarted();
        assertEquals(server.baseUrl() + "h5/help_deposit.html", link.getStringExtra("link"));
        ShowLinkActivity page = open(link);
        assertEquals(server.baseUrl() + "h5/help_deposit.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_activity_show)).getLastLoadedUrl());

        // The customer-service entry shows an unavailable toast; after the tap, the V5 client
        // config holds the master's phone as open id and nickname and the head image URL as
        // avatar.
        tap(main.findViewById(R.id.newes_ing));
        assertEquals("在线客服暂不可用", ShadowToast.getTextOfLatestToast());
        V5ClientConfig config = V5ClientConfig.getInstance(main);
        assertEquals(ME, config.getOpenId());
        assertEquals(ME, config.getNickname());
        assertEquals(server.baseUrl() + "img/head_zhang.png", config.getAvatar());
    }

    @Test
    public void helpTypeUnknownToTheServerShowsItsMessage() {
        storeLogin(ME, "123456");
        // Class id 99 is unknown to the server, and its error text appears as a toast.
        open(new Intent(context(), ProblemActivity.class).putExtra("sid", "旧分类").putExtra("class_id", 99));
        waitFor(() -> "该分类不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void meDashboardShowsProfileAndWalletAndOpensItsEntries() {
        storeLogin(ME, "123456");
        MainActivity main = main();
        tap(main.findViewById(R.id.user_button));
        waitFor(() -> main.findViewById(R.id.me_name) != null && text(main, R.id.me_name).length() > 0);
        // Name, gold, wallet and score come from this master's record; the header title is visible
        // here but gone for 13800000001 in the next test.
        assertEquals("张师傅", text(main, R.id.me_name));
        assertEquals("320", text(main, R.id.me_Gold));
        assertEquals("￥1280.50", text(main, R.id.me_wallet_money));
        assertEquals("96", text(main, R.id.me_score));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_teadertitle).getVisibility());

        tap(main.findViewById(R.id.me_money));
        Intent wallet = nextStarted();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet entry passes the deposit flag and amount, the guarantee entry passes the
        // balance without the currency sign, and the gold entry passes the gold total.
        assertEquals(1, wallet.getIntExtra("is_deposit", 0));
        assertEquals("1000.00", wallet.getStringExtra("deposit_money"));
        tap(main.findViewById(R.id.me_ensure));
        Intent ensure = nextStarted();
        assertEquals(EnsureActivity.class.getName(), ensure.getComponent().getClassName());
        assertEquals("1280.50", ensure.getStringExtra("balance"));
        tap(main.findViewById(R.id.me_Goldlay));
        Intent gold = nextStarted();
        assertEquals(GoldActivity.class.getName(), gold.getComponent().getClassName());
        assertEquals("320", gold.getStringExtra("goldsum"));
        tap(main.findViewById(R.id.me_standard));
        assertEquals(StandardActivity.class.getName(), started());
    }

    @Test
    public void walletEntryAsksAMasterWithoutWalletPasswordToSetOne() {
        // This master has no wallet password, so the wallet entry opens ForgetWalletActivity with
        // pass 0 instead of WalletActivity.
        storeLogin("13800000001", "123456");
        MainActivity main = main();
        tap(main.findViewById(R.id.user_button));
        waitFor(() -> main.findViewById(R.id.me_name) != null && text(main, R.id.me_name).length() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.me_teadertitle).getVisibility());
        tap(main.findViewById(R.id.me_money));
        Intent set = nextStarted();
        assertEquals(ForgetWalletActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(0, set.getIntExtra("pass", 1));
    }

    @Test
    public void everyTabSendsARejectedTokenToLogin() {
        // Stores a logged-in state whose token the server rejects, without calling storeLogin.
        prefs("login").edit().putBoolean("Login", true).putString("access_token", "stale").commit();
        MainActivity main = main();
        // The leaderboard and help-tab taps add their requests to the ones the screen makes on
        // start.
        tap(main.findViewById(R.id.shadowView_leaderboard));
        tap(main.findViewById(R.id.shopping_cart_button));
        int[] logins = {0};
        waitFor(() -> {
            // Each poll drains every recorded start; each one must be LoginActivity with
            // FLAG_ACTIVITY_CLEAR_TASK, and the count grows until five have been seen.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; logins[0]++) {
                assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            }
            return logins[0] >= 5;
        });
        // Index/index, Order/index, income_rank, questionType and userIndex
        assertEquals(5, logins[0]);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // the answers of a help type, whose refusal carries no body
        open(new Intent(context(), ProblemActivity.class).putExtra("class_id", 2));
        // The answers screen of a help type also redirects to login on the stale token.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
