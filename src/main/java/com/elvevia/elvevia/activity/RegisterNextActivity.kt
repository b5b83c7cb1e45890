/*
 * Registration form screen: it checks phone, SMS code, password, region and agreement input, asks
 * for confirmation, then posts the form through HttpUtil and, on success, stores the access token
 * in the "register" preferences and opens RegisterActivity. Region names arrive as EventBus Header
 * events and are kept in three fields that feed both the address label and the register request.
 * Network status changes come through NetWorkBroadCase. Both subscriptions are set up in init and
 * released in onDestroy, so those two methods must stay paired.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler

import com.fm.openinstall.OpenInstall
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.Header
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Register
import com.elvevia.elvevia.module.checknet.NetWorkBroadCase
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.util.NetWorkUtils
import com.elvevia.elvevia.util.SendCodeTimerUtil
import com.elvevia.elvevia.widget.LoadinDialog
import com.elvevia.elvevia.widget.RegisterDialogUtil

import kotlinx.android.synthetic.main.regisnext_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class RegisterNextActivity : BaseActivity(), NetWorkBroadCase.OnBroadCaseListener {
    /**
     * Private "register" preferences file; the only value written to it is access_token, after a
     * successful registration.
     */
    private lateinit var perference: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    /**
     * Filled only by onEvent (rspCode 0, 1 and 2 respectively); empty until the matching event
     * arrives.
     */
    private var city = ""
    private var area = ""
    private var county = ""
    /**
     * Built with this activity as its listener, which is why the class implements
     * OnBroadCaseListener.
     */
    private var netWorkBroadCase = NetWorkBroadCase(this)
    private val clickutil = ClickUtils()
    /**
     * Holds the loading dialog created in Post so the callbacks, the 6 s timer and onDestroy can
     * reach it.
     */
    private var dialog: Dialog? = null

    override fun getLayout() = R.layout.regisnext_activity

    /**
     * Registers the network receiver and EventBus here; onDestroy unregisters both.
     */
    override fun init() {
        NetWorkBroadCase.Register(this, netWorkBroadCase)
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("注册", "")
        perference = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = perference.edit()
        EventBus.getDefault().register(this)

    }

    /**
     * Every click handler runs its action only when clickutil.isFastDoubleClick() returns true.
     */
    override fun setListener() {
        register_next_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                registerPost()
            }
        }
        register_pass_error.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                register_pass.setText("")
            }
        }
        register_confirm_error.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                register_confirm.setText("")
            }
        }
        register_code_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                SendCode()
            }
        }
        register_next_adress.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Opening CityActivity does not itself change the address text; only onEvent
                // writes to register_next_adress.
                startActivity<CityActivity>()
            }

        }
        register_protoco2.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                setProtocol()
            }
        }
        register_protocol1.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                showProtocol()
            }
        }
    }

    /**
     * 校验注册信息，确认后提交注册
     */
    private fun registerPost() {
        // Checks run in order and only the first failing one shows a toast. Example: a 10-digit
        // phone with an empty password shows only the phone message.
        if (register_next_adress.text == "") {
            showToast("请选择所在区域~")
        } else if (register_phone.text.length != 11) {
            showToast("请输入正确的手机号~")
        } else if (register_code.text.length != 6) {
            showToast("请输入六位数验证码~")
        } else if (register_pass.text.length < 6) {
            // Only a lower bound is checked here, so a 5-character password stops at this branch.
            showToast("请输入6-20位密码~")
        } else if (register_confirm.text.toString() != register_pass.text.toString()) {
            showToast("两次密码输入不一致~")
        } else if (!register_box.isChecked) {
            showToast("请勾选微活注册协议~")
        } else {
            // Nothing is sent yet; Post runs only when the user confirms in this dialog, and
            // cancelling just dismisses it.
            val dialog = RegisterDialogUtil(this@RegisterNextActivity)
            dialog.show()
            dialog.setClicklistener(object : RegisterDialogUtil.ClickListenerInterface {
                override fun doConfirm() {
                    dialog.dismiss()
                    Post()
                }

                override fun doCancel() {
                    dialog.dismiss()
                }

            })

        }
    }

    /**
     * 加载协议
     */
    private fun showProtocol() {

        // The "sec" header is the MD5 of the same path passed to AskHead; every request in this
        // class follows that pairing.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/riskStatement"))
                .AskHead("m_api/User/riskStatement", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<com.elvevia.elvevia.bean.Protocol>(content, com.elvevia.elvevia.bean.Protocol::class.java)
                        // A non-zero rspCode is ignored without any message.
                        if (body.header.rspCode == 0) {
                            startActivity<ShowLinkActivity>("link" to body.body.link)
                        }
                    }
                })
    }

    /**
     * 设置协议
     */
    private fun setProtocol() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userProtocols"))
                .AskHead("m_api/User/userProtocols", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson<com.elvevia.elvevia.bean.Protocol>(content, com.elvevia.elvevia.bean.Protocol::class.java)
                        if (body.header.rspCode == 0) {
                            startActivity<ShowLinkActivity>("link" to body.body.link)
                        }
                    }
                })
    }

    /**
     * Post请求，用于注册
     */
    private fun Post() {
        // The loading dialog is shown before the request is built, and the delayed task hides it
        // after 6000 ms whatever the outcome.
        dialog = LoadinDialog.show(this@RegisterNextActivity, "注册中")
        Handler().postDelayed({
            dialog!!.hide()
        }, 6000)
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/register"))
                .putKeyCode("phone", register_phone.text.toString())
                .putKeyCode("password", register_pass.text.toString())
                .putKeyCode("rePassword", register_confirm.text.toString())
                .putKeyCode("verifyCode", register_code.text.toString())
                .putKeyCode("province", city)
                .putKeyCode("city", area)
                .putKeyCode("area", county)
                .putKeyCode("beInviteCode", register_beInviteCode.text.toString())
                .AskHead("m_api/User/register", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                        LoadinDialog.hideDialog(dialog)
                        dialog?.hide()
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson<Register>(content, Register::class.java)
                        // Only rspCode 0, 401 and 100 are handled. Any other code leaves the
                        // loading dialog up until the 6 s timer hides it.
                        if (bean.header.rspCode == 0) {
                            // commit() writes synchronously, so the token is already stored before
                            // RegisterActivity starts.
                            editor.putString("access_token", bean.body.access_token).commit()
                            showToast("注册成功~")
                            dialog?.hide()
                            OpenInstall.reportRegister()

                            // Hands the token and key 0 to RegisterActivity, then finish() removes
                            // this screen from the back stack.
                            startActivity<RegisterActivity>("access_token" to bean.body.access_token, "key" to 0)
                            finish()
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                            dialog?.hide()
                        } else if (bean.header.rspCode == 100) {
                            showToast("请求失败，请稍后再试~")
                            dialog?.hide()
                        }
                    }
                })
    }

    /**
     * MAIN thread mode lets the handler update register_next_adress directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(head: Header) {
        if (head.rspCode == 0) {
            city = head.rspMsg
        }
        if (head.rspCode == 1) {
            area = head.rspMsg
        }
        if (head.rspCode == 2) {
            county = head.rspMsg
        }

        register_next_adress.text = city + " " + area + " " + county
    }


    /**
     * 请求发送验证码
     */
    private fun SendCode() {
        // Uses the same 11-character length rule as registerPost, so a code can only be requested
        // for a phone that would pass the form check.
        if (register_phone.text.length != 11) {
            showToast("请输入手机号~")
        } else {
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/send_register_sms"))
                    .putKeyCode("phone", register_phone.text.toString())
                    .AskHead("m_api/User/send_register_sms", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson<Code>(content, Code::class.java)
                            if (bean.header.rspCode == 0) {
                                showToast("验证码已发送~")
                                // The countdown on the code button starts only after the server
                                // reports success (rspCode 0).
                                SendCodeTimerUtil.myTimer(this@RegisterNextActivity, register_code_button, R.drawable.login_code, "重新获取", R.color.case_text, R.color.gray_texte)
                            } else if (bean.header.rspCode == 100) {
                                showToast("验证码发送失败，请稍后再试~")
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else {
                                showToast("服务器异常，请稍后再试~")
                            }
                        }

                    })
        }


    }

    /**
     * Status 0 always warns. Status 1 warns only when Wi-Fi is not connected, and status 2 only
     * when mobile data is not connected. Other values do nothing.
     */
    override fun NetWork(NetWorkStatus: Int) {
        when (NetWorkStatus) {
            0 -> showMessage()
            1 -> if (!NetWorkUtils.isWifiConnected(this)) {
                showMessage()
            }
            2 -> if (!NetWorkUtils.isMobileConnected(this)) {
                showMessage()
            }
        }
    }

    fun showMessage() {
        showToast("网络连接失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The loading dialog may still be showing if the activity is destroyed during a request,
        // so it is dismissed here.
        if (dialog != null) {
            dialog?.dismiss()
        }
        // Undoes the two registrations made in init, so the receiver and EventBus no longer hold
        // this activity.
        NetWorkBroadCase.unRegister(this, netWorkBroadCase)
        EventBus.getDefault().unregister(this)
    }
}
