package com.dorleto.utils.ping;

/**
 * A row that takes over the result of another address (the automatic choice).
 */
public class PingTarget extends PingResult {
  public PingTarget(String address, float latency) {
    super(address, latency, null);
  }

  public void setResult(PingResult result) {
    copy(result);
  }
}
