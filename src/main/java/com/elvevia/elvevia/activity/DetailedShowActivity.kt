/*
 * Shows the detail of one income or expense record, chosen by the intent extras "type" and
 * "trade_id". init maps types 0 to 3 to an endpoint path and relabels or hides layout sections for
 * that kind of record. post then sends one request with the stored access token and the trade id.
 * On success the response fields fill the text views, and for type 3 the headline amount gets a
 * leading minus sign through the i flag.
 */
package com.elvevia.elvevia.activity

import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Detailed
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.module.statusBar.Eyes

import kotlinx.android.synthetic.main.detailedshow_activity.*

class DetailedShowActivity: BaseActivity()
{
    // Endpoint path that init chooses from the type extra.
    private var url=""
    private var perference: SharedPreferences?=null
    // Set to 1 only for type 3, the deposit fee, which makes post put "-" before the headline
    // amount.
    private var i=0
    override fun getLayout(): Int
    {
        return R.layout.detailedshow_activity
    }

    override fun init()
    {
        Eyes.setStatusBarLightMode(this, resources.getColor(R.color.pager_back))
        showActionBar("收支详情","")
        perference=getSharedPreferences("login",0)
        // A missing type defaults to 0, the order-income record.
        val type=intent.getIntExtra("type",0)
        when(type)
        {
            0->
            {
                url="m_api/User/orderTradingRecordDetail"
                show_type.text="订单入账金额"
            }
            // Types 1 to 3 hide the price, message, name and order rows, which only order income
            // shows. Type 2 also shows the inviter row.
            1->
            {
                url="m_api/User/withdrawTradingRecordDetail"
                show_type.text="提现金额"
                show_trade.text="提现金额"
                show_price_lin.visibility=View.GONE
                show_news_lin.visibility=View.GONE
                show_name.visibility=View.GONE
                show_order.visibility=View.GONE
            }
            2->
            {
                url="m_api/User/commissionTradingRecordDetail"
                show_type.text="分享金入账金额"
                show_trade.text="收入金额"
                show_price_lin.visibility=View.GONE
                show_news_lin.visibility=View.GONE
                show_name.visibility=View.GONE
                show_order.visibility=View.GONE
                show_inviter.visibility=View.VISIBLE
            }
            3->
            {
                url="m_api/User/depositTradingRecordDetail"
                show_type.text="保证金费用"
                show_trade.text="交纳金额"
                i=1
                show_price_lin.visibility=View.GONE
                show_news_lin.visibility=View.GONE
                show_name.visibility=View.GONE
                show_order.visibility=View.GONE
            }
            else->{}
        }

        post(url)

    }

    private fun post(url:String)
    {
        // A missing trade_id is sent as "0".
        val trade_id=intent.getIntExtra("trade_id",0)
        val access_token=perference?.getString("access_token","")!!
        // The "sec" header is built from the same path the request is sent to.
        HttpUtil.putHead("sec",HttpUtil.setMD5(url))
            .putKeyCode ("access_token",access_token)
            .putKeyCode ("trade_id",trade_id.toString())
            .AskHead (url,object :HttpUtil.OnDataListener
            {
                override fun Success(content: String?)
                {
                    val data=Gson().fromJson (content, Detailed::class.java)
                    if(data.header.rspCode==0)
                    {
                        // Example: for a deposit with amount "50.00", show_money reads "-50.00"
                        // while show_amount still shows "50.00".
                        if(i==1)
                        {
                            show_money.text="-"+data.body.amount
                        }
                        else
                        {
                            show_money.text=data.body.amount
                        }
                        // Views hidden for the current type are still filled; only their
                        // visibility keeps them off screen.
                        show_serviceMoney.text=data.body.total_fee
                        show_infoMoney.text=data.body.message_fee
                        show_amount.text=data.body.amount
                        show_tradeName.text=data.body.trade_type
                        show_customer.text=data.body.customer
                        show_time.text=data.body.create_date
                        show_orderNo.text=data.body.order_no
                        show_serialNumber.text=data.body.serial_no
                        show_inviter_name.text=data.body.be_inviter
                    }
                    else if(data.header.rspCode==401)
                    {
                        showToast (data.header.rspMsg)
                    }
                    else if(data.header.rspCode==1002)
                    {
                        showToast(data.header.rspMsg)
                        skip (LoginActivity::class.java)
                    }
                    else
                    {
                        showToast("服务器繁忙，请稍后再试~")
                    }
                }

                // On a network failure a generic message appears and the fields stay unfilled.
                override fun Error(e: String?)
                {
                    showToast("网络异常,请检查您的网络~")
                }

            })
    }
    override fun setListener()
    {

    }

}
