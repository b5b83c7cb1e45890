/*
 * Shows the signed-in user's wallet and lets them add, withdraw to or unbind a bank card. Each
 * onResume calls get(), which asks the server for balances and card status, fills the views and
 * decides where wallet_button leads. A change-card tap opens a confirm dialog whose OK button
 * calls post(), which unbinds the card whose bankId get() last stored and then opens
 * WalletAddActivity. The access token and deposit flag are read from the "login" preferences in
 * init(), and the loading dialog is created there, shown in post() and dismissed in onDestroy().
 */
package com.elvevia.elvevia.base.activity.main.wallet

import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.activity.main.Withdrawals.WithdrawalsActivity
import com.elvevia.elvevia.base.activity.main.detailed.DetailedActivity
import com.elvevia.elvevia.base.activity.main.ensure.EnsureActivity
import com.elvevia.elvevia.base.activity.main.login.LoginActivity
import com.elvevia.elvevia.base.activity.main.walletadd.WalletAddActivity
import com.elvevia.elvevia.base.activity.main.walletrecord.WalletRecordActivity
import com.elvevia.elvevia.base.bean.Code
import com.elvevia.elvevia.base.bean.wall
import com.elvevia.elvevia.base.util.LoginUtil
import com.elvevia.elvevia.base.util.ShowDialogUtil
import com.elvevia.elvevia.base.util.StatusBarUtils
import com.elvevia.elvevia.base.util.httputil.HttpUtil
import com.elvevia.elvevia.base.widget.CustomDialog

import kotlinx.android.synthetic.main.wallet_activity.*
import org.jetbrains.anko.startActivity

class WalletActivity : BaseActivity() {
    private lateinit var perference: SharedPreferences
    private var access_token: String = ""
    /**
     * Set only when get() sees a bound card (isBank() == 1), and sent by post() as the card to
     * unbind.
     */
    var bankId = ""
    private var dialog: CustomDialog? = null
    /**
     * Read once in init(), so a change while this activity stays alive is not passed to
     * EnsureActivity until the activity is recreated.
     */
    private var isDeposit = 0

    override fun getLayout(): Int {
        return R.layout.wallet_activity
    }

    override fun init() {
        showActionBar("我的钱包", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white)
        perference = getSharedPreferences("login", 0)
        access_token = perference.getString("access_token", "")
        // get() and post() both send access_token, so this must run before the first onResume.
        isDeposit = perference.getInt("isDeposit", 0)

        dialog = CustomDialog(this, R.style.CustomDialog)
    }

    /**
     * Reloading here refreshes balances and card state after returning from the add-card,
     * withdrawal or unbind flows.
     */
    override fun onResume() {
        super.onResume()
        get()
    }

    /**
     * The "sec" header is an MD5 that HttpUtil builds from the same path the request uses, so both
     * strings must change together.
     */
    private fun get() {
        val md5 = HttpUtil.setMD5("Master/Cusers/userWallet")
        HttpUtil
            .putHead("sec", md5)
            .putKeyCode("access_token", access_token)
            .AskHead("Master/Cusers/userWallet", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("服务器繁忙，请稍后再试~~")

                }

                override fun Success(content: String?) {
                    val body = Gson().fromJson(content, wall::class.java)
                    // rspCode 0 means success. 401 only shows the server message. 1002 also clears
                    // the login flag and goes back to login. Any other code shows a generic busy
                    // message.
                    if (body.header.rspCode == 0) {
                        wall_availableBalance.text = "${body.body.availableBalance}元"

                        // 可提现余额
                        wall_extractBalance.text = "￥${body.body.extractBalance}"
                        // wallet_button has a click handler only after one of these two branches
                        // has run. If isBank() returns any other value, the views and handler stay
                        // as they were.
                        if (body.body.isBank() == 0) {
                            wall_change.visibility = View.GONE
                            wallet_add.visibility = View.VISIBLE

                            wallet_button.setOnClickListener {
                                startActivity<WalletAddActivity>()
                                showToast("请您先绑定银行卡~~")
                            }
                        } else if (body.body.isBank() == 1) {
                            //银行卡
                            wallet_add.visibility = View.GONE
                            wall_change.visibility = View.VISIBLE
                            // For example, "Bank(Name 尾号1234)": the card's bank name followed by
                            // the holder's name and the card number's tail.
                            wall_change_text.text = "${body.body.bankInfo.bankName}(${body.body.bankInfo.userName} 尾号${body.body.bankInfo.bankNo})"
                            bankId = body.body.bankInfo.bankId.toString()

                            wallet_button.setOnClickListener {
                                // The withdrawal screen gets the holder name, card number and bank
                                // id from this response.
                                startActivity<WithdrawalsActivity>("name" to body.body.bankInfo.userName,
                                    "bankNo" to body.body.bankInfo.bankNo, "bankId" to body.body.bankInfo.bankId)
                            }
                        }
                    } else if (body.header.rspCode == 401) {
                        showToast(body.header.rspMsg)
                    } else if (body.header.rspCode == 1002) {
                        showToast(body.header.rspMsg)
                        LoginUtil.setLogin(false)
                        skip(LoginActivity::class.java)
                        finish()
                    } else {
                        showToast("服务器繁忙，请稍后再试~~")
                    }
                }
            })
    }

    override fun setListener() {
        wallet_text.setOnClickListener {
            startActivity<WalletRecordActivity>()
        }
        wallet_add.setOnClickListener {
            //新增银行卡
            startActivity<WalletAddActivity>()

        }
        wallet_change.setOnClickListener {
            //更换银行卡
            initDialog()
        }
        wallet_payments.setOnClickListener {
            startActivity<DetailedActivity>()
        }
        wallet_ensure.setOnClickListener {
            startActivity<EnsureActivity>("isDeposit" to isDeposit)

        }

    }

    private fun initDialog() {

        // The OK listener is the only caller of post(), so unbinding always needs the user's
        // confirmation first.
        ShowDialogUtil.createConfirmDialog(this, "提示", "您是否要解绑当前的银行卡更换新银行",
            "", 8, View.OnClickListener {
                post()
            })
    }

    private fun post() {
        val md5 = HttpUtil.setMD5("Master/cusers/unbindBank")
        dialog?.show()
        HttpUtil
            .putHead("sec", md5)
            .putKeyCode("access_token", access_token)
            .putKeyCode("bankId", bankId)
            .AskHead("Master/cusers/unbindBank", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    // The loading dialog is hidden on both the error and success paths, so it
                    // cannot stay on screen after a reply.
                    dialog?.hide()


                    showToast("服务器繁忙，请稍后再试~~")

                }

                override fun Success(content: String?) {
                    dialog?.hide()


                    val bank = Gson().fromJson(content, Code::class.java)
                    if (bank.header.rspCode == 0) {

                        // After a successful unbind, the user goes straight to add a new card.
                        // When they come back, onResume reloads the wallet.
                        startActivity<WalletAddActivity>()
                    } else {
                        showToast(bank.header.rspMsg)
                    }
                }

            })
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        dialog?.dismiss()
        super.onDestroy()
    }
}
