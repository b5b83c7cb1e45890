/*
 * Shows a three-column province, city and district picker built from three side-by-side ListViews.
 * The caller fills the provinces through setAdapter. Tapping a province starts a GetcityThread for
 * that province's cities, and tapping a city starts one for its districts. Each JSON reply is
 * parsed on the main looper by cityHandler or countryHandler. The three *_list fields hold the
 * rows the click listeners index by position, and their statuses flags mark the selected row in
 * each column; every tap reports names through onclick.
 */
package com.elvevia.elvevia.widget

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ListView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.AreaAdapter
import com.elvevia.elvevia.adapter.CityAdapter
import com.elvevia.elvevia.adapter.ProvinceAdapter
import com.elvevia.elvevia.bean.CitysBean
import com.elvevia.elvevia.service.GetcityThread

/**
 * 地址三级列表选择
 */

class CitySelectView : LinearLayout {
    private val province_ListView:ListView = ListView(context);
    val city_ListView:ListView = ListView(context);
    val area_ListView:ListView = ListView(context);
    private lateinit var getcity:GetcityThread
    /**
     * The wrapper Handler of the latest city request; a reply arriving through any older wrapper
     * is ignored by comparing identity against this field.
     */
    private var cityRequest:Handler? = null
    /**
     * Same role as cityRequest, for the latest district request started from a city tap.
     */
    private var areaRequest:Handler? = null
    var city_adapter:CityAdapter? = null
    /**
     * Holds a copy of the provinces passed to setAdapter, and the province click listener reads
     * the tapped id and name from it.
     */
    val province_list:ArrayList<CitysBean.Body> = ArrayList()
    val city_list:ArrayList<CitysBean.Body> = ArrayList()
    val area_list:ArrayList<CitysBean.Body> = ArrayList()

    var province_adapter:ProvinceAdapter? = null
    var area_adapter:AreaAdapter? = null
    var onclick:onclik? = null

