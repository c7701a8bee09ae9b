/*
 * Ties a pomo-status request to a screen's lifecycle: start and resume open one request when an
 * account is logged in, and stop and pause cancel it. The result goes to the SyncListener given at
 * construction.
 */
package com.dorleto.utils.sync;

import com.dorleto.setting.AccountSettings;
import com.dorleto.sync.SyncClient;
import com.dorleto.sync.callback.KeepAliveCallback;

import java.lang.reflect.Field;

import rx.Subscription;

/**
 * The sync part of a screen's lifecycle: each time the screen is shown (start, resume) the
 * account's running pomo on the server is fetched for the SyncListener; hiding it (stop, pause)
 * drops a request still open.
 */
public class LifecycleAware {
  /** A screen that takes a sync component in its lifecycleHelper field. */
  public interface SyncCallback {
  }

  private final SyncListener listener;
  /**
   * The open request, or null; at most one is held.
   */
  private Subscription subscription;

  /**
   * Package-private, so screens get an instance through SyncBuilder.
   */
  LifecycleAware(SyncListener listener) {
    this.listener = listener;
  }

  /** Sets the screen's lifecycleHelper field to this component. */
  public void inject(SyncCallback screen) {
    // getDeclaredField looks only at the screen's own class, not its superclasses; a missing field
    // ends in IllegalStateException.
    try {
      Field field = screen.getClass().getDeclaredField("lifecycleHelper");
      field.setAccessible(true);
      field.set(screen, this);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void start() {
    // Cancels any earlier request first, so calling start twice never leaves two running.
    stop();
    if (AccountSettings.isLoggedIn()) {
      subscription = SyncClient.getInstance()
          .pomoStatus(new KeepAliveCallback<>(listener::onRemoteStatus));
    }
  }

  public void stop() {
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  public void resume() {
    start();
  }

  public void pause() {
    stop();
  }
}
