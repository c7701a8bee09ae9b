/*
 * Holds the account details returned by a keep-alive call. On success it copies pro expiry,
 * payment type and provider, email, username, register time and name into AccountSettings. The
 * payment fields come from a nested object and are null when that object is absent.
 */
package com.dorleto.sync.response.dorleto;

import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.response.BaseResponse;

public class KeepAliveResponse extends BaseResponse {


    private String pro_expires_time;
    private String email;
    private String username;
    private String name;
    private String register_time;
    private String jwt;

    private PaymentInfo payment_info;

    /**
     * Nested payment object; only provider and type are read from it in this class.
     */
    private static class PaymentInfo {
        String provider;
        String type;
        String product_id;
    }

    public String getProExpiresTime() {
        return pro_expires_time;
    }

    public String getEmail() {
        return email;
    }

    public String getJwt() {
        return jwt;
    }

    public String getPaymentProvider() {
        return payment_info == null ? null : payment_info.provider;
    }

    public String getPaymentType() {
        return payment_info == null ? null : payment_info.type;
    }

    @Override
    public void doIfNotError() {
        AccountSettings.setProExpiresTime(pro_expires_time);
        AccountSettings.setPaymentType(getPaymentType());
        AccountSettings.setPaymentProvider(getPaymentProvider());
        AccountSettings.setEmail(email);
        AccountSettings.setUsername(username);
        AccountSettings.setRegisterTime(register_time);
        AccountSettings.setName(name);
    }
}
