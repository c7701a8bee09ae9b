/*
 * Robolectric tests of the in-app update path, run against a stub backend and a local HTTP host.
 * The first test walks the whole chain: the about screen's check finds nothing when the served
 * version equals the installed 1.0, then starts UpdateCheckerDialogActivity once 9.0 is served.
 * That dialog's positive button starts UpdateService with the download URL, and the service saves
 * the file and posts a notification. Robolectric records started activities and services without
 * running them, so each step builds the next component from the intent the previous one started.
 * The download helper drives the service alone for the failure and gzip tests.
 */
package com.dorleto.utils.updatechecker;

import static com.dorleto.sync.ServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.ui.activities.AboutActivity;
import com.dorleto.ui.activities.dialog.UpdateCheckerDialogActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A newer build served by the server is offered, and its download is saved. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
  @Test
  public void newerBuildIsOfferedAndDownloaded() throws Exception {
    String server = StubServer.start();
    // Points the app's backend at the stub server before the activity or any check is created, so
    // every check below asks this server.
    AppSettings.setBackendUrl(server);
    AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    // The title shows the installed version, 1.0; the first publication below uses that same
    // version name, so it must not be offered.
    assertEquals("Dorleto 1.0", ((TextView) activity.findViewById(R.id.about_title)).getText().toString());
    StubServer.publishVersion("1.0", 1, "", server + "v1/ping", false);
    new UpdateCheckManager(activity).check(false);
    // The test waits with await until a toast appears and only then reads its text, so it holds
    // whether the check answers at once or later.
    await(() -> ShadowToast.getLatestToast() != null);
    assertEquals("You have the newest version", ShadowToast.getTextOfLatestToast());
    // Peeking leaves the queue of started activities untouched; null means the up-to-date check
    // started no offer dialog.
    assertNull(shadowOf(activity).peekNextStartedActivity());

    // Serving 9.0, with 900 in place of 1, makes the next check find a newer build, so it starts
    // the offer activity instead of showing a toast.
    StubServer.publishVersion("9.0", 900, "Faster timer", server + "v1/ping", false);
    new UpdateCheckManager(activity).check(false);
    // Waits until an activity start is recorded; getNextStartedActivity then takes that start off
    // the queue, unlike the peek above.
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent offer = shadowOf(activity).getNextStartedActivity();
    assertEquals(UpdateCheckerDialogActivity.class.getName(), offer.getComponent().getClassName());

    // Robolectric only records the start, so the dialog activity is built here from the very
    // intent the check sent, extras included.
    UpdateCheckerDialogActivity dialogActivity = Robolectric.buildActivity(UpdateCheckerDialogActivity.class, offer).setup().get();
    // The latest dialog is the one the activity showed while being set up; the test expects a
    // MaterialDialog whose custom view names the offered version.
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals("9.0", ((TextView) dialog.getCustomView().findViewById(R.id.tv_update_version_name)).getText().toString());
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    // Clicking the positive button started a service; its intent carries the published download
    // URL under the url extra, as the next assertion checks.
    Intent download = shadowOf(dialogActivity).getNextStartedService();
    assertEquals(server + "v1/ping", download.getStringExtra("url"));

    UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
    // Calling onHandleIntent directly runs the whole download on the test thread, so the file and
    // the notification exist when the next lines look for them.
    service.onHandleIntent(download);
    // The file is expected in the download directory under the URL's last path segment, ping for
    // v1/ping, and must hold the server's body verbatim, a quoted pong.
    assertEquals("\"pong\"", new String(Files.readAllBytes(new File(FileLocator.getDownloadDir(service), "ping").toPath())));
    NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification with id 0 must carry the success string as its text.
    assertEquals(service.getString(R.string.android_ota_download_success),
        shadowOf(notifications).getNotification(0).extras.getString(NotificationCompat.EXTRA_TEXT));
  }

  /**
   * Runs one download to completion on a fresh UpdateService and returns the notification it
   * posted with id 0; the intent holds only the url extra, the same extra the offer dialog sets.
   */
  static Notification download(String url) {
    Intent download = new Intent().putExtra("url", url);
    UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
    service.onHandleIntent(download);
    return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
  }

  @Test
  public void aFailedDownloadSaysSoAndCanBeDismissed() throws Exception {
    // The stub server is expected not to serve this path, so the download fails.
    Notification failed = download(StubServer.start() + "v1/no-such-build.apk");
    assertEquals("Something went wrong. Please try again.", failed.extras.getString(NotificationCompat.EXTRA_TEXT));
    // Besides the failure text, the ongoing bit must be clear; an ongoing notification could not
    // be swiped away after the failed download stops.
    assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
  }

  /** A download host that compresses its replies for clients that accept gzip, as many do. */
  @Test
  public void aDownloadIsSavedAsTheFileServed() throws Exception {
    // Port 0 lets the system pick a free port, which is read back through getAddress when the
    // download URL is built.
    HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    host.createContext("/", exchange -> {
      // String.valueOf turns a missing Accept-Encoding header, which is null, into the text null,
      // so contains runs without a NullPointerException and gzip stays false.
      boolean gzip = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
      if (gzip) exchange.getResponseHeaders().set("Content-Encoding", "gzip");
      // A length of 0 tells the server that the body length is unknown, so the body is sent
      // chunked; this suits the compressed case, whose size is not known beforehand.
      exchange.sendResponseHeaders(200, 0);
      // Closing the stream through try-with-resources writes the gzip trailer and ends the
      // response; without the close the client would keep waiting for more body.
      try (OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
        out.write("build 900".getBytes(StandardCharsets.UTF_8));
      }
    });
    host.start();
    try {
      download("http://127.0.0.1:" + host.getAddress().getPort() + "/dorleto-900.apk");
      File saved = new File(FileLocator.getDownloadDir(RuntimeEnvironment.getApplication()), "dorleto-900.apk");
      // The saved file must hold the plain text build 900, not the compressed bytes, so a client
      // that asks for gzip has to decode before saving.
      assertEquals("build 900", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    } finally {
      // Stopping in finally frees the port even when an assertion fails; 0 means the server does
      // not wait for open exchanges to finish.
      host.stop(0);
    }
  }
}
