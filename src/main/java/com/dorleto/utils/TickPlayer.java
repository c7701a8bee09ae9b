/*
 * Wraps a MediaPlayer that is already playing in a loop when create returns; release stops it and
 * frees it.
 */
package com.dorleto.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a ticking sound in a loop until released.
 */
public class TickPlayer {
  private MediaPlayer player;

  public static TickPlayer create(Context context, int rawRes) {
    TickPlayer tickPlayer = new TickPlayer();
    // MediaPlayer.create returns null when the resource cannot be played; the TickPlayer is still
    // returned but stays silent, and release then does nothing.
    tickPlayer.player = MediaPlayer.create(context, rawRes);
    if (tickPlayer.player != null) {
      tickPlayer.player.setLooping(true);
      tickPlayer.player.start();
    }
    return tickPlayer;
  }

  public void release() {
    if (player != null) {
      player.release();
      // Clearing the field makes a second release do nothing.
      player = null;
    }
  }
}
