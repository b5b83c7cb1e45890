/*
 * Turns a payment order the server has already prepared into a WeChat open SDK PayReq and sends
 * it. Callers chain the WXPayBuilder setters, call build(), then toWXPayNotSign(context). The
 * built object holds the builder itself rather than copies of its values, so every field is read
 * only when toWXPayNotSign runs. Nothing is checked or computed here: a value that was never set
 * goes into the request as null.
 */
package com.elvevia.elvevia.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat payment with an order the server has already signed: the builder takes the fields of
 * the server's answer and toWXPayNotSign sends them to WeChat unchanged.
 */
public class WXPayUtils {
    private final WXPayBuilder builder;

    /**
     * Private, so instances come only from WXPayBuilder.build().
     */
    private WXPayUtils(WXPayBuilder builder) {
        this.builder = builder;
    }

    public void toWXPayNotSign(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The app id is taken from the order and registered before the request is sent, so the
        // registration and the request always use the same id.
        api.registerApp(builder.appId);
        PayReq req = new PayReq();
        req.appId = builder.appId;
        req.partnerId = builder.partnerId;
        req.prepayId = builder.prepayId;
        req.packageValue = builder.packageValue;
        req.nonceStr = builder.nonceStr;
        req.timeStamp = builder.timeStamp;
        req.sign = builder.sign;
        // When sendReq returns false, the only feedback is a long toast; the method returns
        // nothing, so the caller cannot tell whether the request went out.
        if (!api.sendReq(req)) {
            Toast.makeText(context, "未能打开微信支付，请先安装微信~", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each setter returns the same builder so the calls can be chained; fields that are never set
     * stay null.
     */
    public static class WXPayBuilder {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WXPayUtils build() {
            return new WXPayUtils(this);
        }

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }
    }
}
