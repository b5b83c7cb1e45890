/*
 * Shows the user's complaints as two pages, one fragment each, in a ViewPager whose swiping is
 * turned off. Because of that, the radio group wired in setListener is the only way to change
 * page. init builds the pages. It then asks the server for the two complaint counts, using the
 * access token stored in the "login" preferences.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.app.Fragment
import android.widget.RadioGroup
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomePageAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Untreated
import com.elvevia.elvevia.fragment.DisposedFragment
import com.elvevia.elvevia.fragment.UntreatedFragment
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import kotlinx.android.synthetic.main.complaint_activity.*

/**
 * 我的投诉
 */
class ComplaintActivity : BaseActivity() {

    private var adapter: HomePageAdapter? = null
    private var perference: SharedPreferences? = null
    override fun getLayout(): Int {
        return R.layout.complaint_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("我的投诉", "")
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        complaint_rb1.isChecked=true
        complaint_viewpager.setNoScroll(true)
        val list = arrayListOf<Fragment>(UntreatedFragment(),DisposedFragment())
        // On the first init the adapter is created and attached. If init runs again on the same
        // instance, the existing adapter gets the fresh fragment list and is told to redraw,
        // instead of being replaced.
        if(null==adapter){
            adapter = HomePageAdapter(list,supportFragmentManager)
            complaint_viewpager.setAdapter(adapter)
        }else{
            adapter!!.setList(list)
            adapter!!.notifyDataSetChanged()
        }
        //投诉首页 信息获取
         HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/User/userComplaint"))
                 .putKeyCode("access_token",perference?.getString("access_token","")!!).AskHead("m_api/User/userComplaint",object : HttpUtil.OnDataListener{
             override fun Error(e: String?) {
                 showToast("网络异常,请检查您的网络~")
             }

             override fun Success(content: String?) {
                 val data = Gson().fromJson(content, Untreated::class.java)
                 // rspCode 0 is success: the two radio buttons' labels are overwritten with the
                 // pending and finished counts. 401 only shows the server message. 1002 shows the
                 // message and then opens LoginActivity. Any other code shows a generic busy
                 // message.
                 if(data.header.rspCode==0){
                     complaint_rb1.text=data.body.wait_dispose_count.toString()
                     complaint_rb2.text=data.body.finish_dispose_count.toString()
                 }else if(data.header.rspCode==401){
                     showToast(data.header.rspMsg)
                 }else if(data.header.rspCode==1002){
                     showToast(data.header.rspMsg)
                     skip(LoginActivity::class.java)
                 }else{
                     showToast("服务器繁忙，请稍后再试~")
                 }
             }

         })
    }

    override fun setListener() {
        complaint_rg.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Button one maps to page 0 (UntreatedFragment) and button two to page 1
                // (DisposedFragment), matching the order of the fragment list built in init. Any
                // other id is ignored.
                when(checkedId){
                    R.id.complaint_rb1->{
                        complaint_viewpager.setCurrentItem(0)
                    }
                    R.id.complaint_rb2->{
                        complaint_viewpager.setCurrentItem(1)
                    }
                }
            }
        })
    }
}
