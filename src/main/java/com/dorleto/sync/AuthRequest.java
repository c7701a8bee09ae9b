/*
 * Used as an Rx map step: a null reply or one without a JWT becomes UnAuthException. Otherwise
 * doIfNotError runs on the reply and the same object is returned.
 */
package com.dorleto.sync;

import com.dorleto.sync.exception.UnAuthException;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;

import rx.functions.Func1;

/**
 * A step of a request chain that passes a keep-alive reply on only when it proves a valid
 * session (it carries the account's JWT), after storing it.
 */
public class AuthRequest implements Func1<KeepAliveResponse, KeepAliveResponse> {
  @Override
  public KeepAliveResponse call(KeepAliveResponse response) {
    if (response == null || response.getJwt() == null) {
      throw new UnAuthException("no session");
    }
    response.doIfNotError();
    return response;
  }
}
