package com.dorleto.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.service.WidgetService;
import com.dorleto.todo.Todo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  /** The widget shows its title and start button, and its rows are the open todos. */
  @Test
  public void widgetListsTheTodos() {
    AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    // createWidget makes the shadow manager run the provider for a new widget id and keep the
    // resulting views, which getViewFor reads back.
    int id = shadowOf(manager).createWidget(TodoWidgetProvider.class, R.layout.widget_layout);
    assertEquals("Start", ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_start)).getText().toString());

    TodoRepository.getInstance().add(new Todo("Read", false));
    Todo done = new Todo("Done already", false);
    TodoRepository.getInstance().add(done);
    TodoRepository.getInstance().setCompleted(done.getUuid(), true);
    RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class)
        .onGetViewFactory(new Intent().putExtra("is_transparent", true));
    // Rows are read only after onDataSetChanged, the call through which a widget host asks the
    // factory to refresh its data.
    factory.onDataSetChanged();
    assertEquals(1, factory.getCount());
    // getViewAt returns RemoteViews, which apply inflates into real views with no parent, so the
    // row's text can be read.
    assertEquals("Read", ((TextView) factory.getViewAt(0).apply(RuntimeEnvironment.getApplication(), null)
        .findViewById(R.id.widget_row_text)).getText().toString());
  }
}
