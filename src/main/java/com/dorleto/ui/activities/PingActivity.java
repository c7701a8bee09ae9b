/*
 * Measures latency to a set of servers and lets the user pick one, or an automatic choice, as the
 * address stored in AppSettings. runPingTest clears the list, puts the automatic row at position 0
 * and subscribes to PingService.pingServers. Each reply goes through addResult, which may move the
 * selection, and the stream ends in hideProgress or showError. The selection lives only in the
 * adapter's selectedIndex, which tap handling, addResult and save all share.
 */
package com.dorleto.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.crashlytics.android.Crashlytics;
import com.dorleto.android.R;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.ping.PingResult;
import com.dorleto.utils.ping.PingService;
import com.dorleto.utils.ping.PingTarget;
import com.dorleto.views.ActivityStyler;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class PingActivity extends BaseActivity2 {
    private PingResultAdapter adapter;
    @BindView(R.id.toolbar_progress_view)
    ProgressView progressView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Subscription of the run in progress; runPingTest cancels it before starting a new one, and
     * onDestroy cancels it for good.
     */
    private rx.Subscription pingSubscription;
    /** Set when the user taps a row; a faster reply then no longer moves the highlight. */
    private boolean rowTapped;
    /**
     * Tapping row 0 turns automatic mode on and any other row turns it off, so the setting changes
     * at once, before save is pressed.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The first row stands for the automatic choice
            AppSettings.setAutoSelect(position == 0);
            rowTapped = true;
            PingActivity.this.adapter.selectPosition(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        ButterKnife.bind(this);
        ActivityStyler.setupToolbar(this);

        adapter = new PingResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(itemClickListener);

        runPingTest();
    }

    @OnClick
    void runPingTest() {
        progressView.setVisibility(View.VISIBLE);

        // Cancelling first keeps replies of an older run from being added to the list built below.
        if (pingSubscription != null) {
            pingSubscription.unsubscribe();
        }
        // setNewData also resets selectedIndex to -1, so a highlight from the previous run does
        // not carry over.
        adapter.setNewData(new ArrayList<PingResult>());
        rowTapped = false;

        // Row 0 is the automatic row; it gets a result only in automatic mode, through addResult.
        PingTarget item = new PingTarget("", 0f);
        adapter.addData(item);
        if (AppSettings.isAutoSelect()) {
            adapter.selectPosition(0);
        }

        // Each reply goes to addResult together with the automatic row, an error goes to
        // showError, and normal completion hides the progress view.
        pingSubscription = PingService.pingServers()
            .subscribe(
                pingResult -> addResult(item, pingResult),
                this::showError,
                this::hideProgress
            );
    }

    /**
     * Each reply is appended. If nothing is selected yet, or the reply is faster than the selected
     * row, it wins. In auto mode the auto row takes over its result; otherwise the highlight jumps
     * to the new last row, unless the user has tapped a row.
     */
    void addResult(PingTarget item, PingResult pingResult) {
        adapter.addData(pingResult);
        // A comparator result below zero means the new reply is faster. Example without automatic
        // mode: the first reply, at row 1, is selected because nothing was; a later 200 ms reply
        // leaves a 120 ms selection alone, while an 80 ms reply at row 3 moves the highlight there
        // unless a row was tapped.
        if (adapter.getSelectedItem() == null
            || PingResult.latencyComparator().compare(pingResult, adapter.getSelectedItem()) < 0) {

            if (AppSettings.isAutoSelect()) {
                item.setResult(pingResult);
                adapter.notifyDataSetChanged();
            } else if (!rowTapped) {
                adapter.selectPosition(adapter.getItemCount() - 1);
            }
        }
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * After an error the stream sends no completion, so the progress view is hidden here as well.
     */
    void showError(Throwable e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        Crashlytics.logException(e);
        hideProgress();
    }

    void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @OnClick
    void save() {
        if (adapter.getSelectedItem() != null) {
            AppSettings.setSelectedAddress(adapter.getSelectedItem().getAddress());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Late replies of a run still going would touch the views of this finished screen.
        pingSubscription.unsubscribe();
    }

    /**
     * Adds a single highlighted row to the list; selectedIndex is -1 when nothing is selected.
     */
    class PingResultAdapter extends BaseQuickAdapter<PingResult, BaseViewHolder> {
        private int selectedIndex = -1;

        PingResultAdapter() {
            super(R.layout.row_ping_result, null);
        }

        /**
         * Both the old and the new position are redrawn, so the old row loses its highlight and
         * the new one gains it.
         */
        void selectPosition(int position) {
            int previous = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(previous);
            notifyItemChanged(position);
        }

        PingResult getSelectedItem() {
            return selectedIndex >= 0 && selectedIndex < getItemCount()
                ? getItem(selectedIndex) : null;
        }

        @Override
        public void setNewData(List<PingResult> data) {
            super.setNewData(data);
            selectedIndex = -1;
        }

        @Override
        protected void convert(BaseViewHolder helper, PingResult item) {
            final boolean isSelected = selectedIndex == helper.getLayoutPosition();
            helper.setText(R.id.tv_address, item.getAddress());
            // The error and latency columns exclude each other: a row with an error shows no time,
            // and a row without one shows no error text.
            helper.setText(R.id.tv_error, item.hasError() ? item.getError() : "");
            helper.setText(R.id.tv_time, item.hasError() ? "" : String.format("%s ms", item.getLatency()));
            helper.setTextColor(R.id.tv_address,
                DimensionUtils.getColorFromAttr(PingActivity.this,
                    isSelected ? R.attr.mainWhiteTextColor : R.attr.mainTextColor));
            helper.setTextColor(R.id.tv_time,
                DimensionUtils.getColorFromAttr(PingActivity.this,
                    isSelected ? R.attr.mainWhiteTextColor : R.attr.mainTextColor));
            helper.setTextColor(R.id.tv_error,
                DimensionUtils.getColorFromAttr(PingActivity.this,
                    isSelected ? R.attr.mainWhiteTextColor : R.attr.colorControlActivated));

            if (isSelected) {
                helper.getConvertView().setBackgroundColor(
                    DimensionUtils.getColorFromAttr(PingActivity.this, R.attr.colorAccent));
            } else {
                // Recycled row views may still carry the accent color, so unselected rows have
                // their default background set again.
                helper.getConvertView().setBackgroundResource(
                    DimensionUtils.getResourceIdFromAttr(PingActivity.this,
                        android.R.attr.selectableItemBackground, -1));
            }
        }

    }
}
