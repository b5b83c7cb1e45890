/*
 * First step of the password reset. The user types a phone number, and the send button is enabled
 * only while the field holds exactly 11 characters. A tap asks m_api/User/send_update_sms to text
 * a code to that number. When the reply's header.rspCode is 0, the screen starts ForgetActivity
 * with the same number as its "phone" extra and then finishes, which gives the next screen the
 * required extra. Any other reply keeps the user here with a toast.
 */
package com.elvevia.elvevia.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.forget_phone.*
import org.jetbrains.anko.startActivity

class ForgetPhoneActivity :BaseActivity(){
    override fun getLayout(): Int = R.layout.forget_phone
    /**
     * Guards only the send button. The clear button below reacts to every tap.
     */
    val clickutuil=ClickUtils()

    override fun init() {
        Eyes.setStatusBarLightMode(this,resources.getColor(R.color.pager_back))
        showActionBar("重置密码","")


        // Keeps the send button's state in step with the text on every edit. For example, 10
        // characters disable it and typing the 11th enables it.
        forget_code_phone.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked here. The content of the 11 characters is not
                // inspected.
                if (s!!.toString().length==11){
                    forget_code_send.setBackgroundResource(R.drawable.register_true)
                    forget_code_send.isEnabled=true
                }else{
                    forget_code_send.isEnabled=false
                    forget_code_send.setBackgroundResource(R.drawable.register_false)
                }
            }

        })
    }

    override fun setListener() {
        forget_code_send.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (clickutuil.isFastDoubleClick()){
                    HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/User/send_update_sms"))
                        .putKeyCode("phone",forget_code_phone.text.toString())
                        .AskHead("m_api/User/send_update_sms",object : HttpUtil.OnDataListener{
                            override fun Error(e: String?) {
                                showToast("网络异常,请检查您的网络~")
                            }

                            override fun Success(content: String?) {
                                val data=Gson().fromJson<Code>(content,Code::class.java)
                                if (data.header.rspCode==0){
                                    showToast("验证码已发送~")
                                    // The field is read again when the reply arrives and passed as
                                    // the "phone" extra that ForgetActivity.init reads.
                                    startActivity<ForgetActivity>("phone" to forget_code_phone.text.toString())
                                    // Finishing here removes this screen, so going back from
                                    // ForgetActivity does not return to it.
                                    finish()
                                }else if (data.header.rspCode==401){
                                    showToast(data.header.rspMsg)
                                }else{
                                    showToast("验证码发送失败~")
                                }
                            }

                        })
                }
            }

        })
        forget_code_error.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Clearing the field also triggers the watcher, which disables the send button
                // because the length drops to 0.
                forget_code_phone.setText("")
            }

        })

    }
}
