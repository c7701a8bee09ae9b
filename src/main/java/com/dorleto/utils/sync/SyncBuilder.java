/*
 * Collects a SyncListener and builds a LifecycleAware around it; localStore only passes the chain
 * on.
 */
package com.dorleto.utils.sync;

import com.dorleto.data.LocalStore;

/**
 * Builds the sync component of a screen: SyncBuilder.builder().localStore(..).syncListener(..)
 * .build().inject(screen).
 */
public class SyncBuilder {
  private SyncListener syncListener;

  public static SyncBuilder builder() {
    return new SyncBuilder();
  }

  /** The records are read through the repositories; the store is not kept. */
  public SyncBuilder localStore(LocalStore localStore) {
    return this;
  }

  public SyncBuilder syncListener(SyncListener syncListener) {
    this.syncListener = syncListener;
    return this;
  }

  /**
   * Set syncListener first: start binds listener::onRemoteStatus, which throws
   * NullPointerException for a null listener when logged in.
   */
  public LifecycleAware build() {
    return new LifecycleAware(syncListener);
  }
}
