// Stand-in for Reservoir's ReservoirClearCallback, written from the app's calls.
package com.anupcowkur.reservoir;

public interface ReservoirClearCallback {
  void onSuccess();

  void onFailure(Exception e);
}
