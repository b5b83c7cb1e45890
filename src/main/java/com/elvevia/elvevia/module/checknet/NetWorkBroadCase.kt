/*
 * Tracks network availability from three system broadcasts as one shared code: 0 means none, 1
 * Wi-Fi, 2 mobile and -1 not yet known. Register subscribes a receiver to exactly those actions;
 * unRegister must be given the same receiver. Each broadcast may update the companion's NET_WORK,
 * which all instances share. Afterwards the listener, if set, is handed the current value even
 * when nothing changed.
 */
package com.elvevia.elvevia.module.checknet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.util.Log

class NetWorkBroadCase() : BroadcastReceiver() {
    /**
     * Only the DISABLED and ENABLED Wi-Fi states change this flag; intermediate states such as
     * enabling leave it as it was.
     */
    private var EnableWifi = false
    private var listener: OnBroadCaseListener? = null

    /**
     * The no-argument constructor leaves listener null, so broadcasts still update NET_WORK but
     * notify no one.
     */
    constructor(listener: OnBroadCaseListener) : this() {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent?.getAction()) {
            val wifistate = intent?.getIntExtra(WifiManager. EXTRA_WIFI_STATE, 0)
            when (wifistate) {
                WifiManager.WIFI_STATE_DISABLED -> {
                    EnableWifi = false
                }
                WifiManager.WIFI_STATE_ENABLED -> {
                    EnableWifi = true
                }
            }
        }
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.getAction()) {
            val parce: NetworkInfo? = intent?.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
            parce?.let {
                val state = it.state
                val isConnected = state == NetworkInfo.State.CONNECTED
                // Only CONNECTED sets 1 here; a Wi-Fi disconnect leaves NET_WORK as is, and
                // dropping to 0 comes from the connectivity branch.
                if (isConnected) {
                    NET_WORK = 1
                    Log.e(javaClass.toString(), "Wifi可用")
                }
            }
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.getAction()) {
            val manager = context?.getSystemService(Context. CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            // A connected active network of any other type, e.g. Ethernet, leaves NET_WORK at its
            // previous value.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    NET_WORK = 1
                    Log.e(javaClass.toString(), "Wifi可用")
                } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    NET_WORK = 2
                    Log.e(javaClass.toString(), "移动数据可用")
                }
            } else {
                NET_WORK = 0
                Log.e(javaClass.toString(), "无网络")
            }
        }
        // Runs after every broadcast, so a Wi-Fi enable event re-sends the unchanged code, e.g. 2
        // while still on mobile data.
        listener?.apply {
            this.NetWork(NET_WORK)
        }


    }
    interface OnBroadCaseListener {
        fun NetWork(netWork: Int)
    }

    companion object {
        /**
         * JvmStatic gives Java callers static access to NET_WORK's accessors, so it acts as
         * process-wide state read across receivers.
         */
        @JvmStatic
        var NET_WORK = -1


        fun Register(context: Context, receiver: BroadcastReceiver) {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            context.registerReceiver(receiver, filter)
        }


        fun unRegister(context: Context, receiver: BroadcastReceiver) {
            context.unregisterReceiver(receiver)
        }
    }

}
