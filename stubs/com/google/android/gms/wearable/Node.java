package com.google.android.gms.wearable;

/** Stand-in for Play services' Node: a connected device. */
public interface Node {
  String getId();
}
