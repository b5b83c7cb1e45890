/*
 * Shows the about screen and, when its link text is tapped, fetches the user protocol link and
 * opens it in ShowLinkActivity. A loading dialog created in init is shown during the request and
 * hidden in both callbacks; onDestroy dismisses it.
 */
package com.elvevia.elvevia.base.activity.main.about

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.showlink.ShowLinkActivity
import com.elvevia.elvevia.base.bean.protocol
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.about_activity.*
import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity() {
    private var dialog: CustomDialog? =null
    override fun getLayout(): Int {
        return R.layout.about_activity
    }

    override fun init() {
        showActionBar("关于微活","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white)
        dialog=CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        elvevia_text1.setOnClickListener {
            post()
        }
    }

    private fun post() {
        val md5=HttpUtil.setMD5("Master/Cusers/userProtocols")
        dialog?.show()
        // Only the sec header, the MD5 of the endpoint path, is sent; the request carries no
        // access token.
        HttpUtil.putHead("sec",md5)
            .AskHead("Master/Cusers/userProtocols", object : HttpUtil.OnDataListener{
                override fun Error(e: String?) {
                    dialog?.hide()
                    showToast("服务器繁忙，请稍后再试")
                }

                override fun Success(content: String?) {
                    dialog?.hide()
                    val body=Gson().fromJson(content,protocol::class.java)
                    // Only response code 0 opens the link, passed as the "link" extra; every other
                    // code gives the same busy message.
                    if (body.header.rspCode==0){
                        startActivity<ShowLinkActivity>("link" to body.body.link)
                    }else{
                        showToast("系统繁忙，请稍后再试~~")
                    }
                }
            })
    }

    override fun onDestroy() {
        // The callbacks only hide the dialog, so it is dismissed here before the activity's window
        // goes away.
        dialog?.dismiss()
        super.onDestroy()
    }
}
