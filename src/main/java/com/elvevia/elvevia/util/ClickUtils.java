package com.elvevia.elvevia.util;

/**
 * Guards buttons against double taps. isFastDoubleClick() returns true when the click may go on,
 * and false for a second click within 500 ms of the last accepted one. The time is shared by all
 * instances, so a new ClickUtils() per click still sees the last click.
 */
public class ClickUtils {
    private static long lastClickTime;

    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return false;
        }
        lastClickTime = time;
        return true;
    }
}
