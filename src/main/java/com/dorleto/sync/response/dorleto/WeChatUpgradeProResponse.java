package com.dorleto.sync.response.dorleto;

import com.k.b.b.g.a_2;
import com.dorleto.sync.response.BaseResponse;

public class WeChatUpgradeProResponse extends BaseResponse {

    private Pay pay;
    private String provider;
    private String id;
    private String status;

    public a_2 getPayReq() {
        // The server-provided payment fields are copied unchanged. Only the fixed "Sign=WXPay"
        // string is set locally, besides the id from this response.
        a_2 payReq = new a_2();
        payReq.c = pay.payment_info.appid;
        payReq.d = pay.payment_info.partnerid;
        payReq.e = pay.payment_info.prepayid;
        payReq.h = "Sign=WXPay";
        payReq.f = pay.payment_info.noncestr;
        payReq.g = pay.payment_info.timestamp;
        payReq.i = pay.payment_info.sign;
        payReq.j = getId();
        return payReq;
    }

    private class PaymentInfo {
        String appid;
        String noncestr;
        String partnerid;
        String prepayid;
        String sign;
        String timestamp;
    }

    private class Pay {
        PaymentInfo payment_info;
    }

    public String getId() {
        return id;
    }

    /**
     * Nothing is stored on success for this response.
     */
    @Override
    public void doIfNotError() {

    }
}
