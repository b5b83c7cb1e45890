/*
 * Lists the user's complaints that are still waiting for handling. init opens the "login"
 * preferences, adds an empty header view to the list, then calls userComplaint with the stored
 * token. A reply with rspCode 0 either builds a HomeBaseAdapter over body.wait_dispose or
 * refreshes the existing one, binding each row's category, content and result. Tapping a row opens
 * ComplaintDetailsActivity with that complaint's id. The request runs once per init, and
 * setListener does nothing.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.ComplaintDetailsActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Untreated
import com.elvevia.elvevia.bean.Untreated.Body.Wait
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils

import kotlin.Pair

import org.jetbrains.anko.internals.AnkoInternals

class UntreatedFragment : BaseFragment() {
    private var perference: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    val clickutil = ClickUtils()
    /**
     * Null until the first successful reply; after that it is reused, and only its list is
     * replaced.
     */
    var adapter: HomeBaseAdapter<Wait>? = null

    override fun getLayout(): Int {
        return R.layout.untreated_fragment
    }

    override fun init() {
        //赋予投诉记录的值-----根据access_token，去获取值
        //初始化SharedPreferences
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        editor = perference?.edit()

        //通过网络获取并显示视图
        //设置头部---要不进行listview首行的展示设置
        view_layout.findViewById<ListView>(R.id.complaint_list).addHeaderView(View(context))
        //记录Token
        val token = perference?.getString("access_token", "")!!
        // Because the empty header view is added before any adapter is set, every complaint row
        // sits one position lower than its index in wait_dispose.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userComplaint"))
                .putKeyCode("access_token", token)
                .AskHead("m_api/User/userComplaint", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Untreated::class.java)
                        // 0 fills the list, 401 shows the server message, 1002 shows it and goes
                        // to login, and any other code gets a generic busy message.
                        if (bean.header.rspCode == 0) {
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Wait>(bean.body.wait_dispose, context!!,
                                        R.layout.complaint_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Wait, position: Int) {
                                        view_holder.setText(R.id.complaints_class, item.complaints_class_child)
                                        view_holder.setText(R.id.complaints_content, item.content)
                                        view_holder.setText(R.id.complaint_state, item.complaints_result)
                                        // An empty complaints_result hides complaint_lin and any
                                        // other value shows it; since both branches set
                                        // visibility, each row's state depends only on its own
                                        // item.
                                        if (item.complaints_result == "") {
                                            view_holder.setStatus(R.id.complaint_lin, View.GONE)
                                        } else {
                                            view_holder.setStatus(R.id.complaint_lin, View.VISIBLE)
                                        }
                                    }
                                }
                                view_layout.findViewById<ListView>(R.id.complaint_list).adapter = adapter
                            } else {
                                // Swaps in the new wait_dispose and notifies the list, so rows
                                // reflect the latest reply.
                                adapter?.list = bean.body.wait_dispose
                                adapter?.notifyDataSetChanged()
                                view_layout.findViewById<ListView>(R.id.complaint_list).adapter = adapter
                            }
                            // The listener is set again on every success and captures that reply's
                            // bean. For example, the header takes position 0, so tapping the first
                            // complaint gives position 1 and sends wait_dispose[0].complaints_id.
                            view_layout.findViewById<ListView>(R.id.complaint_list).setOnItemClickListener { parent, view, position, id ->
                                if (clickutil.isFastDoubleClick()) {
                                    //减去头部占用的位置
                                    AnkoInternals.internalStartActivity(context!!, ComplaintDetailsActivity::class.java,
                                            arrayOf<Pair<String, Any?>>("complaint" to bean.body.wait_dispose.get(position - 1).complaints_id))
                                }
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                    override fun Error(e: String?) {
                        // A transport failure only shows a toast; the list keeps whatever it
                        // showed before.
                        showToast("网络异常,请检查您的网络~")
                    }
                })
    }

    override fun setListener() {

    }
}
