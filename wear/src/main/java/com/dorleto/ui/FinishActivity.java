package com.dorleto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.dorleto.android.R;
import com.dorleto.ui.pager.PomodoroPagerAdapter;
import com.dorleto.utils.Notifications;
import com.dorleto.utils.Prefs;
import com.common.util.PayloadBuilder;

import java.util.Collection;
import java.util.HashSet;

import xyz.fenvaria.wear.reply.WearableReplyActivity;

@SuppressWarnings("deprecation")
public class FinishActivity extends Activity {

    private GoogleApiClient apiClient;
    /**
     * The reply being sent; while it runs, the client stays connected after this screen closes.
     */
    private AsyncTask<String, Void, Void> submitTask;

    /**
     * Starts the break and then opens the countdown. The countdown reads its finish time and state
     * from Prefs when it resumes, so the break is started first.
     */
    private void goToSingleRunning() {
        Notifications.startBreak(FinishActivity.this);
        Intent intent = new Intent();
        intent.setClass(FinishActivity.this, SingleRunningActivity.class);
        // NO_ANIMATION here and overridePendingTransition(0, 0) after finish() together suppress
        // both the enter and the exit animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        FinishActivity.this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * "Skip" moves on to the countdown without submitting. Cancel only closes the dialog and
     * leaves this screen open.
     */
    private void showSubmitFailedDialog(Activity activity) {
        AlertDialog.Builder builder;
        builder= new AlertDialog.Builder(activity);
        builder.setTitle("Submit Failed").setMessage("Would you like to skip submit?")
                .setPositiveButton("Skip", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        goToSingleRunning();
                    }
                }
                ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                return;
            }
        }
        );
        builder.show();
    }

    /**
     * The send runs in the background and is not waited for; this screen moves on at once. The
     * pomo's times are taken here, before the break that follows replaces them in Prefs.
     */
    private void submitTodo(String msg){
        submitTask = new SubmitTodoTask(Prefs.getStartTime(), Prefs.getFinishTime()).execute(msg);
        goToSingleRunning();
    }


    /**
     * Runs off the main thread because getNodeIds() blocks on await(). params[0] is the reply
     * text.
     */
    private class SubmitTodoTask extends AsyncTask<String, Void, Void>{
        private final long startTime;
        private final long finishTime;

        SubmitTodoTask(long startTime, long finishTime) {
            this.startTime = startTime;
            this.finishTime = finishTime;
        }

        @Override
        protected Void doInBackground(String... params) {

            for (String nodeId : getNodeIds()) {
                // Every node gets a payload built from the same text and the pomo's start and
                // finish times.
                byte[] task = PayloadBuilder.newTodoToByteArray(params[0], startTime, finishTime);
                sendToNodes(nodeId,task);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            apiClient.disconnect();
        }
    }

    /**
     * Sends to path "/new-pomo". Any node that fails shows its own dialog while this screen is
     * open, so several failing nodes can show several dialogs.
     */
    private void sendToNodes(String nodeId, byte[] bytes){
        Wearable.MessageApi.sendMessage(apiClient,nodeId, "/new-pomo", bytes).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(
                            MessageApi.SendMessageResult sendMessageResult) {
                        if(!sendMessageResult.getStatus().isSuccess() && !isFinishing()){
                            showSubmitFailedDialog(FinishActivity.this);
                        }
                    }
                }
        );
    }


    /**
     * Blocks until the connected-node list arrives, so it must not run on the main thread. The
     * HashSet drops duplicate ids. With no node connected the set is empty, nothing is sent and no
     * dialog appears.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = WearableReplyActivity.getResultText(data);
        // Null or "" counts as no reply and opens the skip dialog instead of sending.
        if(TextUtils.isEmpty(message)){
            showSubmitFailedDialog(this);
            return;
        }else{
            submitTodo(message);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the finish screen appear over the keyguard and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_finish);

        final Resources res = getResources();
        final GridViewPager pager = (GridViewPager) findViewById(R.id.pager);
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
                // A listener replaces the view's own inset handling, so the insets are passed on
                // to the pager explicitly.
                pager.onApplyWindowInsets(insets);
                return insets;
            }
        });

        pager.setAdapter(new PomodoroPagerAdapter(this,getFragmentManager()));
        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        dotsPageIndicator.setPager(pager);

        // The client is connected in onStart and disconnected in onDestroy, or by a reply's send
        // once it is done. Every callback is left empty.
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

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
        if (submitTask == null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect() runs on every start; the client is released in onDestroy or after a reply's
        // send.
        apiClient.connect();
    }
}
