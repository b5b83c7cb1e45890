/*
 * Picks a province, city and area for the user. Province data is fetched from the server and
 * handed to CitySelectView. The view's callbacks store each chosen name. On confirm, once all
 * three are set, the names are posted on EventBus as Header events tagged 0, 1 and 2, and the
 * activity finishes.
 */
package com.elvevia.elvevia.activity

import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.Header
import com.elvevia.elvevia.bean.CitysBean
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.CitySelectView

import kotlinx.android.synthetic.main.city_activity.*

import org.greenrobot.eventbus.EventBus

/*
*选择城市
* */
class CityActivity: BaseActivity(){

    /*
    *城市省份名 省
    * */
    private var city = ""
    /*
    *城市名
    * */
    private var area = ""
    /*
    *区域名
    * */
    private var county = ""
    /**
     * Gates the confirm handler through its isFastDoubleClick result.
     */
    private var clickutils = ClickUtils()
    override fun getLayout(): Int {
        return R.layout.city_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("城市选择", "确定")
        initcity()
    }

    private fun initcity() {
        // The "sec" header is HttpUtil.setMD5 of the same path that is requested.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/City/getProvince"))
                .AskHead("m_api/City/getProvince", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        // Each body item is copied into a new Body with its id, name and statuses
                        // before it goes to the view.
                        val body = Gson().fromJson(content.toString(), CitysBean::class.java)
                        val list = arrayListOf<CitysBean.Body>()
                        for (item in body.body){
                            list.add(CitysBean.Body(item.id,item.name,item.statuses))
                        }
                        city_view.setAdapter(list)
                    }

                })
    }

    override fun setListener() {
        city_view.onclick = object : CitySelectView.onclik {
            override fun provincename(name: String) {
                city = name
            }

            override fun cityname(name: String) {
              area = name
            }

            override fun areaname(name: String) {
                county = name
            }

        }
        action_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks run province, city, then area, so the toast names the first level
                // still unset.
                if (clickutils.isFastDoubleClick()){
                    if (city == ""){
                        showToast("请选择所在省份~")
                    }else if (area == ""){
                        showToast("请选择所在城市~")
                    }else if (county == ""){
                        showToast("请选择所在区域")
                    }else{
                        // Receivers tell the three names apart by tag: 0 for province, 1 for city,
                        // 2 for area.
                        EventBus.getDefault().post(Header(0,city))
                        EventBus.getDefault().post(Header(1,area))
                        EventBus.getDefault().post(Header(2,county))
                        finish()
                    }
                }

            }
        })
    }

}
