/*
 * Lets the user choose which launchable apps to block and turn app blocking on or off. On each
 * resume an RxJava Observable runs emitApps on the io scheduler, which queries launcher
 * activities, orders them and builds the side-bar letters; the list then reaches the adapter and
 * WaveSideBarView on the main thread. The toolbar switch stores the enabled flag, restarts
 * services and may ask for overlay permission. sideBarLetters is filled during the background
 * query and read when results arrive, and appsSubscription is cancelled in onPause.
 */
package com.dorleto.ui.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.solart.wave.WaveSideBarView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.dorleto.android.R;
import com.dorleto.blockapps.AppAdapter;
import com.dorleto.blockapps.AppInfo;
import com.dorleto.service.ServiceHelper;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.rx.DefaultSubscriber;
import com.dorleto.views.ActivityStyler;
import com.rey.material.widget.Switch;
import com.sticky.headers.StickyHeaderDecoration;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlockAppsSettingActivity extends BaseActivity2 implements Switch.OnCheckedChangeListener {

    /**
     * Orders apps by label with the default-locale Collator, so letters and accents sort by local
     * alphabet rules rather than raw character codes.
     */
    public static final Comparator<AppInfo> labelComparator =
            new Comparator<AppInfo>() {
                private final Collator sCollator = Collator.getInstance();

                @Override
                public int compare(AppInfo appInfo1, AppInfo appInfo2) {
                    return sCollator.compare(appInfo1.getLabel(), appInfo2.getLabel());
                }
            };
    /**
     * Packages that never appear in the list, including this app's own package, so they cannot be
     * chosen for blocking.
     */
    private static final String[] alwaysAllowedPackages = {
            "com.dorleto.android",

            "com.android.dialer",

            "com.android.settings",

            "com.google.android.dialer",
    };

    @BindView(R.id.app_list_view)
    RecyclerView appRecyclerView;
    @BindView(R.id.side_view)
    WaveSideBarView mSideBarView;
    private List<String> whitelistPackages;
    private AppAdapter appAdapter;
    private Switch blockSwitch;
    /**
     * emitApps is the subscribe function; loadApps wraps it in a new Observable on each load.
     */
    private Observable.OnSubscribe<List<AppInfo>> appsObservable =
            this::emitApps;
    private MaterialDialog progressDialog;
    private List<String> sideBarLetters;
    private Subscription appsSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_apps_setting);
        ActivityStyler.setupToolbar(this);
        ButterKnife.bind(this);

        whitelistPackages = Arrays.asList(alwaysAllowedPackages);
        appAdapter = new AppAdapter(new ArrayList<AppInfo>());
        appRecyclerView.setAdapter(appAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        appRecyclerView.setLayoutManager(mLayoutManager);

        // The decoration takes the adapter so it can build the section headers from its data.
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(appAdapter);
        appRecyclerView.addItemDecoration(decoration);

        progressDialog = ActivityHelper.createActivityDialog(this);
        // The side bar stays hidden until the first app list arrives with its letters.
        mSideBarView.setVisibility(View.INVISIBLE);
        mSideBarView.setOnTouchLetterChangeListener(letter -> scrollToLetter(mLayoutManager, decoration, letter));
    }

    void scrollToLetter(LinearLayoutManager mLayoutManager, StickyHeaderDecoration decoration, String letter) {
        // positionOf gives -1 for a letter with no apps, which leaves the list where it is.
        int position = appAdapter.positionOf(letter);
        if (position != -1) {
            View view = decoration.getHeaderView(appRecyclerView, position);
            // Offsetting by the header height puts the first app of the section just below its
            // sticky header instead of under it.
            mLayoutManager.scrollToPositionWithOffset(position, view.getHeight());
        }
    }

    private void loadApps() {
        Observable.OnSubscribe<List<AppInfo>> source = appsObservable;
        Subscriber<List<AppInfo>> subscriber = new DefaultSubscriber<List<AppInfo>>() {
            @Override
            public void onNext(final List<AppInfo> appInfoList) {
                showApps(appInfoList);
            }

            @Override
            public void onStart() {
                // onStart runs on the subscribing thread, the main thread from onResume, so the
                // dialog shows before the background query starts.
                progressDialog.show();
            }

            public void showApps(List<AppInfo> appInfoList) {
                // The adapter gets its own copy of the emitted list.
                appAdapter.setApps(new ArrayList<>(appInfoList));
                mSideBarView.setLetters(sideBarLetters);
                mSideBarView.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Crashlytics.logException(e);
                progressDialog.dismiss();
            }

        };
        // The query runs on the io scheduler and results are handled on the main thread, where the
        // views may be touched.
        appsSubscription = Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so onPrepareOptionsMenu sets the switch from the stored flag again,
        // for example after returning from the permission screen.
        invalidateOptionsMenu();
        loadApps();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A query still running is dropped with its dialog; onResume starts a new one.
        appsSubscription.unsubscribe();
        progressDialog.dismiss();
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        // The flag is saved and services restarted before any permission request; resetBlockSwitch
        // is the callback handed to that request.
        AppSettings.setBlockAppsEnabled(checked);
        ServiceHelper.restartServices();
        if (checked && DimensionUtils.isAndroidMOrLater() && !GlobalContext.hasOverlayPermission(this)) {
            ActivityHelper.requestOverlayPermission(this, this::resetBlockSwitch);
        }
    }

    void resetBlockSwitch() {
        blockSwitch.setChecked(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.block_apps_setting, menu);
        blockSwitch = (Switch) menu.findItem(R.id.block_app_switch).getActionView();
        blockSwitch.setOnCheckedChangeListener(this);
        // Reads the theme's switch style, falling back to LightSwitch when the attribute is not
        // set; the TypedArray is recycled once read.
        TypedArray a =
                obtainStyledAttributes(new int[]{R.attr.materialSwitchStyle});
        blockSwitch.applyStyle(a.getResourceId(0, R.style.LightSwitch));
        blockSwitch.setPadding(0, 0, DimensionUtils.dpToPx(this, 20), 0);
        a.recycle();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after onCreateOptionsMenu, so blockSwitch has already been assigned here.
        blockSwitch.setChecked(AppSettings.isBlockAppsEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    void emitApps(Subscriber<? super List<AppInfo>> subscriber) {
        // Runs on the io thread, emits the whole list once and completes.
        subscriber.onNext(queryLaunchableApps());
        subscriber.onCompleted();
    }

    private List<AppInfo> queryLaunchableApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList =
                getPackageManager().queryIntentActivities(mainIntent, 0);
        Set<String> blockedPackages = AppSettings.getBlockedPackages();
        List<AppInfo> selectedApps = new ArrayList<>();
        List<AppInfo> systemApps = new ArrayList<>();
        List<AppInfo> others = new ArrayList<>();
        // Each launcher activity becomes one AppInfo, so a package with several launcher
        // activities appears once per activity.
        for (ResolveInfo info : resolveInfoList) {
            String packageName = info.activityInfo.packageName;
            AppInfo appInfo = new AppInfo(info.loadLabel(getPackageManager()).toString(), packageName, info.loadIcon(getPackageManager()).getCurrent(), (info.activityInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

            if (blockedPackages.contains(packageName)) {
                appInfo.setSelected(true);
            }
            // Whitelisted packages are skipped entirely; each other app goes into exactly one
            // group: blocked first, else system, else the rest.
            if (!whitelistPackages.contains(packageName)) {
                if (appInfo.isSelected()) {
                    selectedApps.add(appInfo);
                } else if (appInfo.isSystem()) {
                    systemApps.add(appInfo);
                } else {
                    others.add(appInfo);
                }
            }
        }
        // Each group is sorted on its own and then joined, so the order is selected, system,
        // others, and letters start over in each group.
        Collections.sort(selectedApps, labelComparator);
        Collections.sort(systemApps, labelComparator);
        Collections.sort(others, labelComparator);
        selectedApps.addAll(systemApps);
        selectedApps.addAll(others);

        filterBlockedPackages(selectedApps, blockedPackages);

        if (sideBarLetters == null) {
            sideBarLetters = new ArrayList<>();
        }
        sideBarLetters.clear();
        String lastLetter = "";
        // A letter is added whenever it differs from the one before, up to 32 entries; once 32 are
        // stored, every later app has its section letter cleared. Because the groups are joined, a
        // letter can repeat: selected [Alpha, Beta] then system [Apex] gives A, B, A.
        for (AppInfo appInfo : selectedApps) {
            int letterSize = sideBarLetters.size();
            if (letterSize < 32) {
                if (!lastLetter.equals(appInfo.getSectionLetter())) {
                    sideBarLetters.add(appInfo.getSectionLetter());
                    lastLetter = appInfo.getSectionLetter();
                }
            } else {
                appInfo.clearSectionLetter();
            }
        }
        // Adds # at the end when it is not yet present but the last app still reports # as its
        // letter.
        if (!sideBarLetters.contains("#")) {
            if (selectedApps.size() > 0 &&
                    selectedApps.get(selectedApps.size() - 1).getSectionLetter().equals("#")) {
                sideBarLetters.add("#");
            }
        }
        return selectedApps;
    }

    // Occasionally drops saved packages that are no longer installed.
    private void filterBlockedPackages(List<AppInfo> appInfos, Set<String> blockedPackages) {
        // Math.random() * 100 lies in [0, 100), so the pruning below runs only when it is at most
        // 1, about one load in a hundred.
        if (Math.random() * 100 > 1) {
            return;
        }
        Set<String> appPackages = new HashSet<>();
        for (AppInfo appInfo : appInfos) {
            appPackages.add(appInfo.getPackageName());
        }
        Set<String> strippedPackages = new HashSet<>();
        // Keeps only blocked packages that appear in the list and saves them; whitelisted packages
        // never enter the list, so they are dropped from the saved set too.
        for (String blockedPackage : blockedPackages) {
            if (appPackages.contains(blockedPackage)) {
                strippedPackages.add(blockedPackage);
            }
        }
        AppSettings.saveBlockedPackages(strippedPackages);
    }

}
