/*
 * Receives WeChat Open SDK callbacks and shows the result of a send as a toast. init() creates the
 * API and hands it the launching intent. handleIntent then calls onReq or onResp on this activity.
 * onResp turns the error code into a message, shows it and closes the activity. If the activity is
 * reused, onNewIntent sends the new intent through the same path.
 */
package com.elvevia.elvevia.wxapi

import android.content.Intent
import android.widget.Toast

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    var api: IWXAPI? = null

    override fun getLayout() = R.layout.wxentry_activity

    override fun init() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true)
        api?.handleIntent(intent, this)
    }

    override fun setListener() {
    }

    override fun onResp(resp: BaseResp?) {
        // A null response makes errCode null, which falls through to the else message.
        val result = when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> "发送成功"
            BaseResp.ErrCode.ERR_USER_CANCEL -> "发送取消"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> "发送被拒绝"
            else -> "发送返回"
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onReq(p0: BaseReq?) {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent() calls return the new one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }
}
