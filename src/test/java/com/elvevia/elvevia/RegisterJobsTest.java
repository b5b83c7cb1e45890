/*
 * Drives the registration, service-info and real-name authentication screens end to end under
 * Robolectric, checking the toasts they show, the intents they start and the records the test
 * server ends up holding. Screens launched by the code under test are recovered from their started
 * intents. They are opened either with the base class's open or with start, which keeps the
 * controller so that end can tear the finished activity down. List pickers are driven by visible
 * text through tapRow and row rather than by positions. Photo uploads read JPEG files from the
 * Gallery provider, so pickPhoto needs Gallery registered for the media authority first.
 */
package com.elvevia.elvevia;

import static com.elvevia.elvevia.AccountJobsTest.click;
import static com.elvevia.elvevia.AccountJobsTest.confirm;
import static com.elvevia.elvevia.AccountJobsTest.pause;
import static com.elvevia.elvevia.AccountJobsTest.started;
import static com.elvevia.elvevia.AccountJobsTest.text;
import static com.elvevia.elvevia.AccountJobsTest.toast;
import static com.elvevia.elvevia.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvevia.elvevia.activity.AuthenticationActivity;
import com.elvevia.elvevia.activity.CityActivity;
import com.elvevia.elvevia.activity.ExamineActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.activity.LookImageActivity;
import com.elvevia.elvevia.activity.RegisterActivity;
import com.elvevia.elvevia.activity.RegisterFinshActivity;
import com.elvevia.elvevia.activity.RegisterNextActivity;
import com.elvevia.elvevia.activity.ServeAreaActivity;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.activity.TypeActivity;
import com.elvevia.elvevia.util.clipphoto.ClipImageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Register, complete the service info, real-name authentication. */
public class RegisterJobsTest extends AppTestBase {

    /** Taps the row of a list that shows this text, once the list has it. */
    static void tapRow(ListView list, String name) {
        // The row may not be in the adapter yet when the list first appears, so this waits for it.
        // The index is then looked up again because the predicate's result is not kept.
        waitFor(() -> row(list, name) >= 0);
        int i = row(list, name);
        // A fresh row view is built from the adapter for the click, and i is passed as both
        // position and id, so a listener that reads either one gets the row index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Returns the index of the first adapter row whose collected view texts contain name, or -1
     * when there is no adapter or no row matches.
     */
    static int row(ListView list, String name) {
        // A list without an adapter counts as not filled yet, so tapRow keeps waiting instead of
        // failing on a null adapter.
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) return i;
        return -1;
    }

    /** Opens the activity as the system would, keeping its controller to end it when it finishes. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup drives create, start, resume and visible, so the returned controller holds a
        // resumed activity that end can later take down.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The activity has finished: the system destroys it. */
    static void end(ActivityController<?> controller) {
        // Fails here if the screen did not call finish, for example when its right-hand action
        // rejected an incomplete choice.
        assertTrue(controller.get().isFinishing());
        // Finishing only marks the activity, so pause, stop and destroy are run by hand in the
        // order the system would use for a resumed activity.
        controller.pause().stop().destroy();
    }

