/*
 * Builds the widget's RemoteViews for every id on each update. The list is bound to WidgetService
 * through a separate intent for each widget, and three pending intents wire the title, the list
 * rows and the start button. The Transparent subclass only overrides isTransparent, which clears
 * the root background here and also goes to the service as an extra.
 */
package com.dorleto.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dorleto.android.R;
import com.dorleto.service.WidgetService;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.RunningActivity;

/**
 * The home-screen widget: the todo list served by WidgetService, a title that opens the app and a
 * button that starts a pomodoro.
 */
public class TodoWidgetProvider extends AppWidgetProvider {

  protected boolean isTransparent() {
    return false;
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
    for (int id : ids) {
      Intent service = new Intent(context, WidgetService.class)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
          .putExtra("is_transparent", isTransparent());
      // Writing the intent into its own data URI makes the intents for different ids unequal, so
      // each widget gets its own list adapter.
      service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
      if (isTransparent()) {
        views.setInt(R.id.widget_root, "setBackgroundColor", Color.TRANSPARENT);
      }
      views.setRemoteAdapter(R.id.widget_list, service);
      // The empty view shows while the adapter reports no rows.
      views.setEmptyView(R.id.widget_list, R.id.widget_empty);
      // The fixed intents are immutable. The list template below is mutable because each row's
      // fill-in intent is merged into it.
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      // Request codes 0, 1 and 2 keep the three pending intents apart, since the two MainActivity
      // intents would otherwise match and FLAG_UPDATE_CURRENT would make them share one.
      views.setOnClickPendingIntent(R.id.widget_title, PendingIntent.getActivity(context, 0,
          MainActivity.createIntent(context), flags));
      views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getActivity(context, 1,
          MainActivity.createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
      views.setOnClickPendingIntent(R.id.widget_start, PendingIntent.getActivity(context, 2,
          new Intent(context, RunningActivity.class).setAction("com.dorleto.action.START_POMO"), flags));
      manager.updateAppWidget(id, views);
    }
  }

  /** The same widget on a see-through background. */
  public static class Transparent extends TodoWidgetProvider {
    @Override
    protected boolean isTransparent() {
      return true;
    }
  }
}
