/*
 * Fetches the user's home statistics once when the screen opens and writes them into fixed text
 * views. These are days since joining, total earnings, and counts for three order groups over 3, 7
 * and 30 days, plus three month values. Non-zero response codes only show messages, except 1002,
 * which opens LoginActivity. There is no refresh and no listener, so the values shown are those of
 * the single request made in init.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Homepage
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import kotlinx.android.synthetic.main.statistics_activity.*

class StatisticsActivity : BaseActivity() {

    private var perference: SharedPreferences? = null

    override fun getLayout(): Int {
        return R.layout.statistics_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("服务统计","")
        // perference must be assigned before getMessage runs, because getMessage dereferences it
        // with !!.
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        getMessage()
    }

    private fun getMessage() {
        // A missing token becomes an empty string and is still sent.
        val string = perference!!.getString("access_token", "")!!
        val list = arrayListOf<String>()
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userHome")).putKeyCode("access_token",string)
            .AskHead("m_api/User/userHome", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    val body = Gson().fromJson<Homepage>(content, Homepage::class.java)
                    // Each of pushOrder, quoteOrder and finishOrder has threeDay, sevenDay and
                    // thirtyDay counts, turned into text with toString. The month fields are
                    // assigned as they come.
                    if (body.header.rspCode == 0) {
                        // For example, a joinDate of 15 shows as "加入第15天".
                        pager_joinDate.text = "加入第${body.body.userDate.joinDate}天"
                        pager_totalAmount.text = "累计赚取：${body.body.userDate.totalAmount}元"
                        pager_pushOrder3.text = body.body.userDate.pushOrder.threeDay.toString()
                        pager_pushOrder7.text = body.body.userDate.pushOrder.sevenDay.toString()
                        pager_pushOrder30.text = body.body.userDate.pushOrder.thirtyDay.toString()
                        pager_quoteOrder3.text = body.body.userDate.quoteOrder.threeDay.toString()
                        pager_quoteOrder7.text = body.body.userDate.quoteOrder.sevenDay.toString()
                        pager_quoteOrder30.text = body.body.userDate.quoteOrder.thirtyDay.toString()
                        pager_finishOrder3.text = body.body.userDate.finishOrder.threeDay.toString()
                        pager_finishOrder7.text = body.body.userDate.finishOrder.sevenDay.toString()
                        pager_finishOrder30.text = body.body.userDate.finishOrder.thirtyDay.toString()
                        pager_thisMonth.text = body.body.userDate.thisMonth
                        pager_lastMonth.text = body.body.userDate.lastMonth
                        pager_lastTwoMonth.text = body.body.userDate.lastTwoMonth
                    } else if (body.header.rspCode == 401) {
                        showToast(body.header.rspMsg)
                    } else if (body.header.rspCode == 1002) {
                        showToast(body.header.rspMsg)
                        skip(LoginActivity::class.java)
                    }else {
                        showToast("服务器连接失败~")
                    }
                }
            })
    }

    // Nothing to register, because the screen has no interactive views.
    override fun setListener() {
    }

}
