/*
 * Robolectric tests for the personal record screens: invitations, gold coins, homepage,
 * statistics, score, comments, feedback, complaints and platform rules. Each test stores a login,
 * opens a screen and waits until its texts or list adapters have filled. It then compares what is
 * shown with fixed values, or with what the test server holds in server.state() or returns from
 * call. Most row clicks are followed by reading the started intent with nextStarted and opening
 * it, so one screen leads into the next. The last test swaps in an unknown token and checks that
 * every screen sends the user to LoginActivity.
 */
package com.elvevia.elvevia;

import static com.elvevia.elvevia.MeJobsTest.ZHANG;
import static com.elvevia.elvevia.MeJobsTest.idle;
import static com.elvevia.elvevia.MeJobsTest.pickPhoto;
import static com.elvevia.elvevia.MeJobsTest.start;
import static com.elvevia.elvevia.MeJobsTest.tap;
import static com.elvevia.elvevia.MeJobsTest.tapRow;
import static com.elvevia.elvevia.MeJobsTest.text;
import static com.elvevia.elvevia.MeJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elvevia.elvevia.activity.AssessActivity;
import com.elvevia.elvevia.activity.AssessManageActivity;
import com.elvevia.elvevia.activity.ComplaintActivity;
import com.elvevia.elvevia.activity.ComplaintDetailsActivity;
import com.elvevia.elvevia.activity.FeedbackActivity;
import com.elvevia.elvevia.activity.GoldActivity;
import com.elvevia.elvevia.activity.HomepageActivity;
import com.elvevia.elvevia.activity.ImageActivity;
import com.elvevia.elvevia.activity.InBisActivity;
import com.elvevia.elvevia.activity.InMasterActivity;
import com.elvevia.elvevia.activity.InvitationActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.activity.StandardActivity;
import com.elvevia.elvevia.activity.StatisticsActivity;
import com.elvevia.elvevia.activity.SyntheticalActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Invitations, gold, homepage, statistics, score, comments, feedback, complaints, rules. */
public class MeRecordsJobsTest extends AppTestBase {

    /**
     * JUnit runs this after every test, failed ones included, and hands the teardown to the shared
     * MeJobsTest.closeAll.
     */
    @After
    public void closeScreens() {
        MeJobsTest.closeAll();
    }

    /**
     * Runs idle before collecting the texts under v, so rows bound after the adapter was set are
     * included in the result.
     */
    static List<String> rows(View v) {
        idle();
        return texts(v);
    }

