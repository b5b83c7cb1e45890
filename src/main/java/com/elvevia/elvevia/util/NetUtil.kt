/*
 * Asks ConnectivityManager for the default network; when none is active, activeNetworkInfo is null
 * and the answer is false.
 */
package com.elvevia.elvevia.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    /**
     * True when the active network is connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
