/*
 * Binds a list of detailed.Body.MyList records to the rows of a ListView. getCount and getItem
 * read straight from infos. getView inflates or reuses a row, caches its child views in a
 * ViewHolder stored as the row's tag, then fills the title from the record's type and the other
 * texts from tradeName, time and amount. Tapping a row starts DetailedShowActivity with that
 * record's id and type as extras.
 */
package com.elvevia.elvevia.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.detailshow.DetailedShowActivity
import com.elvevia.elvevia.base.bean.detailed

import org.jetbrains.anko.internals.AnkoInternals

class ListViewAdapter(context: Context, infos: List<detailed.Body.MyList>) :
    BaseAdapter() {
    var context = context
    var infos = infos
    /**
     * Created once from the constructor's context, so reassigning context later does not change
     * it.
     */
    private val inflater: LayoutInflater =
        LayoutInflater.from(this.context)

    override fun getCount(): Int {
        return infos.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until infos.size.
     */
    override fun getItem(position: Int): detailed.Body.MyList {
        return infos[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once; recycled rows then skip findViewById.
        if (convertView == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.detailed_item_item, null)
            holder.detailed_item_item_title =
                view.findViewById(R.id.detailed_item_item_title) as TextView
            holder.detailed_type = view.findViewById(R.id.detailed_type) as TextView
            holder.detailed_time = view.findViewById(R.id.detailed_time) as TextView
            holder.detailed_money = view.findViewById(R.id.detailed_money) as TextView
            holder.detailed_all = view.findViewById(R.id.detailed_all) as LinearLayout
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        infos?.let { list ->
            when (list[position].type) {
                0 -> {
                    holder.detailed_item_item_title?.text = "订单"
                }
                1 -> {
                    holder.detailed_item_item_title?.text = "提现"
                }
                2 -> {
                    holder.detailed_item_item_title?.text = "佣金"
                }
                3 -> {
                    holder.detailed_item_item_title?.text = "保证金"
                }
            }
            holder.detailed_type?.text = infos!!.get(position).tradeName
            holder.detailed_time?.text = infos!!.get(position).time
            holder.detailed_money?.text = infos!!.get(position).amount
            // The listener is replaced on every bind, so a recycled row opens the record at its
            // current position.
            holder.detailed_all?.setOnClickListener {
                AnkoInternals.internalStartActivity(
                    context,
                    DetailedShowActivity::class.java,
                    arrayOf(
                        "id" to infos!!.get(position).id,
                        "type" to infos!!.get(position).type
                    )
                )
            }
        }
        return view
    }


    class ViewHolder {
        var detailed_item_item_title: TextView? = null

        var detailed_type: TextView? = null

        var detailed_time: TextView? = null

        var detailed_money: TextView? = null

        var detailed_all: LinearLayout? = null
    }

}
