/*
 * Shows a fee record from intent extras: the total and initial price, an initial description, and
 * a list of price changes. Each AddList row is drawn by a HomeBaseAdapter. Type 1 is a price raise
 * with the score_color background, and type 2 is a reduction with home_green. Nothing on this
 * screen reacts to input.
 */
package com.elvevia.elvevia.activity

import com.elvevia.elvevia.R
import com.elvevia.elvevia.adapter.HomeBaseAdapter
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.AddList
import com.elvevia.elvevia.module.statusBar.Eyes
import com.elvevia.elvevia.module.viewHolder.ViewHolder

import kotlinx.android.synthetic.main.addprice_activity.*

class AddPriceActivity : BaseActivity() {
    override fun getLayout()=R.layout.addprice_activity

    override fun init() {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("费用记录","")
        val total = intent.getStringExtra("total_price")
        val pay = intent.getStringExtra("initial_price")
        val explain = intent.getStringExtra("initial_desc")
        // The caller must put an ArrayList of AddList under "list", because the cast has no null
        // or type fallback.
        val list = intent.getSerializableExtra("list") as ArrayList<AddList>
        add_all.text = ("￥$total")
        add_pay.text = ("￥$pay")
        add_content.text = explain
        // The first call builds the adapter and attaches it to add_list. Any later call only swaps
        // in the new list and refreshes it.
        if (adapter == null) {
            adapter = object : HomeBaseAdapter<AddList>(list,this, R.layout.addprice_item) {
                override fun initialise(view_holder: ViewHolder, item: AddList, position: Int) {
                    // Only types 1 and 2 set the row views, so a row of any other type gets no
                    // text or color set here.
                    when(item.type){
                        1 -> {
                            view_holder.setbackcolor(R.id.add_item_type,R.color.score_color)
                            view_holder.setText(R.id.add_item_type,"加价")
                            view_holder.setText(R.id.add_item_pay, "加价：￥${item.raise_price}")
                            view_holder.setText(R.id.add_item_time, "加价时间：${item.create_date}")
                            // An empty remark is shown as "无" and never as a blank.
                            view_holder.setText(R.id.add_item_content, "备注：${if (item.remark=="")"无" else item.remark}")
                        }
                        2 ->{
                            view_holder.setbackcolor(R.id.add_item_type,R.color.home_green)
                            view_holder.setText(R.id.add_item_type,"减价")
                            // This uses the same raise_price field as type 1, and only the label
                            // tells the two apart.
                            view_holder.setText(R.id.add_item_pay, "减价金额：￥${item.raise_price}")
                            view_holder.setText(R.id.add_item_time, "减价时间：${item.create_date}")
                            view_holder.setText(R.id.add_item_content, "备注：${if (item.remark=="")"无" else item.remark}")
                        }
                    }

                }

            }
            add_list.adapter = adapter
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }
    private var adapter: HomeBaseAdapter<AddList>? = null

    override fun setListener() {
    }
}
