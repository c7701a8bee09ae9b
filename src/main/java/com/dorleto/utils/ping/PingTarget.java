/*
 * A PingResult whose fields can be replaced after construction through the package's copy, so one
 * row can stand for whichever address another result names.
 */
package com.dorleto.utils.ping;

/**
 * A row that takes over the result of another address (the automatic choice).
 */
public class PingTarget extends PingResult {
  /** Until setResult it has no answer, so it counts as unreached and any answer beats it. */
  public PingTarget(String address, float latency) {
    super(address, latency, "");
  }

  public void setResult(PingResult result) {
    // Address, latency and error all come from the given result, so an errored result leaves the
    // row unreached.
    copy(result);
  }
}
