/*
 * Loads the user's saved province and city from the server, then collects a time option, an area
 * and town, and a detailed address before it opens M with all of them as extras. The profile
 * request in init fills province, city and id. AreaActivity is opened with that id, and its answer
 * comes back as an AreaBean EventBus event that fills area and town. The submit button checks the
 * fields in a fixed order, so these callbacks must have run before it can pass.
 */
package com.elvevia.elvevia.activity

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AreaBean
import com.elvevia.elvevia.bean.CmpInfoBean
import com.elvevia.elvevia.bean.Isok
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.activity_asca.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ASCA : BaseActivity() {

    /**
     * Every text field starts empty, and the submit checks treat an empty value as not chosen yet.
     */
    private var province = ""
    private var city = ""
    private var area = ""
    private var town = ""
    private var detailAddress = ""
    private var id = ""
    /**
     * Stays "" until a radio button is checked. After that it is "12", "18" or "24", and no code
     * sets it back to "".
     */
    private var time = ""

    override fun getLayout() = R.layout.activity_asca

    override fun init() {
        showActionBar("完善信息", "")
        // Registered here and unregistered in onDestroy. While registered, an AreaBean event fills
        // area and town, and an Isok event with isok true closes this screen.
        EventBus.getDefault().register(this)
        // The "sec" header is HttpUtil.setMD5 of the same endpoint path passed to AskHead, so the
        // two strings must change together. The token is read from the "login" preferences file.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/get_complete_info"))
            .putKeyCode("access_token",
                this@ASCA.getSharedPreferences("login", Context.MODE_PRIVATE)
                    ?.getString("access_token", "")!!
            ).AskHead("m_api/User/get_complete_info", object : HttpUtil.OnDataListener {
                override fun Success(content: String?) {
                    val gson = Gson().fromJson(content, CmpInfoBean::class.java)
                    // Only rspCode 0 fills province, city and id. Otherwise they stay empty, and
                    // the empty id is what AreaActivity receives.
                    if (gson.header.rspCode == 0) {
                        city = gson.body.city
                        province = gson.body.province
                        // Province and city are joined with no separator, so "A" and "B" show as
                        // "AB".
                        asca_c.text = province + city
                        id = gson.body.city_id
                    }

                }

                // On failure only a toast is shown, and province, city and id keep their empty
                // values.
                override fun Error(e: String?) {
                    showToast("获取信息失败，请检查网络后重试~")
                }

            })
    }

    override fun setListener() {
        asca_g.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.asca_r1 -> {
                    if (asca_r1.isChecked) {
                        time = "12"
                    }
                }
                R.id.asca_r2 -> {
                    if (asca_r2.isChecked) {
                        time = "18"
                    }
                }
                R.id.asca_r3 -> {
                    if (asca_r3.isChecked) {
                        time = "24"
                    }
                }
            }
        }
        asca_b.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Each button here acts only when isFastDoubleClick() returns true.
                if (ClickUtils().isFastDoubleClick()) {
                    detailAddress = asca_e.text.toString()
                    // The checks run in order and only the first failing one shows its toast. With
                    // nothing filled in, the user sees only the time message.
                    when {
                        time == "" -> showToast("请选择保障时间~")
                        // area and town are set only by the AreaBean event handler below.
                        area == "" || town == "" -> showToast("请选择地区街道~")
                        detailAddress == "" -> showToast("请输入详细地址~")
                        else -> {
                            // The receiver must read these exact keys, for example the province
                            // under "p" and the detailed address under "x".
                            startActivity<M>(
                                "time" to time,
                                "p" to province,
                                "c" to city,
                                "a" to area,
                                "t" to town,
                                "x" to detailAddress
                            )
                        }
                    }
                }
            }
        })
        asca_a.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (ClickUtils().isFastDoubleClick()) {
                    startActivity<AreaActivity>(
                        "id" to id
                    )
                }
            }
        })
        asca_w.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (ClickUtils().isFastDoubleClick()) {
                    // A new Dialog is built on each click. Because it is not cancelable, only the
                    // d_sca_money_b button closes it.
                    val dialog = Dialog(this@ASCA)
                    dialog.setContentView(R.layout.d_sca_money)
                    dialog.setCancelable(false)
                    val button = dialog.findViewById<Button>(R.id.d_sca_money_b)
                    button.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }
            }
        })
    }

    /**
     * Both subscribers are named getarea, and EventBus picks one by its parameter type. MAIN
     * delivery lets them update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getarea(areaBean: AreaBean) {
        area = areaBean.a
        town = areaBean.t
        asca_a.text = area + town
    }

    /**
     * An Isok whose isok is false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getarea(areaBean: Isok) {
        if (areaBean.isok) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in init, so no events reach this screen after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
