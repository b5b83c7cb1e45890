/*
 * Loads the service-standard list from the server once in init and shows each entry's title in a
 * grid. Tapping an entry can open ShowLinkActivity with that entry's link. The adapter is created
 * from the first successful response and refilled on later ones. Response codes other than 0 only
 * produce messages, except 1002, which sends the user to LoginActivity.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Standar
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import kotlinx.android.synthetic.main.standard_activity.*
import org.jetbrains.anko.startActivity

class StandardActivity : BaseActivity() {

    private var perference: SharedPreferences? = null
    /**
     * Null until the first successful response; after that the same adapter is reused through
     * setList.
     */
    var adapter:HomeBaseAdapter<Standar.Body>? = null
    val clickutil = ClickUtils()


    override fun getLayout(): Int {
        return R.layout.standard_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("服务规范", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        // An empty string is sent when no access_token is stored.
        val string = perference!!.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userServiceStandard")).putKeyCode("access_token",string)
            .AskHead("m_api/User/userServiceStandard", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }

                override fun Success(content: String?) {
                    val body = Gson().fromJson<Standar>(content, Standar::class.java)
                    if (body.header.rspCode == 0) {
                        // On the first success the adapter is built and attached to the grid;
                        // later successes swap in the new list and call notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = object : HomeBaseAdapter<Standar.Body>(body.body, this@StandardActivity, R.layout.standard_item) {
                                override fun initialise(view_holder: ViewHolder, item: Standar.Body, position: Int) {
                                    view_holder.setText(R.id.standard_text, item.title)
                                }

                            }
                            standard_grid.adapter = adapter
                        } else {
                            adapter!!.setList(body.body)
                            adapter!!.notifyDataSetChanged()
                        }
                        // The listener is set again on each success and captures this response's
                        // body, so position i indexes the newest list.
                        standard_grid.setOnItemClickListener { _, _, i, _ ->
                            if (clickutil.isFastDoubleClick())
                            startActivity<ShowLinkActivity>("link" to body.body[i].link_url)
                        }
                    } else if (body.header.rspCode == 401) {
                        showToast(body.header.rspMsg)
                    }else if (body.header.rspCode == 1002) {
                        showToast(body.header.rspMsg)
                        skip(LoginActivity::class.java)
                    } else {
                        showToast("服务器繁忙，稍后再试~")
                    }
                }
            })

    }

    /**
     * Nothing to register here, because the grid's click listener is set inside the response
     * callback.
     */
    override fun setListener() {

    }
}
