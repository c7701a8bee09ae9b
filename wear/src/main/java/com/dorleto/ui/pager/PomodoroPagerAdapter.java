/*
 * Feeds a wearable grid pager with a fixed grid of one row holding two fragments, all built once
 * in the constructor. The grid asks for row count, column count and the fragment at a position,
 * and each answer is read from the rows list through the inner row holder. Any row other than 0,
 * or any column beyond 1, throws the list's index exception. The same dark drawable is returned
 * for every row and every page.
 */
package com.dorleto.ui.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.dorleto.ui.FinishListenerFactory;
import com.dorleto.ui.GiveUpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One row with two columns: the submit page at column 0 and the give-up page at column 1.
 */
public class PomodoroPagerAdapter extends FragmentGridPagerAdapter {

    /**
     * Filled only in the constructor, so the grid's shape never changes after creation.
     */
    private List<FragmentRow> rows = new ArrayList<>();
    private ColorDrawable background;

    public PomodoroPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        rows.add(new FragmentRow(createSubmitFragment(), createGiveUpFragment()));
        // Resolved once from the platform dark color, so both background methods return this same
        // drawable instance.
        background = new ColorDrawable(context.getResources().getColor(android.R.color.background_dark));
    }

    private Fragment createSubmitFragment() {
        return new FinishListenerFactory();
    }

    private Fragment createGiveUpFragment() {
        return new GiveUpFragment();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount(int row) {
        return rows.get(row).getCount();
    }

    @Override
    public Fragment getFragment(int row, int col) {
        return rows.get(row).getFragment(col);
    }

    @Override
    public Drawable getBackgroundForRow(int row) {
        return background;
    }

    @Override
    public Drawable getBackgroundForPage(int row, int page) {
        return background;
    }


    /**
     * Keeps a row's fragments in the order they were passed in, so a column index is simply a
     * position in this list.
     */
    private class FragmentRow {
        final List<Fragment> fragments = new ArrayList<>();

        public FragmentRow(Fragment... fs) {
            for (Fragment f : fs) {
                addFragment(f);
            }
        }

        public int getCount() {
            return fragments.size();
        }

        Fragment getFragment(int i) {
            return fragments.get(i);
        }

        public void addFragment(Fragment f) {
            fragments.add(f);
        }
    }
}
