/*
 * Handles account sign-up: the screen collects a phone number, SMS code, password, emergency
 * contact, address and job category, then posts them to the register endpoint. The address comes
 * from a wheel picker, and the category comes back from CategoryActivity through onActivityResult.
 * Both selections are held in fields until register() sends them. Each request sets a "sec" header
 * from HttpUtil.setMD5 of the same path it then passes to AskHead. On success, some entries are
 * cached in the "login" preferences file and the user is sent to LoginActivity.
 */
package com.elvevia.elvevia.base.activity.main.register

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson
import com.lljjcoder.citypickerview.widget.CityPicker
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.category.CategoryActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.showlink.ShowLinkActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.protocol
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.register_activity.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {
    /**
     * Loading dialog shown while the protocol and register requests run; it is hidden in both
     * their Success and Error callbacks so it cannot stay on screen.
     */
    private var dialog: CustomDialog? = null
    /**
     * Opened in init(), so the lateinit fields must not be touched before init runs.
     */
    private lateinit var perference: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    /**
     * Category id returned by CategoryActivity; it stays 0 until a category is picked and is sent
     * as "mainService".
     */
    private var id = 0
    /**
     * These three hold the trimmed picker values that are sent to the server. The address text
     * view only shows them joined for display.
     */
    private var province1 = ""
    private var city1 = ""
    private var area1 = ""
    /**
     * Kept so onDestroy can cancel it, and the callbacks stop updating views of a finished
     * activity.
     */
    private var timer: CountDownTimer? = null
    override fun getLayout(): Int {
        return R.layout.register_activity
    }

    override fun init() {
        showActionBar("注册", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference.edit()
        // Html.fromHtml wraps the label in <u> so it renders underlined like a link.
        register_login.text = Html.fromHtml("<u>已有账号，直接登录</u>")
        // The agreement box starts checked, so register() passes its final check unless the user
        // unticks it.
        register_check.isChecked = true
        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    override fun setListener() {
        //已有账号，直接登录
        register_login.setOnClickListener {
            finish()
        }
        //获取验证码
        register_card.setOnClickListener {
            ShowTimer()
        }
        //注册
        register_button.setOnClickListener {
            register()
        }
        //显示注册协议
        register_check.setOnClickListener {
            showWeb()
        }
        //选择岗位类目
        register_kind.setOnClickListener {
            // Request code 4 must match the check in onActivityResult, or the chosen category is
            // ignored.
            startActivityForResult(Intent(this@RegisterActivity, CategoryActivity::class.java),
                    4)
        }
    }

    private fun showWeb() {
        val auth = HttpUtil.setMD5("Master/Cusers/userProtocols")
        dialog?.show()
        HttpUtil
                .putHead("sec", auth)
                .AskHead("Master/Cusers/userProtocols", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean = Gson().fromJson(content, protocol::class.java)
                        // A rspCode of 0 means success here; any other code shows the busy toast
                        // instead of opening the link.
                        if (bean.header.rspCode==0){
                            startActivity<ShowLinkActivity>("link" to bean.body.link)
                        }else {
                            showToast("系统繁忙，请稍后再试~~")
                        }
                    }
                    override fun Error(error: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }
                })
    }

    //注册
    private fun register() {
        // Checks run in order and the first failure shows its toast and returns. For example, a
        // 10-digit phone number stops here, and nothing else is checked or sent.
        if (register_phone.text.length != 11) {
            showToast("请输入正确的手机号")
            return
        } else if (register_cardnum.text.toString() == "") {
            showToast("请输入您的验证码")
            return
        } else if (register_password.text.toString() == "") {
            showToast("请输入密码")
            return
        } else if (register_again.text.toString() != register_password.text.toString()) {
            showToast("请重新确认密码")
            return
        } else if (register_preson.text.length != 11) {
            showToast("请确认紧急联系人号码")
            return
        } else if (register_adress_tv.text == "") {
            showToast("请选择地址")
            return
        } else if (register_kind.text == "") {
            showToast("请选择岗位类目")
            return
        } else if (!register_check.isChecked) {
            showToast("请阅读并同意注册协议")
            return
        }
        val auth = HttpUtil.setMD5("Master/Cusers/register")
        dialog?.show()
        // Sends the trimmed picker values rather than the display text. The invite code goes out
        // even when empty.
        HttpUtil.putHead("sec", auth).putKeyCode("phoneNo", register_phone.text.toString())
                .putKeyCode("password", register_password.text.toString())
                .putKeyCode("repassword", register_again.text.toString())
                .putKeyCode("emergencyPhone", register_preson.text.toString())
                .putKeyCode("verifyCode", register_cardnum.text.toString())
                .putKeyCode("province", province1).putKeyCode("city", city1)
                .putKeyCode("area", area1)
                .putKeyCode("mainService", id.toString())
                .putKeyCode("beInviteCode", register_visit.text.toString())
                .AskHead("Master/Cusers/register", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        val bean = Gson().fromJson(content, Code::class.java)
                        showToast(bean.header.rspMsg)
                        // Success is decided by comparing rspMsg with the literal success text,
                        // not by a response code, so any change to that server message skips the
                        // redirect.
                        if (bean.header.rspMsg == "请求成功") {
                            // commit() writes synchronously before LoginActivity starts, so that
                            // screen can read these keys immediately.
                            editor.putString("kind", register_kind.text.toString())
                                    .putString("adress", register_adress_tv.text.toString())
                                    .putString("emergencyPhone", register_preson.text.toString())
                                    .commit()
                            showToast("注册成功,请登录")
                            startActivity<LoginActivity>()
                            finish()
                        }
                    }

                    override fun Error(error: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }
                })
    }

    //设置获取验证码倒计时
    private fun ShowTimer() {
        // Only the length is checked before asking for a code; any 11 characters pass.
        if (register_phone.text.length != 11) {
            showToast("请输入正确的手机号码")
        } else {
            // The button is disabled until onFinish, so repeated taps cannot start overlapping
            // timers or requests.
            register_card.isEnabled = false
            // 60 seconds counted in 1-second ticks. A tick at 45300 ms left shows "45s后重新获取",
            // because integer division drops the remainder.
            timer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    register_card.isEnabled = true
                    register_card.text = "获取验证码"
                }

                override fun onTick(millisUntilFinished: Long) {
                    register_card.text = (millisUntilFinished / 1000).toString() + "s后重新获取"
                }
            }
            // The countdown starts before the request is sent and keeps running even if the
            // request fails.
            timer?.start()
            val phone = register_phone.text.toString()
            val auth = HttpUtil.setMD5("Master/Cusers/sendRegCode")
            HttpUtil.putHead("sec", auth).putKeyCode("phoneNo", phone)
                    .AskHead("Master/Cusers/sendRegCode", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, Code::class.java)
                            showToast(bean.header.rspMsg)
                        }

                        // A failed request shows nothing; the user only sees the countdown.
                        override fun Error(error: String?) {
                        }
                    })
        }
    }


    /* 选择地址 */
    fun chooseArea(v: View) {
        val imm = this
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden when the input method is active, and the picker always opens.
        if (imm.isActive) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the user.
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // 隐藏软键盘  
        }
        selectAddress()
    }

    private fun selectAddress() {
        // The picker opens preset to a default province, city and district, and shows three cyclic
        // or fixed wheels with seven visible rows each.
        val cityPicker = CityPicker
                .Builder(this)
                .textSize(14)
                .title("地址选择")
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#696969")
                .cancelTextColor("#696969")
                .province("江苏省")
                .city("常州市")
                .district("天宁区")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build()
        cityPicker.show()

        cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
            // Indices 0–2 are province, city and district. The trim predicate strips spaces and
            // control characters at both ends, and the display text joins the three trimmed parts
            // with single spaces.
            override fun onSelected(citySelected: Array<String>?) {
                val province = citySelected?.get(0)
                val city = citySelected?.get(1)
                val district = citySelected?.get(2)
                val code = citySelected?.get(3)
                province1 = province!!.trim { it <= ' ' }
                city1 = city!!.trim { it <= ' ' }
                area1 = district!!.trim { it <= ' ' }
                register_adress_tv.text = province.trim { it <= ' ' } + " " + city.trim { it <= ' ' } + " " + district.trim { it <= ' ' }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 from request 4 is accepted. Any other result, such as the user
        // backing out, leaves the id and category label unchanged.
        if (requestCode == 4 && resultCode == 1) {
            val kind = data?.getStringExtra("name")
            // The !! requires the result intent to be non-null. A missing "id" extra falls back to
            // 0.
            id = data?.getIntExtra("id", 0)!!
            register_kind.text = kind
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy, so onFinish and onTick cannot write to the button
        // after the activity is gone.
        timer?.cancel()
        super.onDestroy()
    }

}
