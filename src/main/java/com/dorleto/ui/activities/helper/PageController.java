/*
 * Finds the main screen's pages by class among the activity's support fragments and forwards the
 * screen's refresh, tag filter, editing and back-key calls to whichever pages exist. Every getter
 * walks the fragment list afresh, so a page added or removed later is found or dropped on the next
 * call. A missing page makes a forwarded call do nothing and each boolean query return false.
 */
package com.dorleto.ui.activities.helper;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dorleto.android.R;
import com.dorleto.tag.Tag;
import com.dorleto.ui.StatisticsFragment;
import com.dorleto.ui.TodoListFragment;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.settings.SettingsFragment;
import com.dorleto.ui.fragments.HistoryFragment;
import com.dorleto.views.ActivityStyler;

/**
 * Reaches the main screen's four pages (todos, history, statistics, account) and passes the
 * screen's events on to them. A page that is not created yet is skipped.
 */
public class PageController {
  private final MainActivity activity;

  public PageController(MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Returns the first fragment of the given class, or null. Null entries in the list are skipped,
   * since isInstance(null) is false, and if two fragments share a class the earlier one wins.
   */
  private <T> T find(Class<T> type) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  public TodoListFragment getTodoPage() {
    return find(TodoListFragment.class);
  }

  public HistoryFragment getPomoPage() {
    return find(HistoryFragment.class);
  }

  public StatisticsFragment getStatPage() {
    return find(StatisticsFragment.class);
  }

  /**
   * Same lookup as getStatPage.
   */
  public StatisticsFragment getStatFragment() {
    return getStatPage();
  }

  public SettingsFragment getAccountPage() {
    return find(SettingsFragment.class);
  }

  public void refresh() {
    refreshViews(true, true, true);
  }

  /**
   * Each flag selects one page. The statistics page is refreshed through reloadAll rather than
   * refresh, and refresh() passes all three flags as true.
   */
  public void refreshViews(boolean todo, boolean history, boolean stat) {
    if (todo && getTodoPage() != null) {
      getTodoPage().refresh();
    }
    if (history && getPomoPage() != null) {
      getPomoPage().refresh();
    }
    if (stat && getStatPage() != null) {
      getStatPage().reloadAll();
    }
  }

  /** Leaving the todo page ends its editing; the statistics page loads when first shown. */
  public void onProgressChanged(int page) {
    // Moving to any page other than 0 ends editing, and each arrival at page 2 calls
    // loadStatistics again.
    if (page != 0) {
      closeEditing();
    }
    if (page == 2 && getStatPage() != null) {
      getStatPage().loadStatistics();
    }
  }

  public void filterByTag(Tag tag) {
    if (getTodoPage() != null) {
      getTodoPage().filterByTag(tag);
    }
    if (getStatPage() != null) {
      getStatPage().selectTag(tag);
    }
  }

  public void clearTagFilter() {
    if (getTodoPage() != null) {
      getTodoPage().clearTagFilter();
    }
    if (getStatPage() != null) {
      getStatPage().reloadAll();
    }
  }

  public boolean shimmerTodo(String uuid) {
    return getTodoPage() != null && getTodoPage().shimmerTodo(uuid);
  }

  /** The todo page opens a todo in its own screen (EditTodoActivity): no detail to close here. */
  public boolean closeTodoDetail() {
    // Always false, whatever the state of the pages.
    return false;
  }

  public boolean closeEditing() {
    return getTodoPage() != null && getTodoPage().closeEditing();
  }

  /** The statistics page's open year drawer is the one overlay the back key closes. */
  public boolean closeOverlay() {
    return getStatPage() != null && getStatPage().collapseYearView();
  }

  public boolean isEditing() {
    return getTodoPage() != null && getTodoPage().isEditing();
  }

  public boolean isInEditArea(float x, float y) {
    return getTodoPage() != null && getTodoPage().isInEditArea(x, y);
  }

  public void finishEditing() {
    if (getTodoPage() != null) {
      getTodoPage().finishEditing();
    }
  }

  public void scrollToTop() {
    if (getPomoPage() != null) {
      getPomoPage().scrollToTop();
    }
  }

  /** The pages' background follows the timer: pomo colour, or break colour during a break. */
  public void setPomoRunningColor(boolean pomoRunning) {
    // The pager is looked up on the activity on each call; if the activity has no view with this
    // id, the colour is left unchanged.
    View pager = activity.findViewById(R.id.pager);
    if (pager != null) {
      // The colour helper receives the inverted flag, which is true when no pomo is running.
      pager.setBackgroundColor(ActivityStyler.getBackgroundColor(activity, !pomoRunning));
    }
  }
}
