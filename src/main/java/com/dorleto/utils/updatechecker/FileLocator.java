/*
 * Gives the folder for downloaded updates and creates it when missing.
 */
package com.dorleto.utils.updatechecker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded update files are saved.
 */
public class FileLocator {
  public static File getDownloadDir(Context context) {
    File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    // getExternalFilesDir is null when shared storage is unavailable; the app's internal download
    // folder is used then.
    if (dir == null) dir = new File(context.getFilesDir(), "download");
    dir.mkdirs();
    return dir;
  }
}
