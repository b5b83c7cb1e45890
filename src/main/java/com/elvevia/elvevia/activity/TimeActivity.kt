/*
 * Lets the user pick one two-hour visiting window from a fixed grid and hands the choice back over
 * EventBus. init binds an adapter to the shared list of Stutas items. The grid's click handler
 * rewrites the stutas flags so that only one slot is marked, and stores that slot's text in str.
 * The confirm button posts that text and closes the screen. Because the adapter and the handler
 * read and write the same list objects, a refresh is enough to redraw the new selection.
 */
package com.elvevia.elvevia.activity

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Content
import com.elvevia.elvevia.bean.Stutas
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.util.ClickUtils

import kotlinx.android.synthetic.main.time_activity.*
import org.greenrobot.eventbus.EventBus

class TimeActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.time_activity
    }

    /**
     * Text of the chosen slot. It keeps its initial value if the button is pressed before any slot
     * is tapped, and that value is posted as it is.
     */
    private var str=""
    private var adapter: HomeBaseAdapter<Stutas>? = null


    /**
     * Eight consecutive windows from 06:00 to 22:00, all unselected at start; each item's stutas
     * is the selection flag the adapter draws from.
     */
    private val list= arrayListOf<Stutas>(Stutas("06:00-08:00",false),
        Stutas("08:00-10:00",false), Stutas("10:00-12:00",false),
        Stutas("12:00-14:00",false),Stutas("14:00-16:00",false),
        Stutas("16:00-18:00",false),Stutas("18:00-20:00",false),
        Stutas("20:00-22:00",false))
    override fun init() {
        Eyes.setStatusBarLightMode(this@TimeActivity,resources.getColor(R.color.pager_back))
        showActionBar("上门时间选择", "")
        if (adapter==null){
            adapter=object : HomeBaseAdapter<Stutas>(list, this@TimeActivity!!, R.layout.time_item) {
                override fun initialise(view_holder: ViewHolder, item: Stutas, position: Int) {
                    view_holder.setText(R.id.time_text,item.content)
                    // The selected slot gets the checked background and home_green text, and every
                    // other slot gets the unchecked background and case_gray text.
                    if (item.stutas){
                        view_holder.setBackGrand(R.id.time_text,R.mipmap.time_check)
                        view_holder.settextcolor(R.id.time_text,resources.getColor(R.color.home_green))

                    }else{
                        view_holder.setBackGrand(R.id.time_text,R.mipmap.time_nocheck)
                        view_holder.settextcolor(R.id.time_text,resources.getColor(R.color.case_gray))
                    }
                }
            }
            time_grid.adapter=adapter
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }
    private val clickutil=ClickUtils()
    override fun setListener() {
        time_grid.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                // Tapping the slot that is already selected changes nothing. Otherwise the loop
                // sets stutas true only at position, so tapping index 2 leaves "10:00-12:00" as
                // the single marked slot.
                if (!list[position].stutas) {
                    for (i in 0 until list.size) {
                        list[i].stutas = i == position
                    }
                    str = list[position].content
                    adapter?.setList(list)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
        time_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // Posted with the tag "time" so subscribers can tell this result apart, and the
                // screen closes right after.
                EventBus.getDefault().post(Content("time",str))
                finish()
            }
        }
    }


}
