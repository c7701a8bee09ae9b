package com.dorleto.sync.response.dorleto;

/**
 * The reply to linking a Google account to a new or an existing account: a login.
 */
public class GoogleConnectResponse extends LoginResponse {
}
