/*
 * Runs three local steps, then the inherited FastSyncResponse storing.
 */
package com.dorleto.sync.response.dorleto;

import com.dorleto.data.PomoRepository;
import com.dorleto.data.TodoRepository;
import com.dorleto.utils.GlobalContext;

/**
 * The reply to a full sync. The server has stored every change that was sent, so the local
 * records are clean again before the other devices' changes are applied.
 */
public class SyncResponse extends FastSyncResponse {
  @Override
  public void doIfNotError() {
    GlobalContext.onSyncFinished();
    TodoRepository.getInstance().setAllDirty(false);
    PomoRepository.getInstance().setAllDirty(false);
    // Kept last so the received changes land on records already marked clean; if it ran first, the
    // flags would be cleared after those changes.
    super.doIfNotError();
  }
}
