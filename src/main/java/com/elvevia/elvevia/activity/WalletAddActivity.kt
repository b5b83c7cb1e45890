/*
 * Collects a bank card number and checks its length locally. It then asks the getBankInfo endpoint
 * for the card's bank details and moves on to WalletTestActivity with the values the server
 * returns. The activity stays registered on the default EventBus from init to onDestroy, so a
 * "finsh" string event can close it. The access token is read from the "login" preferences on each
 * tap.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AddCode
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.wallet_add_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class WalletAddActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.wallet_add_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("添加银行卡","")
        // Registered here and unregistered in onDestroy; onEvent receives nothing without this
        // registration.
        EventBus.getDefault().register(this)
        perference = getSharedPreferences("login",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Runs on the main thread for every String posted to the default bus. Only "finsh" closes the
     * screen, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "finsh") {
            finish()
        }
    }

    var perference: SharedPreferences ?= null
    override fun setListener() {
        walletadd_next.setOnClickListener {
            if (ClickUtils().isFastDoubleClick()){
                // card numbers are 15 to 19 digits long
                if (walletadd_card.text.length>=15&&walletadd_card.text.length<=19){
                    val access_token = perference?.getString("access_token","")!!
                    HttpUtil
                        .putHead("sec",HttpUtil.setMD5("m_api/User/getBankInfo"))
                        .putKeyCode("access_token",access_token)
                        .putKeyCode("bank_no",walletadd_card.text.toString())
                        .AskHead("m_api/User/getBankInfo",object : HttpUtil.OnDataListener{
                            override fun Success(content: String?) {
                                val body = Gson().fromJson(content, AddCode::class.java)
                                if (body.header.rspCode==0){
                                    // Forwards the bank name and number from the response, not the
                                    // typed text.
                                    startActivity<WalletTestActivity>(
                                        "bank_name" to body.body.bank_name,
                                        "bank_no" to body.body.bank_no
                                    )
                                }else if (body.header.rspCode==401){
                                    showToast(body.header.rspMsg)
                                }else if (body.header.rspCode==1002){
                                    showToast(body.header.rspMsg)
                                    skip(LoginActivity::class.java)
                                }else {
                                    // Unlike WalletActivity, unknown codes show the server's own
                                    // message.
                                    showToast(body.header.rspMsg)
                                }
                            }

                            override fun Error(e: String?) {
                                showToast("网络异常,请检查您的网络~")
                            }

                        })
                }else{
                    showToast("请输入正确的银行卡号")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
