/*
 * Parses a statistics cache key by splitting it on "//" and reading fixed positions. The kind is
 * at index 0, tag name at 1, time zone at 2, year at 3 and month at 4. Every accessor re-splits
 * the stored key.
 */
package com.dorleto.utils.stathelper;

import com.dorleto.tag.Tag;

public class StatKeyDeserializer {
    private String key;

    public static StatKeyDeserializer getInstance(String key) {
        return new StatKeyDeserializer(key);
    }

    public StatKeyDeserializer(String key) {
        this.key = key;
    }

    public String[] splitStatObjectKey() {
        return key.split("//");
    }

    public boolean isRecentKey() {
        return splitStatObjectKey()[0].equals("stat_object_recent_28");
    }
    public boolean isRecentTodoKey() {
        return splitStatObjectKey()[0].equals("stat_todo_object_recent_28");
    }

    public Tag getTag() {
        String tagName = splitStatObjectKey()[1];
        // The literal segment "null" means no tag and yields null, "other" maps to the shared
        // other tag, and any other name is looked up by name.
        if (tagName.equals("null")) return null;
        return tagName.equals("other") ? Tag.getOther() : Tag.findByName(tagName);
    }

    public String getTimeZone() {
        return splitStatObjectKey()[2];
    }

    public int getYear() {
        // A key with fewer segments throws ArrayIndexOutOfBoundsException, and a non-numeric year
        // or month segment throws NumberFormatException.
        return Integer.parseInt(splitStatObjectKey()[3]);
    }

    public int getMonth() {
        return Integer.parseInt(splitStatObjectKey()[4]);
    }
}
