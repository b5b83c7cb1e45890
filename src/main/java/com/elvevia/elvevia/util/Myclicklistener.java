package com.elvevia.elvevia.util;

/**
 * The opposite sense of ClickUtils: isFastDoubleClick() returns true for a second click within
 * 500 ms of the last accepted one, so callers act when it returns false.
 */
public class Myclicklistener {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
