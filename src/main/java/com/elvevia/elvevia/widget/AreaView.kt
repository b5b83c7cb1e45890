/*
 * Shows two side-by-side lists for picking an area and then a town within it. The caller fills the
 * left list through setadapter. Clicking an area marks it selected, reports its name through
 * onclick.areaname and starts a GetcityThread with that area's id. The reply reaches a per-click
 * Handler on the main looper, which passes it to areaHandler only while that Handler is still the
 * newest request; areaHandler parses the JSON and refills town_list and the right list. Clicking a
 * town marks it selected and reports its name through onclick.townname, and both lists are sized
 * and added in onFinishInflate.
 */
package com.elvevia.elvevia.widget

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.AreaAdapter
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.bean.CitysBean
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.service.GetcityThread

class AreaView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Receives the chosen area and town names; while it is null, selections are only shown on
     * screen and not reported.
     */
    var onclick: onclik? = null
    private val areaList = ListView(context)
    var town_adapter: AreaAdapter? = null//二级
    lateinit var getcity: GetcityThread //开启线程
    /**
     * Assigned on each area click before the thread starts, and read by every per-click Handler to
     * decide whether its reply is the current one.
     */
    private var townRequest: Handler? = null
    var area_adapter: HomeBaseAdapter<CitysBean.Body>? = null//一级
    /**
     * Backing list for the town adapter, refilled in place rather than reassigned so the adapter,
     * areaHandler and the town click listener all share one instance.
     */
    val town_list = ArrayList<CitysBean.Body>()
    val townList = ListView(context)
    val areaHandler: Handler

    init {
        if (attrs != null) {
            context.obtainStyledAttributes(R.styleable.CitySelectView).recycle()
        }
        orientation = LinearLayout.HORIZONTAL //设置为水平布局
        // Runs on the main looper, so town_list and the town adapter are only changed on the UI
        // thread.
        areaHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (msg != null) {
                    // msg.obj is read as a CitysBean JSON string, and each body entry is copied
                    // into a new Body with the same id, name and statuses.
                    val json = msg.obj.toString()
                    val town_list2 = ArrayList<CitysBean.Body>()
                    val entity = Gson().fromJson(json, CitysBean::class.java)
                    for (bean in entity.body) {
                        town_list2.add(CitysBean.Body(bean.id, bean.name, bean.statuses))
                    }
                    // An empty reply leaves the previous towns on screen instead of clearing them.
                    if (!town_list2.isEmpty()) {
                        town_list.clear()
                        town_list.addAll(town_list2)
                        // The town adapter is created on the first non-empty reply and reused for
                        // every later one.
                        if (town_adapter == null) {
                            //绑定适配器
                            town_adapter =
                                AreaAdapter(context, R.layout.country_item, town_list)
                            townList.adapter = town_adapter
                            town_adapter?.notifyDataSetChanged()
                        } else {
                            town_adapter?.setList(town_list)
                            town_adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

    }
    //监听
    private fun setListener() {
        // Keeps a single selection: clicking position 2 of four towns sets statuses to false,
        // false, true, false, then redraws and passes the third town's name to onclick.townname.
        townList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val ct: Int = town_list.size
                for (i in 0 until ct) {
                    if (i == position) {
                        town_list[i].statuses = true
                    } else {
                        town_list[i].statuses = false
                    }
                }
                if (town_adapter == null) {
                    //绑定适配器
                    town_adapter = AreaAdapter(context, R.layout.country_item, town_list)
                    townList.adapter = town_adapter
                } else {
                    //重新绑定适配器
                    town_adapter?.setList(town_list)
                    town_adapter?.notifyDataSetChanged()
                }
                onclick?.townname(town_list[position].name)
            }
    }
    //初始化ListView
    private fun initListView(listView: ListView) {
        // Weight 1.0 on both lists splits the leftover horizontal width evenly between them.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        lp.weight = 1.0f
        listView.layoutParams = lp
        listView.isVerticalScrollBarEnabled = false
        // Context.getDrawable exists from API 21, so older devices load the divider through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.divider = context.getDrawable(R.drawable.divider)
        } else {
            listView.divider = context.resources.getDrawable(R.drawable.divider)
        }
    }

    fun setadapter(list: List<CitysBean.Body>) {
        // The first call builds the area adapter; later calls hand the new list to that same
        // adapter, and initialise then reads it through this.list.
        if (area_adapter == null) {
            //绑定适配器
            area_adapter =
                object : HomeBaseAdapter<CitysBean.Body>(list, context, R.layout.city_item) {
                    override fun initialise(view_holder: ViewHolder, item: CitysBean.Body, position: Int) {
                        // The adapter's own list, which a later setadapter call replaces.
                        val list = this.list
                        // Each row's checked state mirrors statuses, so the loop in onClick
                        // followed by notifyDataSetChanged redraws the selection.
                        view_holder.setText(R.id.city_item, list.get(position).name)
                        view_holder.setCheck(R.id.city_item, list.get(position).statuses)
                        view_holder.setClickListener(
                            R.id.city_item,
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val ct: Int = list.size
                                    // Only the clicked area keeps statuses true. Every click
                                    // starts a new GetcityThread, and only the latest click's
                                    // result reaches areaHandler.
                                    for (i in 0 until ct) {
                                        if (i == position) {
                                            list.get(i).statuses = true
                                            val get_areaof_id = list.get(position).id
                                            onclick?.areaname(list.get(position).name)
                                            //开启线程
                                            val request = object : Handler(Looper.getMainLooper()) {
                                                override fun handleMessage(msg: Message?) {
                                                    if (this === townRequest) areaHandler.handleMessage(msg)
                                                }
                                            }
                                            townRequest = request
                                            // Sends the area id under the key area_id to the town
                                            // endpoint; the reply comes back through request.
                                            getcity = GetcityThread(context,request, "area_id", get_areaof_id, "m_api/City/getTown")
                                            getcity.start()
                                        } else {
                                            list.get(i).statuses = false
                                        }
                                    }
                                    // Redraws the area rows so only the clicked one stays checked.
                                    area_adapter!!.notifyDataSetChanged()
                                }
                            })
                    }
                }
            areaList.adapter = area_adapter
        } else {
            //重新绑定适配器
            area_adapter!!.setList(list)
            area_adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The lists are only sized and added here, after XML inflation, with areaList added first so
     * it sits on the left of the horizontal layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initListView(areaList)
        initListView(townList)

        addView(areaList)
        addView(townList)
        setListener()
    }


    /**
     * areaname fires on each area click before its towns load, and townname fires on each town
     * click.
     */
    interface onclik {
        fun areaname(name: String)//区
        fun townname(name: String)//镇
    }
}
