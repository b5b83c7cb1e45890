/*
 * Sets or changes the wallet password using an SMS code sent to the logged-in user. init reads the
 * phone and access_token from the "login" SharedPreferences, and the "pass" extra, which selects
 * the title and what happens after success. SendCode requests the code with the access token. post
 * checks the code and a 6-character password pair before calling m_api/User/updateWalletPwd.
 * Replies are decoded into Code: rspCode 0 counts as success, and 1002 shows the server message
 * and calls skip with LoginActivity.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.SendCodeTimerUtil

import kotlinx.android.synthetic.main.forget_wallet_activity.*
import org.jetbrains.anko.startActivity

class ForgetWalletActivity :BaseActivity(){
    override fun getLayout(): Int = R.layout.forget_wallet_activity
    /**
     * Opened in init. It is null only before init runs.
     */
    private var perference:SharedPreferences?=null
    /**
     * Read once in init and sent with both requests in place of the phone number. Both requests
     * therefore depend on values already stored under "login".
     */
    private var access_token=""
    /**
     * Copy of the "pass" extra, or 0 when the extra is absent. A value of 0 gives the set-password
     * title and opens WalletActivity after success. Any other value gives the change title and
     * simply closes the screen.
     */
    private var i=0
    private val clickutuil=ClickUtils()

    override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        perference=getSharedPreferences("login", Context.MODE_PRIVATE)
          i=intent.getIntExtra("pass",0)
        if (i==0){
            showActionBar("设置钱包密码","")
        }else{
            showActionBar("修改钱包密码","")
        }

        val phone=perference?.getString("phone","")
        // If the key is missing, the "" default is used, so the token becomes an empty string.
        access_token=perference?.getString("access_token","")!!
        // The phone is only displayed. No request in this screen sends it.
        forget_wallet_phone.text=phone

    }

    override fun setListener() {
        wallet_code_button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()){
                    SendCode()

                }
            }

        })
        forget_wallet_error.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()){
                    forget_wallet_pass.setText("")
                }
            }

        })
        forget_wallet_error1.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()){
                    forget_wallet_passes.setText("")
                }
            }

        })
        wallet_forget_button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()){
                    post()
                }
            }

        })
    }

    private fun post() {
        // The first failed check shows a toast and stops. The password must be exactly 6
        // characters, and this code does not check what those characters are.
        if (forget_wallet_code.text.length!=6){
            showToast("验证码不正确")
        }else if (forget_wallet_pass.text.length!=6){
            showToast("请输入6位数字密码~")
        }else if (forget_wallet_pass.text.toString()!=forget_wallet_passes.text.toString()){
            showToast("两次密码输入不一致")
        }else{
            // The "rePassword" key takes forget_wallet_pass and "password" takes
            // forget_wallet_passes. The check above guarantees the two values are equal when sent.
            HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/User/updateWalletPwd"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("code",forget_wallet_code.text.toString())
                .putKeyCode("rePassword",forget_wallet_pass.text.toString())
                .putKeyCode("password",forget_wallet_passes.text.toString())
                .AskHead("m_api/User/updateWalletPwd",object  : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val data=Gson().fromJson<Code>(content,Code::class.java)
                        if (data.header.rspCode==0){
                            showToast("密码设置成功~")
                           // Branches on i. When i is 0, it starts WalletActivity with an empty
                           // "deposit_money" extra and then finishes. Otherwise it only finishes.
                           if (i==0){
                               startActivity<WalletActivity>("deposit_money" to "")
                               finish()
                           }else{
                               finish()
                           }

                        }else if (data.header.rspCode==401){
                            showToast(data.header.rspMsg)
                        }else if (data.header.rspCode==1002){
                            showToast(data.header.rspMsg)
                            skip(LoginActivity::class.java)
                        }else{
                            showToast("服务器繁忙，稍后再试~")
                        }
                    }

                })

        }
    }

    private fun SendCode() {
        // The timer is applied to the button before the request is sent. It therefore starts even
        // when the request fails or the reply has a nonzero rspCode, unlike ForgetActivity, which
        // waits for success.
        SendCodeTimerUtil.myTimer(this,wallet_code_button,R.drawable.login_code,"获取验证码",R.color.case_text,R.color.gray_texte)
       HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/User/sendUpdateWalletPwdSMS"))
            .putKeyCode("access_token",access_token)
            .AskHead("m_api/User/sendUpdateWalletPwdSMS",object :HttpUtil.OnDataListener{
                override fun Error(e: String?) {
                    showToast("验证码获取失败~")
                }

                override fun Success(content: String?) {
                    val data=Gson().fromJson<Code>(content,Code::class.java)
                    if (data.header.rspCode==0){
                        showToast("发送成功~")
                    }else if (data.header.rspCode==401){
                        showToast(data.header.rspMsg)
                    }else if (data.header.rspCode==1002){
                        showToast(data.header.rspMsg)
                        skip(LoginActivity::class.java)
                    }else{
                        showToast("服务器繁忙，稍后再试~")
                    }
                }

            })

    }

}
