/*
 * Shared base for tests that talk to StubServer. Before every test, the backend URL is pointed at
 * the server. await pumps the paused main looper while replies arrive on other threads. call wraps
 * a client request in a KeepAliveCallback and waits until that callback stores a reply; register
 * builds on call to sign up a unique account. type and click drive views by id.
 */
package com.dorleto.sync;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.sync.callback.KeepAliveCallback;
import com.dorleto.sync.response.dorleto.RegisterResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the server stand-in: the app's server address points at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTest {
  /**
   * The same password register uses, so subclasses can log in to the accounts it creates.
   */
  public static final String PASSWORD = "secret1";

  @Before
  public void pointAtServer() throws Exception {
    AppSettings.setBackendUrl(StubServer.start());
  }

  /** Runs the main looper until done holds (the replies arrive on other threads). */
  public static void await(BooleanSupplier done) {
    boolean ok = false;
    // Runs up to 1500 rounds of one idle plus a 10 ms sleep, about 15 seconds plus idle time. The
    // condition is checked before each round, so a condition that already holds returns at once.
    for (int i = 0; i < 1500 && !(ok = done.getAsBoolean()); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // Rethrown unchecked so await needs no throws clause and can be used inside lambdas.
        throw new IllegalStateException(e);
      }
    }
    assertTrue("timed out", ok);
    // One last idle runs any work queued by whatever made the condition true.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Makes a request of the app's client and returns its reply. */
  public static <T> T call(Function<KeepAliveCallback<T>, ?> request) {
    AtomicReference<T> reply = new AtomicReference<>();
    // The callback stores the reply through reply::set. A null reply never ends the wait, so await
    // then fails with "timed out".
    request.apply(new KeepAliveCallback<>(reply::set));
    await(() -> reply.get() != null);
    return reply.get();
  }

  /** Signs up a new account through the app's client; returns its email. */
  public static String register(String name) {
    // The nanoTime suffix keeps usernames unique among tests sharing one StubServer; "fay"
    // becomes, say, "fay123456789".
    String username = name + System.nanoTime();
    ServerTest.<RegisterResponse>call(cb -> SyncClient.getInstance().register(cb, username, PASSWORD,
        username + "@example.org", ""));
    // The client is expected to store the login on success, so a failed sign-up fails here rather
    // than in the caller.
    assertTrue(AccountSettings.isLoggedIn());
    return username + "@example.org";
  }

  public static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  public static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Idles after the click so that work the click posted has run before the caller checks the
    // screen.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
