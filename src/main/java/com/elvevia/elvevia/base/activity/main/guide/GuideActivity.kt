/*
 * Fetches the user manual from the server and shows it as a grouped list. init sets the title and
 * status bar, opens the "login" preferences and builds a loading dialog, then calls post. post
 * sends a request carrying a signature and the stored access token. Its reply is parsed with Gson
 * and, by rspCode, fills the shared list, shows the server's message, or sends the user to log in.
 */
package com.elvevia.elvevia.base.activity.main.guide

import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.adapter.GuideAdapter1
import com.elvevia.elvevia.base.bean.Guide
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog
import com.elvevia.elvevia.base.widget.CustomListView

class GuideActivity : BaseActivity() {
    /**
     * Rows from each successful reply are appended here and never cleared; the adapter shows this
     * same list.
     */
    private val list = ArrayList<Guide.Body>()
    private var adapter: GuideAdapter1? = null
    private var dialog: CustomDialog? = null
    /**
     * Set in init before post reads it, so post must not run earlier.
     */
    private lateinit var perference: SharedPreferences
    override fun getLayout(): Int {
        return R.layout.guide_activity
    }

    override fun init() {
        showActionBar("使用指南", "")
        StatusBarUtils.setWindowStatusBarColor(this@GuideActivity, R.color.white)
        perference = getSharedPreferences("login", 0)
        dialog = CustomDialog(this@GuideActivity, R.style.CustomDialog)
        post()
    }

    private fun post() {
        val token = perference.getString("access_token", "")
        // The signature is built from the same path string that AskHead requests, so the two must
        // change together.
        val sec = HttpUtil.setMD5("Master/Chome/userManual")
        if (dialog != null) {
            dialog!!.show()
        }
        HttpUtil.putHead("sec", sec)
            .putKeyCode("access_token", token)
            .AskHead("Master/Chome/userManual", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    // The dialog is dismissed on both the success and error paths, so it never
                    // stays up after a reply.
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                    val guide =
                        Gson().fromJson(content, Guide::class.java)
                    when {
                        guide.header.rspCode == 0 -> {
                            for (body2 in guide.body) {
                                list.add(Guide.Body(body2.typeName, body2.manualList))
                            }
                            // The first success creates the adapter and attaches it to the list
                            // view; later successes only notify it, because it already holds this
                            // list.
                            if (adapter == null) {
                                adapter = GuideAdapter1(this@GuideActivity, list)
                                (findViewById<View>(R.id.guide_list) as CustomListView).setAdapter(
                                    adapter
                                )
                            } else {
                                adapter?.notifyDataSetChanged()
                            }
                        }
                        // Only the server message is shown; the list stays as it was.
                        guide.header.rspCode == 401 -> {
                            showToast(guide.header.rspMsg)
                        }
                        // Opens LoginActivity and closes this screen so the user can sign in
                        // again.
                        guide.header.rspCode == 1002 -> {
                            showToast(guide.header.rspMsg)
                            skip(LoginActivity::class.java)
                            finish()
                        }
                        else -> {
                            showToast("服务器繁忙，请稍后再试~~")
                        }
                    }
                }

                // A failed request leaves the list unchanged and shows a generic busy message.
                override fun Error(e: String?) {
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                    showToast("系统繁忙，请稍后再试~~")
                }
            })
    }

    override fun setListener() {

    }
}
