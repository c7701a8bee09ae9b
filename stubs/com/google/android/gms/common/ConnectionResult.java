package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult (not served for the support library): an error code, 0 on success. */
public class ConnectionResult {
  public static final int SUCCESS = 0;
  private final int errorCode;

  public ConnectionResult(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public boolean isSuccess() {
    return errorCode == SUCCESS;
  }
}
