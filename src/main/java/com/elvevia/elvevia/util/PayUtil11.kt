/*
 * Starts payments through two SDKs. Alipay runs on a new thread and posts its result map to the
 * caller's Handler. WeChat sends one PayReq, built from fixed literal values, through the IWXAPI
 * it is given.
 */
package com.elvevia.elvevia.util

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

object PayUtil11{

    //支付宝
    fun ALiPay(activity: Activity, info: String, key: Int, handler: Handler) {
        // 必须异步调用
        val payRunnable = Runnable {
            // payV2 blocks until the payment flow ends, which is why it runs on its own thread.
            val alipay = PayTask(activity)
            val result: Map<String, String> =
                alipay.payV2(info, true)
            val msg = Message()
            msg.what = key
            msg.obj = result
            // The result map arrives as msg.obj, with what set to key, so one Handler can tell
            // apart the requests it started.
            handler.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    //微信
    fun WeiXinPay(api: IWXAPI) {
        val payReq: PayReq? = PayReq()
        payReq!!.appId = "YOUR_WECHAT_APP_ID"
        payReq.partnerId = "YOUR_PARTNER_ID"
        payReq.prepayId = "1101000000140415649af9fc314aa427"
        payReq.packageValue = "Sign=WXPay"
        payReq.nonceStr = "1101000000140429eb40476f8896f4c9"
        payReq.timeStamp = "1398746574"
        payReq.sign = "YOUR_SIGN"
        api.sendReq(payReq)
    }


}
