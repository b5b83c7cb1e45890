/*
 * Completes a new account by collecting service types and a service area, then submitting them.
 * The picker screens are separate activities whose results arrive as EventBus events on the main
 * thread. Those events fill the visible text fields and the JSON, province and city values that
 * post sends. The activity registers with EventBus in init and unregisters in onDestroy. Saving
 * asks for confirmation first, and after a successful save the server's is_check value decides
 * which screen opens before this one finishes.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.fm.openinstall.OpenInstall
import com.google.gson.Gson
import com.elvevia.elvevia.MainActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Adress_item
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.Register_account
import com.elvevia.elvevia.bean.Type_item
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.DialogUtil
import kotlinx.android.synthetic.main.register_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {
    private var perference: SharedPreferences? = null
    /**
     * JSON of the selected service items, set by Event and sent as "service".
     */
    private var typejson = ""
    /**
     * JSON of the selected area items, set by Adress and sent as "area".
     */
    private var Adressjson = ""
    /**
     * province and city keep the last names received through Content. They stay empty strings if
     * no such event arrives.
     */
    private var province = ""
    private var city = ""
    private var access_token = ""
    private val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.register_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("信息完善", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Registration here lets results from TypeActivity and ServeAreaActivity reach the
        // @Subscribe methods below.
        EventBus.getDefault().register(this)
        val key = intent.getIntExtra("key", 0)
        // key 0, which is also the default when the extra is absent, takes the token from the
        // intent. Any other key reads the stored token from the "login" preferences.
        access_token = if (key == 0) {
            intent.getStringExtra("access_token")
        } else {
            perference?.getString("access_token", "")!!
        }

    }

    override fun setListener() {
        register_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // post runs only from the dialog's confirm listener, never directly from the
                // button.
                DialogUtil.show(
                    this@RegisterActivity,
                    "温馨提示",
                    "服务信息保存后无法修改，确认要保存吗？",
                    View.OnClickListener { post() }
                )
            }

        }
        register_type.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<TypeActivity>()
            }
        }
        register_adress.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<ServeAreaActivity>()
            }

        }
        register_login.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                skip(LoginActivity::class.java)
            }

        }

    }

    fun post() {
        // Validation checks only the displayed text, type before area. With both fields empty,
        // only the type prompt is shown.
        if (register_type.text.isNullOrEmpty()) {
            showToast("请选择您的服务工种")
        } else if (register_adress.text.isNullOrEmpty()) {
            showToast("请选择您的服务区域")
        } else {
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/integrate_account"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("province", province)
                .putKeyCode("city", city)
                .putKeyCode("area", Adressjson)
                .putKeyCode("service", typejson)
                .AskHead("m_api/User/integrate_account", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Register_account::class.java)
                        if (bean.header!!.rspCode == 0) {
                            showToast("信息已完善~")
                            // is_check 0 reports the "completeInfo" effect point and opens
                            // RegisterFinshActivity with the token. 1 or 3 opens ExamineActivity
                            // with checkDesc 6, and 2 opens MainActivity. Any other value opens
                            // nothing, yet finish still runs whenever rspCode is 0.
                            if (bean.body!!.is_check ==0) {
                                //注册埋点
                                OpenInstall.reportEffectPoint("completeInfo", 1L)
                                startActivity<RegisterFinshActivity>("access_token" to access_token)
                            } else if (bean.body!!.is_check == 1 || bean.body!!.is_check == 3) {
                                startActivity<ExamineActivity>(
                                    "isCheck" to bean.body!!.is_check,
                                    "checkDesc" to 6
                                )
                            } else if (bean.body!!.is_check == 2) {
                                startActivity<MainActivity>()
                            }
                            finish()
                        } else {
                            showToast(bean.header!!.rspMsg)
                        }

                    }

                })
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(type: Type_item) {
        // Only events tagged "type" are used. The text ends every service_name with "|", so items
        // A and B show as "A|B|".
        if (type.string == "type") {
            var str = ""
            for (item in type.data) {
                str += item.service_name + "|"
            }
            register_type.text = str
            Gson().toJson(type.data).also { typejson = it }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Adress(adress: ArrayList<Adress_item>) {
        var str = ""
        for (item in adress) {
            str += item.aname + "|"
        }
        register_adress.text = str
        // The whole area list is kept as JSON for post, while the field shows only the names.
        Gson().toJson(adress).also { Adressjson = it }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Content(content: Content) {
        // Only sids "province" and "city" are stored. A later event with the same sid overwrites
        // the earlier name.
        if (content.sid == "province") {
            province = content.name
        }
        if (content.sid == "city") {
            city = content.name
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
