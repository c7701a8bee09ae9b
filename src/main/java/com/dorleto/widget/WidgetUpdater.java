/*
 * Asks the system to reload the list of every placed widget of both provider classes; each
 * widget's factory then rebuilds its rows. updateWidgets and reset both lead to update, and reset
 * uses the app-wide context.
 */
package com.dorleto.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.dorleto.android.R;
import com.dorleto.utils.GlobalContext;

/**
 * Tells the app's home-screen widgets that their todo list and timer state changed.
 */
public class WidgetUpdater {

  public static void update(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    // Without a widget manager there is nothing to notify.
    if (manager == null) {
      return;
    }
    for (Class<?> provider : new Class<?>[]{TodoWidgetProvider.class, TodoWidgetProvider.Transparent.class}) {
      // Only the list's data is reloaded; the other views stay as onUpdate last built them.
      manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, provider)),
          R.id.widget_list);
    }
  }

  public static void updateWidgets(Context context) {
    update(context);
  }

  /** The timer stopped: the widgets show the idle state again. */
  public static void reset() {
    update(GlobalContext.getContext());
  }
}
