// Stand-in for the Reservoir library, written from the app's calls: a key-value cache on disk. Each
// value is stored as Gson JSON in a file of its own under the app's cache folder; when the folder
// grows past its size limit the least recently written files are dropped.
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import rx.Observable;

public class Reservoir {
  private static final Gson GSON = new Gson();
  private static File dir;
  private static long maxSize;

  public static synchronized void init(Context context, long maxSize) throws IOException {
    File folder = new File(context.getCacheDir(), "reservoir");
    if (!folder.isDirectory() && !folder.mkdirs()) {
      throw new IOException("cannot create " + folder);
    }
    dir = folder;
    Reservoir.maxSize = maxSize;
  }

  public static synchronized boolean contains(String key) throws IOException {
    return file(key).exists();
  }

  /**
   * put, get, delete and clear are private here, reachable only through the Observable methods and
   * clearAsync, while the library also offers them as public blocking calls.
   */
  private static synchronized void put(String key, Object object) throws IOException {
    Files.write(file(key).toPath(), GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
    trim();
  }

  private static synchronized <T> T get(String key, Class<T> classOfT) throws IOException {
    File file = file(key);
    if (!file.exists()) {
      throw new IOException("no cached value for " + key);
    }
    return GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), classOfT);
  }

  private static synchronized void delete(String key) throws IOException {
    File file = file(key);
    if (file.exists() && !file.delete()) {
      throw new IOException("cannot delete " + file);
    }
  }

  private static synchronized void clear() throws IOException {
    for (File file : files()) {
      if (!file.delete()) {
        throw new IOException("cannot delete " + file);
      }
    }
  }

  public static Observable<Boolean> putUsingObservable(final String key, final Object object) {
    return Observable.fromCallable(() -> {
      put(key, object);
      return true;
    });
  }

  public static <T> Observable<T> getUsingObservable(final String key, final Class<T> classOfT) {
    return Observable.fromCallable(() -> get(key, classOfT));
  }

  public static Observable<Boolean> deleteUsingObservable(final String key) {
    return Observable.fromCallable(() -> {
      delete(key);
      return true;
    });
  }

  /**
   * Clears the cache at once, so that no read after this call finds an old value, and reports to
   * the callback on the main thread.
   */
  public static void clearAsync(final ReservoirClearCallback callback) {
    // Unlike the library, which clears on a background thread, this blocks the caller until the
    // files are gone.
    final Handler main = new Handler(Looper.getMainLooper());
    try {
      clear();
      main.post(callback::onSuccess);
    } catch (Exception e) {
      main.post(() -> callback.onFailure(e));
    }
  }

  private static File file(String key) throws IOException {
    if (dir == null) {
      throw new IOException("Reservoir.init was not called");
    }
    StringBuilder name = new StringBuilder();
    for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
      name.append(String.format("%02x", b));
    }
    return new File(dir, name.toString());
  }

  private static void trim() throws IOException {
    File[] files = files();
    Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
    long size = 0;
    for (File file : files) {
      size += file.length();
    }
    for (int i = 0; size > maxSize && i < files.length - 1; i++) {
      size -= files[i].length();
      files[i].delete();
    }
  }

  private static File[] files() throws IOException {
    if (dir == null) {
      throw new IOException("Reservoir.init was not called");
    }
    File[] files = dir.listFiles();
    return files == null ? new File[0] : files;
  }
}
