/*
 * Shows the credit deposit amount passed in through the intent and links to the payment, refund
 * request and refund progress screens. init reads is_deposit, balance and deposit_money, and hides
 * both refund entries when is_deposit is 0. A "Refund" string posted on EventBus sets the shown
 * amount to 0.00. The pay, refund and progress buttons each go through the shared clickutil check.
 * Registration in init is paired with unregistering in onDestroy.
 */
package com.elvevia.elvevia.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.util.ClickUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class EnsureActivity : BaseActivity() {
    private var deposit_money = ""//保证金数额
    private var balance = ""//余额
    private val clickutil = ClickUtils()//防止双击
    override fun getLayout(): Int {
        Steep()//沉浸式
        return R.layout.ensure_activity
    }

    override fun init() {
        EventBus.getDefault().register(this)
        // A missing is_deposit extra defaults to 0, which counts as not paid and hides both refund
        // entries.
        val is_deposit = intent.getIntExtra("is_deposit",0)
        balance = intent.getStringExtra("balance")
        deposit_money = intent.getStringExtra("deposit_money")
        if(is_deposit == 0){//是否交纳
            findViewById<TextView>(R.id.ensure_refund).visibility = View.GONE//隐藏退款申请栏
            findViewById<TextView>(R.id.ensure_progress).visibility = View.GONE//隐藏退款进度栏
        }
        findViewById<TextView>(R.id.ensure_money).text = deposit_money//保证金数额
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String){
        when(string){
            "Refund"->{
                // Only the amount text changes; the refund entries keep the visibility set in
                // init.
                findViewById<TextView>(R.id.ensure_money).text = "0.00"
            }
        }
    }

    override fun setListener() {
        //信用保证金取消事件
        findViewById<ImageView>(R.id.ensure_finsh).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                //关闭activity栈
                finish()
            }
        })
        //立即交纳按钮点击事件
        findViewById<Button>(R.id.ensure_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                //关闭activity栈防止双击
                if(clickutil.isFastDoubleClick()) {
                    // Passes the balance on to PayActivity, then finishes, so going back from
                    // payment does not return to this screen.
                    this@EnsureActivity.startActivity<PayActivity>("balance" to balance)
                    finish()
                }
            }
        })
        //退款申请按钮点击事件
        findViewById<TextView>(R.id.ensure_refund).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                //防止双击
                if(clickutil.isFastDoubleClick())
                // The refund request screen receives the same deposit_money string that is
                // displayed here.
                this@EnsureActivity.startActivity<EnsureRefundActivity>("deposit_money" to deposit_money)
            }
        })
        //退款进度按钮点击事件
        findViewById<TextView>(R.id.ensure_progress).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                //防止双击
                if(clickutil.isFastDoubleClick())
                this@EnsureActivity.startActivity<EnsureProgressActivity>()
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)//解除订阅
    }
}
