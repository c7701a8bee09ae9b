package com.google.android.gms.common.api;

/** Stand-in for Play services' Status: a status code, 0 on success. */
public class Status implements Result {
  public static final Status RESULT_SUCCESS = new Status(0);
  private final int statusCode;

  public Status(int statusCode) {
    this.statusCode = statusCode;
  }

  public boolean isSuccess() {
    return statusCode <= 0;
  }

  public int getStatusCode() {
    return statusCode;
  }

  @Override
  public Status getStatus() {
    return this;
  }
}
