/*
 * Shows the signed-in user's service profile and lets them open the number screen, open the
 * promise screen or pick a truck status. init registers with EventBus, reads the stored access
 * token and calls userInfo_v2, and a successful reply only stores guarantee_period for the promise
 * screen. The visible name, area, truck and number fields are filled from the cached "service"
 * JSON the first time the tab is shown. Header events with rspCode 0 show the chosen truck label
 * and send it to updateIsHasCar. IsChangeDate events re-run the profile request, and the EventBus
 * registration made in init is released in onDestroy.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.CSCA
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.activity.NumberActivity
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.base.Header
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.IsChangeDate
import com.elvevia.elvevia.bean.Preson
import com.elvevia.elvevia.bean.Stutas
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.ListDialogUtil

import kotlin.Pair

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class PresonService_Fragment : BaseFragment() {

    /**
     * Opened in init on the "login" file, which holds both access_token and the cached "service"
     * profile JSON.
     */
    private var perference: SharedPreferences? = null
    /**
     * Written only by a userInfo_v2 reply with rspCode 0, so the promise screen receives 0 if it
     * is opened before that reply arrives.
     */
    private var guarantee_period = 0

    //货车状态数据
    private val list = ArrayList<Stutas>(
    ).apply {
        // Both choices start unselected, and this same list instance is passed to ListDialogUtil
        // on every tap of the truck field.
        add(Stutas("有货车", false))
        add(Stutas("无货车", false))
    }
    /**
     * Empty until init reads it; getdate and post send whatever value it holds at call time.
     */
    private var access_token = ""
    /**
     * One instance gates all three click listeners, so the timing check is shared across the
     * fields.
     */
    private val clickutil = ClickUtils()

    override fun getLayout(): Int {
        return R.layout.service_fragment
    }

    override fun init() {
        // Registering before the first request ensures that Header and IsChangeDate events can
        // reach this fragment from the start.
        EventBus.getDefault().register(this)
        //初始化SharedPreferences
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        // A missing key yields "", which is then sent as the token.
        access_token = perference?.getString("access_token", "")!!
        //获取数据
        getdate()

    }

    /**
     * Makes the cached profile bind only once per fragment instance, even though the visibility
     * hint changes on every tab switch.
     */
    private var shown = false

    /**
     * The pager creates this tab together with the basics tab, whose first load writes the cached
     * profile, so the cache is read when this tab is first shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Returning while view is null leaves shown false, so a later visible call can still bind
        // the fields.
        if (!isVisibleToUser || shown || view == null) return
        shown = true
        val person_json = perference?.getString("service", "")
        // The cached JSON is parsed with the same Preson type used for the userInfo_v2 reply.
        val preson_bean = Gson().fromJson(person_json, Preson::class.java)
        //获取需要的值，赋值到控件上
        view_layout.findViewById<TextView>(R.id.service_name).text = preson_bean.body.service_name
        view_layout.findViewById<TextView>(R.id.service_adress).text = preson_bean.body.service_area
        view_layout.findViewById<TextView>(R.id.service_train).text = preson_bean.body.car_info
        // employee_num is turned into a string because text takes a CharSequence.
        view_layout.findViewById<TextView>(R.id.service_number).text =
                preson_bean.body.employee_num.toString()
    }

    /**
     * Signs the request with an MD5 of the endpoint path in the "sec" header and sends the token
     * as a key.
     */
    fun getdate() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userInfo_v2"))
                .putKeyCode("access_token", access_token)
                .AskHead(
                        "m_api/User/userInfo_v2",
                        object : HttpUtil.OnDataListener {
                            override fun Success(content: String?) {
                                val bean = Gson().fromJson(content, Preson::class.java)
                                // Only code 0 changes state; 100 and 401 show the server message,
                                // 1002 goes to login, and any other code is ignored.
                                when (bean.header.rspCode) {
                                    0 -> {
                                        guarantee_period = bean.body.guarantee_period
                                    }
                                    100 -> showToast(bean.header.rspMsg)
                                    401 -> showToast(bean.header.rspMsg)
                                    1002 -> {
                                        skip(LoginActivity::class.java)
                                    }
                                }
                            }

                            override fun Error(e: String?) {
                            }
                        }
                )

    }

    override fun setListener() {
        view_layout.findViewById<TextView>(R.id.service_number).setOnClickListener {
            // Each action below runs only when isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick()) {
                AnkoInternals.internalStartActivity(context!!, NumberActivity::class.java,
                        emptyArray<Pair<String, Any?>>())
            }
        }
        // Opening the chooser does not change the field; the field text changes only when a Header
        // event reaches onEvent.
        view_layout.findViewById<TextView>(R.id.service_train).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                //状态的显示
                ListDialogUtil.show(activity!!, list)
            }
        }
        view_layout.findViewById<TextView>(R.id.service_promise).setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Passes guarantee_period as an extra, so the value depends on whether userInfo_v2
                // has already succeeded.
                AnkoInternals.internalStartActivity(context!!, CSCA::class.java,
                        arrayOf<Pair<String, Any?>>("guarantee_period" to guarantee_period))
            }
        }
    }

    /**
     * Runs on the main thread. With rspCode 0, rspMsg is treated as the truck label, shown and
     * submitted; any other code writes rspMsg into the number field instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(header: Header) {
        if (header.rspCode == 0) {
            view_layout.findViewById<TextView>(R.id.service_train).text = header.rspMsg
            //发送post请求
            post(header.rspMsg)
        } else {
            view_layout.findViewById<TextView>(R.id.service_number).text = header.rspMsg
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onchange(isChangeDate: IsChangeDate) {
        // A false flag is ignored; a refetch updates only guarantee_period, not the fields taken
        // from the cache.
        if (isChangeDate.isChangeDate) {
            getdate()
        }
    }

    /**
     * Maps the label to is_has_car: "有货车" gives 1, while "无货车" or any other text gives 0.
     */
    private fun post(info: String) {
        //根据货车状态转换为请求参数
        val status = when (info) {
            "有货车" -> 1
            else -> 0
        }
        if (access_token != null) {
            HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/updateIsHasCar"))
                    //用户
                    .putKeyCode("access_token", access_token)
                    //是否有货车
                    .putKeyCode("is_has_car", status.toString())
                    .AskHead("m_api/User/updateIsHasCar", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, Code::class.java)
                            // 0 confirms the change, 401 shows the message, 1002 shows it and goes
                            // to login, and any other code gets a generic busy message.
                            if (bean.header.rspCode == 0) {
                                showToast("修改成功")
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002) {
                                showToast(bean.header.rspMsg)
                                skip(LoginActivity::class.java)
                            } else {
                                showToast("服务器繁忙，稍后再试~")
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~")
                        }
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