    /**
     * Runs on the main thread, so lists and adapters are only touched there. It parses the reply
     * into fresh Body copies and replaces city_list. It then builds the city adapter on first use
     * or swaps its list, and redraws the province column so the new statuses flags show.
     */
    private val cityHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                val json = msg.obj.toString()
                val l = ArrayList<CitysBean.Body>()
                val citysBean = Gson().fromJson(json,CitysBean::class.java)
                citysBean.body.forEach { e-> l.add(CitysBean.Body(e.id,e.name,e.statuses)) }
                //城市
                city_list.clear()
                city_list.addAll(l)
                //地址
                if (city_adapter == null){
                    // The adapter gets l rather than city_list; both hold the same items after the
                    // addAll above.
                    city_adapter = CityAdapter(context,R.layout.area_item,l)
                    city_ListView.adapter = city_adapter
                }else{
                    city_adapter?.setList(l)
                    city_adapter?.notifyDataSetChanged()
                }
            }
            //省
            province_adapter?.list = province_list
            province_adapter?.notifyDataSetChanged()
        }
    }
    //区县
    private val countryHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                val json = msg.obj.toString()
                val l = ArrayList<CitysBean.Body>()
                val citysBean = Gson().fromJson(json,CitysBean::class.java)
                citysBean.body.forEach { e-> l.add(CitysBean.Body(e.id,e.name,e.statuses)) }
                //区县
                area_list.clear()
                area_list.addAll(l)
                //地址
                if (area_adapter == null){
                    // This first adapter is built over area_list itself, while later replies hand
                    // l to setList.
                    area_adapter = AreaAdapter(context,R.layout.country_item,area_list)
                    area_ListView.adapter = area_adapter
                    area_adapter?.notifyDataSetChanged()
                }else{
                    area_adapter?.setList(l)
                    area_adapter?.notifyDataSetChanged()
                }
            }
            //城市
            city_adapter?.setList(city_list)
            city_adapter?.notifyDataSetChanged()
        }
    }

    constructor(context: Context): this(context,null)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {

        if (attr != null) {
            context.obtainStyledAttributes(R.styleable.CitySelectView).recycle()
        }
        // Horizontal, so the three lists sit side by side as columns.
        orientation = LinearLayout.HORIZONTAL

    }

    /**
     * Lists are added and wired only here, and Android calls this after inflation from a layout; a
     * view built in code with the one-argument constructor gets no columns or listeners.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        initListView(province_ListView)
        initListView(city_ListView)
        initListView(area_ListView)

        addView(province_ListView)
        addView(city_ListView)
        addView(area_ListView)

        setListener()
    }

    /**
     * 给ListView设置监听器
     */
    private fun setListener() {
        province_ListView.setOnItemClickListener { parent, view, position, id ->
            //点击省份后清空区县地址
            area_list.clear()
            area_adapter?.setList(area_list)
            area_adapter?.notifyDataSetChanged()
            for (i in 0 until province_list.size){
                // Exactly one row is flagged: tapping position 2 of five provinces gives false,
                // false, true, false, false.
                province_list[i].statuses = i==position
                if (i == position){
                    //当点击的是这个位置的变化的时候开始获取地址更新数据
                    val province_id = province_list[position].id
                    // Every click starts a new thread and overwrites getcity. cityHandler handles
                    // only the reply to the latest click.
                    val request = object : Handler(Looper.getMainLooper()) {
                        override fun handleMessage(msg: Message?) {
                            if (this === cityRequest) cityHandler.handleMessage(msg)
                        }
                    }
                    cityRequest = request
                    getcity = GetcityThread(context,request,"province_id",province_id.toString(),"m_api/City/getCity")
                    getcity.start()
                    // Picking a province also sends empty city and district names to the listener.
                    onclick?.provincename(province_list[position].name)
                    onclick?.cityname("")
                    onclick?.areaname("")
                }
            }
        }
        city_ListView.setOnItemClickListener { parent, view, position, id ->
            for (i in 0 until city_list.size){
                city_list[i].statuses = i == position
                if (i == position){
                    val get_areaof_id = city_list[position].id.toString()
                    onclick?.cityname(city_list[position].name)
                    onclick?.areaname("")
                    val request = object : Handler(Looper.getMainLooper()) {
                        override fun handleMessage(msg: Message?) {
                            // Drops a district reply if a later city tap has already replaced
                            // areaRequest.
                            if (this === areaRequest) countryHandler.handleMessage(msg)
                        }
                    }
                    areaRequest = request
                    getcity = GetcityThread(context,request,"city_id",get_areaof_id,"m_api/City/getArea")
                    getcity.start()
                }
            }
        }
        area_ListView.setOnItemClickListener { parent, view, position, id ->
            for (i in 0 until area_list.size){
                area_list[i].statuses = i==position
            }
            if (area_adapter == null){
                area_adapter = AreaAdapter(context,R.layout.country_item,area_list)
                area_ListView.adapter = area_adapter
            }else{
                area_adapter?.setList(area_list)
                area_adapter?.notifyDataSetChanged()
            }
            // position indexes area_list directly, so area_list must still match the rows shown in
            // the column.
            onclick?.areaname(area_list[position].name)
        }
    }

    /**
     * 初始化ListView属性
     */
    private fun initListView(listView:ListView) {
        // Each column gets weight 1, so the spare horizontal width is split evenly among the three
        // lists.
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        lp.weight = 1.0f
        listView.layoutParams = lp
        listView.isVerticalScrollBarEnabled = false
        // Context.getDrawable(int) exists from API 21; older releases fall back to
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT>=21){
            listView.divider = context.getDrawable(R.drawable.divider)
        }else{
            listView.divider = context.resources.getDrawable(R.drawable.divider)
        }
    }

    /**
     * 给省份加上数据
     */
    fun setAdapter(list:List<CitysBean.Body>){
        // province_list is refilled before the adapter changes, so the click listener and later
        // redraws in cityHandler see the same provinces.
        province_list.clear()
        province_list.addAll(list)
        if (province_adapter == null){
            // On the first call the adapter is built over the caller's list, not over
            // province_list.
            province_adapter = ProvinceAdapter(context,R.layout.city_item,list)
            province_ListView.adapter = province_adapter
        }else{
            province_adapter?.list = list
            province_adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The click listeners call these on the main thread, and a selection at one level also sends
     * an empty name for each level below it.
     */
    interface onclik {
        fun provincename(name:String)
        fun cityname(name:String)
        fun areaname(name:String)
    }
}
