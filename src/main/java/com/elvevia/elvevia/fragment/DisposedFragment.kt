/*
 * Fetches the signed-in user's disposed complaints from "m_api/User/userComplaint" and shows them
 * in a ListView. Tapping a row opens ComplaintDetailsActivity for that complaint. init reads the
 * access token from the "login" preferences, adds a blank header row, and sends the request.
 * Success copies each finish_dispose entry into list and builds the adapter on the first result.
 * setListener maps a tapped position back into that same list, so the header offset and the list
 * order must stay in step.
 */
package com.elvevia.elvevia.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.activity.ComplaintDetailsActivity
import com.elvevia.elvevia.activity.LoginActivity
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseFragment
import com.elvevia.elvevia.bean.Untreated
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import org.jetbrains.anko.internals.AnkoInternals

class DisposedFragment:BaseFragment() {
    /**
     * Backs both the adapter and the click handler. Entries are appended in response order, so
     * list[i] is shown as ListView row i + 1.
     */
    private val list: ArrayList<Untreated.Body.Finish> = ArrayList()
    var adapter: HomeBaseAdapter<Untreated.Body.Finish>? = null
    private var perference: SharedPreferences? = null
    private val clickutil = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.untreated_fragment
    }

    override fun init() {
        // context!! requires the fragment to be attached when init runs.
        perference = context!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        // The empty header View pushes every item down one position, which is why the click
        // handler subtracts one.
        view_layout.findViewById<ListView>(R.id.complaint_list).addHeaderView(View(context))
        // The "sec" header is the MD5 of the same path passed to AskHead. A missing token is sent
        // as "".
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userComplaint")).putKeyCode("access_token", perference?.getString("access_token", "")!!)
            .AskHead("m_api/User/userComplaint", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }

                override fun Success(content: String?) {
                    // The callback can arrive after the fragment is detached. Returning here
                    // avoids the later context!! and view lookups.
                    if (!isAdded) return
                    val bean: Untreated = Gson().fromJson(content, Untreated::class.java)
                    // Only 0 fills the list. 401 only shows the server message, 1002 shows it and
                    // opens LoginActivity, and any other code shows a generic busy message.
                    if (bean.header.rspCode == 0) {
                        for (it in bean.body.finish_dispose) {
                            list.add(Untreated.Body.Finish(it.complaints_class_child, it.content, it.complaints_result, it.complaints_id))
                        }
                        if (adapter == null) {
                            // Built once, on the first successful response. Later responses reuse
                            // it and only hand over the list again.
                            adapter = object : HomeBaseAdapter<Untreated.Body.Finish>(
                                list,
                                context!!,
                                R.layout.complaint_item
                            ) {
                                override fun initialise(
                                    view_holder: ViewHolder,
                                    item: Untreated.Body.Finish,
                                    position: Int
                                ) {
                                    view_holder.setText(R.id.complaints_result, item.complaints_result)
                                    view_holder.setText(R.id.complaints_class, item.complaints_class_child)
                                    view_holder.setText(R.id.complaints_content, item.content)
                                    // A row with an empty result string hides complaint_lin. For
                                    // example, complaints_result "" gives GONE, and any other text
                                    // gives VISIBLE.
                                    if (item.complaints_result == "") {
                                        view_holder.setStatus(R.id.complaint_lin, View.GONE)
                                    } else {
                                        view_holder.setStatus(R.id.complaint_lin, View.VISIBLE)
                                    }
                                }
                            }
                            view_layout.findViewById<ListView>(R.id.complaint_list).adapter = adapter
                        } else {
                            adapter?.setList(list)
                            adapter?.notifyDataSetChanged()
                            view_layout.findViewById<ListView>(R.id.complaint_list).adapter = adapter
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


            })
    }

    override fun setListener() {
        view_layout.findViewById<ListView>(R.id.complaint_list).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Tapping ListView position 3 opens the details for list[2].
                    if (clickutil.isFastDoubleClick()) {
                        // the list has a header view, so positions are shifted by one
                        AnkoInternals.internalStartActivity(
                            context!!,
                            ComplaintDetailsActivity::class.java,
                            arrayOf("complaint" to list[position - 1].complaints_id)
                        )
                    }
                }
            }
    }
}
