/*
 * Handles push broadcasts. On every broadcast it saves the push registration ID in the "login"
 * preferences. For a received notification it reads orderType from the extra JSON and plays a
 * matching sound. For an opened notification it launches activities, stacked over MainActivity
 * when a process named after the package is running, or through the app's launch intent otherwise.
 */
package com.elvevia.elvevia.base.module.JPush

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.MainActivity
import com.elvevia.elvevia.base.activity.main.ordernew.OrderNewActivity
import com.elvevia.elvevia.base.bean.Ordermap3

class MyReceive : BroadcastReceiver() {
    private val TAG = "pushreceiver"
    private lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    override fun onReceive(context: Context?, intent: Intent?) {
        // preferences and editor are reassigned on every onReceive, and commit writes
        // synchronously before the later steps run.
        preferences = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = preferences.edit()

        // The ID is fetched and stored for every broadcast, whatever its action, so the saved
        // value follows the latest one.
        var registerID = JPushInterface.getRegistrationID(context)
        editor.putString("RegistrationID",registerID).commit()
        val bundle = intent?.extras
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent?.action) {
            // EXTRA_EXTRA carries the notification's custom JSON payload. It is parsed into
            // Ordermap3, and only orderType is used.
            val jsonstr: String? = bundle?.getString(JPushInterface.EXTRA_EXTRA)
            val orderid =
                Gson().fromJson(jsonstr, Ordermap3::class.java)
            mp3(orderid.orderType, context)
        }
        if (JPushInterface.ACTION_NOTIFICATION_OPENED ==
            intent?.action
        ) {
            // The process check chooses between stacking activities onto a live app and
            // cold-starting it.
            if (isProessRunning(context, "com.elvevia.elvevia")) {
                val mainIntent = Intent(context, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val aIntent = Intent(context, OrderNewActivity::class.java)
                aIntent.putExtra("name", "电饭锅")
                aIntent.putExtra("price", "58元")
                aIntent.putExtra("detail", "这是一个好锅, 这是app进程存在，直接启动Activity的")

                // startActivities places MainActivity beneath OrderNewActivity, so Back from the
                // order screen returns to MainActivity. NEW_TASK on the first intent is required
                // because a receiver context has no task.
                val intents = arrayOf(mainIntent, aIntent)
                context.startActivities(intents)
            } else {
                val intent = context.packageManager
                    .getLaunchIntentForPackage("com.elvevia.elvevia")

                // NEW_TASK is needed to start from a receiver. RESET_TASK_IF_NEEDED brings an
                // existing task back to its launch state. The extras travel as a nested Bundle
                // under "EXTRA_BUNDLE" for the launched activity to read.
                intent!!.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                val args = Bundle()
                args.putString("name", "电饭锅")
                args.putString("price", "58元")
                args.putString("detail", "这是一个好锅, 这是app进程不存在，先启动应用再启动Activity的")
                intent.putExtra("EXTRA_BUNDLE", args)
                context.startActivity(intent)
            }
        } else {
            Log.d(TAG, "Unhandled intent - " + intent?.action)
        }

    }

    /**
     * orderType 1 plays R.raw.order and 2 plays R.raw.weman, while any other value plays nothing.
     * Each player releases itself when playback completes.
     */
    private fun mp3(OrderId: Int, context: Context) {
        if (OrderId == 1)
        {
            val player = MediaPlayer.create(context, R.raw.order)
            player.setOnCompletionListener { it.release() }
            player.start()
        } else if (OrderId == 2)
        {
            val player = MediaPlayer.create(context, R.raw.weman)
            player.setOnCompletionListener { it.release() }
            player.start()
        }
    }

    public fun isProessRunning(context: Context, proessName: String): Boolean {

        // The loop does not stop at the first match. A match on any entry of runningAppProcesses
        // sets the result to true.
        var isRunning = false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val lists = am.runningAppProcesses
        for (info in lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true
            }
        }

        return isRunning
    }

}
