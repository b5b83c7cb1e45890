/*
 * Tests the master's profile screens against the fake server: the profile header, avatar upload
 * through pick and crop, the level page, self-introduction, emergency contact, service info and
 * contractor certification, then input errors and stale-token redirects. Screens opened through
 * screen or start are kept in a static list and destroyed after each test; others are opened
 * through the base class or built directly. Photos are written into the cache folder and returned
 * as picker results, so no real album or camera is used. Each change is checked both on screen and
 * in the server's user record.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvevia.elvevia.activity.CSCA;
import com.elvevia.elvevia.activity.EnsureActivity;
import com.elvevia.elvevia.activity.GradeActivity;
import com.elvevia.elvevia.activity.IntroduceActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.NumberActivity;
import com.elvevia.elvevia.activity.PresonActivity;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.activity.SuggestActivity;
import com.elvevia.elvevia.activity.UrgentActivity;
import com.elvevia.elvevia.activity.certification.ContractorCertificationActivity;
import com.elvevia.elvevia.util.clipphoto.ClipImageActivity;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Profile and avatar, level, self-introduction, emergency contact, service info, contractor certification. */
public class MeJobsTest extends AppTestBase {

    /**
     * ZHANG has the profile data asserted below and a paid deposit; LI has no deposit.
     */
    static final String ZHANG = "13800000000", LI = "13800000001";

    /** Waits out the app's double-tap guard (500 ms of real time since the last accepted tap). */
    static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Taps only after the guard pause, so successive taps within a test are all accepted.
     */
    static void tap(View v) {
        pause();
        v.performClick();
    }

