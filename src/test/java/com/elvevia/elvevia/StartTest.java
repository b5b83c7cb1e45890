/*
 * Checks where AppStartActivity sends the user: a settings dialog when offline, the guide on first
 * launch and login with no stored session or a rejected one. A stored account goes to the
 * service-info, authentication, review or main screen, depending on its state. launch builds the
 * launcher and returns the intent it started, so each call reads the route of one launch.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvevia.elvevia.activity.AppStartActivity;
import com.elvevia.elvevia.activity.AuthenticationActivity;
import com.elvevia.elvevia.activity.ExamineActivity;
import com.elvevia.elvevia.activity.LeadActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launcher routes the session; the first launch shows the guide. */
public class StartTest extends AppTestBase {

    /**
     * Runs the launcher through setup and returns the next started intent from the base class.
     */
    private Intent launch() {
        Robolectric.buildActivity(AppStartActivity.class).setup();
        return nextStarted();
    }

    @Test
    public void withoutNetworkAsksToOpenTheSettings() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the launcher treat the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AppStartActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您的手机当前处于未联网状态，需要跳转设置吗？"));
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageLeadsToLogin() {
        Intent guide = launch();
        assertEquals(LeadActivity.class.getName(), guide.getComponent().getClassName());
        // The first launch clears the start flag in the login preferences.
        assertTrue(!prefs("login").getBoolean("start", true));
        LeadActivity lead = open(guide);
        ViewPager pager = lead.findViewById(R.id.lead_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Selects the last of the three pages; its jump view exists only once the pager has built
        // that page, hence the wait.
        pager.setCurrentItem(2);
        waitFor(() -> lead.findViewById(R.id.pager3_jump) != null);
        View jump = lead.findViewById(R.id.pager3_jump);
        jump.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutStoredLoginOpensLogin() {
        // A false start flag skips the guide, and with no stored login the launcher goes to login.
        prefs("login").edit().putBoolean("start", false).commit();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedLoginRoutesByInfoAndReviewState() {
        // Each storeLogin replaces the stored account; the accounts differ in state as noted
        // beside each.
        storeLogin("13800000002", "123456"); // info not complete
        Intent register = launch();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The launcher passes key 1, unlike the 0 the register flow passes.
        assertEquals(1, register.getIntExtra("key", 0));
        storeLogin("13800000003", "123456"); // not authenticated
        assertEquals(AuthenticationActivity.class.getName(), launch().getComponent().getClassName());
        storeLogin("13800000005", "123456"); // rejected
        Intent examine = launch();
        assertEquals(ExamineActivity.class.getName(), examine.getComponent().getClassName());
        // A rejection arrives as isCheck 3 along with the server's reason text.
        assertEquals(3, examine.getIntExtra("isCheck", 0));
        assertEquals("身份证照片不清晰，请重新上传", examine.getStringExtra("checkDesc"));
    }

    @Test
    public void approvedMasterReachesTheMainScreenWithFourTabs() {
        storeLogin("13800000000", "123456");
        Intent main = launch();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = open(main);
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void rejectedTokenLeadsToLogin() {
        // The stored login flag is set with a token the server does not accept.
        prefs("login").edit().putBoolean("start", false).putBoolean("Login", true).putString("access_token", "stale").commit();
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }
}
