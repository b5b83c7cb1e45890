/*
 * Drives the account screens through Robolectric against the test server that AppTestBase sets up:
 * login, routing by profile and review state, the review screen, password reset by SMS code,
 * password change, logout and the update offer. Helpers type into fields, click past the app's
 * click throttle, and idle the main looper until toasts or started activities appear, since server
 * answers arrive there asynchronously. Each test then checks the screens, the "login"
 * SharedPreferences, the App's access token and the server's recorded state, such as its token map
 * and stored passwords.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvevia.elvevia.activity.AuthenticationActivity;
import com.elvevia.elvevia.activity.ExamineActivity;
import com.elvevia.elvevia.activity.ForgetActivity;
import com.elvevia.elvevia.activity.ForgetPhoneActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.ModifyLoginActivity;
import com.elvevia.elvevia.activity.RegisterActivity;
import com.elvevia.elvevia.activity.SettingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, review status, passwords and log out, update check. */
public class AccountJobsTest extends AppTestBase {

    /** A guarded click (ClickUtils lets one through per 500 ms of real time). */
    static void click(View v) {
        // Sleeping before the click means at least 510 ms have passed since any earlier helper
        // click, 10 ms beyond the throttle window, even when two clicks follow each other
        // directly.
        pause();
        v.performClick();
    }

    static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for this toast (the latest one). */
    static void toast(String text) {
        // Polls until the latest toast has exactly this text, and fails once AppTestBase's timeout
        // runs out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting makes a later toast call wait for a fresh toast instead of matching this one
        // again when the same text repeats.
        ShadowToast.reset();
    }

    /** Waits for the next started activity, checks its class and returns its intent. */
    static Intent started(Class<?> type) {
        Intent next = nextStarted();
        // Compares class names, so the started intent must name an explicit component; an implicit
        // intent would throw on its null component.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Clicks a button of the latest dialog (DialogUtil: dialog_true confirms). */
    static void confirm(int id) {
        // Clicks the given id in whichever dialog was shown last, so it only works once the dialog
        // is showing.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Builds a fresh LoginActivity on each call, puts the phone into login_pass and the password
     * into login_name, then clicks; callers wait for the outcome with toast or started.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_pass, phone);
        type(login, R.id.login_name, password);
        click(login.findViewById(R.id.login_button));
        return login;
    }

    @Test
    public void logInStoresTheSessionAndOpensMain() {
        LoginActivity login = login("13800000000", "123456");
        started(MainActivity.class);
        assertTrue(login.isFinishing());
        // The saved token must be one the server issued for this phone, and App must hold the same
        // value for later requests.
        String token = prefs("login").getString("access_token", "");
        assertEquals("13800000000", server.state().tokens.get(token));
        assertEquals(token, App.Companion.getAccess_token());
        assertTrue(prefs("login").getBoolean("Login", false));
        assertEquals("13800000000", prefs("login").getString("phone", ""));
        JsonObject user = server.state().user("13800000000");
        // The device id sent at login must match the push registration id stored in the same
        // preferences.
        assertEquals(prefs("login").getString("RegistrationID", null), user.get("device_id").getAsString());
        // 1.0 is the version the app reports, the same one SettingActivity shows as V1.0.
        assertEquals("1.0", user.get("versions").getAsString());
    }

    @Test
    public void logInRoutesByInfoAndReviewState() {
        // The server's accounts ending 0002, 0003 and 0004 each route to a different screen; the
        // first two pass key 1.
        login("13800000002", "123456");
        toast("您还没有完善信息哦~");
        assertEquals(1, started(RegisterActivity.class).getIntExtra("key", 0));
        login("13800000003", "123456");
        toast("您还没有认证信息哦~");
        assertEquals(1, started(AuthenticationActivity.class).getIntExtra("key", 0));
        login("13800000004", "123456");
        Intent examine = started(ExamineActivity.class);
        assertEquals(1, examine.getIntExtra("isCheck", 0));
        assertEquals("实名认证审核中", examine.getStringExtra("checkDesc"));
    }

    @Test
    public void logInChecksTheFieldsAndShowsTheRefusal() {
        // Ten digits fail the phone check and five characters fail the length check; the toasts
        // are read without waiting because these checks run synchronously.
        login("1380000000", "123456");
        assertEquals("请输入正确的手机号~", ShadowToast.getTextOfLatestToast());
        login("13800000000", "12345");
        assertEquals("请输入6-20位数密码~", ShadowToast.getTextOfLatestToast());
        LoginActivity login = login("13800000000", "654321");
        // While the refused request is pending the button is disabled; after the refusal toast it
        // is enabled again with its original label, and no token is stored.
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        toast("账号或密码错误");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertEquals("登录", text(login, R.id.login_button));
        assertTrue(prefs("login").getString("access_token", "").isEmpty());
    }

