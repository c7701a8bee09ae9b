/*
 * Holds the server's reply to a pro-upgrade order and turns its nested payment info into a WeChat
 * PayReq for the caller to send. On success it changes no settings.
 */
package com.dorleto.sync.response.dorleto;

import com.dorleto.sync.response.BaseResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WeChatUpgradeProResponse extends BaseResponse {

    private Pay pay;
    private String provider;
    private String id;
    private String status;

    public PayReq getPayReq() {
        PayReq payReq = new PayReq();
        payReq.appId = pay.payment_info.appid;
        payReq.partnerId = pay.payment_info.partnerid;
        payReq.prepayId = pay.payment_info.prepayid;
        // Fixed package value; every other field is copied from payment_info, and extData carries
        // this response's id along with the request.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = pay.payment_info.noncestr;
        payReq.timeStamp = pay.payment_info.timestamp;
        payReq.sign = pay.payment_info.sign;
        payReq.extData = getId();
        return payReq;
    }

    private static class PaymentInfo {
        String appid;
        String noncestr;
        String partnerid;
        String prepayid;
        String sign;
        String timestamp;
    }

    private static class Pay {
        PaymentInfo payment_info;
    }

    public String getId() {
        return id;
    }

    @Override
    public void doIfNotError() {

    }
}
