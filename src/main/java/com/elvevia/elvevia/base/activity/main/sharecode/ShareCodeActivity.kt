/*
 * Shows the user's invite code, money totals, invite count and commission rows from the inviteInfo
 * endpoint. init reads access_token from the "login" preferences and then calls post, which puts
 * that token in the request. On rspCode 0, the parsed ShareCode fills the views, and its rows go
 * into list behind an adapter created on first use. Code 1002 logs the user out, and any other
 * code or an Error callback only shows a toast.
 */
package com.elvevia.elvevia.base.activity.main.sharecode

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.bean.ShareCode
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import kotlinx.android.synthetic.main.share_activity.*

class ShareCodeActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    private var access_token: String = ""
    // Backing list handed to the adapter; post appends each response's rows to it.
    val list = ArrayList<ShareCode.Body.MyList>()
    // Stays null until the first successful response; post uses that to decide between creating
    // the adapter and refreshing it.
    var adapter: HomeBaseAdapter<ShareCode.Body.MyList>? = null

    override val layout: Int
        get() = R.layout.share_activity

    override fun init() {
        showActionBar("收支明细","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token = perference.getString("access_token", "")
        share_list.setFocusable(false)
        post()
    }

    private fun post() {
        // The sec header value is derived by HttpUtil.setMD5 from the same path that AskHead is
        // given below.
        val sec = HttpUtil.setMD5("Master/Cusers/inviteInfo")
        HttpUtil.putHead("sec", sec)
                .putKeyCode("access_token", access_token)
                .AskHead("Master/Cusers/inviteInfo", object : HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        var body = Gson().fromJson(content, ShareCode::class.java)
                        if (body.header.rspCode == 0) {
                            share_inviteCode.setText("您的邀请码："+body.body.inviteCode)
                            share_amount.setText(body.body.amount.toString()+"元")
                            share_income.setText(body.body.income.toString()+"元")
                            share_uncome.setText(body.body.uncome.toString()+"元")
                            share_remark.setText(body.body.remark)
                            share_inviteCount.setText("已邀请"+body.body.inviteCount+"人")
                            // Each row is copied as a new MyList with just the name, commission
                            // and type that the row layout shows.
                            for (item in body.body.list) {
                                list.add(ShareCode.Body.MyList(item.name, item.commission, item.type))
                            }
                            if (adapter == null) {
                                // initialise fills one share_item row from its item, adding the
                                // currency suffix after commission.
                                adapter = object : HomeBaseAdapter<ShareCode.Body.MyList>(list, this@ShareCodeActivity, R.layout.share_item) {
                                    override fun initialise(view_holder: ViewHolder, item: ShareCode.Body.MyList, position: Int) {
                                        view_holder.setText(R.id.share_item_name, item.name)
                                        view_holder.setText(R.id.share_item_money, item.commission.toString() + "元")
                                        view_holder.setText(R.id.share_item_type, item.type)
                                    }
                                }
                                share_list?.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        }else if (body.header.rspCode == 1002) {
                            showToast(body.header.rspMsg)
                            LoginUtil.setLogin(false)
                            skip(LoginActivity::class.java)
                            finish()
                        } else {
                            showToast(body.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("服务器繁忙，请稍后再试")
                    }
                })
    }

    override fun setListener() {
        // share_down is shown in place of share_list while the adapter has no rows, including
        // before the first response arrives.
        share_list.setEmptyView(share_down)
    }

}
