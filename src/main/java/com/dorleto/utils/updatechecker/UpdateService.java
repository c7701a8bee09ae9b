/*
 * Downloads an APK from the "url" extra in an IntentService worker, showing progress in one
 * notification with id 0 that each call replaces. onHandleIntent sets up the channel and builder
 * fields, streams the response into the download directory, and calls updateProgress whenever the
 * whole percentage changes. After the download it makes the file readable with chmod 644, starts
 * the package installer for it and turns the notification into a dismissible one that reopens the
 * installer; any exception switches it to an error message instead.
 */
package com.dorleto.utils.updatechecker;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorleto.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public UpdateService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The "update" channel must exist on API 26 and later before a notification using that
        // channel id is posted.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("update", getString(R.string.android_ota_downloading_dorleto), NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, "update");
        notificationBuilder.setContentTitle(getString(R.string.android_ota_downloading_dorleto))
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setTicker(getString(R.string.android_ota_downloading_dorleto))
                .setContentIntent(
                        PendingIntent.getActivity(
                                this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true);
        // The same id 0 is used for every later notify, so progress, success and error all replace
        // this notification.
        notificationManager.notify(0, notificationBuilder.build());

        String urlStr = intent.getStringExtra("url");
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "identity");

            // 连接
            urlConnection.connect();
            // 获取文件大小
            long fileLength = urlConnection.getContentLength();

            is = urlConnection.getInputStream();

            File apkDir = FileLocator.getDownloadDir(this);
            // The file name is everything after the last "/" of the URL, so query strings are kept
            // in it and an existing file of that name is overwritten.
            String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());
            File apkFile = new File(apkDir, fileName);
            fos = new FileOutputStream(apkFile);

            //update Notification every int
            int notificationFlush = 0;

            int len;
            long total = 0;
            byte[] buf = new byte[1024 * 10];
            while ((len = is.read(buf)) != -1) {
                total = total + len;
                fos.write(buf, 0, len);
                // Whole percent from bytes so far; 51,200 of 5,000,000 bytes gives 1. With unknown
                // length p stays 0, equals the start value of notificationFlush, and no progress
                // is ever posted.
                int p = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;
                if (p != notificationFlush) {
                    updateProgress(p);
                }
                notificationFlush = p;
            }
            urlConnection.disconnect();

            Intent intentInstall = new Intent(Intent.ACTION_VIEW);

            // The process runs synchronously; its exit code is not checked, so a failing chmod
            // does not stop the install.
            String[] command = {"chmod", "644", apkFile.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            Process chmod = builder.start();
            chmod.waitFor();
            chmod.destroy();

            intentInstall.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentInstall);

            // The same install intent backs the notification, so tapping it after the download
            // opens the installer again.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentInstall, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.setContentText(getString(R.string.android_ota_download_success))
                    .setProgress(0, 0, false)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false);
            Notification notification = notificationBuilder.build();
            // Assigning the flags replaces any set by the builder, leaving only auto-cancel so the
            // notification goes away when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            Log.e("DownloadService", "download apk file error", e);
            // setProgress(0, 0, false) removes the bar, and ongoing is cleared so the user can
            // dismiss the error.
            notificationBuilder.setContentText(getString(R.string.core_messages_error))
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(0, notificationBuilder.build());
        } finally {
            // Streams are closed here on both paths; close failures are only printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void updateProgress(int progress) {
        notificationBuilder
                .setContentText(getString(R.string.android_ota_download_progress, progress))
                .setProgress(100, progress, false);
        // The content intent is an empty Intent, so tapping during the download does nothing
        // useful; it is replaced with the install intent only on success.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(
                this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(0, notificationBuilder.build());
    }

}
