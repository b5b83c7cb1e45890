/*
 * Reports whether a Wi-Fi or a mobile network is connected. Both ask ConnectivityManager for that
 * network type's info through isConnected, which treats a null answer, for example on a device
 * without that radio, as false.
 */
package com.elvevia.elvevia.util

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {

    fun isWifiConnected(context: Context): Boolean {
        return isConnected(context, ConnectivityManager.TYPE_WIFI)
    }

    fun isMobileConnected(context: Context): Boolean {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE)
    }

    private fun isConnected(context: Context, type: Int): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.getNetworkInfo(type)
        return info != null && info.isConnected
    }
}
