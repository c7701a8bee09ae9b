/*
 * A test helper that turns ButterKnife's shared click gate back on through reflection.
 */
package com.dorleto;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

/** Lets ButterKnife take clicks again between tests. */
public class Idle {
  /**
   * ButterKnife ignores clicks until the main looper has run after the last one; a test that ended
   * right after a click leaves them ignored for the tests that follow.
   */
  public static void allowClicks() throws Exception {
    Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
    enabled.setAccessible(true);
    // The field is static, so the target is null; setting it to true lets the next click through
    // at once.
    enabled.setBoolean(null, true);
  }
}
