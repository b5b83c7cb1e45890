/*
 * Lets the user move an order's visit to a new day and a two-hour slot, with a reason, and sends
 * the change to the server. init sets up the calendar from today, wires month paging and builds
 * the slot grid. setListener wires the submit button and the reason radio group. The calendar,
 * slot and radio callbacks write the chosen values into shared fields, and the submit handler
 * reads them. On response code 0 a dialog shows the new day and slot, and its button posts
 * "changeTime" on EventBus and finishes the activity.
 */
package com.elvevia.elvevia.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.base.BaseRecyclerAdapter
import com.elvevia.elvevia.bean.Headers
import com.elvevia.elvevia.bean.Stutas
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder
import com.elvevia.elvevia.widget.MyRadioGroup
import com.elvevia.elvevia.widget.calendarview.bean.DateBean
import com.elvevia.elvevia.widget.calendarview.listener.OnPagerChangeListener
import com.elvevia.elvevia.widget.calendarview.listener.OnSingleChooseListener
import com.elvevia.elvevia.widget.calendarview.utils.CalendarUtil

import kotlinx.android.synthetic.main.activity_change_time.*

import org.greenrobot.eventbus.EventBus

/*
*更改上门
* */
class ChangeTimeActivity:BaseActivity(){
    /**
     * Built once in init; if init runs again with it already set, the else branch only refreshes
     * it.
     */
    var adapter:BaseRecyclerAdapter<Stutas>?=null
    /**
     * True only while the fourth radio button is checked; the reason is then read from
     * changetime_ed at submit time.
     */
    var other: Boolean = false
    /**
     * Sent as visit_date in year-month-day form joined by "-", with no zero padding.
     */
    var visit_date = ""
    /**
     * Readable form of the same day, used only in the success dialog.
     */
    var visit_date2 = ""
    /**
     * Indexes 0, 1 and 2 are used as year, month and day.
     */
    private val cDate = CalendarUtil.getCurrentDate()
    /**
     * Order id from the "order_id" extra as text; a missing extra gives "0".
     */
    var id = ""
    /**
     * Stays empty until a slot is tapped, and submit refuses while it is empty.
     */
    var visit_time = ""
    /**
     * Submit refuses while this is empty.
     */
    var update_reason = ""

    /**
     * Eight two-hour slots from 06:00 to 22:00. The click handler keeps at most one marked true,
     * and the adapter draws from this same list.
     */
    private val list = arrayListOf<Stutas>(
            Stutas("06:00-08:00", false),
            Stutas("08:00-10:00", false),
            Stutas("10:00-12:00", false),
            Stutas("12:00-14:00", false),
            Stutas("14:00-16:00", false),
            Stutas("16:00-18:00", false),
            Stutas("18:00-20:00", false),
            Stutas("20:00-22:00", false))

    override fun getLayout(): Int {
        return R.layout.activity_change_time
    }

