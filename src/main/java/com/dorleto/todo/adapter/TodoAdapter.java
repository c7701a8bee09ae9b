package com.dorleto.todo.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;
import com.dorleto.todo.list.TodoListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the todo list page: a check box that completes the todo, its description and marks
 * (pinned, circular, reminder, expected pomos) and its tags, each tag a link.
 */
public class TodoAdapter extends RecyclerView.Adapter<TodoAdapter.Holder> {
  public interface Listener {
    void onTodoClick(Todo todo);

    void onTodoChecked(Todo todo);

    void onTagClick(Tag tag);
  }

  private final Listener listener;
  /**
   * Owned by the adapter: setItems copies the given rows in, so later changes to the caller's list
   * do not show.
   */
  private final List<TodoListItem> items = new ArrayList<>();
  private String shimmerUuid;

  public TodoAdapter(Listener listener) {
    this.listener = listener;
  }

  public void setItems(List<TodoListItem> newItems) {
    items.clear();
    items.addAll(newItems);
    // Rebinds every row, since no difference between the old and new rows is worked out.
    notifyDataSetChanged();
  }

  public int indexOf(String uuid) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getTodo().getUuid().equals(uuid)) {
        return i;
      }
    }
    return -1;
  }

  /** The uuids in the order shown. */
  public List<String> getOrder() {
    List<String> order = new ArrayList<>();
    for (TodoListItem item : items) {
      order.add(item.getTodo().getUuid());
    }
    return order;
  }

  /** Moves a row within its category (pinned or not); false across categories. */
  public boolean moveItem(int from, int to) {
    // A negative position comes from a row no longer in the adapter; rows of different categories
    // never trade places, so pinned rows stay apart from the rest.
    if (from < 0 || to < 0 || items.get(from).isInPinCategory() != items.get(to).isInPinCategory()) {
      return false;
    }
    Collections.swap(items, from, to);
    notifyItemMoved(from, to);
    return true;
  }

  /** Highlights the row of that todo until the next highlight (null clears it). */
  public void shimmer(String uuid) {
    shimmerUuid = uuid;
    // Every row is rebound, so the old highlight goes and the new one shows.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_todo, parent, false));
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    final Todo todo = items.get(position).getTodo();
    // The highlight is the row's activated state; with shimmerUuid null no row is activated, since
    // equals(null) is false.
    holder.itemView.setActivated(todo.getUuid().equals(shimmerUuid));
    holder.itemView.setOnClickListener(v -> listener.onTodoClick(todo));
    holder.checkBox.setOnCheckedChangeListener(null);
    holder.checkBox.setChecked(false);
    holder.checkBox.setOnCheckedChangeListener((b, checked) -> listener.onTodoChecked(todo));
    holder.descTv.setText(todo.getDescription());

    List<String> marks = new ArrayList<>();
    if (todo.isPinned()) {
      marks.add(holder.itemView.getContext().getString(R.string.android_todo_pinned));
    }
    if (todo.isCircular()) {
      marks.add(holder.itemView.getContext().getString(R.string.android_todo_circular));
    }
    if (todo.hasReminder()) {
      marks.add(todo.getRemindTimeText());
    }
    if (todo.getExpectedPomoCount() > 0) {
      marks.add(holder.itemView.getContext().getString(R.string.android_todo_expected_pomos, todo.getExpectedPomoCount()));
    }
    holder.infoTv.setText(TextUtils.join("  ", marks));
    holder.infoTv.setVisibility(marks.isEmpty() ? View.GONE : View.VISIBLE);

    // Example: tags milk then food give "#milk  #food  ", with one span over 0 to 5 and one over 7
    // to 12; the order follows the HashSet, so it is not fixed.
    SpannableStringBuilder tags = new SpannableStringBuilder();
    for (final String name : todo.getTags()) {
      int start = tags.length();
      tags.append('#').append(name);
      tags.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          // findByName builds a new Tag, which equals any plain tag of that name.
          listener.onTagClick(Tag.findByName(name));
        }
      }, start, tags.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      tags.append("  ");
    }
    holder.tagsTv.setText(tags);
    // An empty builder means no tags, and the line is hidden.
    holder.tagsTv.setVisibility(tags.length() == 0 ? View.GONE : View.VISIBLE);
  }

  static class Holder extends RecyclerView.ViewHolder {
    final CheckBox checkBox;
    final TextView descTv;
    final TextView infoTv;
    final TextView tagsTv;

    Holder(View v) {
      super(v);
      checkBox = (CheckBox) v.findViewById(R.id.todo_check_cb);
      descTv = (TextView) v.findViewById(R.id.todo_desc_tv);
      infoTv = (TextView) v.findViewById(R.id.todo_info_tv);
      tagsTv = (TextView) v.findViewById(R.id.todo_tags_tv);
      // LinkMovementMethod makes the ClickableSpans answer taps; without it the tags would be
      // plain text.
      tagsTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
