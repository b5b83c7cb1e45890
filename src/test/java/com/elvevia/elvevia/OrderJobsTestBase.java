/*
 * Shared base for the order-job tests: it logs in one master before each test and records every
 * screen opened through show, so that the After step can unregister it from EventBus. It also
 * offers helpers that space taps past the click throttle, run the main looper, wait for a dialog
 * or toast with a given text, and read an order from the test server's state. Subclasses must open
 * screens through show or showList rather than open, or the cleanup never sees them.
 */
package com.elvevia.elvevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the order job tests share: the logged-in master, the screens they open, timed taps and the texts shown. */
public abstract class OrderJobsTestBase extends AppTestBase {
    /**
     * Every activity opened through show, in opening order; only the After step reads it.
     */
    protected final List<Activity> opened = new ArrayList<>();

    @Before
    public void login() {
        storeLogin("13800000000", "123456");
    }

    /** Screens left open would still get the EventBus posts of the next test. */
    @After
    public void unregister() {
        for (Activity a : opened) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
    }

    /**
     * Opens through the inherited open, then records the screen so its EventBus subscription is
     * dropped after the test.
     */
    protected <T extends Activity> T show(Intent intent) {
        T a = open(intent);
        opened.add(a);
        return a;
    }

    protected <T extends Activity> T showList(Class<T> type) {
        T a = show(new Intent(context(), type));
        // The offer list gets its adapter only once the first load is done, so callers can read
        // rows straight away; an adapter with no rows still passes this wait.
        waitFor(() -> ((ListView) a.findViewById(R.id.offer_list)).getAdapter() != null);
        return a;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** ClickUtils lets one click through every 500 ms of real time. */
    protected static void pause() {
        try {
            // 510 ms leaves a margin over the 500 ms window, so the next tap is not swallowed.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(View v) {
        pause();
        v.performClick();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        pause();
        // Builds a fresh row view for the position and passes the position as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static void idle() {
        // Runs only the main-looper tasks already due, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialogWith(String text) {
        // The text can sit anywhere in the latest dialog's view tree; an older dialog that holds
        // the text no longer counts once a newer one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    protected static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected JsonObject order(int id) {
        return server.state().order(id);
    }
}