    override fun init(){
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("上门日期选择", "确定")
        action_right.visibility = View.GONE
        id = intent.getIntExtra("order_id",0).toString()
        changetime_titles.text = cDate[0].toString() + "年" + cDate[1].toString() + "月"
        // The selectable range runs from today to the same day ten years later, opens on the
        // current month and preselects today.
        changetime_calendars.
                setStartEndDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2], (cDate[0]+10).toString() + "." + cDate[1] + "." + cDate[2]).
                setInitDate(cDate[0].toString() + "." + cDate[1]).
                setSingleDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2]).
                setDisableStartEndDate(cDate[0].toString() + "." + cDate[1] + "." + cDate[2], "2800.12.30").
                init()
        // Defaults match the preselected day, so submit works without tapping the calendar.
        visit_date = cDate[0].toString() + "-" + cDate[1] + "-" + cDate[2]
        visit_date2 = cDate[0].toString() + "年" + cDate[1] + "月" + cDate[2] + "日"
        changetime_calendars.setOnPagerChangeListener(object : OnPagerChangeListener {
            override fun onPagerChanged(date: IntArray?) {
                // Keeps the header in step with the month shown after paging.
                changetime_titles.text = date!![0].toString() + "年" + date!![1] + "月"
            }
        })
        changetime_titlesup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changetime_calendars.lastMonth()
            }
        })
        changetime_titlesdown.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changetime_calendars.nextMonth()
            }
        })
        changetime_calendars.setOnSingleChooseListener(object:OnSingleChooseListener{
            override fun onSingleChoose(view: View?, date: DateBean?) {
                // Overwrites both date forms from the tapped day's solar array of year, month and
                // day.
                visit_date = date!!.solar[0].toString()+"-"+date!!.solar[1] + "-" + date.solar[2]
                visit_date2 = date!!.solar[0].toString()+"年"+date!!.solar[1] + "月" + date.solar[2]+"日"
            }
        })

        if (adapter == null) {
            adapter = object : BaseRecyclerAdapter<Stutas> (this, list, R.layout.time_item) {
                override fun initialise(holder: ViewHolder, item: Stutas, position: Int) {
                    holder.setText(R.id.time_text, item.content)
                    if (item.stutas){
                        holder.setBackGrand(R.id.time_text,R.mipmap.time_check)
                        holder.settextcolor(R.id.time_text,getResources().getColor(R.color.home_green))
                    }else{
                        holder.settextcolor(R.id.time_text,getResources().getColor(R.color.case_gray))
                        holder.setBackGrand(R.id.time_text,R.mipmap.time_nocheck)
                    }
                    holder.setClickListener(R.id.item_time_lay, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Tapping the slot already selected does nothing. Otherwise the loop
                            // marks only this position; for example, tapping position 2 after 0
                            // clears 0, marks 2 and sets visit_time to "10:00-12:00".
                            if (!list.get(position).stutas) {
                                val size = list.size
                                for (i in 0..size - 1) {
                                    list.get(i).stutas = i == position
                                }
                                visit_time = list.get(position).content
                                // A full refresh redraws both the old and the new slot
                                // backgrounds.
                                adapter?.list = list
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    })
                }
            }

            // Two columns, so the eight slots form four rows.
            changetime_recy.layoutManager = GridLayoutManager(this, 2)
            changetime_recy.adapter = adapter
        } else {
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener(){
        changetime_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run slot first, then reason, so the toast names the first missing item.
                if (visit_time == "") {
                    showToast("请选择上门时间~")
                } else {
                    // For the free-text reason the field is read only now, so empty text fails the
                    // next check.
                    if (other){
                        update_reason = changetime_ed.text.toString()
                    }
                    if (update_reason == ""){
                        showToast("请选择或填写修改原因~")
                    }else{
                        // Blocks repeat submits while the request runs; codes other than 0 and
                        // 1002, and network errors, make it clickable again.
                        changetime_button.isClickable = false
                        // The "sec" header carries HttpUtil.setMD5 of the same endpoint path that
                        // AskHead calls.
                        val util = HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/Order/update_time_v2"))
                        val shared = getSharedPreferences("login", Context.MODE_PRIVATE)
                        // Token saved under "login", with an empty string when none is stored.
                        var access_token = shared.getString("access_token", "")
                        util.putKeyCode("access_token", access_token).
                                putKeyCode("order_id", id).
                                putKeyCode("visit_date", visit_date).
                                putKeyCode("visit_time", visit_time).
                                putKeyCode("update_reason", update_reason).
                                AskHead("m_api/Order/update_time_v2", object : HttpUtil.OnDataListener {
                                    @SuppressLint("SetTextI18n")
                                    override fun Success(content: String?) {
                                        val body = Gson().fromJson<Headers>(content, Headers::class.java)
                                        // On 1002 the message is shown and the login screen
                                        // opened, and the button stays unclickable.
                                        when (body.header.rspCode) {
                                            1002 -> {
                                                showToast(body.header.rspMsg)
                                                skip(LoginActivity::class.java)
                                            }
                                            0 -> {
                                                // Not cancelable, so only its button closes it, and
                                                // that button also posts the event and finishes.
                                                val dialog = Dialog(this@ChangeTimeActivity)
                                                dialog.setContentView(LayoutInflater.from(this@ChangeTimeActivity).inflate(R.layout.dialog_changetime, null))
                                                var time = dialog.findViewById(R.id.dialog_changetime_time) as TextView
                                                dialog.setCancelable(false);
                                                time.text = visit_date2 + "  " + visit_time
                                                var bt = dialog.findViewById(R.id.dialog_changetime_bt) as TextView
                                                bt.setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        dialog.dismiss()
                                                        EventBus.getDefault().post("changeTime")
                                                        finish()
                                                    }
                                                })

                                                dialog.show()
                                            }
                                            else -> {
                                                // Any other code shows the server message and lets
                                                // the user submit again.
                                                showToast(body.header.rspMsg)
                                                changetime_button.isClickable = true
                                            }
                                        }
                                    }



                                    // A network failure re-enables the button so the same values
                                    // can be resent.
                                    override fun Error(e: String?) {
                                        showToast("网络异常,请检查您的网络~")
                                        changetime_button.isClickable = true
                                    }
                                })
                    }

                }
            }
        })
        // The first three buttons use their own label as the reason. The fourth shows the text
        // field and clears the reason until submit reads the field.
        changetime_rg.setOnCheckedChangeListener(object : MyRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(myRadioGroup: MyRadioGroup?, checkId: Int) {
                when (checkId) {
                    R.id.changetime_rbt1 -> {
                        // Each branch acts only if that button is now checked.
                        if (changetime_rbt1.isChecked()) {
                            changetime_ed.visibility = View.GONE
                            other = false
                            update_reason = changetime_rbt1.text.toString()
                        }
                    }
                    R.id.changetime_rbt2 -> {
                        if (changetime_rbt2.isChecked()) {
                            changetime_ed.visibility = View.GONE
                            update_reason = changetime_rbt2.text.toString()
                            other = false
                        }
                    }
                    R.id.changetime_rbt3 -> {
                        if (changetime_rbt3.isChecked()) {
                            changetime_ed.visibility = View.GONE
                            update_reason = changetime_rbt3.text.toString()
                            other = false
                        }
                    }
                    R.id.changetime_rbt4 -> {
                        if (changetime_rbt4.isChecked()) {
                            other = true
                            changetime_ed.visibility = View.VISIBLE
                            update_reason = ""
                        }
                    }
                }
            }
        })
    }
}
