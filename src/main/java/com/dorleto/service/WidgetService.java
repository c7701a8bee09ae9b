/*
 * Supplies the widget's RemoteViews factory, passing the intent and its "is_transparent" flag
 * (false when absent) on to WidgetViewsFactory.
 */
package com.dorleto.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.dorleto.widget.WidgetViewsFactory;

public class WidgetService extends RemoteViewsService {
  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    boolean isTransparent = intent.getBooleanExtra("is_transparent", false);
    return new WidgetViewsFactory(getApplicationContext(), intent, isTransparent);
  }
}
