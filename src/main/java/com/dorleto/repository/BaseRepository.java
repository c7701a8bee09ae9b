package com.dorleto.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorleto.utils.GlobalContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action2;

/**
 * The SQLite store of todos, pomos and tags, and the earlier store they are moved from. Records
 * are kept as their sync JSON, beside the columns the queries select on.
 */
public abstract class BaseRepository {
  /** Told after each record moved from the earlier store. */
  public interface MigrationCallback {
    void onStepCompleted();
  }

  /**
   * The earlier store: SharedPreferences of this name holding JSON arrays under "todos",
   * "todo_order" (uuids), "pomos" and "tags" (names).
   */
  public static final String EARLIER_STORE = "dorleto_store";
  protected static final Gson GSON = new Gson();
  /**
   * One helper shared by all subclasses. db() creates it lazily.
   */
  private static Helper helper;

  /**
   * Synchronized, so two threads calling at once cannot each create a helper.
   */
  protected static synchronized SQLiteDatabase db() {
    Context context = GlobalContext.getContext().getApplicationContext();
    // Compared by identity. A different application context object leads to a new helper.
    if (helper == null || helper.context != context) {
      helper = new Helper(context);
    }
    return helper.getWritableDatabase();
  }

  protected static SharedPreferences earlierStore() {
    return GlobalContext.getContext().getSharedPreferences(EARLIER_STORE, Context.MODE_PRIVATE);
  }

  /** The records under key in the earlier store (empty if none). */
  protected static <T> List<T> readEarlier(String key, Class<T> type) {
    String json = earlierStore().getString(key, null);
    // A missing key gives an empty list. So does a stored JSON null, which Gson reads as null.
    List<T> list = json == null ? null
        : GSON.<List<T>>fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    return list == null ? new ArrayList<>() : list;
  }

  protected static void removeEarlier(String... keys) {
    SharedPreferences.Editor editor = earlierStore().edit();
    for (String key : keys) {
      editor.remove(key);
    }
    // commit writes synchronously, so the keys are gone before this returns.
    editor.commit();
  }

  /** Updates the row of uuid, or inserts it. */
  protected static void write(String table, String uuid, ContentValues values) {
    // The uuid is added to the values so that an insert carries the key too.
    values.put("uuid", uuid);
    // Update first. If no row had this uuid, nothing changed and the record is inserted instead.
    if (db().update(table, values, "uuid = ?", new String[]{uuid}) == 0) {
      db().insert(table, null, values);
    }
  }

  protected static void setAllDirty(String table, boolean dirty) {
    ContentValues values = new ContentValues();
    values.put("dirty", dirty ? 1 : 0);
    // A null where clause updates every row of the table.
    db().update(table, values, null, null);
  }

  /** The records of table matching where, read back from their JSON, with their dirty flag. */
  protected static <T> ArrayList<T> query(String table, Class<T> type, Action2<T, Boolean> setDirty,
                                          String where, String order, String... args) {
    ArrayList<T> records = new ArrayList<>();
    // where and order are joined as raw text. where must not be empty (for example "1" selects all
    // rows), and order must start with a space, as in " ORDER BY start_ms". args fill the ?
    // placeholders, and the cursor is closed by try-with-resources.
    try (Cursor cursor = db().rawQuery("SELECT data, dirty FROM " + table + " WHERE " + where + order, args)) {
      while (cursor.moveToNext()) {
        T record = GSON.fromJson(cursor.getString(0), type);
        // The dirty flag is not taken from the JSON. The column's value is handed to the caller's
        // setter instead.
        setDirty.call(record, cursor.getInt(1) != 0);
        records.add(record);
      }
    }
    return records;
  }

  protected static int count(String table, String where, String... args) {
    try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, args)) {
      // Gives 0 if the query returns no row.
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    }
  }

  /** Start of a local month (month0 may run past 11). */
  protected static long monthStart(int year, int month0) {
    Calendar calendar = Calendar.getInstance();
    // clear() zeroes the time fields, so the result is local midnight of the first day.
    calendar.clear();
    // Calendar is lenient, so month0 = 12 gives January of year + 1, and month0 = -1 gives
    // December of year - 1.
    calendar.set(year, month0, 1);
    return calendar.getTimeInMillis();
  }

  protected static String[] args(Object... values) {
    String[] args = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      // Each value goes through String.valueOf, so a null becomes the text "null".
      args[i] = String.valueOf(values[i]);
    }
    return args;
  }

  private static class Helper extends SQLiteOpenHelper {
    final Context context;

    Helper(Context context) {
      // Schema version 1. onUpgrade does nothing.
      super(context, "dorleto.db", null, 1);
      this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // position defaults to -1 when a row is written without it.
      db.execSQL("CREATE TABLE todos (uuid TEXT PRIMARY KEY, data TEXT NOT NULL, parent TEXT,"
          + " tags TEXT, pinned INTEGER, completed INTEGER, deleted INTEGER, dirty INTEGER,"
          + " position INTEGER DEFAULT -1, created INTEGER, completed_ms INTEGER)");
      db.execSQL("CREATE TABLE pomos (uuid TEXT PRIMARY KEY, data TEXT NOT NULL, deleted INTEGER,"
          + " dirty INTEGER, interrupted INTEGER, start_ms INTEGER)");
      // Index on start_ms for queries that select pomos by start time.
      db.execSQL("CREATE INDEX pomos_start ON pomos (start_ms)");
      db.execSQL("CREATE TABLE tags (name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }
}
