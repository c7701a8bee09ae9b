/*
 * Offers a give-up button that ends the running timer on the watch and on every connected node,
 * then returns to MainActivity. A tap starts a background task that looks up connected node IDs
 * and sends each one a "/stop/timer" message. It also sends the STOP broadcast to StopReceiver
 * locally and finishes the host activity. The GoogleApiClient is built in onCreateView and
 * connected in onStart. It is disconnected in onDestroy, or, once a tap has started the task, by
 * that task when it completes.
 */
package com.dorleto.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dorleto.android.R;
import com.dorleto.broadcasts.StopReceiver;

import java.util.Collection;
import java.util.HashSet;

public class GiveUpFragment extends Fragment {

    private GoogleApiClient apiClient;
    /**
     * The stop being sent; while it runs, the client stays connected after this page is destroyed.
     */
    private AsyncTask<Void, Void, Void> stopTimerTask;

    /**
     * Blocks on await() until the connected-node query returns, so it is called from
     * doInBackground only; the HashSet keeps each node ID once.
     */
    private Collection<String> getNodeIds() {
        HashSet<String> results = new HashSet<>();
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(apiClient).await();
        for (Node node : result.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }

    private void sendStopMessage( String nodeId) {
        // Sends a message with no payload on path "/stop/timer" to one node; the result callback
        // takes no action on either outcome.
        Wearable.MessageApi.sendMessage(apiClient, nodeId, "/stop/timer", null).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(
                            MessageApi.SendMessageResult sendMessageResult) {
                        if (sendMessageResult.getStatus().isSuccess()) {
                        }
                    }
                }
        );

    }


    private class StopTimerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // One send per connected node; with none connected nothing is sent and the task goes
            // straight to onPostExecute.
            for (String nodeId : getNodeIds()) {
                sendStopMessage(nodeId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after every send has been queued, releasing the client that
            // onDestroy left connected because stopTimerTask was set.
            apiClient.disconnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_give_btn, container, false);
        final ImageButton giveUpButton = (ImageButton) rootView.findViewById(R.id.give_up_btn);
        giveUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started before the activity finishes, so onDestroy sees stopTimerTask
                        // set and keeps the client connected for the sends.
                        stopTimerTask = new StopTimerTask().execute();
                        Intent intent = new Intent(
                                GiveUpFragment.this.getActivity(),
                                StopReceiver.class);
                        intent.setAction("com.dorleto.action.STOP");
                        // The local stop goes out as a broadcast to StopReceiver with action
                        // "com.dorleto.action.STOP", whatever becomes of the node messages.
                        getActivity().sendBroadcast(intent);
                        Intent mainIntent = new Intent(
                                GiveUpFragment.this.getActivity(),
                                MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // MainActivity opens with no animation, and overridePendingTransition(0,
                        // 0) also suppresses the closing transition of the finished host.
                        startActivity(mainIntent);
                        GiveUpFragment.this.getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }

                }
                );

        // Built here because onCreateView runs before onStart, so the client exists when onStart
        // connects it; every callback is empty.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Wearable.API).addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(
                                    Bundle bundle) {
                            }

                            @Override
                            public void onConnectionSuspended(
                                    int i) {
                            }

                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(
                                    ConnectionResult connectionResult) {
                            }

                        }
                ).build();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with connect() in onStart; a stop still being sent disconnects once it is done.
        if (stopTimerTask == null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

}
