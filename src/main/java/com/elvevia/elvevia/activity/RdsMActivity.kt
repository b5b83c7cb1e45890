/*
 * Lets the user submit a price reduction for an order by sending the entered amount and a note to
 * the order reduce-price endpoint. On start it reads the login token from the "login" preferences
 * and caps the amount field. Until the notice dialog is dismissed once through its button, it
 * shows that dialog, and the seen-flag is kept in the same preferences. The submit click checks
 * the amount, reads the token and order id again, shows a loading dialog and sends the request.
 * Each server reply closes that dialog and is handled by its response code.
 */
package com.elvevia.elvevia.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Headers
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.LoadinDialog
import com.elvevia.elvevia.widget.MoneyEdittext
import kotlinx.android.synthetic.main.activity_rds_m.*

/*
 * RdsMActivity
 * 订单减价界面
*/
class RdsMActivity : BaseActivity() {

    // Shared "login" preferences, which hold the token, the stored order id and the notice flag.
    var perference: SharedPreferences? = null
    private var edit: SharedPreferences.Editor? = null
    private var access_token = ""
    // Filled from the "orderId" preference on each submit, and 0 when none is stored.
    var order_id =0
    private val clickutil = ClickUtils()
    // Loading dialog that both request callbacks dismiss, so it has to be assigned before the
    // request is sent.
    var dialog: Dialog? = null
    override fun getLayout(): Int = R.layout.activity_rds_m

    override fun init() {
        showActionBar("减少费用","")
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        edit = perference!!.edit()//得到编辑器

        // The token is read again on submit, so the request uses whatever value is stored at that
        // moment.
        access_token = perference?.getString("access_token", "")!!//得到登录令牌
        //限制输入金额上限
        mark_down.setMax(10000*100)

        initd()
    }

    @SuppressLint("SetTextI18n")
    private fun initd() {
        // The notice shows whenever "showDialog" is not 1, which includes the first launch when
        // the default 0 applies. Only the back_alert button writes 1, so closing the dialog any
        // other way brings it back next time.
        if (perference!!.getInt("showDialog", 0) != 1) {
            val dialog = AlertDialog.Builder(this).create()
            dialog.show()
            include.setBackgroundColor(resources.getColor(R.color.pager_back))
            // The content layout is set after show(), and the button is then looked up inside that
            // window.
            dialog.window.setContentView(R.layout.alertdialog_manage)
            dialog.window.findViewById<TextView>(R.id.back_alert).setOnClickListener {
                dialog.dismiss()
                //记录提示框已显示过
                edit!!.putInt("showDialog", 1)
                edit!!.apply()

            }
        }
    }

    override fun setListener() {
        mark_submit.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                if (mark_down.text.toString().isEmpty()) {
                    showToast("输入的内容不能为空~")
                } else if(mark_down.text.toString().toDouble()==0.00) {
                    showToast("输入金额错误~")
                }
                else {
                    //得到登录令牌
                    access_token = perference?.getString("access_token", "")!!
                    order_id= perference?.getInt("orderId", 0)!!
                    dialog = LoadinDialog.show(this, "正在提交,请稍后~")
                    // The sec header is an MD5 of the same path that is passed to AskHead, so the
                    // two strings have to stay equal.
                    HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/reduce_price"))
                            .putKeyCode("access_token",access_token)
                            .putKeyCode("order_id",order_id.toString())
                            .putKeyCode("price", mark_down!!.text.toString())
                            .putKeyCode("remark", mark_note!!.text.toString())
                            .AskHead("m_api/Order/reduce_price", object : HttpUtil.OnDataListener {
                                override fun Error(e: String?) {
                                    showToast("网络异常,请检查您的网络~")
                                    dialog!!.dismiss()
                                }

                                override fun Success(content: String?) {
                                    val headers = Gson().fromJson<Headers>(content, Headers::class.java)
                                    // Code 0 shows a toast and closes the screen, 100 shows a
                                    // generic failure, and 1002 sends the user to login. Code 401
                                    // and any other code show the server's rspMsg.
                                    if (headers.header.rspCode == 0) {
                                        showToast("请求成功")
                                        dialog!!.dismiss()
                                        finish()
                                    } else if (headers.header.rspCode == 401) {
                                        dialog!!.dismiss()
                                        showToast(headers.header.rspMsg)
                                    }
                                    else if (headers.header.rspCode == 100) {
                                        showToast("请求失败")
                                        dialog!!.dismiss()
                                    }
                                    else if (headers.header.rspCode == 1002) {
                                        dialog!!.dismiss()
                                        skip(LoginActivity::class.java)
                                    }
                                    else {
                                        dialog!!.dismiss()
                                        showToast(headers.header.rspMsg)
                                    }

                                }

                            })
                }
            }
        }
    }
}
