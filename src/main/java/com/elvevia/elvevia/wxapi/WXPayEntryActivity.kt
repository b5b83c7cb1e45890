/*
 * Receives WeChat Pay results from the WeChat Open SDK. init() and onNewIntent pass each intent to
 * handleIntent, which calls back onResp. Only pay responses are acted on: they show a success or
 * failure toast and close the activity. A null response or any other response type is ignored and
 * the activity stays open.
 */
package com.elvevia.elvevia.wxapi

import android.content.Intent

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun getLayout() = R.layout.wxpayentry_activity

    override fun init() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun setListener() {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any nonzero code, including a user cancel, shows the failure message.
            if (resp.errCode == 0) {
                showToast("支付成功")
            } else {
                showToast("支付失败")
            }
            finish()
        }
    }

    override fun onReq(p0: BaseReq?) {
    }
}
