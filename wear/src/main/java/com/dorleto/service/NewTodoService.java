/*
 * Sends shared text from the watch to every connected node as a message. IntentService runs
 * onHandleIntent on a worker thread, one intent at a time, so the blocking await calls here do not
 * hold up the UI.
 */
package com.dorleto.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;

/** Sends the text shared to the watch app (extra new_todo_desc) to the phone as a new todo, path "/new-todo". */
public class NewTodoService extends IntentService {
  public NewTodoService() {
    super("NewTodoService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    byte[] desc = intent.getStringExtra("new_todo_desc").getBytes(StandardCharsets.UTF_8);
    GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
    client.connect();
    // Each connected node gets the same bytes. With no node connected, the loop sends nothing and
    // the text is dropped.
    for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes()) {
      Wearable.MessageApi.sendMessage(client, node.getId(), "/new-todo", desc).await();
    }
    client.disconnect();
  }
}