    /** Taps row i of a list, as the user does. */
    static void tapRow(AdapterView<?> list, int i) {
        pause();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest toast has exactly this text; an earlier toast with the same text
     * already satisfies it, which is why ShadowToast is reset before a repeat.
     */
    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the main looper's queued tasks, such as dialogs or view updates posted after a tap.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screens opened here are closed after each test, so their EventBus subscribers leave with them. */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * setup() creates, starts, resumes and shows the activity; the controller is recorded so
     * closeAll can destroy it.
     */
    static <T extends Activity> ActivityController<T> screen(Intent intent, Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

    /**
     * Opens a screen with a plain intent and returns the activity itself.
     */
    static <T extends Activity> T start(Class<T> type) {
        return screen(new Intent(context(), type), type).get();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // Screens already destroyed during a test are skipped; the list is then cleared so the
        // next test starts empty.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.destroy();
        screens.clear();
    }

    JsonObject user(String phone) {
        return server.state().user(phone);
    }

    /** A small PNG in the app's cache folder, as a picked photo. */
    static File photo() throws Exception {
        // nanoTime in the name gives each call its own file, so several photos in one test never
        // overwrite each other.
        File f = new File(context().getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes the decoded bytes of the encoded image into the file.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
        return f;
    }

    /** Adds one photo through the picker grid's add tile, as the user picks it in the album. */
    static void pickPhoto(Activity a, RecyclerView grid) throws Exception {
        // The looper is idled first so the grid has laid out its tiles before its last child is
        // tapped.
        idle();
        tap(grid.getChildAt(grid.getChildCount() - 1));
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list), 1); // 相册
        // The picker started for result is answered with one ImageItem whose path is the new file.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<ImageItem> items = new ArrayList<>();
        ImageItem item = new ImageItem();
        item.path = photo().getAbsolutePath();
        items.add(item);
        shadowOf(a).receiveResult(picker.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // Idles again so the grid shows the added photo before the caller goes on.
        idle();
    }

    @Test
    public void profileShowsTheMasterAndANewAvatarIsUploaded() throws Exception {
        storeLogin(ZHANG, "123456");
        // Camera and storage permissions are granted first so the header tap gets its choice
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PresonActivity a = start(PresonActivity.class);
        waitFor(() -> text(a, R.id.basics_name).length() > 0);
        assertEquals("张师傅(已实名认证)", text(a, R.id.basics_name));
        assertEquals("三级工匠", text(a, R.id.basics_grade));
        assertEquals("13900000001", text(a, R.id.basics_urgent));
        assertEquals("从业十年，擅长家具安装与家居维修。", text(a, R.id.basics_introduce));
        tap(a.findViewById(R.id.basics_sl)); // the sample head photo
        Dialog sample = ShadowDialog.getLatestDialog();
        assertTrue(sample.isShowing());
        sample.findViewById(R.id.lookimg_close).performClick();

        tap(a.findViewById(R.id.basics_header));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The album choice sends an ACTION_PICK intent, which is answered with the file's Uri.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The picked image then goes to ClipImageActivity for result; the test opens it, confirms
        // the crop and passes its result code and intent back to the profile.
        Intent clip = shadowOf(a).getNextStartedActivityForResult().intent;
        ClipImageActivity crop = open(clip);
        crop.findViewById(R.id.clip_image_ok).performClick();
        shadowOf(a).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitToast("上传成功~");
        String head = user(ZHANG).get("head").getAsString();
        // The uploaded avatar's URL, stored on the server, lies under img/u of the server's base
        // URL.
        assertTrue(head, head.startsWith(server.baseUrl() + "img/u"));
    }

    @Test
    public void levelShowsTheGradeAndTheExperienceStillNeeded() {
        storeLogin(ZHANG, "123456");
        PresonActivity p = start(PresonActivity.class);
        // Taps the grade only once it shows, so the level screen opens for a loaded profile.
        waitFor(() -> text(p, R.id.basics_grade).equals("三级工匠"));
        tap(p.findViewById(R.id.basics_grade));
        GradeActivity a = open(nextStarted());
        waitFor(() -> text(a, R.id.grade_user_level).length() > 0);
        assertEquals("三级工匠", text(a, R.id.grade_user_level));
        assertEquals("还差1500经验成长至微活工匠四级工匠", text(a, R.id.grade_next_exp));
        assertEquals("3000", text(a, R.id.grade_four1));
        // The third-level marker is visible and the second-level one invisible for a third-level
        // master.
        assertEquals(View.VISIBLE, a.findViewById(R.id.grade_level_three1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.grade_level_two1).getVisibility());
        tap(a.findViewById(R.id.master_level_url));
        Intent link = nextStarted();
        assertEquals(ShowLinkActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("link").startsWith(server.baseUrl() + "h5/"));
    }

    @Test
    public void selfIntroductionIsShownAndRewrittenWithAPhoto() throws Exception {
        storeLogin(ZHANG, "123456");
        SuggestActivity s = start(SuggestActivity.class);
        waitFor(() -> text(s, R.id.suggest_message).length() > 0);
        assertEquals("从业十年，擅长家具安装与家居维修。", text(s, R.id.suggest_message));
        // The stored introduction has exactly one grid entry.
        assertEquals(1, ((GridView) s.findViewById(R.id.suggest_grid)).getAdapter().getCount());
        // The edit action finishes this screen and starts IntroduceActivity.
        tap(s.findViewById(R.id.action_right));
        assertTrue(s.isFinishing());
        IntroduceActivity a = open(nextStarted());
        tap(a.findViewById(R.id.introduce_button));
        // Submitting an empty description only gives a prompt toast.
        assertEquals("请输入个人描述~", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.introduce_message)).setText("专注卫浴安装");
        pickPhoto(a, a.findViewById(R.id.introduce_recycler));
        tap(a.findViewById(R.id.introduce_button));
        waitToast("提交成功~");
        assertTrue(a.isFinishing());
        // Both the new text and the uploaded photo's URL end up in the server record.
        assertEquals("专注卫浴安装", user(ZHANG).get("self_introduction").getAsString());
        JsonObject img = user(ZHANG).getAsJsonArray("introduce_img").get(0).getAsJsonObject();
        assertTrue(img.get("img_url").getAsString().startsWith(server.baseUrl() + "img/u"));
    }

    @Test
    public void emergencyContactIsChangedAfterTheLengthCheck() {
        storeLogin(ZHANG, "123456");
        ActivityController<PresonActivity> profile = screen(new Intent(context(), PresonActivity.class), PresonActivity.class);
        PresonActivity p = profile.get();
        waitFor(() -> text(p, R.id.basics_urgent).equals("13900000001"));
        tap(p.findViewById(R.id.basics_urgent));
        UrgentActivity a = open(nextStarted());
        EditText phone = a.findViewById(R.id.urgent_phone);
        // Ten digits fail the length check with a toast; eleven digits are sent and saved.
        phone.setText("1391234567");
        tap(a.findViewById(R.id.action_right));
        assertEquals("请输入正确的手机号码~", ShadowToast.getTextOfLatestToast());
        phone.setText("13912345678");
        tap(a.findViewById(R.id.action_right));
        waitToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("13912345678", user(ZHANG).get("emergency_phone").getAsString());
        profile.pause().resume(); // back on the profile, which reloads after the change
        waitFor(() -> text(p, R.id.basics_urgent).equals("13912345678"));
    }

    @Test
    public void serviceInfoChangesTeamSizeTruckAndGuaranteePeriod() {
        storeLogin(ZHANG, "123456");
        PresonActivity p = start(PresonActivity.class);
        waitFor(() -> text(p, R.id.basics_name).length() > 0);
        // Switches the profile to its service info tab; idling lets the tab fill.
        tap(p.findViewById(R.id.preson_rb2));
        idle();
        assertEquals("家具安装、家居维修、卫浴安装", text(p, R.id.service_name));
        assertEquals("天河区、越秀区", text(p, R.id.service_adress));
        assertEquals("有货车", text(p, R.id.service_train));
        assertEquals("3", text(p, R.id.service_number));

        tap(p.findViewById(R.id.service_number));
        NumberActivity n = open(nextStarted());
        // An empty team size gives a prompt; "5" is then saved and shown on the still-open
        // profile.
        tap(n.findViewById(R.id.action_right));
        assertEquals("请输入团队人数~", ShadowToast.getTextOfLatestToast());
        ((EditText) n.findViewById(R.id.number_person)).setText("5");
        tap(n.findViewById(R.id.action_right));
        waitToast("提交成功");
        assertEquals("5", text(p, R.id.service_number));
        assertEquals(5, user(ZHANG).get("employee_num").getAsInt());

        tap(p.findViewById(R.id.service_train));
        Dialog trucks = ShadowDialog.getLatestDialog();
        tapRow(trucks.findViewById(R.id.list_dialog_list), 1); // 无货车
        // Confirming sends the chosen row, and is_has_car becomes 0 for the no-truck choice.
        trucks.findViewById(R.id.list_dialog_ensure).performClick();
        waitToast("修改成功");
        assertEquals("无货车", text(p, R.id.service_train));
        assertEquals(0, user(ZHANG).get("is_has_car").getAsInt());

        tap(p.findViewById(R.id.service_promise));
        Intent promise = nextStarted();
        // The current guarantee period of 18 preselects csca_r2; choosing csca_r3 saves 24.
        assertEquals(18, promise.getIntExtra("guarantee_period", 0));
        CSCA c = open(promise);
        assertTrue(((RadioButton) c.findViewById(R.id.csca_r2)).isChecked());
        c.findViewById(R.id.csca_r3).performClick();
        tap(c.findViewById(R.id.csca_b));
        waitToast("修改成功~");
        assertTrue(c.isFinishing());
        assertEquals(24, user(ZHANG).get("guarantee_period").getAsInt());
    }

    @Test
    public void contractorCertificationNeedsTheAgreementAndADeposit() {
        storeLogin(LI, "123456");
        ContractorCertificationActivity a = start(ContractorCertificationActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        // Without the agreement ticked, the certification button opens no dialog, so the latest
        // dialog stays the same.
        tap(a.findViewById(R.id.btn_to_certification));
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        a.findViewById(R.id.radio_btn_certification).performClick(); // ticks the agreement
        tap(a.findViewById(R.id.btn_to_certification));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("申请承包商认证需先缴纳保证金，是否前往缴纳？"));
        // Confirming the tip starts the deposit screen with is_deposit 0 and LI's balance 2000.00,
        // and LI stays uncertified.
        tip.findViewById(R.id.btn_to_commit).performClick();
        Intent ensure = nextStarted();
        assertEquals(EnsureActivity.class.getName(), ensure.getComponent().getClassName());
        assertEquals(0, ensure.getIntExtra("is_deposit", 1));
        assertEquals("2000.00", ensure.getStringExtra("balance"));
        assertEquals(0, user(LI).get("is_contractor").getAsInt());

        storeLogin(ZHANG, "123456"); // deposit paid: certified at once
        ContractorCertificationActivity b = start(ContractorCertificationActivity.class);
        b.findViewById(R.id.radio_btn_certification).performClick();
        tap(b.findViewById(R.id.btn_to_certification));
        waitFor(() -> user(ZHANG).get("is_contractor").getAsInt() == 1);
    }

    @Test
    public void profileScreensShowServerErrorsAndLeaveForLoginOnAStaleToken() {
        storeLogin(ZHANG, "123456");
        UrgentActivity u = start(UrgentActivity.class);
        ((EditText) u.findViewById(R.id.urgent_phone)).setText("1391234567a");
        tap(u.findViewById(R.id.action_right));
        waitToast("请输入正确的手机号码");
        NumberActivity n = start(NumberActivity.class);
        ((EditText) n.findViewById(R.id.number_person)).setText("五");
        tap(n.findViewById(R.id.action_right));
        waitToast("请输入正确的团队人数");
        assertFalse(n.isFinishing());
        // start returns the activity, so the save button can be tapped at once with no period
        // chosen.
        tap(start(CSCA.class).findViewById(R.id.csca_b)); // no period chosen yet
        assertEquals("请选择服务保障期~", ShadowToast.getTextOfLatestToast());

        // Overwrites the stored token with one the server rejects.
        prefs("login").edit().putString("access_token", "stale").commit();
        // Loading the level screen with the stale token must show the re-login toast and start
        // login with the task cleared.
        Robolectric.buildActivity(GradeActivity.class).setup();
        waitToast("请重新登录");
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Clears the recorded toasts so the next wait needs a new re-login toast from the profile
        // screen.
        ShadowToast.reset();
        start(PresonActivity.class);
        waitToast("请重新登录");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
