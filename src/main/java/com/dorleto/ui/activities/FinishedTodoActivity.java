package com.dorleto.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.common.util.DateUtils2;
import com.dorleto.adapter.ModeSpinnerAdapter;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.GoalPreferenceKeys;
import com.dorleto.ui.activities.base.SwipeBackBaseActivity;
import com.dorleto.ui.fragments.DeletedTodoFragment;
import com.dorleto.ui.fragments.FinishedTodoFragment;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.listview.OverScrollLinearLayoutManager;

import java.util.Arrays;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class FinishedTodoActivity extends SwipeBackBaseActivity
        implements AdapterView.OnItemSelectedListener, SwipeBackLayout.SwipeBackHandler {


    private FinishedTodoFragment finishedFragment;

    private DeletedTodoFragment deletedFragment;

    /**
     * The shown fragment's layout manager, set by updateFragments; null before the first onResume,
     * which canSwipeBack treats as swipeable.
     */
    private OverScrollLinearLayoutManager layoutManager;

    public enum TodoListMode {
        FINISHED, DELETED
    }


    /**
     * FINISHED matches spinner position 0, which the spinner shows first.
     */
    private TodoListMode currentMode = TodoListMode.FINISHED;


    private Spinner filterSpinner;
    private MenuItem emptyMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_todo);

        Toolbar toolbar = ActivityStyler.setupToolbar(this);
        View v = LayoutInflater.from(this).inflate(R.layout.toolbar_spinner, toolbar, false);
        // The spinner view is inflated without attaching and then added to the toolbar at full
        // width and height.
        toolbar.addView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        ModeSpinnerAdapter modeSpinnerAdapter = new ModeSpinnerAdapter(this);
        filterSpinner = (Spinner) v.findViewById(R.id.toolbar_spinner);

        // Order matters: onItemSelected maps index 0 to FINISHED and index 1 to DELETED.
        modeSpinnerAdapter.setItems(
                Arrays.asList(getString(R.string.core_common_completed), getString(R.string.core_common_deleted)));
        filterSpinner.setAdapter(modeSpinnerAdapter);
        filterSpinner.setOnItemSelectedListener(this);

        setupFragments();
        // Swipe-back tracks the bottom edge, and this activity is the handler asked before and
        // after each swipe.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
        setupSwipeBack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateFragments();
    }

    /**
     * Each call adds new instances of both fragments to the same holder; visibility is handled
     * later by updateFragments.
     */
    private void setupFragments() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        finishedFragment = new FinishedTodoFragment();
        deletedFragment = new DeletedTodoFragment();

        transaction.add(R.id.fragment_holder, finishedFragment);
        transaction.add(R.id.fragment_holder, deletedFragment);

        transaction.commit();
    }

    /**
     * layoutManager must follow the visible fragment, because canSwipeBack() and onSwipeFinished()
     * act on it. emptyMenuItem is null until the menu is inflated. The clear item shows only in
     * DELETED mode.
     */
    private void updateFragments() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (currentMode) {
            case FINISHED:
                finishedFragment.reload();
                transaction.hide(deletedFragment);
                transaction.show(finishedFragment);
                layoutManager = finishedFragment.getLayoutManager();
                if (emptyMenuItem != null) {
                    emptyMenuItem.setVisible(false);
                }
                break;
            case DELETED:
                deletedFragment.refresh();
                transaction.hide(finishedFragment);
                transaction.show(deletedFragment);
                layoutManager = deletedFragment.getLayoutManager();
                if (emptyMenuItem != null) {
                    emptyMenuItem.setVisible(true);
                }
                break;
        }

        transaction.commit();
    }

    private boolean isCurrentListEmpty() {
        switch (currentMode) {
            case FINISHED:
                return finishedFragment.isEmpty();
            case DELETED:
                return deletedFragment.isEmpty();
        }
        // Reached by no current mode, since both enum values return above; it completes the method
        // for the compiler.
        return true;
    }

    @Override
    public boolean canSwipeBack() {
        // && binds before ||: swipe is allowed when the list is empty, no manager is known, or the
        // first fully visible item is 0 while pulling down. Example: with item 3 at the top,
        // position 3 fails, so swipe is blocked.
        return isCurrentListEmpty() || layoutManager == null
                || layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && layoutManager.isPullingDown();
    }

    @Override
    public void onSwipeFinished() {
        if (layoutManager != null) {
            // Clears the pull-down flag so the next swipe needs a fresh pull from the top.
            layoutManager.setPullingDown(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.finished_todo_activity_menu, menu);
        emptyMenuItem = menu.findItem(R.id.empty_todo_item);
        // Starts hidden; updateFragments shows it after this point only in DELETED mode.
        emptyMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeWithAnimation();
        } else if (id == R.id.empty_todo_item) {
            // Clearing runs only through the callback handed to the clear dialog.
            ActivityHelper.showClearDialog(this, () -> clearDeletedTodos());

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    void clearDeletedTodos() {
        // Both timestamps come from separate now() calls, then the deleted fragment is emptied.
        GoalPreferenceKeys.setLastEmptyTrashAt(DateUtils2.now());
        GoalPreferenceKeys.setEmptyTrashUpdatedAt(DateUtils2.now());
        deletedFragment.clearAll();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the exit animation; every key, back included, returns false without
        // reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
        }
        return false;
    }

    private void closeWithAnimation() {
        finish();
        // Called after finish so the exit uses these animations.
        overridePendingTransition(R.anim.swipeback_stack_to_front,
                R.anim.slide_buttom_out);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Any non-zero index is refused for non-pro accounts; currentMode stays as it was and only
        // the spinner moves back.
        if (!AccountSettings.isPro() && i != 0) {
            filterSpinner.setSelection(0);
            ActivityHelper.showProDialog(this, false);

        } else {
            // Indices other than 0 or 1 keep the current mode but still refresh the fragments.
            switch (i) {
                case 0:
                    currentMode = TodoListMode.FINISHED;
                    break;
                case 1:
                    currentMode = TodoListMode.DELETED;
                    break;
            }
            updateFragments();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
