package com.dorleto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.utils.prefs.CalendarNames;
import com.dorleto.utils.stathelper.MonthStatObject;
import com.dorleto.views.statistics.LineViewThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * The year drawer: a row per month with its pomo and completed-todo totals and a small line of
 * its days against the daily goal. A tap on a row picks that month.
 */
public class YearStatAdapter extends RecyclerView.Adapter<YearStatAdapter.ViewHolder> {
  /**
   * Must not be null, since getItemCount reads its size directly.
   */
  private List<MonthStatObject> data;
  private final Context context;
  private YearStatAdapterListener listener;

  public interface YearStatAdapterListener {
    void onMonthSelected(int year, int month);
  }

  public YearStatAdapter(ArrayList<MonthStatObject> data, Context context) {
    this.data = data;
    this.context = context;
  }

  public void setListener(YearStatAdapterListener listener) {
    this.listener = listener;
  }

  public void setData(List<MonthStatObject> data) {
    this.data = data;
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.year_stat_row, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    MonthStatObject month = data.get(position);
    // getMonth() is used as an index into the month names, so it must fall within that array,
    // counting from 0.
    holder.monthTv.setText(CalendarNames.getMonthNames()[month.getMonth()]);
    holder.pomoTv.setText(String.valueOf(month.getTotalPomoNum()));
    holder.todoTv.setText(String.valueOf(month.getTotalTodoNum()));
    // The day goal is read again on each bind, so a changed goal shows once the rows are bound
    // again.
    holder.thumbnail.setData(month.getLineDataList(), GoalPreferenceKeys.getDayGoal());
    // listener is read at tap time, so a setListener call made after binding still takes effect;
    // the month is captured on each bind, so a recycled row reports the month it shows now.
    holder.itemView.setOnClickListener(v -> {
      if (listener != null) listener.onMonthSelected(month.getYear(), month.getMonth());
    });
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView monthTv, pomoTv, todoTv;
    final LineViewThumbnail thumbnail;

    /**
     * Looks up the four views once per holder, so each bind only sets values.
     */
    ViewHolder(View view) {
      super(view);
      monthTv = (TextView) view.findViewById(R.id.year_stat_month_tv);
      pomoTv = (TextView) view.findViewById(R.id.year_stat_pomo_tv);
      todoTv = (TextView) view.findViewById(R.id.year_stat_todo_tv);
      thumbnail = (LineViewThumbnail) view.findViewById(R.id.year_stat_line_thumbnail);
    }
  }
}
