/*
 * Shows a lock-screen page above the keyguard using a two-page ViewPager; swiping from the first
 * page to the second leaves this screen and opens either the pomo submission screen or the main
 * screen, depending on PomoSettings. Intent extras decide whether the screen is turned on and
 * whether the first page is told the break is over. That flag is kept in breakOver and passed to
 * the first fragment through the inner adapter. The back key is swallowed, so the user leaves
 * through the pager swipe or the swipe-back edges.
 */
package com.dorleto.ui.activities.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dorleto.android.R;
import com.dorleto.setting.PomoSettings;
import com.dorleto.ui.activities.MainActivity;
import com.dorleto.ui.activities.SubmitPomoActivity;
import com.dorleto.ui.activities.helper.DecorViewHelper;
import com.dorleto.utils.ActivityUtils;
import com.dorleto.utils.ui.LocaleHelper;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LockScreenActivity extends SwipeBackActivity {

    /**
     * Set once in onCreate from the "is_break_over" extra, before the adapter is created, and
     * handed to page 0 as a fragment argument under the same key.
     */
    private boolean breakOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);
        // These flags let the window appear above the keyguard and dismiss a non-secure keyguard;
        // they are added before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Turning the screen on is opt-in: with no extras, or without a true "turn_screen_on"
        // extra, the flag is not added.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("turn_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("is_break_over", false)) {
            breakOver = true;
        }

        setContentView(R.layout.activity_lock_screen);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new LockScreenPagerAdapter(getSupportFragmentManager()));
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only when the pager has settled exactly on page 0 (offset 0) is the swipe-back
                // layout's flag reset to false; mid-scroll positions leave it untouched.
                if (position == 0 && positionOffset == 0) {
                    getSwipeBackLayout().setShouldDisableTempInterceptTouch(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to the second page leaves the lock screen
                if (position == 1) {
                    // The choice is made at swipe time: if PomoSettings.shouldSubmitPomo() is true
                    // the submission screen opens, otherwise the main screen via its intent
                    // factory; finish() follows either way, so the lock screen does not stay on
                    // the back stack.
                    if (PomoSettings.shouldSubmitPomo()) {
                        startActivity(new Intent(LockScreenActivity.this, SubmitPomoActivity.class));
                    } else {
                        startActivity(MainActivity.createIntent(LockScreenActivity.this));
                    }
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swipe-back is tracked from the left, right and bottom edges; the top edge is left out.
        getSwipeBackLayout().setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT | SwipeBackLayout.EDGE_RIGHT | SwipeBackLayout.EDGE_BOTTOM);
        DecorViewHelper.apply(getWindow().getDecorView(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.onActivityResumed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it cannot close the lock screen; every other key
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Supplies two pages: position 0 is a LockScreenFragment carrying breakOver, and position 1 is
     * a LockScreenHintFragment whose selection makes the activity leave.
     */
    public class LockScreenPagerAdapter extends FragmentPagerAdapter {

        public LockScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    fragment = new LockScreenFragment();
                    bundle.putBoolean("is_break_over", breakOver);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new LockScreenHintFragment();
                    break;
                default:
                    // Not reached while getCount returns 2; any other position would get a
                    // LockScreenFragment without the break-over argument.
                    fragment = new LockScreenFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pages have no titles, so an empty string is returned for every position.
            return "";
        }
    }


}
