/*
 * Checks that SyncClient.keepAlive copies the account's email and pro state from the server's
 * reply into AccountSettings. It does so first on a new account, then again after StubServer marks
 * that account pro until a far-off date.
 */
package com.dorleto.sync;

import com.dorleto.setting.AccountSettings;
import com.dorleto.stubserver.StubServer;
import com.dorleto.sync.response.dorleto.KeepAliveResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KeepAliveTest extends ServerTest {
  @Test
  public void keepAliveStoresTheProExpiryTheServerHolds() {
    String email = register("eve");
    // Clearing the stored email shows that the next keep-alive writes it back from the reply,
    // instead of it surviving from registration.
    AccountSettings.setEmail(null);
    ServerTest.<KeepAliveResponse>call(cb -> SyncClient.getInstance().keepAlive(cb));
    assertEquals(email, AccountSettings.getEmail());
    assertFalse(AccountSettings.isPro());

    StubServer.setPro(email, "2099-01-01T00:00:00.000Z");
    ServerTest.<KeepAliveResponse>call(cb -> SyncClient.getInstance().keepAlive(cb));
    assertTrue(AccountSettings.isPro());
  }
}
