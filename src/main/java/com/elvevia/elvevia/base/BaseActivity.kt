/*
 * Base activity that subclasses extend by supplying a layout id, init() and setListener().
 * onCreate sets the layout, and the content change this triggers runs init() then setListener(),
 * before the activity is registered with ActivityCollctor as current. Resume and pause are
 * reported to StatService. Helpers fill the action bar texts, show toasts, open permission
 * settings, restart into a fresh task and tint the status bar.
 */
package com.elvevia.elvevia.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.baidu.mobstat.StatService
import com.elvevia.elvevia.App
import com.elvevia.elvevia.R
import com.elvevia.elvevia.util.MyStatusBarUtil

abstract class BaseActivity : AppCompatActivity() {
    abstract fun init()
    abstract fun setListener()
    abstract fun getLayout(): Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView fires onContentChanged, so init() and setListener() run here, before the
        // ActivityCollctor calls below.
        setContentView(getLayout())
        ActivityCollctor.addActivity(this)
        ActivityCollctor.setCurrentActivity(this)
    }

    /**
     * Runs on every content change, so another setContentView call would run init() and
     * setListener() again.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        init()
        setListener()
    }
    override fun onResume() {
        super.onResume()
        // Kept paired with StatService.onPause in onPause.
        StatService.onResume(this)
    }

    protected fun showActionBar(name: String ,right:String) {
        layoutInflater.inflate(R.layout.actionbar, null)
        val img = findViewById<ImageView>(R.id.action_left)
        // The back image closes only this activity.
        img.setOnClickListener {

            finish()
        }

        val action_name = findViewById<TextView>(R.id.action_name)
        action_name.setText(name)

        val rth_name = findViewById<TextView>(R.id.action_right)
        rth_name.setText(right)
    }

    /**
     * Same texts as showActionBar but with no click handling on the left image.
     */
    protected fun showActionBars(name: String,right: String) {
        layoutInflater.inflate(R.layout.actionbar, null)
        val action_name = findViewById<TextView>(R.id.action_name)
        action_name.setText(name)
        val rth_name = findViewById<TextView>(R.id.action_right)
        rth_name.setText(right)
    }

    fun showToast(string: String, time: Int = Toast.LENGTH_LONG) {
        Toast.makeText(this, string, time).show()
    }
    /**
     * A call permission refused for good can only be granted in the app's settings, so they are
     * opened.
     */
    protected fun onCallPermissionResult(grantResults: IntArray) {
        // Only the first result is read, so this expects a request for CALL_PHONE alone; an empty
        // array, as from a cancelled request, does nothing.
        if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showToast("请设置拨打电话权限~")
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
        }
    }
    fun skip(clazz: Class<*>) {
        // CLEAR_TASK with NEW_TASK drops every activity in the task so clazz starts as its only
        // one; the access token is emptied first.
        val intent = Intent(this, clazz).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        App.access_token = ""
        startActivity(intent)
    }

    protected fun Steep() {
        MyStatusBarUtil.setRootViewFitsSystemWindows(this, true)
        MyStatusBarUtil.setTranslucentStatus(this)
        if (!MyStatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //不支持深色状态栏文字时, 改用半透明黑色状态栏
            MyStatusBarUtil.setStatusBarColor(this, 0x55000000)
        }
    }
    override
    fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
