/*
 * Shows a full circle that, when tapped, winds down on a background thread and then starts a
 * pomodoro and opens SingleRunningActivity. The guard in onTap keeps a single SweepAnimator
 * running. The animator writes sweep and alpha into the shared CircleView2 and requests redraws
 * with postInvalidate. A content string is carried across recreation through the saved instance
 * state.
 */
package com.dorleto.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorleto.utils.Notifications;
import com.dorleto.utils.Prefs;
import com.dorleto.utils.ScreenMetrics;
import com.dorleto.view.CircleView2;

public class ProgressFragment extends Fragment implements CircleView2.TapListener,
        CircleView2.QuickSwipeListener {
    Context activity;
    private CircleView2 circleView;
    private String content = "???";
    /**
     * Set by the first tap; later taps during the wind-down start no second animation.
     */
    private boolean sweeping;

    @Override
    public void onTap() {
        if (sweeping) {
            return;
        }
        sweeping = true;
        // The animation runs off the UI thread and asks for each redraw with postInvalidate, the
        // View call meant for use from a non-UI thread.
        new Thread(
                new SweepAnimator()
        ).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the string stored by onSaveInstanceState under the same key; a fresh start
        // keeps the "???" default.
        if (savedInstanceState != null && savedInstanceState.containsKey("MainFragment:Content")) {
            content = savedInstanceState.getString("MainFragment:Content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // Starts with a 360.0f sweep, where SingleRunningActivity passes 0.0f, and registers this
        // fragment as both tap and quick-swipe listener.
        circleView = new CircleView2(getActivity(),
                ScreenMetrics.getScreenHeight(getActivity()),
                ScreenMetrics.getScreenWidth(getActivity()) / 2,
                ScreenMetrics.getScreenHeight(getActivity())
                        / 2 + ScreenMetrics.getVerticalOffset() / 2, ScreenMetrics
                .getRadius(getActivity()), Prefs.getDefaultColor(), 360.0f,
                this, CircleView2.Mode.MODE_ONE);
        circleView.setQuickSwipeListener(this);
        return circleView;
    }

    @Override
    public void onQuickSwipeEnd() {

    }

    @Override
    public void onQuickSwipe(float percent) {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("MainFragment:Content", content);
    }

    // Winds the circle down, then starts the pomodoro and opens the countdown
    class SweepAnimator implements Runnable {
        private int alpha = 255;
        private int sweep = 360;
        private Boolean running = true;
        public int step = 4;

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() && running) {
                try {
                    circleView.setMySweep(sweep);
                    circleView.setMyAlpha(alpha);
                    circleView.postInvalidate();
                    // The step grows from 4 to 5 below 280 and to 6 below 200. Twenty-one steps
                    // take 360 to 276, 16 more reach 196 and 33 more reach -2, so there are about
                    // 70 frames, at least 0.7 s with the 10 ms sleep.
                    sweep -= step;
                    // Alpha stays at 255 until sweep falls under it, then tracks sweep down, so
                    // the circle fades over the last part of the wind-down.
                    if (alpha > sweep) {
                        alpha = sweep;
                    }
                    if (sweep < 280) {
                        step = 5;
                    }
                    if (sweep < 200) {
                        step = 6;
                    }
                    // Setting running to false makes the loop exit after this frame's sleep, so
                    // the pomodoro is started and the screen opened once.
                    if (sweep <= 0){
                        running = false;
                        Notifications.startPomo(getActivity());
                        Intent intent = new Intent();
                        intent.setClass(activity, SingleRunningActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the while condition sees it and the thread
                    // ends.
                    Thread.currentThread().interrupt();
                }
            }

        }
    }

}