    @Test
    public void invitationsShowCodesSharesAndRecords() {
        storeLogin(ZHANG, "123456");
        InvitationActivity.Companion.setAccess_token(null); // as in a fresh process: the screen keeps it until destroyed
        InvitationActivity a = start(InvitationActivity.class);
        // Both codes arrive from the server after the screen starts, so the test waits for both
        // fields to be non-empty before asserting.
        waitFor(() -> text(a, R.id.fragment_inmerchant_cod).length() > 0 && text(a, R.id.fragment_inmast_cod).length() > 0);
        assertEquals("M800000", text(a, R.id.fragment_inmerchant_cod));
        assertEquals("2位", text(a, R.id.inmerchant_sum));
        assertEquals("￥47.00", text(a, R.id.inmerchant_money));
        assertEquals("1位", text(a, R.id.inmaster_sum));
        assertEquals("20.00", text(a, R.id.inmaster_goldsum));

        // The share button opens a dialog with one target per platform; each target is checked for
        // closing the dialog again.
        tap(a.findViewById(R.id.fragment_inmerchant_bt));
        Dialog share = ShadowDialog.getLatestDialog();
        tap(share.findViewById(R.id.qq)); // the QQ stand-in answers that QQ is not there
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
        tap(a.findViewById(R.id.fragment_inmerchant_bt));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.weixin)); // the WeChat SDK finds no WeChat
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This button opens a second dialog, and its text is searched across the whole dialog
        // window.
        a.findViewById(R.id.fragment_inmerchant_button).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("扫码入驻微活工匠,\n体验快速下单，找靠谱师傅〜〜"));

        tap(a.findViewById(R.id.fragment_inmerchant_Record));
        // Tapping the record link starts an intent; it is taken with nextStarted and opened as its
        // own activity.
        InBisActivity records = open(nextStarted());
        ViewPager pages = records.findViewById(R.id.bisin_vp);
        // Both pager pages contain a list with the same id, so the lookup starts at each page
        // child rather than at the pager.
        RecyclerView mine = pages.getChildAt(0).findViewById(R.id.view_smartRecyView);
        waitFor(() -> mine.getAdapter() != null);
        // Two rows of three texts each: masked phone, amount and commission, where 3500.00 gives
        // 35.00 and 1200.00 gives 12.00 in the fixture.
        assertEquals("[137****0021, 3500.00元, 35.00元, 137****0022, 1200.00元, 12.00元]", rows(mine).toString());
        RecyclerView rank = pages.getChildAt(1).findViewById(R.id.view_smartRecyView);
        waitFor(() -> rank.getAdapter() != null);
        // Only the first ranking row is checked: its rank, masked phone and amount.
        assertEquals("[1, 138****1111, 880.00]", rows(rank).subList(0, 3).toString());

        a.findViewById(R.id.fragment_inmast_Record).performClick();
        InMasterActivity masters = open(nextStarted());
        RecyclerView list = masters.findViewById(R.id.view_smartRecyView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("[李师傅, 已实名, 20.00]", rows(list).toString());
    }

    @Test
    public void goldCoinsListIncomeAndExpense() {
        storeLogin(ZHANG, "123456");
        // The coin total comes in through the intent extra, and the header shows it with a unit,
        // so "320" becomes "320个".
        Intent gold = new Intent(context(), GoldActivity.class).putExtra("goldsum", "320");
        // A controller is kept here so the screen can be taken through pause, stop and destroy
        // later in the test.
        ActivityController<GoldActivity> first = MeJobsTest.screen(gold, GoldActivity.class);
        GoldActivity a = first.get();
        assertEquals("320个", text(a, R.id.glod_tv));
        ViewPager pages = a.findViewById(R.id.glod_vp);
        RecyclerView income = pages.getChildAt(0).findViewById(R.id.view_smartRecyView);
        RecyclerView expense = pages.getChildAt(1).findViewById(R.id.view_smartRecyView);
        waitFor(() -> income.getAdapter() != null && expense.getAdapter() != null);
        List<String> in = rows(income);
        // The middle cell of each row is not fixed by the test, so it is echoed back from the
        // list. Only the title and the amount are compared.
        assertEquals("[每日签到, " + in.get(1) + ", +50]", in.subList(0, 3).toString());
        // Nine texts means three income rows of three cells each.
        assertEquals(9, in.size());
        List<String> out = rows(expense);
        assertEquals("[兑换工具包, " + out.get(1) + ", -30]", out.toString());

        first.pause().stop().destroy();
        GoldActivity again = MeJobsTest.screen(gold, GoldActivity.class).get();
        RecyclerView list = ((ViewPager) again.findViewById(R.id.glod_vp)).getChildAt(0).findViewById(R.id.view_smartRecyView);
        waitFor(() -> list.getAdapter() != null); // a second visit lists the coins again
        assertEquals(9, rows(list).size());
    }

    @Test
    public void homepageShowsTheMasterTheImpressionsAndThePromises() {
        storeLogin(ZHANG, "123456");
        HomepageActivity a = start(HomepageActivity.class);
        RecyclerView promises = a.findViewById(R.id.pager_tag_list);
        // The name and the promise list load separately, so both must be ready before any field is
        // read.
        waitFor(() -> text(a, R.id.pager_name).length() > 0 && promises.getAdapter() != null);
        assertEquals("姓名：张师傅", text(a, R.id.pager_name));
        assertEquals("年龄：38", text(a, R.id.pager_age));
        assertEquals("所在地：广东省广州市", text(a, R.id.pager_location));
        assertEquals("服务城市：广州市", text(a, R.id.pager_serviceCity));
        assertEquals("服务区域：天河区、越秀区", text(a, R.id.pager_serviceArea));
        assertEquals("[准时上门, 技术过硬, 来得有点晚, 爽约]", texts(a.findViewById(R.id.pager_tag)).toString());
        assertEquals("[按时上门，超时赔付, 明码标价，不乱收费, 服务保障，售后无忧]", rows(promises).toString());
    }

    @Test
    public void statisticsCountOrdersAndIncome() {
        storeLogin(ZHANG, "123456");
        StatisticsActivity a = start(StatisticsActivity.class);
        waitFor(() -> text(a, R.id.pager_joinDate).length() > 0);
        // The same userHome payload is fetched directly with the stored token. The expected
        // numbers therefore follow the fixture rather than being written out; only the join day is
        // fixed.
        JsonObject d = call("m_api/User/userHome", "access_token", prefs("login").getString("access_token", ""))
                .getAsJsonObject("body").getAsJsonObject("userDate");
        assertEquals("加入第400天", text(a, R.id.pager_joinDate));
        assertEquals("累计赚取：" + d.get("totalAmount").getAsString() + "元", text(a, R.id.pager_totalAmount));
        assertEquals(d.getAsJsonObject("finishOrder").get("thirtyDay").getAsString(), text(a, R.id.pager_finishOrder30));
        assertEquals(d.getAsJsonObject("quoteOrder").get("sevenDay").getAsString(), text(a, R.id.pager_quoteOrder7));
        assertEquals(d.get("thisMonth").getAsString(), text(a, R.id.pager_thisMonth));
        // This keeps the comparisons above from passing when both sides are empty or zero.
        assertTrue(Double.parseDouble(d.get("totalAmount").getAsString()) > 0);
    }

    @Test
    public void comprehensiveScoreShowsRatesAndOpensTheRules() {
        storeLogin(ZHANG, "123456");
        SyntheticalActivity a = start(SyntheticalActivity.class);
        waitFor(() -> text(a, R.id.synth_status).length() > 0);
        assertEquals("服务综合：服务优秀，继续保持", text(a, R.id.synth_status));
        assertEquals("96", text(a, R.id.synth_score));
        assertEquals("33%", text(a, R.id.synth_good)); // one good comment of three
        assertEquals("98%", text(a, R.id.synth_appoint));
        assertEquals("2次", text(a, R.id.synth_complain));
        tap(a.findViewById(R.id.synth_punish));
        Intent punish = nextStarted();
        // Both rule buttons open ShowLinkActivity with a link extra. Only the ending of the link
        // is compared.
        assertEquals(ShowLinkActivity.class.getName(), punish.getComponent().getClassName());
        assertTrue(punish.getStringExtra("link").endsWith("h5/service_punish.html"));
        tap(a.findViewById(R.id.synth_rule));
        assertTrue(nextStarted().getStringExtra("link").endsWith("h5/service_rule.html"));
    }

    @Test
    public void commentsAreFilteredAndAnsweredOnce() {
        storeLogin(ZHANG, "123456");
        AssessActivity a = start(AssessActivity.class);
        ListView list = a.findViewById(R.id.assess_list);
        waitFor(() -> list.getAdapter() != null);
        // The filter label carries its count, here one middle-rated comment out of the three
        // listed.
        assertEquals("中评(1)", text(a, R.id.assess_rb3));
        assertEquals(3, list.getAdapter().getCount());
        a.findViewById(R.id.assess_rb3).performClick();
        // Clicking the filter reloads the list, so the test waits until exactly one row is left.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("安装还行，就是来得有点晚"));
        tapRow(list, 0);
        Intent detail = nextStarted();
        // The row passes the comment id 502 to the detail screen.
        assertEquals(502, detail.getIntExtra("id", 0));
        AssessManageActivity m = open(detail);
        // The detail layout stays hidden until the comment has loaded.
        waitFor(() -> m.findViewById(R.id.assessmanage_layout).getVisibility() == View.VISIBLE);
        assertEquals("中评", text(m, R.id.manage_status));
        assertEquals("获得成长值：+2个", text(m, R.id.manage_exp));
        assertEquals(View.GONE, m.findViewById(R.id.manage_me).getVisibility());
        tap(m.findViewById(R.id.assess_button));
        // An empty reply is refused with a toast before anything is sent.
        assertEquals("请输入您的回评~", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.assess_edit)).setText("抱歉来晚了，下次一定准时");
        tap(m.findViewById(R.id.assess_button));
        waitToast("回复成功~");
        assertEquals("抱歉来晚了，下次一定准时", text(m, R.id.manage_message));
        assertEquals(View.GONE, m.findViewById(R.id.manage_eva).getVisibility());
        // The reply is also checked on the server, on its stored comment at index 1.
        assertEquals("抱歉来晚了，下次一定准时", server.state().comments.get(1).get("master_evaluate").getAsString());
    }

    @Test
    public void feedbackIsSentWithItsTypeAndAPhoto() throws Exception {
        storeLogin(ZHANG, "123456");
        FeedbackActivity a = start(FeedbackActivity.class);
        tap(a.findViewById(R.id.feed_button));
        // With no text entered, submitting only shows this toast.
        assertEquals("请输入要反馈的意见~", ShadowToast.getTextOfLatestToast());
        // The second type button is stored by the server as 功能建议.
        a.findViewById(R.id.feed_rb2).performClick();
        ((EditText) a.findViewById(R.id.feed_message)).setText("希望能按距离排序订单");
        pickPhoto(a, a.findViewById(R.id.recyclerView1));
        tap(a.findViewById(R.id.feed_button));
        waitToast("提交成功，我们会正确对待您的问题给您答复~");
        // A successful submit closes the screen.
        assertTrue(a.isFinishing());
        // The feedback just sent is the last entry in the server's list.
        JsonObject f = server.state().feedbacks.get(server.state().feedbacks.size() - 1);
        assertEquals("功能建议", f.get("type").getAsString());
        assertEquals("希望能按距离排序订单", f.get("content").getAsString());
        // The photo was uploaded, so the stored image is a server URL under img/u.
        assertTrue(f.get("img").getAsString().startsWith(server.baseUrl() + "img/u"));
    }

    @Test
    public void complaintsAreListedByStateWithTheirDetails() {
        storeLogin(ZHANG, "123456");
        ComplaintActivity a = start(ComplaintActivity.class);
        // The state buttons show counts, so waiting for "1" means the counts have arrived.
        waitFor(() -> text(a, R.id.complaint_rb1).equals("1"));
        assertEquals("1", text(a, R.id.complaint_rb2));
        ViewPager pages = a.findViewById(R.id.complaint_viewpager);
        // Each pager page holds its own complaint_list, so each list is found under its page
        // child.
        ListView waiting = pages.getChildAt(0).findViewById(R.id.complaint_list);
        ListView done = pages.getChildAt(1).findViewById(R.id.complaint_list);
        waitFor(() -> waiting.getAdapter() != null && done.getAdapter() != null);
        tapRow(waiting, 1); // row 0 is the list's header
        Intent open = nextStarted();
        assertEquals(601, open.getIntExtra("complaint", 0));
        ComplaintDetailsActivity d = open(open);
        waitFor(() -> text(d, R.id.complaint_type).length() > 0);
        // A complaint that is still waiting shows this placeholder in the result field.
        assertEquals("暂无处理结果", text(d, R.id.complaint_type));
        assertEquals("师傅迟到两个小时", text(d, R.id.complaint_content));
        tapRow(done, 1);
        ComplaintDetailsActivity h = open(nextStarted());
        waitFor(() -> text(h, R.id.complaint_type).length() > 0);
        assertEquals("投诉处理成功", text(h, R.id.complaint_status));
        assertEquals("经核实，师傅已上门加固，投诉已处理", text(h, R.id.complaint_type));
        // Tapping the first evidence image opens ImageActivity with the full URL list as an extra.
        tapRow(h.findViewById(R.id.complaint_details_grid), 0);
        Intent images = nextStarted();
        assertEquals(ImageActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(server.baseUrl() + "img/complaint1.png", images.getStringArrayListExtra("list").get(0));
    }

    @Test
    public void platformRulesOpenTheirPages() {
        storeLogin(ZHANG, "123456");
        StandardActivity a = start(StandardActivity.class);
        GridView grid = a.findViewById(R.id.standard_grid);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("[师傅服务规范, 平台处罚规则, 接单流程说明]", rows(grid).toString());
        // The third rule, at position 2, opens the order-taking page.
        tapRow(grid, 2);
        Intent link = nextStarted();
        assertEquals(ShowLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.baseUrl() + "h5/how_take_order.html", link.getStringExtra("link"));
    }

    @Test
    public void recordScreensShowServerErrorsAndLeaveForLoginOnAStaleToken() {
        storeLogin(ZHANG, "123456");
        // Comment 501 has already been answered, which shows as the existing message below.
        AssessManageActivity m = open(new Intent(context(), AssessManageActivity.class).putExtra("id", 501));
        waitFor(() -> m.findViewById(R.id.assessmanage_layout).getVisibility() == View.VISIBLE);
        assertEquals("谢谢您的认可！", text(m, R.id.manage_message));
        ((EditText) m.findViewById(R.id.assess_edit)).setText("再次感谢");
        tap(m.findViewById(R.id.assess_button));
        // The server refuses a second reply to the same comment, and the screen shows its message.
        waitToast("您已回复过该评论");
        open(new Intent(context(), ComplaintDetailsActivity.class).putExtra("complaint", 999));
        // An unknown complaint id makes the detail screen show the server's error text.
        waitToast("投诉不存在");

        // commit writes synchronously, so every screen opened below reads the unknown token.
        prefs("login").edit().putString("access_token", "stale").commit();
        Class<?>[] screens = {HomepageActivity.class, StatisticsActivity.class, SyntheticalActivity.class,
                StandardActivity.class, AssessActivity.class, ComplaintActivity.class, GoldActivity.class};
        // The number of LoginActivity starts expected from each screen, matched by index to
        // screens; ComplaintActivity, for instance, must start it three times in a row.
        int[] calls = {2, 1, 1, 1, 1, 3, 2};
        for (int i = 0; i < screens.length; i++) {
            // Clearing the toasts makes the check at the end see this screen's toast, not one left
            // over from the previous screen.
            ShadowToast.reset();
            open(new Intent(context(), screens[i]));
            for (int c = 0; c < calls[i]; c++)
                assertEquals(screens[i].getSimpleName(), LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        }
    }
}
