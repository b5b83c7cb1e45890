// Stand-in for the OpenInstall SDK (com.fm.openinstall, not served here): install-attribution
// reports go nowhere.
package com.fm.openinstall;

import android.content.Context;

public class OpenInstall {

    public static void init(Context context) {
    }

    public static void reportRegister() {
    }

    public static void reportEffectPoint(String pointId, long pointValue) {
    }
}
