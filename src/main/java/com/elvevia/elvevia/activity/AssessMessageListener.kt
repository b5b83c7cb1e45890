/*
 * Handles the commentManage reply for AssessActivity. It parses the body into Assess with Gson and
 * branches on header.rspCode. On 0 it saves the paging state, shows the counts on the filter
 * buttons, appends the rows and builds the adapter once or refreshes it. On 401 it shows the
 * server message. On 1002 it shows the message and also sends the user to LoginActivity. Any other
 * code shows a general error.
 */
package com.elvevia.elvevia.activity

import android.annotation.SuppressLint
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.bean.Assess
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.viewHolder.ViewHolder

class AssessMessageListener(private val activity: AssessActivity) : HttpUtil.OnDataListener {
    override fun Error(e: String?) {
        activity.showToast("服务器连接失败~")

    }

    @SuppressLint("SetTextI18n")
    override fun Success(content: String?) {
        val assess = Gson().fromJson(content, Assess::class.java)
        if(assess.header.rspCode==0){
            activity.is_next=assess.body.is_next
            // Saved as a string because getMessage sends page as a string field.
            activity.page=assess.body.next_page.toString()
            // Only the good, mid and bad buttons get counts, so the "all" button keeps its layout
            // label.
            activity.findViewById<RadioButton>(R.id.assess_rb2).text = "好评(" + assess.body.good_count + ")"
            activity.findViewById<RadioButton>(R.id.assess_rb3).text = "中评(" + assess.body.mid_count + ")"
            activity.findViewById<RadioButton>(R.id.assess_rb4).text = "差评(" + assess.body.bad_count + ")"
            // Rows are appended, not replaced, so pages build up until pages() clears the list.
            activity.list.addAll(assess.body.list)
            // The adapter is made once over activity.list. Later replies only notify it, because
            // the same list instance has grown.
            if (activity.adapter == null) {
                activity.adapter = object : HomeBaseAdapter<Assess.Body.Lists>(activity.list, activity, R.layout.assess_item) {
                    override fun initialise(holder: ViewHolder, item: Assess.Body.Lists, position: Int) {
                        holder.setText(R.id.assess_name, item.user_name)
                        holder.setText(R.id.assess_time, item.create_date)
                        holder.setText(R.id.assess_content, item.user_evaluate)
                        // comment_type 2 shows 差评 in red and 1 shows 中评 in gray. Any other value,
                        // 0 included, shows 好评 in gray.
                        if (item.comment_type == 2) {
                            holder.setText(R.id.assess_good, "差评")
                            holder.settextcolor(R.id.assess_good, activity.resources.getColor(R.color.red))
                        } else if (item.comment_type == 1) {
                            holder.setText(R.id.assess_good, "中评")
                            holder.settextcolor(R.id.assess_good, activity.resources.getColor(R.color.gray_texte))
                        } else {
                            holder.setText(R.id.assess_good, "好评")
                            holder.settextcolor(R.id.assess_good, activity.resources.getColor(R.color.gray_texte))
                        }
                    }

                }
                activity.findViewById<ListView>(R.id.assess_list).adapter = activity.adapter
            } else {
                activity.adapter?.notifyDataSetChanged()
            }
            // assess_down appears in place of the list when it has no rows. It is set again on
            // each successful reply.
            activity.findViewById<ListView>(R.id.assess_list).emptyView = activity.findViewById<TextView>(R.id.assess_down)
        }else if (assess.header.rspCode==401){
            activity.showToast(assess.header.rspMsg)
        }else if (assess.header.rspCode==1002){
            activity.showToast(assess.header.rspMsg)
            // Code 1002 also leaves the screen for LoginActivity through the activity's skip.
            activity.skip(LoginActivity::class.java)
        }else{
            activity.showToast("服务器异常，稍后再试~")
        }




    }

}
