/*
 * Lets the user pick service districts by drilling down three levels. Provinces load from the
 * getProvince endpoint into servearea_list. A province click hides that list and starts a
 * GetcityThread whose reply reaches cityHandler and fills servecity_list; a city click does the
 * same through areaHandler to fill servecountry_list. Tapping a district toggles its statuses flag
 * and adds or removes an Adress_item in list, while onEvent records a district with its streets
 * when an ArrayList<Content> arrives over EventBus. Saving drops entries with a repeated aid, then
 * posts list over EventBus and finishes.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Adress_item
import com.elvevia.elvevia.bean.CitysBean
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.Item
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.service.GetcityThread
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.StreetDialog
import kotlinx.android.synthetic.main.servearea_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServeAreaActivity : BaseActivity() {

    private lateinit var province_id: String
    private lateinit var city_id: String
    private lateinit var getcity: GetcityThread
    /**
     * adapter backs the province list, adapter1 the city list and adapter2 the district list; each
     * is created on its first response and afterwards only refreshed.
     */
    var adapter1: HomeBaseAdapter<CitysBean.Body>? = null
    var adapter2: HomeBaseAdapter<CitysBean.Body>? = null
    var adapter: HomeBaseAdapter<CitysBean.Body>? = null
    /**
     * city_list holds provinces, area_list the cities of the chosen province and country_list the
     * districts of the chosen city; the click listeners index into these by row position.
     */
    val city_list: ArrayList<CitysBean.Body> = ArrayList()
    val area_list: ArrayList<CitysBean.Body> = ArrayList()
    val country_list: ArrayList<CitysBean.Body> = ArrayList()
    /**
     * Selected districts, one Adress_item each, with an empty street list unless the entry was
     * added by onEvent; this is what the save action posts.
     */
    private val list = ArrayList<Adress_item>()
    private val clickutil = ClickUtils()
    /**
     * Set by each district click and read by onEvent to decide which district the incoming streets
     * belong to.
     */
    private var i = 0//区的修改位置

    override fun getLayout(): Int = R.layout.servearea_activity

    override fun init() {
        // onEvent only receives posts while the activity is registered; onDestroy undoes this.
        EventBus.getDefault().register(this)
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        preferences = getSharedPreferences("login", 0)
        editor = preferences?.edit()
        showActionBar("服务区域", "保存")
        initcity()
    }

    private fun initcity() {
        // The request carries a sec header that HttpUtil.setMD5 derives from the same endpoint
        // path it calls.
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/City/getProvince"))
                .AskHead("m_api/City/getProvince", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        val result = Gson().fromJson<CitysBean>(content.toString(), CitysBean::class.java)
                        val temp = ArrayList<CitysBean.Body>()
                        // Each parsed entry is copied into a new Body with the same id, name and
                        // statuses before being appended.
                        result.body.forEach {
                            temp.add(CitysBean.Body(it.id, it.name, it.statuses))
                        }
                        city_list.addAll(temp)
                        // The first response creates the province adapter and attaches it to the
                        // list view; later ones pass it the same city_list and refresh.
                        if (adapter == null) {
                            adapter = object : HomeBaseAdapter<CitysBean.Body>(city_list, this@ServeAreaActivity, R.layout.adress_item) {
                                override fun initialise(view_holder: ViewHolder, item: CitysBean.Body, position: Int) {
                                    view_holder.setText(R.id.adress_city, item.name)
                                }
                            }
                            servearea_list.adapter = adapter
                        } else {
                            adapter?.setList(city_list)
                            adapter?.notifyDataSetChanged()
                        }

                    }
                })
    }

    override fun setListener() {
        servearea_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // cityHandler appends rather than replaces, so clearing here keeps cities of an
                // earlier province out of the new list.
                area_list.clear()
                servearea_list.visibility = View.GONE
                province_id = city_list[position].id
                // Other subscribers receive the chosen province id tagged "province" before the
                // city fetch starts.
                EventBus.getDefault().post(Content("province", province_id))
                // The thread gets the parameter name, the id and the endpoint; its reply is
                // handled on the main looper by cityHandler.
                getcity = GetcityThread(this@ServeAreaActivity, cityHandler, "province_id", province_id, "m_api/City/getCity")
                getcity.start()
            }
        }
        servecity_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Cleared for the same reason as area_list, since areaHandler also appends.
                country_list.clear()
                servecity_list.visibility = View.GONE
                city_id = area_list[position].id
                EventBus.getDefault().post(Content("city", area_list[position].id))
                getcity = GetcityThread(this@ServeAreaActivity, areaHandler, "city_id", city_id, "m_api/City/getArea")
                getcity.start()
            }
        }
        servecountry_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                i = position//当前区的位置
                // statuses serves as the district's selected flag, which adapter2 renders as the
                // row checkbox.
                if (country_list[i].statuses) {//选中的改为未选中
                    country_list[i].statuses = false
                    // ArrayList.remove drops the first entry equal to this new item, so whether
                    // anything is removed rests on how Adress_item defines equality.
                    list.remove(Adress_item(country_list[i].id, country_list[i].name, ArrayList<Adress_item.Streets>()))
                    adapter2?.notifyDataSetChanged()
                } else {
                    list.add(Adress_item(country_list[i].id, country_list[i].name, ArrayList<Adress_item.Streets>()))
                    country_list[i].statuses = true
                    adapter2?.notifyDataSetChanged()
                }

            }
        }
        findViewById<TextView>(R.id.action_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()) {
                    // Matches are collected first, then one earlier entry is removed per later duplicate
                    for (i in 0 until list.size - 1) {
                        (list.size - 1 downTo i + 1).filter { list[it].aid == list[i].aid }.forEach {
                            // Example with aids [A, B, A]: at i = 0 index 2 matches, so the entry
                            // equal to list[0] is removed, leaving [B, A]; the later A, possibly
                            // carrying streets from onEvent, is kept.
                            list.remove(list[i])
                        }
                    }
                    // An empty selection shows a toast and keeps the screen open; otherwise
                    // subscribers receive the list and the activity closes.
                    if(list.size>0){
                        EventBus.getDefault().post(list)
                        finish()
                    }else{
                        showToast("请选择服务区域~")
                    }
                }
            }
        })
    }


    /**
     * Runs on the main thread, so it may update views; it reads msg.obj as the JSON text of the
     * getCity reply and appends the parsed cities to area_list.
     */
    private val cityHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                val json = msg.obj.toString()
                val temp = ArrayList<CitysBean.Body>()
                val result = Gson().fromJson<CitysBean>(json, CitysBean::class.java)
                result.body.forEach {
                    temp.add(CitysBean.Body(it.id, it.name, it.statuses))
                }
                area_list.addAll(temp)
                if (adapter1 == null) {
                    adapter1 = object : HomeBaseAdapter<CitysBean.Body>(area_list, this@ServeAreaActivity, R.layout.adress_item) {
                        override fun initialise(view_holder: ViewHolder, item: CitysBean.Body, position: Int) {
                            view_holder.setText(R.id.adress_city, item.name)
                        }
                    }
                    servecity_list.adapter = adapter1
                } else {
                    adapter1?.setList(area_list)
                    adapter1?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Works like cityHandler for the getArea reply, filling country_list and using a row layout
     * whose checkbox mirrors each district's statuses flag.
     */
    private val areaHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                val json = msg.obj.toString()
                val temp = ArrayList<CitysBean.Body>()
                val result = Gson().fromJson<CitysBean>(json, CitysBean::class.java)
                result.body.forEach {
                    temp.add(CitysBean.Body(it.id, it.name, it.statuses))
                }
                country_list.addAll(temp)
                if (adapter2 == null) {
                    adapter2 = object : HomeBaseAdapter<CitysBean.Body>(country_list, this@ServeAreaActivity, R.layout.servecount_item) {
                        override fun initialise(view_holder: ViewHolder, item: CitysBean.Body, position: Int) {
                            view_holder.setText(R.id.servecount_text, item.name)
                            if (item.statuses) {
                                view_holder.setCheck(R.id.servecount_box, true)
                            } else {
                                view_holder.setCheck(R.id.servecount_box, false)

                            }
                        }
                    }
                    servecountry_list.adapter = adapter2
                } else {
                    adapter2?.setList(country_list)
                    adapter2?.notifyDataSetChanged()
                }
            }
        }
    }


    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private val street = ArrayList<Item>()
    /**
     * Delivered on the main thread. A non-empty list marks district i selected and adds it to list
     * with one Streets per Content, built from sid and name; an empty list only clears that
     * district's flag. country_list must already hold index i.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(even: ArrayList<Content>) {
        val temp = ArrayList<Adress_item.Streets>()
        if (even.size > 0) {
            country_list[i].statuses = true

            even.forEach {
                temp.add(Adress_item.Streets(it.sid, it.name))
            }
            list.add(Adress_item(country_list[i].id, country_list[i].name, temp))
            adapter2?.setList(country_list)
            adapter2?.notifyDataSetChanged()

        } else {
            country_list[i].statuses = false
        }
        adapter2?.setList(country_list)
        adapter2?.notifyDataSetChanged()
    }

    private fun setDialog(street: ArrayList<Item>) {
        StreetDialog.show(this, street, "请选择四级区域")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from delivering events to this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
