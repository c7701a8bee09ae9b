package com.dorleto.sync.response.dorleto;

/**
 * The reply to a sign-up: like a login, it carries the new account and its token.
 */
public class RegisterResponse extends LoginResponse {
}
