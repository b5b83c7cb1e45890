// Stand-in for Facebook Stetho (com.facebook.stetho, not served here): the debug bridge is not started.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static void initializeWithDefaults(Context context) {
    }
}
