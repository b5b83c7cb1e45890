/*
 * Final page whose jump image decides where the app goes next. On tap it reads the "Login" flag
 * from the "login" preferences and starts MainActivity if the flag is true, or LoginActivity
 * otherwise. It then finishes the host activity, so Back does not return to these pages.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView

import com.elvevia.elvevia.MainActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.base.BaseFragment

import kotlin.Pair

import org.jetbrains.anko.internals.AnkoInternals

class pager3 : BaseFragment() {
    private var perference: SharedPreferences? = null

    override fun getLayout()= R.layout.pager3

    override fun init() {
    }

    override fun setListener() {
        // The flag is read inside the click handler, so the login state at tap time decides the
        // target, not the state when the page was created.
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        view_layout?.let {
            it.findViewById<ImageView>(R.id.pager3_jump)?.setOnClickListener {
                //是否登录成功
                val isLogin = perference?.getBoolean("Login", false)
                // Comparing with true also treats a null result as not logged in.
                if (isLogin == true) {
                    //已登录，进入主页
                    AnkoInternals.internalStartActivity(context!!, MainActivity::class.java,
                            emptyArray<Pair<String, Any?>>())
                }else{
                    //否则进入登录页
                    AnkoInternals.internalStartActivity(context!!, LoginActivity::class.java,
                            emptyArray<Pair<String, Any?>>())
                }
                // Runs after either start call, so the host activity closes on both paths.
                activity!!.finish()
            }
        }
    }
}