    @Test
    public void rejectedMasterSeesTheReasonAndCanResubmit() {
        login("13800000005", "123456");
        ExamineActivity examine = open(started(ExamineActivity.class));
        // containsAll checks that all four texts are present but not their order.
        assertTrue(texts(examine.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "未通过", "身份证照片不清晰，请重新上传", "（您可以再次提交认证）", "重新认证")));
        // Resubmitting opens AuthenticationActivity with key 1 and closes the review screen.
        click(examine.findViewById(R.id.examine_button));
        assertEquals(1, started(AuthenticationActivity.class).getIntExtra("key", 0));
        assertTrue(examine.isFinishing());
        // saving service info or the authentication passes the number 6 there, which is no reason to show
        ExamineActivity resaved = open(new Intent(context(), ExamineActivity.class).putExtra("isCheck", 3).putExtra("checkDesc", 6));
        // An int extra here leaves the reason line empty instead of showing a number.
        assertEquals("", text(resaved, R.id.examine_text2));

        login("13800000004", "123456");
        ExamineActivity waiting = open(started(ExamineActivity.class));
        // In the waiting state the screen shows its status text and hides the resubmit button.
        assertEquals("审核中", text(waiting, R.id.examine_text1));
        assertEquals(View.GONE, waiting.findViewById(R.id.examine_button).getVisibility());
        // examine_id leads to LoginActivity with FLAG_ACTIVITY_CLEAR_TASK; testing a single bit
        // allows other flags to be set too.
        click(waiting.findViewById(R.id.examine_id));
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_forget));
        ForgetPhoneActivity step1 = open(started(ForgetPhoneActivity.class));
        type(step1, R.id.forget_code_phone, "1380000000");
        // The send button stays disabled for ten digits and turns on at eleven, so the check runs
        // as the text changes.
        assertFalse(step1.findViewById(R.id.forget_code_send).isEnabled());
        type(step1, R.id.forget_code_phone, "13800000001");
        assertTrue(step1.findViewById(R.id.forget_code_send).isEnabled());
        click(step1.findViewById(R.id.forget_code_send));
        toast("验证码已发送~");
        Intent next = started(ForgetActivity.class);
        assertEquals("13800000001", next.getStringExtra("phone"));
        assertTrue(step1.isFinishing());

        ForgetActivity step2 = open(next);
        assertEquals("验证码已发送至13800000001请注意查收", text(step2, R.id.forget_phone));
        // The code typed is the one the server recorded as sent to this phone for the update
        // purpose.
        type(step2, R.id.forget_code, server.state().lastSms("update", "13800000001"));
        type(step2, R.id.forget_pass, "abc12345");
        type(step2, R.id.forget_again, "abc12345");
        click(step2.findViewById(R.id.forget_button));
        toast("密码修改成功，请用新密码登陆~");
        assertTrue(step2.isFinishing());
        // The server stores the new password, and a fresh login with it reaches MainActivity.
        assertEquals("abc12345", server.state().user("13800000001").get("password").getAsString());
        login("13800000001", "abc12345");
        started(MainActivity.class);
    }

    @Test
    public void passwordResetChecksTheFieldsAndTheCode() {
        ForgetPhoneActivity step1 = Robolectric.buildActivity(ForgetPhoneActivity.class).setup().get();
        type(step1, R.id.forget_code_phone, "13912345678");
        click(step1.findViewById(R.id.forget_code_send));
        // An unregistered phone gets the server's refusal toast.
        toast("该手机号未注册");

        // Opened directly, step 2 needs only the phone extra, and its own button requests a new
        // code.
        ForgetActivity step2 = open(new Intent(context(), ForgetActivity.class).putExtra("phone", "13800000001"));
        click(step2.findViewById(R.id.forget_code_button));
        toast("验证码已发送~");
        assertFalse(step2.findViewById(R.id.forget_code_button).isEnabled());
        // After sending, the button is disabled and shows a countdown label.
        assertTrue(text(step2, R.id.forget_code_button).endsWith("s后重新获取"));
        type(step2, R.id.forget_code, "12345");
        click(step2.findViewById(R.id.forget_button));
        // With five digits the code error appears while the password fields are still empty, so
        // the code is checked before them.
        assertEquals("请输入正确的验证码~", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that cannot match: if the last code sent was 000000 the test
        // types 111111, otherwise 000000, so only the server rejects it.
        String wrong = "000000".equals(server.state().lastSms("update", "13800000001")) ? "111111" : "000000";
        type(step2, R.id.forget_code, wrong);
        // Seventeen characters exceed the 6 to 20 range.
        type(step2, R.id.forget_pass, "12345678901234567");
        click(step2.findViewById(R.id.forget_button));
        assertEquals("请输入6-20位密码~", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.forget_pass, "abc12345");
        type(step2, R.id.forget_again, "abc1234");
        click(step2.findViewById(R.id.forget_button));
        assertEquals("两次密码输入不一致~", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.forget_again, "abc12345");
        click(step2.findViewById(R.id.forget_button));
        // Once every local check passes, the server rejects the code, the screen stays open and
        // the stored password is still 123456.
        toast("验证码错误");
        assertFalse(step2.isFinishing());
        assertEquals("123456", server.state().user("13800000001").get("password").getAsString());
    }

    @Test
    public void loginPasswordIsChangedAndTheMasterLogsInAgain() {
        // storeLogin writes the session the way login does, skipping the login screen.
        String token = storeLogin("13800000000", "123456");
        ModifyLoginActivity modify = Robolectric.buildActivity(ModifyLoginActivity.class).setup().get();
        type(modify, R.id.modify_pass, "123456");
        type(modify, R.id.modify_new_pass, "new654321");
        type(modify, R.id.modify_again_pass, "new654321");
        click(modify.findViewById(R.id.modify_button));
        // The request goes out only after the confirmation dialog's dialog_true button.
        confirm(R.id.dialog_true);
        toast("修改成功");
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("new654321", server.state().user("13800000000").get("password").getAsString());
        // The change also removes the old token from the server, and the cleared task sends the
        // master back to login.
        assertFalse(server.state().tokens.containsKey(token));
        login("13800000000", "new654321");
        started(MainActivity.class);
    }

    @Test
    public void passwordChangeChecksTheFieldsTheOldPasswordAndTheSession() {
        storeLogin("13800000000", "123456");
        ModifyLoginActivity modify = Robolectric.buildActivity(ModifyLoginActivity.class).setup().get();
        // Each local check is hit in turn: empty old password, a five-character new password, then
        // a mismatched repeat.
        click(modify.findViewById(R.id.modify_button));
        assertEquals("请输入原密码~", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_pass, "000000");
        type(modify, R.id.modify_new_pass, "12345");
        click(modify.findViewById(R.id.modify_button));
        assertEquals("请输入6-20位密码~", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_new_pass, "new654321");
        type(modify, R.id.modify_again_pass, "new65432");
        click(modify.findViewById(R.id.modify_button));
        assertEquals("请再次确认您的密码~", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_again_pass, "new654321");
        click(modify.findViewById(R.id.modify_button));
        confirm(R.id.dialog_true);
        // The wrong old password passes the local checks and is refused only by the server.
        toast("原密码错误");
        assertEquals("123456", server.state().user("13800000000").get("password").getAsString());

        // Only the stored preference is overwritten, so the request carries a token the server
        // does not know; that ends at LoginActivity and leaves the password unchanged.
        prefs("login").edit().putString("access_token", "stale").commit();
        type(modify, R.id.modify_pass, "123456");
        click(modify.findViewById(R.id.modify_button));
        confirm(R.id.dialog_true);
        toast("请重新登录");
        started(LoginActivity.class);
        assertEquals("123456", server.state().user("13800000000").get("password").getAsString());
    }

    @Test
    public void logOutEndsTheSession() {
        String token = storeLogin("13800000000", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While logged in, settings shows the app version and the logout entry.
        assertEquals("V1.0", text(setting, R.id.set_sum));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.set_edit).getVisibility());
        click(setting.findViewById(R.id.set_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您确定要退出登录？"));
        confirm(R.id.dialog_true);
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Reading with default true proves the Login key exists and is false; the token is also
        // gone from the server.
        assertFalse(prefs("login").getBoolean("Login", true));
        assertFalse(server.state().tokens.containsKey(token));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new settings screen hides the logout entry once logged out.
        assertEquals(View.GONE, again.findViewById(R.id.set_edit).getVisibility());
    }

    @Test
    public void newerVersionOnThePlatformOffersTheDownload() {
        JsonObject version = server.state().data.getAsJsonObject("version");
        // Raising the server's version code to 2 and its name to 1.1 makes MainActivity's check
        // find a newer version.
        version.addProperty("versionsCode", 2);
        version.addProperty("versions", "1.1");
        storeLogin("13800000000", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog appears only after the version answer is handled on the main looper, hence
        // the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
        assertEquals("是否更新到新版本1.1", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the download manager is queried.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, for the download page under the server's base URL.
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.database.Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals(server.baseUrl() + "h5/download.html", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
