/*
 * Shows a splash screen that requests camera, location, phone and storage permissions, then waits
 * three seconds and chooses the next screen. A CountDownTimer drives the choice; the permission
 * callbacks are empty, so navigation does not wait on them. Two keys in the "login" preferences
 * file decide the route: "login" marks the first launch, and "Login" holds the signed-in state.
 * The timer is cancelled in onDestroy so it cannot navigate after the activity has gone.
 */
package com.elvevia.elvevia.base.activity.main.AppStart

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.CountDownTimer

import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.MainActivity
import com.elvevia.elvevia.base.activity.main.lead.LeadActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.util.AuthorityUtil
import com.elvevia.elvevia.base.util.LoginUtil

import org.jetbrains.anko.startActivity

class AppStartActivity:BaseActivity(),AuthorityUtil.OnCheckPermission {
    override fun Success() {
    }

    override fun Error() {
    }

    override fun getLayout():Int {
        Steep()
        return R.layout.appstart_activity
    }
    /**
     * The editor and preferences are set in init() before the timer starts, because onFinish reads
     * and writes through them.
     */
    private lateinit var editor: SharedPreferences.Editor
    private  lateinit var perference:SharedPreferences
    private var timer: CountDownTimer? = null
    override fun init() {
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference.edit()
        val array = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The request code 1 and this activity as listener go to AuthorityUtil; the Success and
        // Error overrides above do nothing, so granting or denying permissions leaves the timer
        // flow unchanged.
        AuthorityUtil(this).ApplyFor(array, 1, this)
        // Fires onFinish once, 3000 ms after start, with ticks every 1000 ms.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onFinish(){
                        // first launch shows the lead pages once
                        if (perference.getBoolean("login",true)){
                            editor?.putBoolean("login",false)?.commit()
                            startActivity<LeadActivity>()
                            finish()
                        }else {
                            // Uses the capitalised key "Login", which is separate from the
                            // first-launch key "login" because preference keys are case-sensitive;
                            // it defaults to signed out.
                            LoginUtil.login = perference.getBoolean("Login", false)
                            if (LoginUtil.login) {
                                val mentionTypeIntent = Intent(this@AppStartActivity, MainActivity::class.java)
                                // Any "EXTRA_BUNDLE" this activity was started with is passed on
                                // to MainActivity unchanged.
                                if (intent.getBundleExtra("EXTRA_BUNDLE") != null) {
                                    mentionTypeIntent.putExtra("EXTRA_BUNDLE", intent.getBundleExtra("EXTRA_BUNDLE"))
                                }
                                startActivity(mentionTypeIntent)
                            } else {
                              startActivity<LoginActivity>()
                            }
                            finish()
                        }
            }

            override fun onTick(millisUntilFinished: Long) {
                var mills = (millisUntilFinished / 1000).toString()
            }
        }
            .start()
    }

    override fun setListener() {
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
