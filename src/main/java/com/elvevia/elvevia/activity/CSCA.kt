/*
 * Lets the user choose a service guarantee period of 12, 18 or 24 and submit it to the server.
 * init reads the current period from the launching intent, checks the matching radio button and
 * copies the value into sum. The radio group listener overwrites sum on each change, and the
 * submit button sends sum. A successful submit posts IsChangeDate(true) on the default EventBus so
 * subscribers can react, then closes the screen.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.google.gson.Gson
import com.elvevia.elvevia.bean.Headers
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.MyRadioGroup

import org.greenrobot.eventbus.EventBus

/**
 * 服务承诺协议
 */
class CSCA : BaseActivity() {

    /**
     * The guarantee_period extra, or 0 when the extra is absent.
     */
    private var guarantee_period = 0
    /**
     * Period that will be submitted. 0 means nothing has been chosen, and the submit button then
     * refuses to send.
     */
    internal var sum = 0

    override fun getLayout(): Int {
        return R.layout.activity_csca
    }

    override fun init() {
        showActionBar("服务承诺", "")
        guarantee_period = intent.getIntExtra("guarantee_period", 0)
        sum = guarantee_period
        // Any other value leaves every button unchecked, while sum still holds the passed value.
        when (guarantee_period) {
            12 -> findViewById<RadioButton>(R.id.csca_r1).isChecked = true
            18 -> findViewById<RadioButton>(R.id.csca_r2).isChecked = true
            24 -> findViewById<RadioButton>(R.id.csca_r3).isChecked = true
            else -> {
            }
        }
    }

    override fun setListener() {
        findViewById<MyRadioGroup>(R.id.csca_g).setOnCheckedChangeListener(object : MyRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: MyRadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.csca_r1 ->
                        if (findViewById<RadioButton>(R.id.csca_r1).isChecked) {
                            sum = 12
                        }

                    R.id.csca_r2 -> if (findViewById<RadioButton>(R.id.csca_r2).isChecked) {
                        sum = 18
                    }
                    R.id.csca_r3 -> if (findViewById<RadioButton>(R.id.csca_r3).isChecked) {
                        sum = 24
                    }
                }
            }
        })
        findViewById<Button>(R.id.csca_b).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // sum is 0 only when no period came in and none has been picked since.
                if (sum == 0) {
                    showToast("请选择服务保障期~")
                } else {
                    // The token comes from the login preferences, and the period is sent as its
                    // decimal string, so 18 becomes "18".
                    HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/update_promise"))
                            .putKeyCode("access_token", getSharedPreferences("login", Context.MODE_PRIVATE)?.getString("access_token", "")!!)
                            .putKeyCode("guarantee_period", sum.toString())
                            .AskHead("m_api/User/update_promise", object : HttpUtil.OnDataListener {
                                override fun Error(e: String?) {
                                    showToast("修改失败，请检查网络~")
                                }

                                override fun Success(content: String?) {
                                    val gson = Gson()
                                    val header = gson.fromJson(content, Headers::class.java)
                                    // Only 0 closes the screen. 100 and 401 show the server's
                                    // message, and any other code gives no feedback.
                                    when (header.header.rspCode) {
                                        0 -> {
                                            showToast("修改成功~")
                                            EventBus.getDefault().post(IsChangeDate(true))
                                            this@CSCA.finish()
                                        }
                                        100 -> showToast(header.header.rspMsg)
                                        401 -> showToast(header.header.rspMsg)
                                    }
                                }
                            })
                }
            }

        })
        findViewById<ImageView>(R.id.csca_w).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The info dialog opens only when isFastDoubleClick returns true.
                if (ClickUtils().isFastDoubleClick()) {
                    val dialog = Dialog(this@CSCA)
                    dialog.setContentView(R.layout.d_sca_money)
                    // Not cancelable, so back presses and outside taps leave it open. The button
                    // inside is the only way to close it.
                    dialog.setCancelable(false)
                    val b = dialog.findViewById<Button>(R.id.d_sca_money_b)
                    b.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }

                    })
                    dialog.show()
                }
            }


        })
    }
}
