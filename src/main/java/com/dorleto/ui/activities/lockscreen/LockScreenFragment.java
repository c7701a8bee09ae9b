/*
 * Shows the timer state on the lock screen and redraws it once a second while a pomo or break is
 * running. onResume starts the loop by calling update, which posts itself again after each tick.
 * onPause removes every pending post, so the loop stops while the page is hidden. Once the timer
 * has stopped, the circle and text show the final state and no further tick is posted.
 */
package com.dorleto.ui.activities.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.DateUtils2;
import com.dorleto.android.R;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.SubmitPomoActivity;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.views.LockScreenCircleView;

/**
 * The lock screen's first page: the clock, the timer's circle and countdown. At time up a tap on
 * the circle opens the submit screen.
 */
public class LockScreenFragment extends Fragment {
  /**
   * Created along with the fragment; its queue holds only the update ticks, which onPause clears
   * by passing a null token.
   */
  private final Handler handler = new Handler();
  private LockScreenCircleView circleView;
  private TextView statusTv;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_lock_screen, container, false);
    circleView = (LockScreenCircleView) view.findViewById(R.id.lock_screen_circle_view);
    statusTv = (TextView) view.findViewById(R.id.lock_screen_status_tv);
    circleView.setCircleListener(this::onCircleClicked);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    update();
  }

  @Override
  public void onPause() {
    super.onPause();
    handler.removeCallbacksAndMessages(null);
  }

  void onCircleClicked() {
    // Only a finished pomo leads anywhere; a tap at any other time does nothing. The lock screen
    // activity is finished after the submit screen has been started.
    if (PomoSettings.hasFinishedPomo()) {
      startActivity(new Intent(getActivity(), SubmitPomoActivity.class));
      getActivity().finish();
    }
  }

  private void update() {
    int state = PomoSettings.getState();
    // True in every state except BREAK, including time up.
    circleView.setIsPomoRunning(state != PomoSettings.BREAK);
    if (state == PomoSettings.POMO || state == PomoSettings.BREAK) {
      long start = DateUtils2.toMillis(PomoSettings.getStartTime());
      long end = DateUtils2.toMillis(PomoSettings.getFinishTime());
      // Clamped at zero, so a countdown that has run past its finish time shows zero and full
      // progress.
      long left = Math.max(0, end - System.currentTimeMillis());
      circleView.setCenterMode(0);
      // Example: a 25-minute pomo with 10 minutes left gives 1 - 600000/1500000 = 0.6. Taking the
      // max with 1 stops equal start and finish times from dividing by zero.
      circleView.setProgress(1f - left / (float) Math.max(1, end - start));
      statusTv.setText(DimensionUtils.formatCountdown(left));
      // Rescheduled every second, and only in these two states.
      handler.postDelayed(this::update, 1000);
    } else {
      circleView.setCenterMode(state == PomoSettings.TIME_UP ? 2 : 0);
      circleView.setProgress(state == PomoSettings.TIME_UP ? 1 : 0);
      // Missing arguments count as false.
      boolean breakOver = getArguments() != null && getArguments().getBoolean("is_break_over", false);
      statusTv.setText(state == PomoSettings.TIME_UP ? R.string.android_pomo_finished
          : breakOver ? R.string.android_break_finished : R.string.android_pomo_click_to_return);
    }
  }
}
