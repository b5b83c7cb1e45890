/*
 * Shows the about page, and on a tap of about_link it asks the server for the user protocol link
 * and opens it in ShowLinkActivity.
 */
package com.elvevia.elvevia.activity

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Protocol
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import android.view.View

import kotlinx.android.synthetic.main.about_activity.*

import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity() {
    /**
     * One ClickUtils instance is kept for the whole screen, so every tap is judged by the same
     * object.
     */
    private val clickUtils = ClickUtils()
    override fun getLayout(): Int = R.layout.about_activity
    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("关于微活","")
    }

    override fun setListener() {
        about_link.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickUtils.isFastDoubleClick()){
                    postLink()
                }
            }
        })
    }

    private fun postLink() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userProtocols"))
            .AskHead("m_api/User/userProtocols", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    val bean = Gson().fromJson(content, Protocol::class.java)
                    // fromJson can return null for empty content, so the null check comes first. A
                    // nonzero rspCode opens nothing and shows no toast.
                    if (bean != null && bean.header.rspCode == 0){
                        // The link is passed through as it is, under the "link" key.
                        startActivity<ShowLinkActivity>(
                            "link" to bean.body.link
                        )
                    }
                }

                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

            })
    }
}
