package com.elvevia.elvevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevia.elvevia.module.httputil.HttpUtil;
import com.elvevia.elvevia.stub.server.BackendServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh backend stand-in on 127.0.0.1, at which the app's address settings are pointed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        // The real AMap 2D map would fetch its key check and tiles from the map maker's hosts.
        com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false);
        HttpUtil.INSTANCE.setBaseUrl(server.baseUrl());
        HttpUtil.INSTANCE.setUploadUrl(server.baseUrl() + "upload.php");
        HttpUtil.INSTANCE.setChatUploadUrl(server.baseUrl() + "chat/upload.php");
        HttpUtil.INSTANCE.setChatPicHost("http://127.0.0.1:" + server.port());
        HttpUtil.INSTANCE.setChatSocketUrl(server.wsUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Screens of one test stay subscribed to the app's EventBus; the next test starts with a new bus.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Calls the stand-in directly, as the app would, and returns its answer. */
    protected JsonObject call(String path, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return server.call(path, BackendServer.md5(path), p, null);
    }

    /** Stores a login the way LoginActivity does, for the master with this phone and password. */
    protected String storeLogin(String phone, String password) {
        String token = call("m_api/User/login", "phone", phone, "password", password)
                .getAsJsonObject("body").get("access_token").getAsString();
        prefs("login").edit().putBoolean("start", false).putBoolean("Login", true)
                .putString("access_token", token).putString("phone", phone).commit();
        App.Companion.setAccess_token(token);
        return token;
    }

    /** Runs the main looper until the condition holds; the app's HTTP answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
