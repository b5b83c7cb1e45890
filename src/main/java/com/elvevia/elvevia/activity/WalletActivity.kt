/*
 * Shows the user's wallet (balance, withdrawable amount, today's income, deposit status and bound
 * bank card) fetched from the userWallet endpoint with the token stored in the "login"
 * preferences. getMessage fills both the views and the fields that the click handlers read later,
 * so each handler acts on the last successful response. The card and cash buttons branch on isBind
 * to either open WalletAddActivity or go on to unbinding or CashActivity. unBindBank reuses the
 * token that getMessage cached, so getMessage must have run first.
 */
package com.elvevia.elvevia.activity

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.bean.Code
import com.elvevia.elvevia.bean.Wallet
import com.elvevia.elvevia.module.httputil.HttpUtil
import com.elvevia.elvevia.util.ClickUtils
import com.elvevia.elvevia.widget.DialogUtil
import kotlinx.android.synthetic.main.wallet_activity.*
import org.jetbrains.anko.startActivity

class WalletActivity : BaseActivity() {

    // 0 while no bank card is bound
    var isBind = 0
    /**
     * Nonzero means a deposit has been paid. It comes first from the intent extra, is overwritten
     * by each successful wallet response and is forwarded to EnsureActivity.
     */
    private var is_deposit = 0
    private var perference: SharedPreferences?= null
    private var deposit_money = ""
    /**
     * Cached by getMessage and reused by unBindBank, which reads no preference itself.
     */
    private var access_token = ""
    private var balance = ""
    override fun getLayout(): Int {
        Steep()
        return R.layout.wallet_activity
    }

    override fun init() {
        perference = getSharedPreferences("login", Context.MODE_PRIVATE)
        is_deposit = intent.getIntExtra("is_deposit", 0)
        deposit_money = intent.getStringExtra("deposit_money") ?: ""
        // Fetches here only when the intent gave no deposit amount. onResume fetches again
        // regardless, so a launch without the extra can issue two requests.
        if (deposit_money==null||deposit_money==""){
            getMessage()
        }
        // A nonzero extra sets the label before any response arrives. getMessage replaces the
        // label once data comes in.
        if (is_deposit!=0){
            wallet_is_deposit.text = "我的保证金"
        }
    }

    override fun onResume() {
        super.onResume()
        getMessage()
    }

    private fun getMessage(){
        // The !! throws if perference is still null, so init must have assigned it before this
        // runs. A missing key yields the empty default.
        access_token = perference?.getString("access_token","")!!
       // The sec header is an MD5 of the endpoint path, the same pattern that unBindBank and
       // WalletAddActivity use.
       HttpUtil
           .putHead("sec",HttpUtil.setMD5("m_api/User/userWallet"))
           .putKeyCode("access_token",access_token)
           .AskHead("m_api/User/userWallet",object : HttpUtil.OnDataListener{
            override fun Success(content: String?) {
                val body = Gson().fromJson(content, Wallet::class.java)
                // Code 0 updates the views and fields. 401 only shows the server message. 1002
                // shows it and moves to LoginActivity. Any other code shows a generic busy
                // message.
                if (body.header.rspCode == 0) {
                    balance = body.body.balance
                    wallet_balance.text = body.body.balance
                    wallet_extract_price.text = body.body.extract_price
                    wallet_today_income.text = body.body.today_income
                    is_deposit = body.body.is_deposit
                    deposit_money = body.body.deposit_money.toString()
                    if (body.body.is_deposit==0){
                        wallet_is_deposit.text = "未交纳保证金"
                    }else{
                        wallet_is_deposit.text = "已交纳保证金:￥"+body.body.deposit_money
                    }
                    isBind = body.body.is_bind
                    if (body.body.is_bind==0){
                        wallet_bank.text = "添加银行卡"
                        wallet_bank_text.text = ""
                    }else{
                        // For bank_name "A", bank_user "B" and bank_no "1234", the label reads A(B
                        // 尾号 1234).
                        wallet_bank.text = body.body.bank_name+"("+body.body.bank_user+" 尾号 "+body.body.bank_no+")"
                        wallet_bank_text.text = "更改"
                    }
                }else if (body.header.rspCode==401){
                    showToast(body.header.rspMsg)
                }else if (body.header.rspCode==1002){
                    showToast(body.header.rspMsg)
                    skip(LoginActivity::class.java)
                }else {
                    showToast("服务器繁忙，请稍后再试~")
                }
            }

            override fun Error(e: String?) {
                showToast("网络异常,请检查您的网络~")
            }
        })
    }

    /**
     * Shared by all six click handlers, and each handler acts only when isFastDoubleClick returns
     * true.
     */
    private val clickutil = ClickUtils()
    override fun setListener() {
        wallet_finsh.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                finish()
            }
        }
        wallet_ensure.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // is_deposit and deposit_money come from the launching intent until a server
                // response replaces them.
                startActivity<EnsureActivity>(
                    "is_deposit" to is_deposit,
                    "deposit_money" to deposit_money,
                    "balance" to balance
                )
            }
        }
        wallet_card.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                // With no card bound, the tap opens the add screen. Otherwise it asks for
                // confirmation before unbinding.
                if (isBind == 0) {
                    startActivity<WalletAddActivity>()
                }else{
                    DialogUtil.show(this,"解绑银行卡","您确定要解绑银行卡？"){
                        unBindBank()
                    }
                }
            }
        }
        wallet_cash.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                if (isBind == 0) {
                    showToast("请您先绑定银行卡~")
                    startActivity<WalletAddActivity>()
                }else{
                    // Passes the displayed texts, not the raw fields, so CashActivity gets
                    // whatever getMessage last wrote into those views.
                    startActivity<CashActivity>(
                        "money" to wallet_balance.text.toString(),
                        "bank" to wallet_bank.text.toString()
                    )
                }
            }
        }
        wallet_bill.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<BillActivity>()
            }
        }
        wallet_pass.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<ForgetWalletActivity>(
                    "pass" to 1
                )
            }
        }
    }

    /**
     * Sends an unbind request with the token cached by getMessage. On success it opens
     * WalletAddActivity. isBind changes only after a later getMessage, such as the one onResume
     * runs on return.
     */
    private fun unBindBank(){
        HttpUtil
            .putHead("sec",HttpUtil.setMD5("m_api/User/unbindBank"))
            .putKeyCode("access_token",access_token)
            .AskHead("m_api/User/unbindBank",object : HttpUtil.OnDataListener{
                override fun Success(content: String?) {
                    val body = Gson().fromJson(content,Code::class.java)
                    if (body.header.rspCode == 0){
                        showToast("解绑成功,更换其他银行卡~")
                        startActivity<WalletAddActivity>()
                    }else if (body.header.rspCode==401){
                        showToast(body.header.rspMsg)
                    }else if (body.header.rspCode==1002){
                        showToast(body.header.rspMsg)
                        skip(LoginActivity::class.java)
                    }else {
                        showToast("服务器繁忙，请稍后再试~")
                    }
                }

                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~")
                }
            })
    }
}
