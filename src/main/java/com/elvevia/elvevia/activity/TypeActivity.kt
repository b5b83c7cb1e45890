/*
 * Loads the available service kinds from the server, lets the user mark up to three, and posts the
 * chosen kinds with their attributes over EventBus. init registers for events and requests
 * "m_api/Index/getService", filling list and the adapter when the request succeeds. A tap either
 * unselects a row, selects it directly when it has no attributes, or opens StreetDialog. The
 * dialog's choice comes back through onEvent and is applied to the row stored in tion. The right
 * action button trims duplicates from listes and posts it. Registration in init is paired with
 * unregister in onDestroy.
 */
package com.elvevia.elvevia.activity

import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.Item
import com.elvevia.elvevia.bean.Type
import com.elvevia.elvevia.bean.Type_item
import com.elvevia.elvevia.bean.Type_json
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.StreetDialog

import kotlinx.android.synthetic.main.type_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TypeActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.type_activity
    }

    /**
     * Position of the last tapped row; onEvent uses it to know which service the dialog's answer
     * belongs to.
     */
    private var tion=0
    var adapter: HomeBaseAdapter<Type.Body>? = null
    /**
     * Service rows in server order; each row's status is its selected flag, which the adapter
     * turns into the checkbox state.
     */
    val list= ArrayList<Type.Body>()
    /**
     * Attributes of the tapped row, rebuilt on every tap and handed to StreetDialog.
     */
    private val lists= ArrayList<Item>()
    /**
     * Attribute list built when a row without attributes is selected directly; it is cleared and
     * refilled on each such selection.
     */
    private val types= ArrayList<Type_json.Attr>()
    /**
     * Selected services with their chosen attributes; this is the payload posted on save.
     */
    private val listes= ArrayList<Type_json>()
    override fun init() {
        EventBus.getDefault().register(this)
        Eyes.setStatusBarLightMode(this@TypeActivity,resources.getColor(R.color.pager_back))
        showActionBar("服务工种", "保存")
        // The request carries a "sec" header made from the MD5 of the same path it calls.
        HttpUtil.putHead("sec",HttpUtil.setMD5("m_api/Index/getService"))
            .AskHead("m_api/Index/getService",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }

            override fun Success(content: String?) {
                var bean = Gson().fromJson(content, Type::class.java)
                // Only rspCode 0 fills the list; any other code leaves the grid unchanged without
                // a message.
                if (bean.header.rspCode==0){
                    for (it in bean.body)
                        list.add(Type.Body(it.sid,it.sname,it.attr,it.status))
                    if (adapter==null){
                        adapter=object : HomeBaseAdapter<Type.Body>(list, this@TypeActivity!!, R.layout.type_item) {
                            override fun initialise(view_holder: ViewHolder, item: Type.Body, position: Int) {
                                view_holder.setText(R.id.type_text,item.sname)
                                // When `i` is above 3 the checkbox is disabled instead of being
                                // set; otherwise it mirrors item.status.
                                if (i>3){
                                    view_holder.setEnable(R.id.type_box,false)
                                }else{
                                    if (item.status){
                                        view_holder.setCheck(R.id.type_box,true)
                                    }else{
                                        view_holder.setCheck(R.id.type_box,false)
                                    }
                                }
                            }

                        }
                        type_list.adapter=adapter
                    }else{
                        adapter?.setList(list)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }
    private val clickutil=ClickUtils()
    override fun setListener() {
        type_list!!.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()){
                // Stored before the dialog opens, because the dialog's result arrives later
                // without a position.
                tion=position
                lists.clear()
                for (it in list[position].attr){
                    lists.add(Item(it.aid,it.attr_name,it.status))
                }
                // For a selected row, the first listes entry with the same sid is removed, the
                // flag is cleared and the counter goes down by one.
                if (list[position].status){
                    for ( i in 0 until listes.size){
                        if (listes[i].service_id==list[position].sid){
                            listes.remove(listes[i])
                            list[position].status=false
                            this@TypeActivity.i--
                            break
                        }
                    }
                }else{
                    // The limit is three. With i at 2 a new selection is allowed and i becomes 3.
                    // At 3, the toast is shown instead.
                    if (i<3){
                        // If the row has attributes, selection waits for the dialog, so status and
                        // i change only in onEvent.
                        if (lists.size>0)
                            kind(lists)
                        else{
                            list[position].status=true
                            types.clear()
                            for (it in list[position].attr){
                                types.add(Type_json.Attr(it.aid,it.attr_name))
                            }
                            listes.add(Type_json(list[position].sid,list[position].sname,types))
                            i++
                        }
                    }else{
                        showToast("最多可多选三项")
                    }
                }
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
            }

        }
        findViewById<TextView>(R.id.action_right).setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // drop an entry once for every later entry with the same service id
                for (i in 0 until listes.size-1){
                    val destination = ArrayList<Int>()
                    for (  it in listes.size-1 downTo  i+1 ){
                        if (listes[it].service_id==listes[i].service_id){
                            destination.add(it)
                        }
                    }
                    for (it in destination){
                        listes.remove(listes[i])
                    }

                }
                // If nothing is selected, a toast is shown and the screen stays open.
                if (listes.size!=0){
                    EventBus.getDefault().post(Type_item("type",listes))
                    finish()
                }else{
                    showToast("请选择工种~")
                }
            }

        }
    }
    /**
     * Number of selected services. It goes up in the tap handler and in onEvent and goes down on
     * unselect, and it drives the three-item limit.
     */
    var i=0
    private fun kind(lists: java.util.ArrayList<Item>) {
        StreetDialog.show(this@TypeActivity,lists,"请选择服务类别")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(type: ArrayList<Content>) {
        val street= ArrayList<Type_json.Attr>()
        street.clear()
        if (type.size>0){
            list[tion].status=true
            type.forEach {
                street.add(Type_json.Attr(it.sid,it.name))
            }
            listes.add(Type_json(list[tion].sid,list[tion].sname,street))
            i++
        }
        adapter?.setList(list)
        adapter?.notifyDataSetChanged()
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
