/*
 * Feeds a list view from HistoryRow items. The one given layout is inflated for every row, and
 * either its section part or its pomo part is shown. Section rows show the day's title and its
 * count; pomo rows show the formatted start time, the description and, only when there is one, the
 * note.
 */
package com.dorleto.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.pomo.Pomo;
import com.dorleto.utils.history.HistoryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Day sections and pomo rows (start time, description, note) of a history list.
 */
public class PomoHistoryAdapter extends BaseAdapter {
  private final Context context;
  private final int layout;
  private List<HistoryRow> rows;

  public PomoHistoryAdapter(Context context, int layout, List<HistoryRow> rows) {
    this.context = context;
    this.layout = layout;
    // A copy, so changes to the caller's list show only after setItems.
    this.rows = new ArrayList<>(rows);
  }

  public void setItems(List<HistoryRow> rows) {
    this.rows = new ArrayList<>(rows);
    notifyDataSetChanged();
  }

  public HistoryRow getRow(int position) {
    return rows.get(position);
  }

  public Pomo getPomo(int position) {
    // Null for a section row.
    return rows.get(position).getPomo();
  }

  @Override public int getCount() {
    return rows.size();
  }

  @Override public Object getItem(int position) {
    return rows.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public int getViewTypeCount() {
    // Section rows are type 0 and pomo rows type 1, so a recycled view is handed back only for a
    // row of its own kind.
    return 2;
  }

  @Override public int getItemViewType(int position) {
    return rows.get(position).isPomo() ? 1 : 0;
  }

  @Override public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      view = LayoutInflater.from(context).inflate(layout, parent, false);
    }
    HistoryRow row = rows.get(position);
    // Both parts live in the same layout, and their visibility is reset on every call, so a reused
    // view never shows the other kind's part.
    view.findViewById(R.id.history_section_layout).setVisibility(row.isPomo() ? View.GONE : View.VISIBLE);
    view.findViewById(R.id.history_pomo_layout).setVisibility(row.isPomo() ? View.VISIBLE : View.GONE);
    if (row.isPomo()) {
      Pomo pomo = row.getPomo();
      ((TextView) view.findViewById(R.id.history_time_tv)).setText(HistoryHelper.formatTime(context, pomo.getStartedAt()));
      ((TextView) view.findViewById(R.id.history_desc_tv)).setText(
          pomo.getCount() > 1 ? pomo.getDescription() + " \u00d7 " + pomo.getCount() : pomo.getDescription());
      TextView noteTv = (TextView) view.findViewById(R.id.history_note_tv);
      noteTv.setText(pomo.getNote());
      // Hidden when the note is null or empty, so the row leaves no space for it.
      noteTv.setVisibility(TextUtils.isEmpty(pomo.getNote()) ? View.GONE : View.VISIBLE);
    } else {
      ((TextView) view.findViewById(R.id.history_day_tv)).setText(row.getDay().getTitle());
      ((TextView) view.findViewById(R.id.history_count_tv)).setText(String.valueOf(row.getCount()));
    }
    return view;
  }
}
