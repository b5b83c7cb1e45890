/*
 * Shows the user's deposit records, fetched once from the server when the screen initialises. init
 * reads the saved access token from the "login" preferences and signs the request with a "sec"
 * header holding the MD5 of the endpoint path. It sends the request through HttpUtil. The callback
 * parses the reply with Gson. On success it either builds the adapter or swaps its data, and on
 * failure it maps the response code to a toast, with 1002 also opening LoginActivity.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ListView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.EnsurProgress
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder

class EnsureProgressActivity : BaseActivity() {

    /**
     * Stays null until the first successful reply creates it, so a later reply refills this
     * adapter instead of building another.
     */
    var adapter: HomeBaseAdapter<EnsurProgress.Body>? = null
    private var perference: SharedPreferences? = null
    override fun getLayout(): Int {
        return R.layout.ensure_progress
    }

    override fun init() {
        Eyes.setStatusBarLightMode(
            this,
            resources.getColor(R.color.pager_back)
        )
        showActionBar("保证金状态", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        var listview = findViewById<ListView>(R.id.ensure_progress_list)
        // Adds an empty header row above the records, so ListView wraps the adapter and positions
        // seen by list listeners are one higher than the adapter's indexes.
        listview.addHeaderView(ViewStub(this))
        // With the empty-string default, a missing token is sent as an empty value rather than
        // failing here.
        var token = perference?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userDepositRecord"))
            .putKeyCode("access_token", token).AskHead("m_api/User/userDepositRecord",
            object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }
                override fun Success(content: String?) {
                    var pagers = Gson().fromJson(content, EnsurProgress::class.java)
                    // A response code of 0 is the only success path; any other code skips the list
                    // entirely.
                    if (pagers.header.rspCode == 0) {
                        if (adapter == null) {
                            // Binds each record's status text, creation time, type and amount into
                            // the item layout.
                            adapter = object : HomeBaseAdapter<EnsurProgress.Body>(pagers.body,
                                this@EnsureProgressActivity,
                                R.layout.ensure_progress_item) {
                                override fun initialise(
                                    view_holder: ViewHolder,
                                    item: EnsurProgress.Body,
                                    position: Int
                                ) {
                                    view_holder.setText(R.id.ensure_item_status, item.status_desc)
                                    view_holder.setText(R.id.ensure_item_create, item.create_time)
                                    view_holder.setText(R.id.ensure_item_type, item.type)
                                    view_holder.setText(R.id.ensure_item_amount, item.amount)
                                }
                            }
                            findViewById<ListView>(R.id.ensure_progress_list).adapter = adapter
                        } else {
                            // The existing adapter gets the new records and then redraws, because
                            // setList alone does not tell the ListView the data changed.
                            adapter?.setList(pagers.body)
                            adapter?.notifyDataSetChanged()
                        }
                        // The no-data image is only ever made visible here, not hidden again, and
                        // it is checked after the adapter is set up either way.
                        if(pagers.body.isEmpty()){
                            var nodate = findViewById<ImageView>(R.id.ensure_progress_nodate)
                            nodate.visibility = View.VISIBLE
                        }
                    } else {
                        // 401 only shows the server message, 1002 also sends the user to login,
                        // and any other code shows a generic busy message.
                        if (pagers.header.rspCode == 401) {
                            showToast(pagers.header.rspMsg)
                        } else if (pagers.header.rspCode == 1002) {
                            showToast(pagers.header.rspMsg)
                            skip(LoginActivity::class.java)
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                }
            })
    }

    override fun setListener() {

    }


}
