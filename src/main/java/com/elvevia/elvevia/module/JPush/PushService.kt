/*
 * An unbound service that, on creation, sets a one-shot alarm due at the current elapsed time. The
 * alarm sends MyReceive an immediate broadcast, which refreshes the stored registration ID.
 */
package com.elvevia.elvevia.module.JPush

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock

class PushService : Service ( ){

    override fun onBind(intent: Intent?): IBinder? {
     return  null
    }

    override fun onCreate() {
        super.onCreate()
        val    alarmManager   =  this.getSystemService(Context.ALARM_SERVICE)  as  AlarmManager
        val intent =  Intent(this,MyReceive::class.java)
        // The intent has no action, so MyReceive handles it only through its always-run preference
        // step and the unhandled-action log.
        val pendingIntent =  PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT)
        //启动定时服务
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime(),pendingIntent)
    }
}
