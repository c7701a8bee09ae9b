/*
 * Hosts the pomo preferences fragment and, when wear support is on in AppSettings, connects a
 * Google API client to Wearable so durations can be pushed to watches. On destroy, a background
 * task reads the pomo, break and long-break durations from PomoSettings and sends them to each
 * connected node on the "/duration-info" path, then disconnects the client. The node list and each
 * send use blocking await() calls, which is why that work runs in the AsyncTask and not on the
 * main thread. The fragment is refreshed on every resume.
 */
package com.dorleto.ui.activities.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.common.util.PayloadBuilder;
import com.dorleto.android.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dorleto.setting.AppSettings;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.views.ActivityStyler;

import java.util.Collection;
import java.util.HashSet;

import timber.log.Timber;

public class PomoPrefActivity extends BaseActivity2 {

    private PomoPrefFragment prefFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityStyler.apply(this);
        prefFragment = new PomoPrefFragment();
        this
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_holder, prefFragment)
                .commit();

        // The client is built and connected only when wear is enabled; onDestroy tests wearClient
        // for null to decide whether to send anything.
        if (AppSettings.isWearEnabled()) {
            wearClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }
                    })
                    .addOnConnectionFailedListener(connectionResult -> {
                    })
                    .build();
            wearClient.connect();
        }

    }

    /**
     * Null unless AppSettings.isWearEnabled() returned true in onCreate.
     */
    private GoogleApiClient wearClient;
    /**
     * Holds the task started in onDestroy.
     */
    private SendDurationTask sendTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Send the current durations to the connected wear nodes
        if (wearClient != null) {
            // The send starts after super.onDestroy, in a task that keeps using wearClient; the
            // client is disconnected only at the end of that task.
            sendTask = new SendDurationTask();
            sendTask.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so prefFragment must exist already; onCreate
        // assigns it before any resume can happen.
        prefFragment.refresh();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Blocks until the connected-node list arrives, so it must be called off the main thread; ids
     * go into a set, so a repeated id appears once, and with no nodes the set is empty.
     */
    private Collection<String> getConnectedNodeIds() {
        HashSet<String> results = new HashSet<>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(wearClient).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    /**
     * Sends on path "/duration-info" and waits for the result, which goes to onMessageResult.
     */
    private void sendDuration(String nodeId, byte[] bytes) {

        // await() holds the calling background thread until this one send completes, so nodes are
        // messaged one after another.
        onMessageResult(Wearable.MessageApi.sendMessage(wearClient, nodeId, "/duration-info", bytes).await());

    }

    /**
     * Runs once per message sent. It logs whether the send succeeded.
     */
    void onMessageResult(MessageApi.SendMessageResult sendMessageResult) {
        Timber.d("result: %s", sendMessageResult.getStatus().isSuccess());

        if (!sendMessageResult.getStatus().isSuccess()) {
        }
    }

    private class SendDurationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            for (String id : getConnectedNodeIds()) {
                // The three-duration payload is rebuilt from PomoSettings for each node at send
                // time.
                sendDuration(id, PayloadBuilder.buildDurations(PomoSettings.getPomoDuration(), PomoSettings.getBreakDuration(),
                        PomoSettings.getLongBreakDuration()));
                if (sendTask != null) {
                    sendTask.cancel(false);
                    sendTask = null;
                }
            }
            // Once every node has had its message, or at once when none is connected.
            wearClient.disconnect();
            return null;
        }
    }


}
