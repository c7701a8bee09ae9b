/*
 * Binds the timer screen's list of pomos, one row per pomo with its formatted start time and its
 * description.
 */
package com.dorleto.pomo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.utils.history.HistoryHelper;

import java.util.List;

/**
 * Today's pomos on the timer screen: start time and description.
 */
public class PomoListAdapter extends ArrayAdapter<Pomo> {
  private final int layout;

  public PomoListAdapter(Context context, int layout, List<Pomo> pomos) {
    super(context, layout, pomos);
    this.layout = layout;
  }

  public void setData(List<Pomo> pomos) {
    // Auto-notify is switched off so that clear and addAll do not each trigger a redraw. The
    // single notifyDataSetChanged at the end redraws once and turns auto-notify back on.
    setNotifyOnChange(false);
    clear();
    addAll(pomos);
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      // Inflates a row only when there is no recycled view to reuse.
      view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
    }
    Pomo pomo = getItem(position);
    ((TextView) view.findViewById(R.id.pomo_time_tv)).setText(HistoryHelper.formatTime(getContext(), pomo.getStartedAt()));
    ((TextView) view.findViewById(R.id.pomo_desc_tv)).setText(pomo.getDescription());
    return view;
  }
}
