package com.dorleto.utils.stathelper.stat.todo;

import com.dorleto.data.TodoRepository;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;
import com.dorleto.utils.stathelper.StatKeyDeserializer;
import com.dorleto.utils.stathelper.StatKeySerializer;
import com.dorleto.utils.stathelper.stat.StatFigures;
import com.dorleto.utils.stathelper.stat.StatReservoir;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Completed-todo statistics, cached like StatReservoir's; a todo counts at its completion time. */
public class StatTodoReservoir {
  public interface GetStatTodoObjectListener {
    void onGetStatTodoObject(StatTodoObject statObject);
  }

  public static void getStatTodoObject(int year, int month, Tag tag, GetStatTodoObjectListener listener) {
    StatReservoir.load(StatKeySerializer.getStatTodoObjectKey(year, month, tag), StatTodoObject.class,
        StatTodoReservoir::generate, listener::onGetStatTodoObject);
  }

  public static void getRecentStatTodoObject(Tag tag, GetStatTodoObjectListener listener) {
    StatReservoir.load(StatKeySerializer.getRecentStatTodoObjectKey(tag), StatTodoObject.class,
        StatTodoReservoir::generate, listener::onGetStatTodoObject);
  }

  public static String getAverage(StatTodoObject statObject) {
    return String.format(Locale.ENGLISH, "%.2f", statObject.todos.size() / (float) statObject.totalDays);
  }

  public static void deleteStatTodoObject(String key, StatReservoir.OnDeletedListener listener) {
    StatReservoir.deleteStatObject(key, listener);
  }

  static StatTodoObject generate(String key) {
    StatKeyDeserializer statKey = StatKeyDeserializer.getInstance(key);
    Tag tag = statKey.getTag();
    StatTodoObject stat = new StatTodoObject();
    long[] period = stat.setPeriod(statKey.isRecentTodoKey(), statKey.getYear(), statKey.getMonth());
    List<Calendar> times = new ArrayList<>();
    List<Set<String>> tags = new ArrayList<>();
    for (Todo todo : TodoRepository.getInstance().getCompletedTodos()) {
      if (!StatFigures.matches(todo.getTags(), tag)) continue;
      long time = todo.getCalendar().getTimeInMillis();
      if (time >= period[0] && time < period[1]) {
        stat.todos.add(todo);
        // Passes the calendar object itself; count clones it before changing the hour.
        times.add(todo.getCalendar());
        tags.add(todo.getTags());
      } else if (time >= period[2] && time < period[0]) {
        stat.lastTodos.add(todo);
      }
    }
    stat.count(times, tags);
    return stat;
  }
}
