/*
 * Looks up bank details for the card number typed into walletadd_card. When the server accepts it,
 * the screen opens WalletTestActivity with the returned bankName and bankNo and closes itself.
 * init reads the access token from the "login" preferences and builds the loading dialog, so it
 * must run before the listener from setListener can call post. post sends one request and branches
 * on the response header's rspCode.
 */
package com.elvevia.elvevia.base.activity.main.walletadd

import android.content.SharedPreferences

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.wallettest.WalletTestActivity
import com.elvevia.elvevia.base.bean.bank
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.walletadd_activity.*
import org.jetbrains.anko.startActivity

class WalletAddActivity : BaseActivity() {

    private var dialog: CustomDialog? = null
    private var access_token = ""
    private lateinit var perference :SharedPreferences
    override fun getLayout(): Int {
        return R.layout.walletadd_activity
    }

    override fun init() {
        showActionBar("添加银行卡", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", 0)
        // getString falls back to the given default when no token is stored under that key; the
        // token is read once here and reused for every lookup.
        access_token=perference.getString("access_token", "")
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        walletadd_next.setOnClickListener {
            post()
        }
    }

    private fun post() {
        // The sec header is whatever HttpUtil.setMD5 returns for the endpoint path, so the same
        // path string is passed to AskHead below.
        var sec = HttpUtil.setMD5("Master/Cusers/getBankInfo")
        dialog?.show()
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .putKeyCode("bankNo", walletadd_card.text.toString())
                .AskHead("Master/Cusers/getBankInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                      dialog?.hide()
                        showToast("服务器繁忙，请稍后再试~~")
                    }

                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        var walletbean = Gson().fromJson(content, bank::class.java)
                        // rspCode 0 forwards the parsed body and closes the screen; 401 only shows
                        // the server message and keeps the screen open; 1002 clears the login flag
                        // and sends the user to LoginActivity; any other code shows the generic
                        // busy message.
                        if (walletbean.header.rspCode == 0) {
                            startActivity<WalletTestActivity>("bankName" to walletbean.body.bankName,
                                    "bankNo" to walletbean.body.bankNo)
                            finish()
                        }
                        else if (walletbean.header.rspCode == 401)
                        {
                            walletbean.header.rspMsg
                            showToast(walletbean.header.rspMsg)
                        } else if (walletbean.header.rspCode == 1002) {
                            showToast(walletbean.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        }
                        else {
                            showToast("服务器繁忙，请稍后再试~~")
                        }

                    }

                })
    }

}
