/*
 * Inflates the static layout of the lock screen's second page, with no state, listeners or
 * arguments of its own.
 */
package com.dorleto.ui.activities.lockscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorleto.android.R;

/**
 * The lock screen's second page; swiping onto it leaves the lock screen.
 */
public class LockScreenHintFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_lock_screen_hint, container, false);
  }
}
