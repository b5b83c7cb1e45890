package com.elvevia.elvevia.base.activity.main

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseFragment
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.ordernew.OrderNewActivity
import com.elvevia.elvevia.base.activity.main.system.SystemNewActivity
import com.elvevia.elvevia.base.bean.MessageEvent
import com.elvevia.elvevia.base.bean.NewInfo
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.httputil.HttpUtil

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class NewesFragment : BaseFragment(){
    override fun getLayout(): Int {
        return R.layout.newes_fragment
    }
    override fun init(){

    }
    /**
     * Runs on every return to the fragment, so the badges and latest titles are fetched again each
     * time it becomes visible.
     */
    override fun onResume() {
        super.onResume()
            get()
    }
    private var access_token = ""
    private lateinit var perference: SharedPreferences
    /**
     * Fetches the unread count for each message type using the token stored in the "login"
     * preferences. A missing token is sent as an empty string.
     */
    private fun  get (){
        perference = context.getSharedPreferences("login",Context.MODE_PRIVATE )
        access_token = perference.getString("access_token","")
        // The "sec" header is the MD5 of the same path passed to AskHead, so the two strings must
        // change together.
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("Master/Cmessage/getMessageTypeCount")

                )
                .putKeyCode("access_token",access_token)
                .AskHead("Master/Cmessage/getMessageTypeCount",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        // This is posted before parsing, so listeners receive it after every
                        // transport success, whatever rspCode says and even if Gson then throws.
                        EventBus.getDefault().post(MessageEvent("doudou"))
                            val info = Gson().fromJson(content, NewInfo::class.java)
                            if (info.header.rspCode==0){
                                // A zero count leaves the badge as it is; this code only ever
                                // makes it visible.
                                if (info.body.sysMessage.count!=0){
                                    view_layout?.findViewById<TextView>(R.id.newes_num1)?.visibility=View.VISIBLE
                                    view_layout?.findViewById<TextView>(R.id.newes_num1)?.text=info.body.sysMessage.count.toString()
                                }
                                if (info.body.orderMessage.count!=0){
                                    view_layout?.findViewById<TextView>(R.id.newes_num2)?.visibility=View.VISIBLE
                                    view_layout?.findViewById<TextView>(R.id.newes_num2)?.text=info.body.orderMessage.count.toString()
                                }

                                view_layout?.findViewById<TextView>(R.id.new_order_timer)?.text=info.body.sysMessage.time
                                view_layout?.findViewById<TextView>(R.id.new_system_timer)?.text=info.body.orderMessage.time

                                view_layout?.findViewById<TextView>(R.id.new_order_message)?.text=info.body.sysMessage.title
                                view_layout?.findViewById<TextView>(R.id.new_system_message)?.text=info.body.orderMessage.title
                            }else if (info.header.rspCode==401){
                                showToast(info.header.rspMsg)
                            }else if (info.header.rspCode==1002){
                                showToast(info.header.rspMsg)
                                LoginUtil.setLogin(false)
                                skip(LoginActivity::class.java)
                                activity.finish()
                            }else{
                                showToast("服务器繁忙，请稍后再试~~")
                            }
                    }

                    override fun Error(e: String?) {
                        showToast("服务器繁忙，请稍后再试~~")
                    }
                })
    }
    override fun setListener() {
        view_layout?.findViewById<LinearLayout>(R.id.news_system)?.setOnClickListener {
            AnkoInternals.internalStartActivity(context, SystemNewActivity::class.java, arrayOf())
        }
        view_layout?.findViewById<LinearLayout>(R.id.news_order)?.setOnClickListener {
            AnkoInternals.internalStartActivity(context, OrderNewActivity::class.java, arrayOf())
        }
    }
}
