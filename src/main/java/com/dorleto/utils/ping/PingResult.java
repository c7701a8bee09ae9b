/*
 * Holds one address's measured latency in milliseconds, or an error message, and orders results
 * with the reachable ones first by latency. copy lets a class in the same package take over
 * another result's fields.
 */
package com.dorleto.utils.ping;

import java.util.Comparator;

/**
 * The answer time of one server address, or the error that reaching it gave.
 */
public class PingResult {
  private String address;
  private float latency;
  /**
   * Any non-null error, even an empty one, marks the address as unreached.
   */
  private String error;

  public PingResult(String address, float latency, String error) {
    this.address = address;
    this.latency = latency;
    this.error = error;
  }

  public String getAddress() {
    return address;
  }

  public float getLatency() {
    return latency;
  }

  public boolean hasError() {
    return error != null;
  }

  public String getError() {
    return error;
  }

  /**
   * Overwrites all three fields, so the address also becomes the copied one.
   */
  void copy(PingResult result) {
    address = result.address;
    latency = result.latency;
    error = result.error;
  }

  /** Reachable addresses first, the fastest first. */
  public static Comparator<PingResult> latencyComparator() {
    // A result without an error comes before any with one, and within each group the lower latency
    // wins. Errors from PingService carry latency 0, so errored results compare equal among
    // themselves.
    return (a, b) -> a.hasError() != b.hasError() ? (a.hasError() ? 1 : -1)
        : Float.compare(a.latency, b.latency);
  }
}
