/*
 * A service that cannot be bound and, when created, sets a one-shot alarm due immediately, which
 * sends an explicit broadcast to MyReceive.
 */
package com.elvevia.elvevia.base.module.JPush

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock

class PushService: Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // ELAPSED_REALTIME does not wake the device. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent. The broadcast carries no action, so MyReceive only stores the
        // registration ID.
        val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val i = Intent(this, MyReceive::class.java)
        val pi =
            PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT)
        manager.set(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime(),
            pi
        )
    }
}
