/*
 * Builds the finish screen's submit page.
 */
package com.dorleto.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorleto.android.R;
import com.dorleto.utils.Prefs;
import com.dorleto.utils.ScreenMetrics;
import com.dorleto.view.CircleView2;

import xyz.fenvaria.wear.reply.WearableReplyActivity;

/** First page of the finish screen: a full circle that opens the reply screen, whose text FinishActivity submits. */
public class FinishListenerFactory extends Fragment implements CircleView2.TapListener {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The centre is half the width and half the height, shifted down by half the vertical offset.
    // With a sweep of 360 the whole disc is drawn, so any tap on it counts.
    CircleView2 circle = new CircleView2(getActivity(), ScreenMetrics.getScreenHeight(getActivity()),
        ScreenMetrics.getScreenWidth(getActivity()) / 2,
        ScreenMetrics.getScreenHeight(getActivity()) / 2 + ScreenMetrics.getVerticalOffset() / 2,
        ScreenMetrics.getRadius(getActivity()), Prefs.getDefaultColor(), 360.0f, this, CircleView2.Mode.MODE_ONE);
    circle.setMyText(getString(R.string.submit));
    return circle;
  }

  @Override
  public void onTap() {
    // Starts the reply screen for a result through the hosting activity. The reply therefore
    // arrives in that activity's onActivityResult, not in this fragment.
    WearableReplyActivity.start(getActivity());
  }
}
