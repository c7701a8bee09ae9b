/*
 * Holds a login result with the token and account. On success it stores the new identity in
 * AccountSettings through a static method that other callers can reuse with their own values. The
 * current account id and username are saved as the previous ones before being overwritten.
 */
package com.dorleto.sync.response.dorleto;

import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.object.Account;
import com.dorleto.sync.response.BaseResponse;

public class LoginResponse extends BaseResponse {

    private String created_at;
    private String token;
    private String type;
    private Account account;
    private String last_used_at;
    private String expired_at;

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return account.username;
    }

    public String getId() {
        return account.id;
    }

    @Override
    public String toString() {
        // Builds text only when expired_at is set. The parts are joined without separators, so
        // expiry X and user Y give "expired_at: Xusername: Y: " followed by the product id.
        StringBuilder resBuilder = new StringBuilder();
        if (expired_at != null) {
            resBuilder.append("expired_at: ").append(expired_at);
            resBuilder.append("username: ").append(account.username);
            resBuilder.append(": ").append(account.payment_info.product_id);
        }
        return resBuilder.toString();
    }

    @Override
    public void doIfNotError() {
        doIfNotError(account.username, token, account.id, account.register_time, account.name);
    }

    public static void doIfNotError(String username, String token, String accountId, String
            registeredAt, String displayName) {
        // Reads the current id and username before the setters below replace them; reordering
        // these lines would store the new values as the previous ones.
        AccountSettings.setPreviousAccountId(AccountSettings.getAccountId());
        AccountSettings.setPreviousUsername(AccountSettings.getUsername());
        AccountSettings.setUsername(username);
        AccountSettings.setName(displayName);
        AccountSettings.setToken(token);
        AccountSettings.setAccountId(accountId);
        AccountSettings.setRegisterTime(registeredAt);
    }
}
