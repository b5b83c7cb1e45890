/*
 * Exercises the parts that the system rather than the user drives: the JPush receiver and
 * PushService, the connectivity receiver on the registration screen, and the WeChat pay and share
 * entry screens. Broadcasts and intents are delivered as their hosts would deliver them, and the
 * main looper is idled so receivers run. Results are read from preferences, toasts, started
 * activities and services, and scheduled alarms.
 */
package com.elvevia.elvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elvevia.elvevia.activity.AppStartActivity;
import com.elvevia.elvevia.activity.RegisterNextActivity;
import com.elvevia.elvevia.module.JPush.MyReceive;
import com.elvevia.elvevia.module.JPush.PushService;
import com.elvevia.elvevia.wxapi.WXEntryActivity;
import com.elvevia.elvevia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The push receiver and service, the network receiver and the WeChat entry screens, as their hosts run them. */
public class BackgroundPartsTest extends AppTestBase {

    @Test
    public void pushRegistrationIsStoredByTheManifestReceiver() {
        // App.onCreate initialised the JPush stand-in, whose registration broadcast reaches MyReceive.
        shadowOf(Looper.getMainLooper()).idle();
        // A registration id must exist and equal the one stored under RegistrationID, the value
        // that login later sends as device_id.
        String id = JPushInterface.getRegistrationID(context());
        assertFalse(id.isEmpty());
        assertEquals(id, prefs("login").getString("RegistrationID", ""));
    }

    @Test
    public void receivedNotificationPlaysTheSoundOfItsOrderType() {
        List<DataSource> played = new ArrayList<>();
        // Records each data source a MediaPlayer is given and reports 300 ms of media, so every
        // sound the receiver starts is counted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(context().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"OrderType\":3}");
        // Order type 3 plays one sound; resending the same intent with type 9 leaves the count at
        // 1, so that type plays nothing.
        context().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, played.size());
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"OrderType\":9}");
        context().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, played.size());
    }

    @Test
    public void openedNotificationOpensTheApp() {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // Called directly with the opened action; while the app's process counts as running, it
        // starts MainActivity.
        new MyReceive().onReceive(context(), opened);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With the app's main process gone, the app starts from its launcher with the notification in EXTRA_BUNDLE.
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // The only running process is the push process, so the main process looks gone.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.elvevia.elvevia:pushcore";
        shadowOf(am).setProcesses(Collections.singletonList(other));
        // Registers AppStartActivity as the launcher so that the receiver can resolve the app's
        // launch intent.
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(
                new android.content.ComponentName(context(), AppStartActivity.class), launcherFilter());
        new MyReceive().onReceive(context(), opened);
        Intent launch = nextStarted();
        assertEquals(AppStartActivity.class.getName(), launch.getComponent().getClassName());
        // The notification detail travels inside the EXTRA_BUNDLE bundle.
        assertNotNull(launch.getBundleExtra("EXTRA_BUNDLE").getString("detail"));
    }

    private static android.content.IntentFilter launcherFilter() {
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    @Test
    public void mainScreenStartsThePushServiceWhichSchedulesTheReceiver() {
        storeLogin("13800000000", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity started PushService; creating that service must schedule an
        // alarm whose pending intent targets MyReceive.
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushService.class, service).create();
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MyReceive.class.getName(), scheduled.getComponent().getClassName());
    }

    @Test
    public void registrationScreenWarnsWhenTheNetworkDrops() {
        Robolectric.buildActivity(RegisterNextActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a connectivity broadcast makes the registration screen show its
        // network failure toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatEntriesShowTheResponseAndClose() {
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful pay result toasts and finishes the screen; a cancelled one toasts the
        // failure.
        pay.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp denied = new SendMessageToWX.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied share response toasts the refusal and finishes the screen.
        share.onResp(denied);
        assertEquals("发送被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
