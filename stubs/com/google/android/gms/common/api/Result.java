package com.google.android.gms.common.api;

/** Stand-in for Play services' Result: what a PendingResult yields. */
public interface Result {
  Status getStatus();
}
