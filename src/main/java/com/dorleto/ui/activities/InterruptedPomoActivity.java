/*
 * Lists interrupted pomos from PomoRepository under one header row per day, and lets the user edit
 * a pomo's note or delete it with an undo offer. Each time, refresh() reloads the pomos, turns
 * them into header and pomo HistoryRows through groupByDate, and hands the rows to the adapter. It
 * runs at the end of onCreate and again after every note edit, delete and restore, so the list
 * always shows the repository's current state. The back key and the home button both leave through
 * exitWithAnimation, which pairs finish() with a slide-out transition.
 */
package com.dorleto.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorleto.android.R;
import com.dorleto.data.PomoRepository;
import com.dorleto.model.HistoryRow;
import com.dorleto.pomo.Pomo;
import com.dorleto.model.PomoHistoryAdapter;
import com.dorleto.ui.activities.base.SwipeBackBaseActivity;
import com.dorleto.utils.CalendarDay;
import com.dorleto.utils.ActionSheetUtils;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.listview.FinishedPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class InterruptedPomoActivity extends SwipeBackBaseActivity implements AdapterView.OnItemClickListener {

    private FinishedPinnedSectionListView historyList;
    private PomoHistoryAdapter adapter;
    private TextView notFoundText;
    private View footerView;
    private LinearLayout emptyLayout;
    private MenuItem emptyTodoMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interrupted_pomo);

        ActivityStyler.apply(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footerView = inflater.inflate(
                R.layout.finished_todo_deleted_footview,
                null,
                false);
        emptyLayout = (LinearLayout) findViewById(R.id.finished_todo_empty_layout);
        historyList = (FinishedPinnedSectionListView) findViewById(R.id.finished_todo_listview);
        notFoundText = (TextView) findViewById(R.id.not_found_tv);

        // The adapter starts empty and gets its rows only from refresh().
        adapter = new PomoHistoryAdapter(this, R.layout.list_row_history_item, new ArrayList<>());
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);
        historyList.setShadowVisible(false);

        // swipe back from the bottom edge
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);

        refresh();
    }

    public void refresh() {

        setupListView(historyList);

        historyList.setVisibility(View.VISIBLE);

        List<HistoryRow> items = loadItems();
        // The list stays visible even when empty; the empty layout is shown alongside it only when
        // there are no interrupted pomos.
        emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        notFoundText.setText(getText(R.string.no_results_found));

        adapter.setItems(items);

        // onCreateOptionsMenu can run after the first refresh() from onCreate, so the menu item
        // may still be null here.
        if (emptyTodoMenuItem != null) {
            emptyTodoMenuItem.setVisible(false);
        }
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions include day header rows, and only pomo rows open the action sheet.
        HistoryRow historyRow = adapter.getRow(i);
        if (!historyRow.isPomo()) {
            return;
        }

        Pomo pomo = adapter.getPomo(i);
        ActionSheetUtils.showPomoActions(this,
                () -> editNote(pomo),
                () -> deletePomo(pomo));
    }

    void editNote(final Pomo pomo) {
        ActionSheetUtils.showNoteInput(this, pomo.getNote(), new ActionSheetUtils.InputCallback() {
            @Override
            public void onInput(String note) {
                pomo.setNote(note);
                // The pomo is flagged as modified before it is passed to the repository update,
                // and the list is refreshed afterwards so the new note appears.
                pomo.markModified();
                PomoRepository.getInstance().update(pomo);
                refresh();
            }

            @Override
            public void onCancel() {
                // cancel callback
            }
        });
    }

    void deletePomo(Pomo pomo) {
        // The row is removed from the list before the undo prompt appears, and the prompt keeps
        // the same Pomo object so restorePomo can put it back.
        PomoRepository.getInstance().delete(pomo);
        refresh();
        ActionSheetUtils.showUndo(this,
                pomo,
                view -> restorePomo(pomo, view));
    }

    void restorePomo(Pomo pomo, View view) {
        // The pomo is restored and the list reloaded, so the row comes back under its day header.
        PomoRepository.getInstance().restore(pomo);
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.finished_todo_activity_menu, menu);
        // The item is kept so refresh() can hide it again on later reloads.
        emptyTodoMenuItem = menu.findItem(R.id.empty_todo_item);
        emptyTodoMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                exitWithAnimation();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the custom transition, but false is returned for every key,
        // including back, so the event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
        }
        return false;
    }

    private void exitWithAnimation() {
        this.finish();
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.slide_buttom_out);
    }

    private List<HistoryRow> loadItems() {
        List<Pomo> pomos = PomoRepository.getInstance().getInterruptedPomos();
        return groupByDate(pomos);
    }

    /**
     * Runs of pomos with the same day get one header row, whose count is that run's length. It
     * assumes pomos for one day arrive next to each other: days [A, A, B] give header A (count 2),
     * pomo, pomo, header B (count 1), pomo, while [A, B, A] would give A twice. An empty list
     * returns no rows.
     */
    private List<HistoryRow> groupByDate(List<Pomo> pomos) {
        List<HistoryRow> historyRows = new ArrayList<>();

        int itemCount = 0;
        CalendarDay lastDay = null;
        HistoryRow currentSection = null;
        if (!pomos.isEmpty()) {
            Pomo firstPomo = pomos.get(0);
            lastDay = firstPomo.getDay();
            currentSection = new HistoryRow(lastDay);
            historyRows.add(currentSection);
        }

        for (Pomo pomo : pomos) {
            // lastDay is non-null inside the loop because the list being non-empty made the block
            // above set it.
            if (!lastDay.isSameDay(pomo.getDay())) {
                // The finished header gets its count only when the next day starts; the last
                // header is filled after the loop.
                currentSection.setCount(itemCount);
                itemCount = 0;
                currentSection = new HistoryRow(pomo.getDay());
                historyRows.add(currentSection);
            }
            historyRows.add(new HistoryRow(pomo));
            lastDay = pomo.getDay();
            itemCount++;
        }
        if (currentSection != null) {
            currentSection.setCount(itemCount);
        }

        return historyRows;
    }
}
