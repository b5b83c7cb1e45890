package com.elvevia.elvevia.util.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.elvevia.elvevia.bean.EventMessage
import org.greenrobot.eventbus.EventBus

/**
 * App update: a dialog with the server's message; "立即更新" downloads the APK into the public
 * Download folder with the system DownloadManager and opens the installer when it is done.
 * EventMessage(18, true) is posted when the download starts and EventMessage(18, false) when it
 * ends. Below Android 10 the storage permission is asked first; if it is refused, the app
 * settings are offered with REQUEST_PERMISSION_SDCARD_SETTING, and the caller retries the update
 * when it gets that result back.
 */
object UpdateAppUtils {
    const val REQUEST_PERMISSION_SDCARD_SETTING = 0x1002
    private const val REQUEST_PERMISSION_SDCARD = 0x1001
    private var versionCode = 0
    private var downloadUrl = ""

    /**
     * force true leaves out the "以后再说" button and makes the dialog not cancelable. flag is not
     * used.
     */
    fun UpdateApp(activity: Activity, fragment: Fragment?, versionCode: Int, versionName: String,
                  message: String, downloadUrl: String, force: Boolean, flag: Boolean) {
        this.versionCode = versionCode
        this.downloadUrl = downloadUrl
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本 $versionName")
            .setMessage(message)
            .setCancelable(!force)
            .setPositiveButton("立即更新") { _, _ -> checkPermission(activity, fragment) }
        if (!force) {
            builder.setNegativeButton("以后再说", null)
        }
        builder.show()
    }

    private fun checkPermission(activity: Activity, fragment: Fragment?) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            download(activity)
        } else if (fragment != null) {
            fragment.requestPermissions(arrayOf(permission), REQUEST_PERMISSION_SDCARD)
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_PERMISSION_SDCARD)
        }
    }

    fun onActRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray,
                                      activity: Activity, fragment: Fragment?) {
        if (requestCode != REQUEST_PERMISSION_SDCARD) {
            return
        }
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download(activity)
        } else {
            AlertDialog.Builder(activity)
                .setMessage("更新需要存储权限，请在【设置】中授予权限")
                .setPositiveButton("去设置") { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.packageName, null))
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, REQUEST_PERMISSION_SDCARD_SETTING)
                    } else {
                        activity.startActivityForResult(intent, REQUEST_PERMISSION_SDCARD_SETTING)
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    private fun download(activity: Activity) {
        val context = activity.applicationContext
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
            .setTitle("微活师傅")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "elvevia_$versionCode.apk")
        val id = manager.enqueue(request)
        EventBus.getDefault().post(EventMessage(18, true))
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return
                }
                context.unregisterReceiver(this)
                EventBus.getDefault().post(EventMessage(18, false))
                val apk = manager.getUriForDownloadedFile(id) ?: return
                context.startActivity(Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apk, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }
        }
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The download provider is another app, so from Android 13 the receiver must be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}
