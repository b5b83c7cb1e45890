/*
 * Shows one order's details in two modes chosen by the "key" intent extra. Mode "1" fetches an
 * order that can still be quoted by its offer_orderId. Mode "2" fetches an already submitted quote
 * by record_quoteId and hides the offer button. Both paths send the stored access_token and a
 * "sec" header, show the dialog until the response arrives, fill the same text views and load
 * image URLs into the grid through one shared adapter. A 0 rspCode is success; other codes end in
 * a toast.
 */
package com.elvevia.elvevia.base.activity.main.recordshow

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.Imageshower.ImageShower
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.submitoffer.SubmitOfferActivity
import com.elvevia.elvevia.base.bean.QuoteId
import com.elvevia.elvevia.base.bean.Record
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.util.viewHolder.ViewHolder
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.recordshow_activity.*
import org.jetbrains.anko.startActivity

class RecordShowActivity:BaseActivity(){
    /**
     * Read from the "login" preferences in init and sent with every request.
     */
    private var access_token = ""
    private lateinit var perference: SharedPreferences
    private var key=""
    private var dialog: CustomDialog? = null
    /**
     * Created on the first successful response only; later responses reuse it through setList and
     * notifyDataSetChanged, so the grid keeps one adapter instance.
     */
    var adapter: HomeBaseAdapter<String>? = null
    override fun getLayout(): Int =R.layout.recordshow_activity

    /**
     * A key other than "1" or "2" sends no request, leaving the layout's placeholder content.
     */
    override fun init() {
        showActionBar("待报价详情","")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.white)
        perference=this.getSharedPreferences("login", Context.MODE_PRIVATE)
        access_token=perference.getString("access_token","")
        dialog=CustomDialog(this,R.style.CustomDialog)
        key=intent.getStringExtra("key")
        if(key=="1"){
            post()
        }
        if(key=="2"){
            showActionBar("报价详情","")
            recordshow_offer.visibility=View.GONE
            // Defaults to 0 when the extra is absent, and 0 is then sent as the quoteId.
            var quoteId=intent.getIntExtra("record_quoteId",0)
            http(quoteId)
        }
    }

    private fun http(quoteId: Int) {
        // The path hashed here must match the path passed to AskHead below, since the header is
        // derived from that string.
        var sec= HttpUtil.setMD5("Master/Corder/quoteOrderInfo")
        if(dialog!=null){
            dialog!!.show()
        }
        // Both callbacks hide the dialog first, so a failed or rejected request never leaves it
        // showing.
        HttpUtil.putHead("sec",sec).putKeyCode("access_token",access_token).putKeyCode("quoteId",quoteId.toString()).AskHead("Master/Corder/quoteOrderInfo", object :HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                if (dialog!=null){
                    dialog!!.hide()
                }
                showToast("系统繁忙，请稍后再试")
            }

            override fun Success(content: String?) {
                if (dialog!=null){
                    dialog!!.hide()
                }
                var data=Gson().fromJson(content,QuoteId::class.java)
                if(data.header.rspCode==0){
                    record_name.text=data.body.orderName
                    record_type.text=data.body.orderType
                    record_orderNo.text="订单号："+data.body.orderNo
                    record_timer.text=data.body.serviceTime
                    record_adress.text=data.body.address
                    record_money.text=data.body.estimatedprice.toString()+"元"
                    // The quoted price is wrapped in a red font tag and rendered as HTML; with
                    // quotePrice 300 the line reads 已提交报价, then 300 in red, then 元，待客户确认.
                    recordshow_text.text=Html.fromHtml("已提交报价"+"<font color='#ff0000'>"+data.body.quotePrice+"</font>"+"元，待客户确认")
                    record_demand.text=data.body.demandContent
                    var images:ArrayList<String> = ArrayList()
                    for (i in data.body.orderImg){
                        images.add(i.url)
                    }
                    if(adapter==null){
                        adapter= object  :HomeBaseAdapter<String>(images,this@RecordShowActivity,R.layout.image_item){
                            override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                view_holder.glideimage(R.id.order_image,item)
                            }

                        }
                        recordshow_grid.adapter=adapter
                    }else{
                        adapter?.setList(images)
                        adapter?.notifyDataSetChanged()
                    }



                } else if(data.header.rspCode==401){
                    showToast(data.header.rspMsg)
                } else if(data.header.rspCode==1002){
                    showToast(data.header.rspMsg)
                    LoginUtil.setLogin(false)
                    skip(LoginActivity::class.java)
                    finish()
                }
                else{
                    showToast("服务器繁忙，请稍后再试~~")
                }
            }

        })
    }

    /**
     * Unlike http, every nonzero rspCode here shows the server's rspMsg, with no logout handling.
     */
    private fun post() {
        var orderId=intent.getIntExtra("offer_orderId",0)
        var sec= HttpUtil.setMD5("Master/Corder/canQuoteOrderInfo")
        if(dialog!=null){
            dialog!!.show()
        }
        HttpUtil.putHead("sec",sec).putKeyCode("access_token",access_token).putKeyCode("orderId",orderId.toString()).AskHead("Master/Corder/canQuoteOrderInfo", object :HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                if (dialog!=null){
                    dialog!!.hide()
                }
                showToast("系统繁忙，请稍后再试")
            }

            override fun Success(content: String?) {
                if (dialog!=null){
                    dialog!!.hide()
                }
                var data=Gson().fromJson(content,Record::class.java)
                // Declared outside the success branch because the grid click listener below
                // captures this list and indexes it by the tapped position.
                var images:ArrayList<String> =ArrayList()
                if(data.header.rspCode==0){
                    record_name.text=data.body.orderName
                    record_type.text=data.body.orderType
                    record_orderNo.text="订单号："+data.body.orderNo
                    record_timer.text=data.body.serviceTime
                    record_adress.text=data.body.address
                    record_money.text=data.body.estimatedprice.toString()+"元"
                    record_demand.text=data.body.demandContent

                    for (i in data.body.orderImg ){
                        images.add(i.url)
                    }

                    if(adapter==null){
                        adapter= object : HomeBaseAdapter<String>(images,this@RecordShowActivity,R.layout.image_item){
                            override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                view_holder.glideimage(R.id.order_image,item)
                            }

                        }
                        recordshow_grid.adapter=adapter
                    }else{
                        adapter?.setList(images)
                        adapter?.notifyDataSetChanged()
                    }
                    // Replaces any listener already on the button, so once the order loads, the
                    // offer button passes the order's id, type, name, address and customer name to
                    // SubmitOfferActivity. This screen finishes after launching it.
                    recordshow_offer.setOnClickListener {

                        startActivity<SubmitOfferActivity>(

                            "orderId" to data.body.orderId,
                            "orderType" to data.body.orderType,
                            "orderName" to data.body.orderName,
                            "address" to data.body.address,
                            "customerName" to data.body.customerName
                        )
                        finish()
                    }
                    // The item click handler is set only in this mode; in mode "2" tapping an
                    // image does nothing.
                    recordshow_grid.setOnItemClickListener { parent, view, position, id ->
                       startActivity<ImageShower>("img" to images[position])
                    }

                }else{
                    showToast(data.header.rspMsg)
                }
            }

        })

    }

    /**
     * Opens SubmitOfferActivity with no order extras; post replaces this listener when its
     * response succeeds.
     */
    override fun setListener() {
        recordshow_offer.setOnClickListener {
            startActivity<SubmitOfferActivity>()
            finish()
        }


    }

    /**
     * Dismissing before super keeps the dialog from staying attached to a destroyed activity's
     * window.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }
}
