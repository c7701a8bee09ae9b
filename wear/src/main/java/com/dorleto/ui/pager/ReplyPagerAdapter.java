/*
 * Feeds a wearable grid pager with a single row holding one progress fragment, created in the
 * constructor. Row and column queries go through the rows list and the inner row holder, so only
 * row 0, column 0 is a valid position, and other indices throw from the list. Every row and page
 * gets the same dark background drawable.
 */
package com.dorleto.ui.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.dorleto.ui.ProgressFragment;

import java.util.ArrayList;
import java.util.List;

public class ReplyPagerAdapter extends FragmentGridPagerAdapter {
    private final Context context;
    private List<FragmentRow> rows;

    private ColorDrawable background;
    private ColorDrawable transparentBackground;

    public ReplyPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
        rows = new ArrayList<FragmentRow>();
        // The row constructor takes any number of fragments; given one here, getColumnCount(0)
        // returns 1.
        rows.add(new FragmentRow(createProgressFragment()));

        // Both color drawables are resolved once from platform colors and then reused on every
        // call.
        background = new ColorDrawable(context.getResources().getColor(android.R.color.background_dark));
        transparentBackground = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
    }

    private Fragment createProgressFragment() {
        return new ProgressFragment();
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
    public Drawable getBackgroundForPage(int row, int col) {
        return background;
    }


    /**
     * Column index equals a position in this list, in the order the fragments were given to the
     * constructor.
     */
    private class FragmentRow {
        final List<Fragment> fragments = new ArrayList<Fragment>();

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
