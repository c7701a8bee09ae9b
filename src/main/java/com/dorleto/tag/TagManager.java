/*
 * A singleton over the tags table of the database that BaseRepository provides: names are
 * inserted, listed in name order and deleted one at a time.
 */
package com.dorleto.tag;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorleto.repository.BaseRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The known tags (offered while typing): each tag written in a saved todo or pomo, until removed.
 */
public class TagManager extends BaseRepository {
  private static final TagManager INSTANCE = new TagManager();

  public static TagManager getInstance() {
    return INSTANCE;
  }

  public List<Tag> getTags() {
    List<Tag> tags = new ArrayList<>();
    try (Cursor cursor = db().rawQuery("SELECT name FROM tags ORDER BY name", null)) {
      while (cursor.moveToNext()) {
        tags.add(new Tag(cursor.getString(0)));
      }
    }
    return tags;
  }

  public void addTags(Collection<String> names) {
    for (String name : names) {
      ContentValues values = new ContentValues();
      values.put("name", name);
      // CONFLICT_IGNORE skips an insert that would break a constraint of the table instead of
      // throwing, and the loop goes on with the next name.
      db().insertWithOnConflict("tags", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
  }

  public void removeTag(String name) {
    db().delete("tags", "name = ?", new String[]{name});
  }

  /** Moves the tags of the earlier store in. */
  public void migrate() {
    addTags(readEarlier("tags", String.class));
    // Runs only after addTags returns, so a failure while inserting leaves the earlier store in
    // place.
    removeEarlier("tags");
  }
}
