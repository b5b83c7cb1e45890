/*
 * Lets the user type a reply for an order and posts it to Master/Corder/reviewOrder. init fills
 * the name view from the "Name" extra. setListener wires the post button to post, which checks the
 * text before sending. On success the sent text is shown in recly_work and recly_ping is hidden.
 * Code 1002 logs the user out to LoginActivity.
 */
package com.elvevia.elvevia.base.activity.main.recly

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil

class ReclyActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences

    override fun getLayout(): Int = R.layout.reply_activity


    override fun init() {
        showActionBar("去回评", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        (findViewById<View>(R.id.recly_name) as TextView).text = intent.getStringExtra("Name")

    }

    override fun setListener() {


        var post: Button = findViewById(R.id.recly_post)
        post.setOnClickListener {
            post()
        }


    }

    private fun post() {
        // Read on every post rather than cached, so the token current at send time is used.
        var access_token: String = perference.getString("access_token", "")
        // Uses the "orderId" extra and defaults to 0 if it is absent.
        var orderId: Int = intent.getIntExtra("orderId", 0)
        // Empty text is rejected with a toast, and no request is sent.
        if ((findViewById<View>(R.id.recly_content) as EditText).text.toString().equals("")) {
            showToast("回评内容不能为空~~")
        } else if ((findViewById<View>(R.id.recly_content) as EditText).text.length > 150) {
            showToast("回评内容不能多于150个字呦~")
        } else {
            var sec: String = HttpUtil.setMD5("Master/Corder/reviewOrder")
            HttpUtil.putHead("sec", sec).putKeyCode("access_token", access_token).putKeyCode("orderId", orderId.toString()).putKeyCode("review", (findViewById<View>(R.id.recly_content) as EditText).text.toString())
                    .AskHead("Master/Corder/reviewOrder", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {

                            var code: Code = Gson().fromJson<Code>(content, Code::class.java)
                            if (code.header.rspCode == 0) {
                                showToast("评论成功")
                                // The EditText is read again when the reply arrives, so the text
                                // shown is whatever the field holds at that moment, behind a
                                // colored label.
                                var html: String = "<font color='#f0a760'>" + "师傅解释：" + "</font>" + (findViewById<View>(R.id.recly_content) as EditText).text
                                @Suppress("DEPRECATION")
                                (findViewById<View>(R.id.recly_work) as TextView).setText(Html.fromHtml(html))
                                (findViewById<View>(R.id.recly_ping) as LinearLayout).visibility = View.GONE
                            } else if (code.header.rspCode == 1002) {
                                showToast(code.header.rspMsg)
                                // Clears the login flag, opens the login screen and finishes this
                                // one, so back does not return to it.
                                LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                finish()
                            } else {
                                // Any other code, like Error below, shows only the generic toast.
                                // This screen has no progress dialog to dismiss.
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("服务器繁忙，请稍后再试~~")
                        }

                    })
        }


    }

}
