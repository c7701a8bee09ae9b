// Stand-in for Play services' Node: a connected device.
package com.google.android.gms.wearable;

public interface Node {
  String getId();
}