    /**
     * Full happy path: login screen to register screen, a region picked in CityActivity, an SMS
     * code sent and read back from the test server, then the confirmation dialog. The result is
     * checked both in the started intent and in the stored user record.
     */
    @Test
    public void newMasterRegistersWithRegionAndSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login_register));
        RegisterNextActivity reg = open(started(RegisterNextActivity.class));

        click(reg.findViewById(R.id.register_next_adress));
        // Built from the intent that reg started, so the picker gets the same extras the app
        // passed to it.
        ActivityController<CityActivity> city = start(CityActivity.class, started(CityActivity.class));
        ViewGroup picker = city.get().findViewById(R.id.city_view);
        // The picker's three children are the province, city and district lists. The taps follow
        // that order because tapRow waits for each later list to show the row.
        tapRow((ListView) picker.getChildAt(0), "广东省");
        tapRow((ListView) picker.getChildAt(1), "广州市");
        tapRow((ListView) picker.getChildAt(2), "天河区");
        click(city.get().findViewById(R.id.action_right));
        end(city);
        // The address field joins the three picked names with single spaces.
        assertEquals("广东省 广州市 天河区", text(reg, R.id.register_next_adress));

        type(reg, R.id.register_phone, "13912345678");
        click(reg.findViewById(R.id.register_code_button));
        toast("验证码已发送~");
        // While the countdown runs, the send button stays disabled and its label ends with the
        // seconds-left suffix.
        assertFalse(reg.findViewById(R.id.register_code_button).isEnabled());
        assertTrue(text(reg, R.id.register_code_button).endsWith("s后重新获取"));
        // The code is whatever the server recorded for this phone under the register purpose, so
        // no fixed code is assumed.
        type(reg, R.id.register_code, server.state().lastSms("register", "13912345678"));
        type(reg, R.id.register_pass, "pass1234");
        type(reg, R.id.register_confirm, "pass1234");
        type(reg, R.id.register_beInviteCode, "M800000");
        ((CheckBox) reg.findViewById(R.id.register_box)).setChecked(true);
        click(reg.findViewById(R.id.register_next_button));
        // Pressing next only opens a confirmation dialog; confirm then presses its confirm button.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请确认您填写的注册信息无误，确定注册吗？"));
        confirm(R.id.confirm_dialog_confirm);
        toast("注册成功~");
        Intent next = started(RegisterActivity.class);
        // The register flow passes key 0 to RegisterActivity, while the launcher passes 1, as
        // StartTest checks.
        assertEquals(0, next.getIntExtra("key", 1));
        String token = next.getStringExtra("access_token");
        // The token handed on in the intent must also be saved in the register preferences.
        assertEquals(token, prefs("register").getString("access_token", ""));
        assertTrue(reg.isFinishing());
        // The server maps the issued token back to this phone, so the token is live.
        assertEquals("13912345678", server.state().tokens.get(token));
        JsonObject user = server.state().user("13912345678");
        assertEquals("pass1234", user.get("password").getAsString());
        // Joins the four stored fields with slashes so one assertion checks the region and the
        // invite code together.
        assertEquals("广东省/广州市/天河区/M800000", user.get("province").getAsString() + "/" + user.get("city").getAsString()
                + "/" + user.get("area").getAsString() + "/" + user.get("be_invite_code").getAsString());
        // A new account starts with incomplete service info and a positive master id.
        assertEquals(0, user.get("is_complete_info").getAsInt());
        assertTrue(user.get("master_id").getAsInt() > 0);
    }

    /**
     * Each agreement link starts ShowLinkActivity with its page under the server's base URL. The
     * second page is also opened to check that its WebView really loads that URL.
     */
    @Test
    public void registrationAgreementsOpenTheirPages() {
        RegisterNextActivity reg = Robolectric.buildActivity(RegisterNextActivity.class).setup().get();
        click(reg.findViewById(R.id.register_protoco2));
        assertEquals(server.baseUrl() + "h5/protocol.html", started(ShowLinkActivity.class).getStringExtra("link"));
        click(reg.findViewById(R.id.register_protocol1));
        ShowLinkActivity risk = open(started(ShowLinkActivity.class));
        assertEquals(server.baseUrl() + "h5/risk.html", shadowOf((android.webkit.WebView) risk.findViewById(R.id.wv_activity_show)).getLastLoadedUrl());
    }

    /**
     * Walks the validation order. It covers the send-code checks, then each next-button check in
     * the order the screen applies them, fixing one field at a time so each toast names the next
     * rule that fails. A wrong SMS code finally leaves the screen open and creates no user.
     */
    @Test
    public void registrationChecksTheFieldsTheCodeAndThePicker() {
        RegisterNextActivity reg = Robolectric.buildActivity(RegisterNextActivity.class).setup().get();
        View send = reg.findViewById(R.id.register_code_button), next = reg.findViewById(R.id.register_next_button);
        // Ten digits fail the send-code check.
        type(reg, R.id.register_phone, "1391234567");
        click(send);
        assertEquals("请输入手机号~", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_phone, "13800000000");
        click(send);
        // The server refuses an already registered number, and the send button stays enabled
        // because no countdown started.
        toast("该手机号已注册");
        assertTrue(send.isEnabled());
        click(next);
        // The next button checks the region before any other field.
        assertEquals("请选择所在区域~", ShadowToast.getTextOfLatestToast());

        // This picker is built without reg's intent, yet its confirmed choice still shows on reg
        // at the end of this block.
        CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        ViewGroup picker = city.findViewById(R.id.city_view);
        // Confirming checks the province, city and district in that order, and each missing level
        // has its own toast.
        click(city.findViewById(R.id.action_right));
        assertEquals("请选择所在省份~", ShadowToast.getTextOfLatestToast());
        tapRow((ListView) picker.getChildAt(0), "北京市");
        click(city.findViewById(R.id.action_right));
        assertEquals("请选择所在城市~", ShadowToast.getTextOfLatestToast());
        tapRow((ListView) picker.getChildAt(1), "北京市");
        click(city.findViewById(R.id.action_right));
        assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
        tapRow((ListView) picker.getChildAt(2), "朝阳区");
        click(city.findViewById(R.id.action_right));
        assertEquals("北京市 北京市 朝阳区", text(reg, R.id.register_next_adress));

        // The two buttons word the phone check differently: send asks for a number, next asks for
        // a correct one.
        type(reg, R.id.register_phone, "1391234567");
        click(next);
        assertEquals("请输入正确的手机号~", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_phone, "13912345678");
        // Five digits fail the six-digit code rule, and below, a five-character password fails the
        // 6 to 20 length rule.
        type(reg, R.id.register_code, "12345");
        click(next);
        assertEquals("请输入六位数验证码~", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_code, "123456");
        type(reg, R.id.register_pass, "12345");
        click(next);
        assertEquals("请输入6-20位密码~", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_pass, "pass1234");
        // The confirmation differs from the password by one missing trailing character.
        type(reg, R.id.register_confirm, "pass123");
        click(next);
        assertEquals("两次密码输入不一致~", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_confirm, "pass1234");
        click(next);
        assertEquals("请勾选微活注册协议~", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.register_box)).setChecked(true);
        click(next);
        // All local checks now pass, but the server rejects the made-up code 123456. The screen
        // stays open and no user is stored for the phone.
        confirm(R.id.confirm_dialog_confirm);
        toast("验证码错误");
        assertFalse(reg.isFinishing());
        assertEquals(null, server.state().user("13912345678"));
    }

    /**
     * Logs an existing master in through the API and opens RegisterActivity as the register flow
     * would, with key 0. It picks two service types, one of them with attributes, and two
     * districts, then compares the exact JSON the server stored.
     */
    @Test
    public void serviceInfoIsCompletedWithTypesAndAreas() {
        String token = call("m_api/User/login", "phone", "13800000002", "password", "123456")
                .getAsJsonObject("body").get("access_token").getAsString();
        RegisterActivity info = open(new Intent(context(), RegisterActivity.class).putExtra("access_token", token).putExtra("key", 0));

        click(info.findViewById(R.id.register_type));
        ActivityController<TypeActivity> types = start(TypeActivity.class, started(TypeActivity.class));
        ListView typeList = types.get().findViewById(R.id.type_list);
        pause(); // the rows are guarded too
        tapRow(typeList, "灯具安装");
        pause();
        // The second type opens a dialog listing its attributes; two are ticked and the sure
        // button confirms them.
        tapRow(typeList, "家具安装");
        ListView attrs = ShadowDialog.getLatestDialog().findViewById(R.id.street_list);
        tapRow(attrs, "床");
        tapRow(attrs, "桌椅");
        ShadowDialog.getLatestDialog().findViewById(R.id.street_sure).performClick();
        click(types.get().findViewById(R.id.action_right));
        end(types);
        // Selected types are written in tap order, each followed by a bar.
        assertEquals("灯具安装|家具安装|", text(info, R.id.register_type));

        click(info.findViewById(R.id.register_adress));
        ActivityController<ServeAreaActivity> areas = start(ServeAreaActivity.class, started(ServeAreaActivity.class));
        // The province, city and district lists depend on one another, so the taps keep that
        // order. Several districts of one city can be ticked.
        tapRow(areas.get().findViewById(R.id.servearea_list), "广东省");
        tapRow(areas.get().findViewById(R.id.servecity_list), "广州市");
        tapRow(areas.get().findViewById(R.id.servecountry_list), "天河区");
        tapRow(areas.get().findViewById(R.id.servecountry_list), "越秀区");
        click(areas.get().findViewById(R.id.action_right));
        end(areas);
        // Only district names appear in the field, each followed by a bar.
        assertEquals("天河区|越秀区|", text(info, R.id.register_adress));

        click(info.findViewById(R.id.register_button));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("服务信息保存后无法修改，确认要保存吗？"));
        confirm(R.id.dialog_true);
        toast("信息已完善~");
        assertEquals(token, started(RegisterFinshActivity.class).getStringExtra("access_token"));
        assertTrue(info.isFinishing());
        JsonObject user = server.state().user("13800000002");
        assertEquals(1, user.get("is_complete_info").getAsInt());
        // Service province and city are stored as codes rather than names.
        assertEquals("44/4401", user.get("service_province").getAsString() + "/" + user.get("service_city").getAsString());
        // toString gives compact JSON, so this must match exactly: key order, tap order and the
        // empty street and attr arrays.
        assertEquals("[{\"aid\":\"440106\",\"aname\":\"天河区\",\"street\":[]},{\"aid\":\"440104\",\"aname\":\"越秀区\",\"street\":[]}]",
                user.get("service_areas").toString());
        assertEquals("[{\"service_id\":\"3\",\"service_name\":\"灯具安装\",\"attr\":[]},{\"service_id\":\"1\",\"service_name\":\"家具安装\","
                + "\"attr\":[{\"attr_id\":\"11\",\"attr_name\":\"床\"},{\"attr_id\":\"13\",\"attr_name\":\"桌椅\"}]}]", user.get("services").toString());
    }

    /**
     * Uses a token the server does not know, so every local check runs and only the final save is
     * refused.
     */
    @Test
    public void serviceInfoChecksTheChoicesAndShowsTheRefusal() {
        RegisterActivity info = open(new Intent(context(), RegisterActivity.class).putExtra("access_token", "stale").putExtra("key", 0));
        View save = info.findViewById(R.id.register_button);
        // Even an empty form shows the confirmation dialog first; the type check runs only after
        // confirming.
        click(save);
        confirm(R.id.dialog_true);
        assertEquals("请选择您的服务工种", ShadowToast.getTextOfLatestToast());

        // This picker is opened with a bare intent rather than the one info would start.
        ActivityController<TypeActivity> types = start(TypeActivity.class, new Intent(context(), TypeActivity.class));
        ListView typeList = types.get().findViewById(R.id.type_list);
        click(types.get().findViewById(R.id.action_right));
        assertEquals("请选择工种~", ShadowToast.getTextOfLatestToast());
        // A pause comes before each tap, as in the test above. The third type opens an attribute
        // dialog, which is answered before the fourth tap.
        for (String name : new String[]{"灯具安装", "送货到家", "家居维修"}) {
            pause();
            tapRow(typeList, name);
        }
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.street_list), "水电维修");
        ShadowDialog.getLatestDialog().findViewById(R.id.street_sure).performClick();
        pause();
        tapRow(typeList, "卫浴安装");
        // A fourth type is refused with the three-item limit toast and is not added, as the field
        // text below shows.
        assertEquals("最多可多选三项", ShadowToast.getTextOfLatestToast());
        click(types.get().findViewById(R.id.action_right));
        end(types);
        assertEquals("灯具安装|送货到家|家居维修|", text(info, R.id.register_type));
        click(save);
        confirm(R.id.dialog_true);
        assertEquals("请选择您的服务区域", ShadowToast.getTextOfLatestToast());

        ActivityController<ServeAreaActivity> areas = start(ServeAreaActivity.class, new Intent(context(), ServeAreaActivity.class));
        click(areas.get().findViewById(R.id.action_right));
        assertEquals("请选择服务区域~", ShadowToast.getTextOfLatestToast());
        tapRow(areas.get().findViewById(R.id.servearea_list), "广东省");
        tapRow(areas.get().findViewById(R.id.servecity_list), "深圳市");
        tapRow(areas.get().findViewById(R.id.servecountry_list), "南山区");
        click(areas.get().findViewById(R.id.action_right));
        end(areas);
        // Every choice now passes, but the stale token makes the server refuse the save. The
        // screen asks for a new login and stays open.
        click(save);
        confirm(R.id.dialog_true);
        toast("请重新登录");
        assertFalse(info.isFinishing());
    }

    /** The phone's gallery: content://media/external/images/media/N is a JPEG file (its DATA column). */
    public static class Gallery extends ContentProvider {
        /**
         * Maps the URI's last segment to a file in the cache directory: media/2 gives
         * gallery/2.jpg. pickPhoto and the provider therefore agree on the file.
         */
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/" + uri.getLastPathSegment() + ".jpg");
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Ignores the projection, selection and sort order and always returns a single row
            // holding the path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Throws FileNotFoundException if pickPhoto has not written the file for this URI.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The three permissions the photo dialog asks for together on first use; pickPhoto checks the
     * count and grants all of them.
     */
    static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Picks gallery photo n for a slot of the form (1 head, cropped first; 2 ID card; 3 hand-held ID card). */
    static void pickPhoto(AuthenticationActivity auth, int n) throws IOException {
        // Photo n lives at a media URI ending in n, which Gallery maps to its file.
        Uri uri = Uri.parse("content://media/external/images/media/" + n);
        File f = Gallery.file(uri);
        f.getParentFile().mkdirs();
        // Writes a real JPEG so the screen can decode it. The widths differ per slot (60, 120 and
        // 180 px for n = 1 to 3, all 80 px high), so the three images are distinct.
        ImageIO.write(new BufferedImage(60 * n, 80, BufferedImage.TYPE_INT_RGB), "jpg", f);
        // n picks the slot view, counting from 1.
        int[] slots = {R.id.authen_header_lin, R.id.authen_card_lin, R.id.authen_hand_lin};
        click(auth.findViewById(slots[n - 1]));
        // The slot opens a chooser dialog, and its gallery option is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity shadow = shadowOf(auth);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        if (pick.requestCode == 2 && !Intent.ACTION_PICK.equals(pick.intent.getAction())) { // first use: the user allows the access
            assertEquals(PHOTO_PERMISSIONS.length, shadow.getLastRequestedPermission().requestedPermissions.length);
            shadowOf(auth.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
            // A grant result of 0 equals PERMISSION_GRANTED for each permission. The activity then
            // starts the pick intent, which is read next.
            auth.onRequestPermissionsResult(2, PHOTO_PERMISSIONS, new int[]{0, 0, 0});
            pick = shadow.getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the gallery URI as the pick result, which the activity resolves through Gallery.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Only the head photo is cropped. The crop intent must carry the picked file's path under
        // ptph. ClipImageActivity is then run and confirmed, and its result code and intent are
        // fed back to auth.
        if (n == 1) {
            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            assertEquals(f.getPath(), crop.intent.getStringExtra("ptph"));
            ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
            clip.findViewById(R.id.clip_image_ok).performClick();
            shadow.receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        }
        shadowOf(auth.getApplication()).clearNextStartedActivities(); // the gallery, permission and crop screens, handled above
    }

    /**
     * From the register-finish screen to a submitted authentication: all fields valid and three
     * photos picked. Then the server record and the uploaded image bytes are checked.
     */
    @Test
    public void masterAuthenticatesWithIdCardAndThreePhotos() throws IOException {
        Robolectric.setupContentProvider(Gallery.class, "media");
        String token = call("m_api/User/login", "phone", "13800000003", "password", "123456")
                .getAsJsonObject("body").get("access_token").getAsString();
        RegisterFinshActivity done = open(new Intent(context(), RegisterFinshActivity.class).putExtra("access_token", token));
        click(done.findViewById(R.id.finsh_auth));
        Intent next = started(AuthenticationActivity.class);
        // Coming from registration, the authentication screen gets key 0, and the finish screen
        // closes.
        assertEquals(0, next.getIntExtra("key", 1));
        assertTrue(done.isFinishing());

        AuthenticationActivity auth = open(next);
        type(auth, R.id.authen_name, "王师傅");
        // rb1 is the option stored as the sex value checked below.
        auth.findViewById(R.id.authen_rb1).performClick();
        type(auth, R.id.authen_ID_card, "11010519491231002X");
        type(auth, R.id.authen_urgent, "13900000009");
        pickPhoto(auth, 1);
        pickPhoto(auth, 2);
        pickPhoto(auth, 3);
        // The cropped head image is shown. Tapping the ID card image opens a viewer that must also
        // have a drawable.
        assertNotNull(((ImageView) auth.findViewById(R.id.authen_header)).getDrawable());
        click(auth.findViewById(R.id.authen_card));
        LookImageActivity look = open(started(LookImageActivity.class));
        assertNotNull(((ImageView) look.findViewById(R.id.look_image)).getDrawable());

        click(auth.findViewById(R.id.authen_button));
        Intent examine = started(ExamineActivity.class);
        // Submitting starts the review screen with isCheck 1, which the review page shows as under
        // review.
        assertEquals(1, examine.getIntExtra("isCheck", 0));
        assertTrue(auth.isFinishing());
        JsonObject user = server.state().user("13800000003");
        assertEquals(1, user.get("is_check").getAsInt());
        assertEquals("王师傅/男/11010519491231002X/13900000009", user.get("name").getAsString() + "/" + user.get("sex").getAsString()
                + "/" + user.get("ID_card").getAsString() + "/" + user.get("emergency_phone").getAsString());
        // Each of the four image fields must be a URL under the server's img/ path.
        for (String k : new String[]{"head", "head_thumb", "ID_card_pros", "ID_card_hand"}) {
            String url = user.get(k).getAsString();
            assertTrue(url, url.startsWith(server.baseUrl() + "img/"));
            // Stripping the base URL plus the four characters of img/ gives the key of the stored
            // bytes. FF D8 is the JPEG start-of-image marker.
            byte[] stored = server.state().images.get(url.substring(server.baseUrl().length() + 4));
            assertTrue(stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8);
        }
        ExamineActivity page = open(examine);
        assertEquals("审核中", text(page, R.id.examine_text1));
    }

    @Test
    public void authenticationChecksTheFieldsAndTheSession() throws IOException {
        Robolectric.setupContentProvider(Gallery.class, "media");
        storeLogin("13800000003", "123456");
        AuthenticationActivity auth = open(new Intent(context(), AuthenticationActivity.class).putExtra("key", 1));
        View submit = auth.findViewById(R.id.authen_button);
        // A symbol in the name fails the name check.
        type(auth, R.id.authen_name, "王师傅@");
        click(submit);
        assertEquals("请输入您的姓名~", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.authen_name, "欧阳师傅小王子");
        // The name field keeps at most six characters and drops the seventh.
        assertEquals("欧阳师傅小王", text(auth, R.id.authen_name));
        click(submit);
        assertEquals("请选择您的性别~", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.authen_rb2).performClick();
        // The ID check refuses this number; the one typed next passes.
        type(auth, R.id.authen_ID_card, "110105194912310021");
        click(submit);
        assertEquals("请输入正确的身份证号~", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.authen_ID_card, "440106199001011235");
        // Ten digits fail the emergency number check.
        type(auth, R.id.authen_urgent, "1390000000");
        click(submit);
        assertEquals("请输入正确的紧急联系人号码~", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.authen_urgent, "13900000009");
        click(submit);
        // Photos are checked in slot order: head, then ID card, then hand-held ID card.
        assertEquals("请上传头像~~", ShadowToast.getTextOfLatestToast());
        pickPhoto(auth, 1);
        click(submit);
        assertEquals("请上传身份证正面~~", ShadowToast.getTextOfLatestToast());
        pickPhoto(auth, 2);
        click(submit);
        assertEquals("请上传手持身份证照片~~", ShadowToast.getTextOfLatestToast());
        pickPhoto(auth, 3);

        server.state().tokens.clear(); // the session ended on the platform meanwhile
        click(submit);
        toast("请重新登录");
        // The refusal sends the user to login with the task cleared, and the record stays
        // unchecked.
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, server.state().user("13800000003").get("is_check").getAsInt());
    }
}
