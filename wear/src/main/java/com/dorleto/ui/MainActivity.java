/*
 * Serves as the watch's home screen, a pager of reply pages. On each resume it first checks the
 * pomodoro state stored in Prefs and forwards to the countdown or finish screen when one applies.
 * An incoming plain-text share is instead stripped of line breaks and handed to NewTodoService,
 * and the screen closes. When the Wearable client connects and FirstInitPrefs reports no first
 * init, a background task asks every connected node for a sync on "/wear-need-sync". A successful
 * send sets that flag, so later connections skip the sync. While resumed, the screen is registered
 * with GlobalContext.
 */
package com.dorleto.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dorleto.android.R;
import com.dorleto.service.NewTodoService;
import com.dorleto.ui.pager.ReplyPagerAdapter;
import com.dorleto.utils.FirstInitPrefs;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.Logger;
import com.dorleto.utils.Prefs;

import java.util.Collection;
import java.util.HashSet;

@SuppressWarnings("deprecation")
public class MainActivity extends WearableActivity {

    private GridViewPager pager;
    private GoogleApiClient apiClient;

    /**
     * Sends an empty message to one node. Only a successful status sets FirstInitPrefs, so a
     * failed send leaves the flag unset and the next onConnected tries again. The status is logged
     * in both cases.
     */
    private void sendSyncRequest(String nodeId) {
        Wearable.MessageApi.sendMessage(apiClient, nodeId,"/wear-need-sync", null).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(
                            MessageApi.SendMessageResult sendMessageResult) {
                        if (sendMessageResult.getStatus().isSuccess()) {
                            FirstInitPrefs.setFirstInit(true);
                        }
                        Logger.log("sendMessageResult.getStatus().isSuccess() " +sendMessageResult.getStatus().isSuccess());
                    }
                }
        );
    }

    /**
     * Needed because getNodeIds blocks on await(); each connected node gets its own request, and
     * none are sent when no node is connected.
     */
    private class SyncNodesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (String nodeId : getNodeIds()) {
                sendSyncRequest( nodeId);
            }
            return null;
        }
    }


    /**
     * changeStateIfNecessary runs first, so a run whose finish time has passed is routed by its
     * finished state. Each forwarding branch finishes this screen. Any other state, such as 4
     * after a break ends, leaves the user here.
     */
    private void routeToCurrentState(){
        changeStateIfNecessary();
        // states 1 and 2 show the countdown, state 3 the finish screen
        switch (Prefs.getState()){
            case 1:
                startActivity(new Intent(this,SingleRunningActivity.class));
                finish();
                break;
            case 2:
                startActivity(new Intent(this,SingleRunningActivity.class));
                finish();
                break;
            case 3:
                startActivity(new Intent(this,FinishActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    // moves a running state whose finish time has passed on to its finished state
    private void changeStateIfNecessary() {
        // For example, state 1 with a finish time of 1000 ms, read at 1500 ms, becomes 3, which
        // routeToCurrentState sends to FinishActivity. State 2 becomes 4, which has no screen to
        // forward to. A finish time equal to now already counts as passed.
        switch (Prefs.getState()){
            case 1:
                if (Prefs.getFinishTime() <= System.currentTimeMillis()) {
                    Prefs.setState(3);
                }
                break;
            case 2:
                if (Prefs.getFinishTime() <= System.currentTimeMillis()) {
                    Prefs.setState(4);
                }
                break;
            default:
                break;
        }
    }

    private Collection<String> getNodeIds() {
        HashSet<String> results = new HashSet<>();
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(apiClient).await();
        for (Node node : result.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }

    @Override
    public void onEnterAmbient(Bundle bundle)
    {
        super.onEnterAmbient(bundle);

        Logger.log( "onEnterAmbient");
    }

    @Override
    public void onExitAmbient()
    {
        super.onExitAmbient();

        Logger.log("onExitAmbient");
    }

    /**
     * Callable from any thread: runOnUiThread sets a freshly built ReplyPagerAdapter, replacing
     * the current pages.
     */
    public void refreshAdapter(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(new ReplyPagerAdapter(MainActivity.this,getFragmentManager()));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Resources res = getResources();
        pager = (GridViewPager) findViewById(R.id.pager);
        // WindowInsets and this listener exist from API 20, so older devices keep the default page
        // margins.
        if(Build.VERSION.SDK_INT >= 20){
            pager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Adjust page margins:
                    //   A little extra horizontal spacing between pages looks a bit
                    //   less crowded on a round display.
                    final boolean round = insets.isRound();
                    int rowMargin = res.getDimensionPixelOffset(R.dimen.page_row_margin);
                    int colMargin = res.getDimensionPixelOffset(round ?
                            R.dimen.page_column_margin_round : R.dimen.page_column_margin);
                    pager.setPageMargins(rowMargin, colMargin);
                    pager.onApplyWindowInsets(insets);
                    return insets;
                }
            });
        }

        pager.setAdapter(new ReplyPagerAdapter(this,getFragmentManager()));
        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        dotsPageIndicator.setPager(pager);

        String action = getIntent().getAction();
        String type = getIntent().getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String todo = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                if (todo != null) {
                    // Both line-break characters are removed, so "buy\r\nmilk" reaches
                    // NewTodoService as "buymilk".
                    todo = todo.replaceAll("\r", "");
                    todo = todo.replaceAll("\n", "");
                    Intent intent = new Intent(this,NewTodoService.class);
                    intent.putExtra("new_todo_desc",todo);
                    startService(intent);
                    // finish() does not return from onCreate, so the client below is still built
                    // and is there for onDestroy to disconnect.
                    finish();
                }
            }
        }
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if(!FirstInitPrefs.isFirstInit())
                            new SyncNodesTask().execute();
                    }
                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }
        ).addOnConnectionFailedListener(
                new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                }
        ).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        apiClient.disconnect();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again on resume, so GlobalContext holds this activity only
        // while it is in the foreground.
        GlobalContext.setMainActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing runs on every resume, not only on create, so coming back here after a timer has
        // expired still forwards to the matching screen.
        routeToCurrentState();
        GlobalContext.setMainActivity(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
