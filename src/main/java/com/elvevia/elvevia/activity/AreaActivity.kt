/*
 * Lets the user pick an area and then a town inside the city whose id arrives as the "id" intent
 * extra. initcity requests the area list and hands it to area_v. The AreaView callback stores each
 * choice in areaName and townName. The right action-bar button checks both choices, posts them as
 * an AreaBean on the default EventBus and closes the screen.
 */
package com.elvevia.elvevia.activity

import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AreaBean
import com.elvevia.elvevia.bean.CitysBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.AreaView

import kotlinx.android.synthetic.main.activity_area.*
import org.greenrobot.eventbus.EventBus

class AreaActivity : BaseActivity() {
    /**
     * Set by the area_v callback. The empty string means nothing is chosen yet, which blocks
     * confirming.
     */
    private var areaName=""
    private var townName=""

    override fun getLayout(): Int {
        return R.layout.activity_area

    }

    override fun init() {
        showActionBar("选择地区","确定")
        initcity()

    }

    private fun initcity() {
       // The "sec" header holds the MD5 of the same endpoint path that is passed to AskHead, and
       // city_id is taken from the "id" intent extra.
       HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/City/getArea"))
               .putKeyCode("city_id",intent.getStringExtra("id"))
               .AskHead("m_api/City/getArea",object : HttpUtil.OnDataListener {
           override fun Error(e: String?) {
               showToast("网络异常,请检查您的网络~")
           }
           override fun Success(content: String?) {
               val obj = Gson().fromJson(content.toString(), CitysBean::class.java)
               val ar_list=ArrayList<CitysBean.Body>()
               // Copies each body entry into a new CitysBean.Body with its id, name and statuses
               // before giving the list to area_v.
               obj.body.forEach { ar_list.add(CitysBean.Body(it.id, it.name,it.statuses)) }
               area_v.setadapter(ar_list)
           }

       })



    }

    override fun setListener() {
        area_v.onclick = object : AreaView.onclik{
            override fun areaname(name: String) {
                areaName=name
            }

            override fun townname(name: String) {
                townName=name
            }
        }
        findViewById<TextView>(R.id.action_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The checks run only when isFastDoubleClick returns true. Area is checked before
                // town, so with neither chosen only the area prompt appears.
                if (ClickUtils().isFastDoubleClick()){
                    if (areaName==""){
                        showToast("请选择所在地区~")
                    }else if (townName==""){
                        showToast("请选择所在城镇")
                    }else{
                        // The selection reaches any AreaBean subscriber through EventBus, and then
                        // this screen finishes.
                        EventBus.getDefault().post(AreaBean(areaName,townName))
                        finish()
                    }
                }
            }
        })

    }
}
