package com.elvevia.elvevia.module.statusBar

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Colours the status bar; from API 23 on its icons are drawn dark for a light bar.
 */
object Eyes {
    @JvmStatic
    fun setStatusBarLightMode(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
