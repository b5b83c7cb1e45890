/*
 * Handles JPush broadcasts and first stores the current registration ID in the "login" preferences
 * on every call. For a received notification, it parses the extra JSON into Ordermap3 and plays
 * the sound chosen by its OrderType. For an opened notification, it starts MainActivity. When the
 * app process is listed as running, it starts the activity directly in a new task; otherwise it
 * goes through the package's launch intent. Every action other than an opened notification,
 * including a received one, also reaches the "Unhandled intent" log line.
 */
package com.elvevia.elvevia.module.JPush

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
import com.elvevia.elvevia.MainActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.bean.Ordermap3

class MyReceive : BroadcastReceiver() {
    private var preferences: SharedPreferences? = null
     private  var editor:SharedPreferences.Editor? =null
    private val TAG="pushreceiver"
    override fun onReceive(context: Context?, intent: Intent?) {
        // Throws at once if the broadcast arrives with a null context.
        preferences = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor=preferences?.edit()
        val registrationId = JPushInterface.getRegistrationID(context)
        // Overwrites the stored ID on each broadcast, so it tracks whatever JPush currently
        // reports; apply writes asynchronously.
        editor?.putString("RegistrationID", registrationId)?.apply()
        val bundle = intent?.getExtras()
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent?.getAction()) {
            val extras = bundle?.getString(JPushInterface.EXTRA_EXTRA)
            Log.e("extras",extras)
            val  data =  Gson().fromJson(extras,Ordermap3::class.java)
            // Values of OrderType outside 1 to 5 match no case in mp3, so they play nothing.
            mp3(data.OrderType,context)

        }
        if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent?.getAction()
        ) {
            //先启动应用 在启动指定的Activity
            //判断应用进程是否存活
            val isLive = isProessRunning(context, "com.elvevia.elvevia")
            if (isLive) {
                //若应用的进程存在，直接跳转到指定的Activity
                val mainIntent = Intent(context, MainActivity::class.java)
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val intent2 = Intent(context, MainActivity::class.java)
                intent2.putExtra("detail", "这是一个好锅, 这是app进程存在，直接启动Activity的")
                // Both intents target MainActivity; in this array order, intent2, which carries
                // the detail extra, ends up on top of mainIntent in the started task.
                val intents = arrayOf(mainIntent, intent2)
                context.startActivities(intents)
            } else {
                //若应用的进程不存在,先启动应用再跳转到指定的Activity
                val launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.elvevia.elvevia")
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                val args = Bundle()
                args.putString("detail", "这是一个好锅, 这是app进程不存在，先启动应用再启动Activity的")
                // Here the detail string travels inside a Bundle under "EXTRA_BUNDLE", not as a
                // direct "detail" extra, so the receiving activity sees a different shape
                // depending on the branch taken.
                launchIntent.putExtra("EXTRA_BUNDLE", args);
                context.startActivity(launchIntent)
            }


        } else {
            Log.d(TAG, "Unhandled intent - " + intent?.getAction())
        }


    }


        /**
         * Walks every process the ActivityManager reports and returns true if any has exactly the
         * given name; the loop keeps scanning after a match.
         */
        fun isProessRunning(context: Context, proessName: String): Boolean {
            var isRunning = false
            val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val lists = am.runningAppProcesses
            for (info in lists) {
                if (info.processName == proessName) {
                    isRunning = true
                }
            }
            return isRunning
        }


    /**
     * 推送消息时执行播放提示消息
     *
     */
    private  fun mp3(OrderId :Int,context:Context){
        // Each case creates a player for one raw sound and releases it in the completion listener,
        // so it lives only until playback ends; e.g. OrderType 3 plays R.raw.tihuo.
        when(OrderId){
            1->{
                var   player  =   MediaPlayer.create(context,R.raw.order)//括号中是路径
                player.setOnCompletionListener { it.release() }
                player.start()
            }
            2->{
                var   player  =   MediaPlayer.create(context,R.raw.weman)//括号中是路径
                player.setOnCompletionListener { it.release() }
                player.start()
            }
            3->{
                var   player  =   MediaPlayer.create(context,R.raw.tihuo)//括号中是路径
                player.setOnCompletionListener { it.release() }
                player.start()
            }
            4->{
                var   player  =   MediaPlayer.create(context,R.raw.yuyue)//括号中是路径
                player.setOnCompletionListener { it.release() }
                player.start()
            }
            5->{
                var   player  =   MediaPlayer.create(context,R.raw.shangmen)//括号中是路径
                player.setOnCompletionListener { it.release() }
                player.start()
            }
        }
    }



}
