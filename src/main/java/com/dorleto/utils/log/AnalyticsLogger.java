/*
 * Appends events as timestamped lines to events.log in the app's files directory and reads them
 * back, either whole or as the last 200 lines. getRecentLogFile copies those last lines into
 * recent.log in the cache directory for upload. Every method resolves the file again through
 * GlobalContext, so the global context must be set before any call. Read and write failures are
 * swallowed, so a missing or unreadable log reads as no lines.
 */
package com.dorleto.utils.log;

import com.dorleto.utils.GlobalContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/**
 * The app's local event log: one timestamped line an event, in a file that feedback can attach.
 */
public class AnalyticsLogger {
  /**
   * Cap on the lines that the recent text and the recent file carry.
   */
  private static final int RECENT_LINES = 200;

  private static File logFile() {
    return new File(GlobalContext.getContext().getFilesDir(), "events.log");
  }

  /**
   * Synchronized on the class so that two threads appending at once cannot interleave within a
   * line; the append flag keeps the earlier events.
   */
  public static synchronized void logEvent(String event) {
    try (FileWriter writer = new FileWriter(logFile(), true)) {
      writer.write(new Date() + " " + event + "\n");
    } catch (IOException ignored) {
      // the event log is best effort
    }
  }

  private static List<String> lines() {
    try {
      return Files.readAllLines(logFile().toPath(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // A log never written lands here too and reads as no lines, so getLogText and
      // getRecentLogText give an empty string.
      return new java.util.ArrayList<>();
    }
  }

  public static String getLogText() {
    return String.join("\n", lines());
  }

  public static boolean isRecentLogEmpty() {
    // File.length gives 0 for a file that does not exist, so a log never written also counts as
    // empty.
    return logFile().length() == 0;
  }

  public static String getRecentLogText() {
    List<String> lines = lines();
    // Keeps the last RECENT_LINES lines: 350 lines give the sublist from 150 to 350, while 120
    // lines clamp the start to 0 and keep them all.
    return String.join("\n", lines.subList(Math.max(0, lines.size() - RECENT_LINES), lines.size()));
  }

  /** The recent lines in a file of their own, for upload. */
  public static File getRecentLogFile() {
    // The name is the same on every call, so each call overwrites the previous copy.
    File file = new File(GlobalContext.getContext().getCacheDir(), "recent.log");
    try {
      Files.write(file.toPath(), getRecentLogText().getBytes(StandardCharsets.UTF_8));
    } catch (IOException ignored) {
      // an empty or missing file is uploaded as it is
    }
    return file;
  }
}
