package com.dorleto.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorleto.adapter.YearStatAdapter;
import com.dorleto.android.R;
import com.dorleto.tag.Tag;
import com.dorleto.setting.PomoSettings;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.prefs.CalendarNames;
import com.dorleto.utils.prefs.ColorUtils;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.utils.stathelper.stat.StatObject;
import com.dorleto.utils.stathelper.stat.StatReservoir;
import com.dorleto.utils.stathelper.stat.todo.StatTodoObject;
import com.dorleto.utils.stathelper.stat.todo.StatTodoReservoir;
import com.dorleto.utils.stathelper.year.YearStatReservoir;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.CustomHorizontalScrollView;
import com.dorleto.views.listview.ListViewForScrollView;
import com.dorleto.views.monthpicker.CustomMonthPicker;
import com.dorleto.views.monthpicker.CustomYearPicker;
import com.dorleto.views.statistics.BarView;
import com.dorleto.views.statistics.LineView;
import com.dorleto.views.statistics.PieView;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 统计界面。
 * 
 */
public class StatisticsFragment extends Fragment implements
        YearStatAdapter.YearStatAdapterListener, CustomMonthPicker.OnMonthChangedListener,
        CustomMonthPicker.OnCenterClickListener, CustomYearPicker.OnYearChangedListener,
        PieView.OnPieClickListener {
    private ScrollView scrollView;

    private CustomHorizontalScrollView lineScrollView;

    private LineView lineView;

    private BarView barView;

    private BarView beatWorkTimeBarView;

    private PieView pieView;

    private CustomMonthPicker monthPicker;

    private CustomYearPicker yearPicker;

    private ListViewForScrollView tagListView;

    private LinearLayout tagEmptyLayout;

    private ViewGroup yearLayout;

    private RecyclerView yearRecyclerView;

    private YearStatAdapter yearAdapter;

    private TagAdapter tagAdapter;

    private ProgressView progressBar;

    private ProgressView yearProgressBar;

    /**
     * Period last reported by the month picker; both stay 0 until onMonthChanged runs, and they
     * feed every month fetch and getYear/getMonth.
     */
    private int year, month;

    /**
     * Year shown in the year panel; set to the current year in onCreateView and reloaded by
     * onCenterClick each time the panel opens.
     */
    private int selectedYear;

    /**
     * True when the month picker is on its past-30-days entry; fetches then ask for recent stats
     * and ignore year and month.
     */
    private boolean recentMode = false;

    /**
     * Theme colors used by setChangeText: green for a change of zero or more, red for a drop.
     */
    private int redColor, greenColor;

    /**
     * Built on the first onCenterClick and reused, so a new click cancels a running slide and
     * starts from the current translation.
     */
    private ObjectAnimator animator;

    private LinearLayoutManager layoutManager;

    /**
     * Set once by loadStatistics; until then fetchStatistics drops every request and onResume does
     * not refresh.
     */
    private boolean dataLoaded = false;

    /**
     * Cleared by the first shown result, so the line chart is scrolled to its right end only once
     * per instance.
     */
    private boolean firstLoad = true;

    private boolean todoMode = false;

    private ViewGroup rootView;

    @BindView(R.id.finished_tv)
    TextView finishedTv;

    /**
     * Whether the year panel is slid in; onCenterClick toggles it and collapseYearView reads it.
     */
    private boolean yearExpanded = false;

    /**
     * True from the start of a fetch until its result is shown, or until a result arrives while
     * there is no activity.
     */
    private boolean loading = false;

    // The last request made while a load was running; it runs once that load is shown.
    private Runnable pendingRequest;

    // 文字部分
    private TextView totalTv, averageTv, dayGoalCompletionRateTv,
            totalRateTv, bestWorkDaySummaryPercentTv, bestWorkDayBestNumTv,
            bestWorkDayTv, bestWorkTimeTv, bestWorkTimeDurationTv;

    @BindView(R.id.radio_button_pomo)
    RadioButton radioPomo;

    @BindView(R.id.radio_button_todo)
    RadioButton radioTodo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        setRetainInstance(true);

        rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_stat, container, false);
        // Fills radioPomo, radioTodo and finishedTv through StatisticsFragment_ViewBinding; it
        // must run before the radio listener below is set.
        ButterKnife.bind(this, rootView);
        scrollView = (ScrollView) rootView.findViewById(R.id.stat_scroll_view);
        //add line view
        lineScrollView = (CustomHorizontalScrollView) rootView
                .findViewById(R.id.line_horizontalScrollView);
        lineView = (LineView) rootView.findViewById(R.id.line_view);
        //add bar view
        barView = (BarView) rootView.findViewById(R.id.bar_view);
        beatWorkTimeBarView = (BarView) rootView
                .findViewById(R.id.beat_work_time_bar_view);
        monthPicker = (CustomMonthPicker) rootView
                .findViewById(R.id.month_view);
        yearPicker = (CustomYearPicker) rootView.findViewById(R.id.year_picker);
        //add progress bar
        progressBar = (ProgressView) rootView.findViewById(R.id.progressBar);
        yearProgressBar = (ProgressView) rootView
                .findViewById(R.id.year_progressBar);
        pieView = (PieView) rootView.findViewById(R.id.tag_pie_view);
        tagListView = (ListViewForScrollView) rootView
                .findViewById(R.id.tag_list_view);
        tagEmptyLayout = (LinearLayout) rootView
                .findViewById(R.id.tag_empty_layout);
        yearLayout = (ViewGroup) rootView.findViewById(R.id.year_layout);
        totalTv = (TextView) rootView.findViewById(R.id.tv_total);
        averageTv = (TextView) rootView
                .findViewById(R.id.tv_average);
        dayGoalCompletionRateTv = (TextView) rootView
                .findViewById(R.id.day_goal_completion_rate);
        totalRateTv = (TextView) rootView
                .findViewById(R.id.tv_total_rate);
        bestWorkDaySummaryPercentTv = (TextView) rootView
                .findViewById(R.id.best_work_day_summary_percent);
        bestWorkDayBestNumTv = (TextView) rootView
                .findViewById(R.id.best_work_day_summary_best_num_tv);
        bestWorkDayTv = (TextView) rootView
                .findViewById(R.id.best_work_day_tv);
        bestWorkTimeTv = (TextView) rootView
                .findViewById(R.id.best_work_time_tv);
        bestWorkTimeDurationTv = (TextView) rootView
                .findViewById(R.id.best_work_time_duration_tv);

        // Starts empty and is not attached to the list here; showPomoStat or showTodoStatDetails
        // fill it and attach it when tagReset is true.
        tagAdapter = new TagAdapter(getActivity(), R.layout.tag_list_row,
                new ArrayList<>());
        // LayoutManager必须要添加否则无法显示
        layoutManager = new LinearLayoutManager(getActivity());
        yearRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.year_recycler_view);
        yearRecyclerView.setLayoutManager(layoutManager);
        // Starts empty; applyYearStats replaces its list once year stats arrive.
        yearAdapter = new YearStatAdapter(new ArrayList<>(),
                getActivity());
        yearRecyclerView.setAdapter(yearAdapter);
        yearAdapter.setListener(this);
        // 年入口默认画在屏幕之上
        yearLayout.setTranslationY(-GlobalContext.getScreenHeight());
        // A retained instance gets a new, closed year layout after a rotation: the old animator and
        // state belonged to the old one.
        animator = null;
        yearExpanded = false;
        tagListView.setDivider(null);

        monthPicker.setOnMonthChangedListener(this);
        // Makes the picker offer a past-30-days entry, which reaches onMonthChanged as
        // hasLastThirty and becomes recentMode.
        monthPicker.setHasPast30Days(true);
        monthPicker.setOnCenterClickListener(this);
        yearPicker.setOnYearChangedListener(this);
        // The year picker's center also calls onCenterClick, so it closes the panel the month
        // picker opened.
        yearPicker.setOnCenterClickListener(this);

        selectedYear = Calendar.getInstance().get(Calendar.YEAR);// 设定当前显示的年份为当前年份
        //设置tag select点击事件
        tagListView.setOnItemClickListener(this::onTagItemClick);
        //点击回调
        radioPomo.setOnCheckedChangeListener(this::onModeChecked);
        pieView.setOnPieClickListener(this);

        greenColor = DimensionUtils
                .getAttrColor(getActivity(), R.attr.statGreenColor);
        redColor = DimensionUtils
                .getAttrColor(getActivity(), R.attr.statRedColor);

        // Loads at once only when the main activity reports page 2; otherwise loadStatistics must
        // be called later, and fetches are dropped until then.
        if (GlobalContext.getMainActivity() != null
                && GlobalContext.getMainActivity().getCurrentPage() == 2) {
            loadStatistics();
        }

        return rootView;
    }

    //点击事件，回调
    void onTagItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 如果在统计界面点击了的同样的tag，那么就重置统计
        if (pieView.getSelectedIndex() == position) {
            pieView.clearSelection(true);
        } else {
            pieView.selectIndex(position, true);
        }

    }

    //点击事件，回调
    void onModeChecked(CompoundButton button, boolean isChecked) {
        setTodoMode(!isChecked);
    }

    private void setTodoMode(boolean mode) {
        if (mode != todoMode) {
            todoMode = !todoMode;
            refreshStatistics();
            finishedTv.setText(mode ? R.string.core_common_completed
                    : R.string.core_goal_current_num);
        }
    }

    /**
     * 收起年统计。
     *
     * @return 收起前是否处于展开状态。
     */
    public boolean collapseYearView() {
        if (this.yearExpanded) {
            // 实际上有滑动动画
            onCenterClick();
            return true;
        }
        return false;
    }

    @Override
    public void onMonthSelected(int year, int month) {
        this.monthPicker.setYearMonth(year, month);
        // 改变月份的时候自动收起年
        collapseYearView();
    }

    @Override
    public void onMonthChanged(int year, int month, boolean hasLastThirty) {
        this.month = month;
        this.year = year;
        this.recentMode = hasLastThirty;
        // Runs before the refresh so the pie selection and the main activity's tag are cleared
        // before the new period is fetched.
        clearTagSelection();
        this.refreshStatistics();
    }

    @Override
    public void onYearChanged(int year) {
        this.yearProgressBar.setVisibility(View.VISIBLE);
        this.selectedYear = year;
        // The result goes through onYearStatsLoaded, which moves it to the UI thread; the progress
        // bar stays visible until applyYearStats hides it.
        YearStatReservoir.getStatObject(year, yearStats -> onYearStatsLoaded(yearStats));
    }

    void onYearStatsLoaded(List yearStats) {
        // With no activity the result is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> applyYearStats(yearStats));
        }
    }

    void applyYearStats(List yearStats) {
        this.yearProgressBar.setVisibility(View.GONE);
        this.yearAdapter.setData(yearStats);
        this.yearRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 年入口的模拟抽屉关闭/打开。
     */
    @Override
    public void onCenterClick() {
        clearTagSelection();
        // Reads yearExpanded before it is toggled: an open panel is closing, so the month picker
        // reappears.
        this.monthPicker
                .setVisibility(this.yearExpanded ? View.VISIBLE : View.GONE);
        if (this.animator != null) {
            // 取消上次的动画
            this.animator.cancel();
        } else {
            this.animator = new ObjectAnimator();
            this.animator.setTarget(this.yearLayout);
            this.animator.setPropertyName("translationY");
            this.animator.setDuration(300);
        }
        if (this.yearExpanded) {
            this.animator.setFloatValues(this.yearLayout.getTranslationY(),
                    -GlobalContext.getScreenHeight());
        } else {
            this.animator.setFloatValues(this.yearLayout.getTranslationY(), 0);
            this.onYearChanged(selectedYear);
        }
        // Toggled only after the direction has been chosen from the old value.
        this.yearExpanded = !this.yearExpanded;
        this.animator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after the first load, with tagReset true, so stats changed while away are
        // shown.
        if (this.dataLoaded) {
            clearTagSelection();
            refreshStatistics();
        }
        applyTheme(!PomoSettings.isNightMode());
    }

    /**
     * 更新白/夜色。
     *
     * @param updateDaytime 是否使用白天的颜色。
     */
    public void applyTheme(boolean updateDaytime) {
        int bgId = ActivityStyler.getBackgroundColor(getActivity(), !updateDaytime);
        if (this.monthPicker != null) {
            this.monthPicker.setRootBackgroundColor(bgId);
        }
        if (this.yearPicker != null) {
            this.yearPicker.setRootBackgroundColor(bgId);
        }
        if (this.yearLayout != null) {
            this.yearLayout.setBackgroundColor(bgId);
        }
    }

    /**
     * 用作数据加载后回调。
     */
    public interface OnStatLoadedListener {

        /**
         * Called on the UI thread after a fetch's result has been shown; only loadStatistics
         * passes one, and a waiting request keeps it.
         */
        void onStatLoaded();
    }

    /**
     * 只加载一次数据。
     */
    public void loadStatistics() {
        if (!dataLoaded) {
            dataLoaded = true;
            // 第一次加载数据 然后根据条件选择tag
            fetchStatistics(this.month, this.year, true,
                    this::syncSelectedTag);
        }
    }

    /**
     * 选中全局当前选中的tag。
     */
    void syncSelectedTag() {
        if (GlobalContext.getMainActivity() != null) {
            // Nothing is selected when there is no main activity or it has no current tag.
            Tag tag = GlobalContext.getMainActivity().getCurrentTag();
            if (tag != null) {
                selectTag(tag);
            }
        }
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /** The chart, the summary figures and the period's title, for the shared image. */
    public View getChartView() {
        // Looked up on each call from the current root view.
        return rootView.findViewById(R.id.stat_chart_layout);
    }

    public View getSummaryView() {
        return rootView.findViewById(R.id.stat_summary_layout);
    }

    public CharSequence getDateText() {
        // The month picker's title, which names the period shown.
        return monthPicker.getTitle();
    }

    private void reloadStatistics() {
        // tagReset false keeps the tag list and pie data and only refetches the figures.
        requestStatistics(this.month, this.year, false);
    }

    /**
     * 用作更新tag列表和选择标签。
     */
    public void refreshStatistics() {
        // tagReset true rebuilds the tag list and pie from the new result.
        requestStatistics(this.month, this.year, true);
    }

    private void requestStatistics(int month, int year, boolean resetSelection) {
        fetchStatistics(month, year, resetSelection, null);
    }

    /**
     * 请求数据。
     *
     * @param month          数据时间段的月份。
     * @param year           数据时间段的年份。
     * @param tagReset       是否在统计完数据后，重置tag的选择菜单列表。
     * @param listener       调用完之后的回调。
     */
    private void fetchStatistics(int month, int year, boolean tagReset,
                                 OnStatLoadedListener listener) {
        // Requests are dropped before the first loadStatistics and while detached; one made while a
        // load is running waits for it. loading is cleared at the end of showPomoStat or
        // showTodoStatDetails, or when a result comes back while detached.
        if (!this.dataLoaded) {
            return;
        }
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // 正在加载时不重复请求
        if (this.loading) {
            // Only the newest waiting request is kept, overwriting any earlier one; its arguments
            // are captured now, so month 3 asked for while month 2 loads later fetches month 3.
            pendingRequest = () -> fetchStatistics(month, year, tagReset, listener);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        // The fetch is filtered by the main activity's current tag, or unfiltered when there is no
        // activity or no tag.
        Tag mTag = null;
        if (GlobalContext.getMainActivity() != null) {
            mTag = GlobalContext.getMainActivity().getCurrentTag();
        }
        // Recent mode ignores year and month; its callbacks go through the ToUi handlers, month
        // fetches through postTodoStat/postPomoStat, and both pairs do the same work.
        if (this.recentMode) {
            if (todoMode) {
                StatTodoReservoir.getRecentStatTodoObject(mTag,
                        stat -> postTodoStatToUi(tagReset, listener, stat));

            } else {
                StatReservoir.getRecentStatObject(mTag,
                        stat -> postPomoStatToUi(tagReset, listener, stat));

            }
        } else {
            if (todoMode) {
                StatTodoReservoir.getStatTodoObject(year, month, mTag,
                        stat -> postTodoStat(tagReset, listener, stat));
            } else {
                StatReservoir.getStatObject(year, month, mTag,
                        stat -> postPomoStat(tagReset, listener, stat));
            }
        }
    }

    void handleTodoStat(StatTodoObject stat, boolean tagReset, OnStatLoadedListener listener) {
        // Shown before the listener runs, so a listener such as syncSelectedTag sees the rebuilt
        // tag list.
        showTodoStatDetails(stat, tagReset);
        if (listener != null)
            listener.onStatLoaded();
    }

    void postTodoStatToUi(boolean tagReset, OnStatLoadedListener listener, StatTodoObject stat) {
        // With no activity the result is dropped but loading is cleared, so later requests are not
        // blocked; a waiting request stays in pendingRequest until a later load finishes.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleTodoStat(stat, tagReset, listener));
        } else {
            loading = false;
        }
    }

    void handlePomoStat(StatObject stat, boolean tagReset, OnStatLoadedListener listener) {
        showPomoStat(stat, tagReset);
        if (listener != null)
            listener.onStatLoaded();
    }

    void postPomoStatToUi(boolean tagReset, OnStatLoadedListener listener, StatObject stat) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handlePomoStat(stat, tagReset, listener));
        } else {
            loading = false;
        }
    }

    void onTodoStatReceived(StatTodoObject stat, boolean tagReset, OnStatLoadedListener listener) {
        // Same as handleTodoStat, for month fetches.
        showTodoStatDetails(stat, tagReset);
        if (listener != null)
            listener.onStatLoaded();
    }

    void postTodoStat(boolean tagReset, OnStatLoadedListener listener, StatTodoObject stat) {
        // With no activity loading is cleared so the next fetchStatistics is accepted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onTodoStatReceived(stat, tagReset, listener));
        } else {
            loading = false;
        }
    }

    void onPomoStatReceived(StatObject stat, boolean tagReset, OnStatLoadedListener listener) {
        // Same as handlePomoStat, for month fetches.
        showPomoStat(stat, tagReset);
        if (listener != null)
            listener.onStatLoaded();
    }

    void postPomoStat(boolean tagReset, OnStatLoadedListener listener, StatObject stat) {
        // With no activity loading is cleared so the next fetchStatistics is accepted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onPomoStatReceived(stat, tagReset, listener));
        } else {
            loading = false;
        }
    }

    /**
     * 清掉tag中选中的tag，会比较列表中的值。
     */
    public void clearTagSelection() {
        // Acts when there is no main activity or it has a current tag; without a main activity
        // only the pie is cleared.
        if (GlobalContext.getMainActivity() == null
                || GlobalContext.getMainActivity().getCurrentTag() != null) {
            pieView.clearSelection(false);
            if (GlobalContext.getMainActivity() != null) {
                GlobalContext.getMainActivity().hideTag();
            }
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public void onTagSelected(int position, Tag tag) {
        // -1 means no slice is selected, so the main activity's tag is hidden.
        if (position != -1) {
            GlobalContext.getMainActivity().showTag(tag);
        } else {
            // 清掉全局选中的tag
            GlobalContext.getMainActivity().hideTag();
        }
    }

    private void setChangeText(TextView tv, float reduceNum, boolean pct) {
        // Zero counts as a rise, shown green with '+'. With pct the absolute value gets two
        // decimals, and Locale.ENGLISH keeps the decimal point; otherwise it is cut to an int.
        // E.g. -0.456 with pct gives '-0.46' in red, and 5 without pct gives '+5' in green.
        boolean pos = reduceNum >= 0;
        tv.setTextColor(pos ? greenColor : redColor);
        if (pct) {
            tv.setText(new StringBuilder().append(pos ? "+" : "-")
                    .append(String.format(Locale.ENGLISH, "%.2f",
                            Math.abs(reduceNum))));
        } else {
            tv.setText(new StringBuilder().append(pos ? "+" : "-")
                    .append((int) Math.abs(reduceNum)));
        }
    }

    /**
     * Fetches the stats filtered by tag with tagReset false, so the tag list and pie are kept and
     * only the figures change. findPosition gives -1 for a tag not in the list.
     */
    public void selectTag(Tag tag) {
        // Pads the root's bottom by the main activity's tag bar height; reloadAll sets it back to
        // 0.
        applyBottomPadding();
        int position = this.tagAdapter.findPosition(tag);
        // Highlights the slice and the list row at once; -1 leaves neither selected.
        pieView.selectIndex(position, false);
        if (this.tagAdapter != null) {
            this.tagAdapter.setSelectedPosition(position);
        }
        if (this.recentMode) {
            if (this.todoMode) {
                StatTodoReservoir.getRecentStatTodoObject(tag,
                        stat -> postTodoDetail(stat));
            } else {

                StatReservoir.getRecentStatObject(tag,
                        stat -> postPomoDetail(stat));
            }
        } else {
            if (this.todoMode) {
                StatTodoReservoir.getStatTodoObject(this.year, this.month, tag,
                        stat -> postTodoDetailToUi(stat));
            } else {
                StatReservoir.getStatObject(this.year, this.month, tag,
                        stat -> postPomoDetailToUi(stat));
            }

        }
    }

    void postTodoDetail(StatTodoObject stat) {
        // Posted to the UI thread and dropped when there is no activity; tagReset false keeps the
        // list and pie.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showTodoDetail(stat));
        }
    }

    void showTodoDetail(StatTodoObject stat) {
        showTodoStatDetails(stat, false);
    }

    void postPomoDetail(StatObject stat) {
        // Posted to the UI thread and dropped when there is no activity; tagReset false keeps the
        // list and pie.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showPomoDetail(stat));
        }
    }

    void showPomoDetail(StatObject stat) {
        showPomoStat(stat, false);
    }

    void postTodoDetailToUi(StatTodoObject stat) {
        // Month-mode variant of postTodoDetail, with the same drop when there is no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showMonthTodoDetail(stat));
        }
    }

    void showMonthTodoDetail(StatTodoObject stat) {
        showTodoStatDetails(stat, false);
    }

    void postPomoDetailToUi(StatObject stat) {
        // Month-mode variant of postPomoDetail, with the same drop when there is no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showMonthPomoDetail(stat));
        }
    }

    void showMonthPomoDetail(StatObject stat) {
        showPomoStat(stat, false);
    }

    public void reloadAll() {
        // Undoes selectTag's padding and highlights, then refetches with tagReset false; the fetch
        // still filters by whatever tag the main activity reports.
        clearBottomPadding();
        if (tagAdapter != null) {
            tagAdapter.clearSelection();
        }
        pieView.clearSelection(false);
        reloadStatistics();
    }

    private void applyBottomPadding() {
        rootView.setPadding(0, 0, 0, GlobalContext.getMainActivity().getTagBottomHeight());
    }

    private void clearBottomPadding() {
        rootView.setPadding(0, 0, 0, 0);
    }

    /**
     * Fills every stat view from one result and must run on the UI thread. The daily-rate change
     * subtracts last period's rate: 60 pomodoros over 30 days is 2.0, 45 over 30 is 1.5, giving
     * +0.50, and the count change gives +15.
     */
    private void showPomoStat(StatObject stats, boolean tagReset) {
        totalTv.setText(String.valueOf(stats.pomos.size()));
        averageTv.setText(StatReservoir.getAverage(stats));
        float pct = ((float) stats.pomos.size() / stats.totalDays)
                - ((float) stats.lastPomos.size() / stats.lastTotalDays);
        this.setChangeText(dayGoalCompletionRateTv, pct, true);
        this.setChangeText(totalRateTv,
                stats.pomos.size() - stats.lastPomos.size(), false);

        lineView.setTextList(stats.lineViewDateList);
        lineView.setDataList(stats.lineDataList);
        lineScrollView.smoothScrollTo(0, 0);

        // With no pomodoros the best weekday shows N/A instead of the weekday for barHighestWeek.
        if (stats.pomos.size() == 0) {
            bestWorkDayTv.setText(GlobalContext
                    .getString(R.string.core_stat_na));
        } else {
            bestWorkDayTv
                    .setText(CalendarNames
                            .getWeekdayName(stats.barHighestWeek));
        }

        // The __num__ placeholder in the string resource is replaced by barSummaryPercent.
        bestWorkDaySummaryPercentTv
                .setText(ResourceStrings.fillPlaceholder(
                        R.string.core_stat_more_productive_than_avg_abbr,
                        "__num__", stats.barSummaryPercent));
        bestWorkDayBestNumTv.setText(stats.barBestNum);

        barView.setBarData(stats.barDataList,
                stats.barHighestNum);

        beatWorkTimeBarView
                .setDataList(stats.bestTimeBarDataList);
        // With no pomodoros the best time shows N/A and the whole-day range.
        if (stats.pomos.size() == 0) {
            bestWorkTimeTv.setText(GlobalContext
                    .getString(R.string.core_stat_na));
            bestWorkTimeDurationTv.setText("0:00-24:00");
        } else {
            bestWorkTimeTv
                    .setText(CalendarNames
                            .getPeriodName(stats.clockPieHighestDuration));
            bestWorkTimeDurationTv
                    .setText(CalendarNames
                            .getPeriodRange(stats.clockPieHighestDuration));
        }

        this.scrollView.setVisibility(View.VISIBLE);

        // Runs after the scroll to 0 above, and posting waits for layout so fullScroll knows the
        // chart's width.
        if (firstLoad) {
            // 布局完成后把折线图滚动到最右侧
            lineScrollView.post(this::scrollToEnd);
            firstLoad = false;
        }
        // The list takes orderedTagList and is reattached, the pie gets new data, and the pie
        // selection is restored to the main activity's tag, or -1 if there is none or it is not in
        // the list; the empty layout shows when the pie has no data.
        if (tagReset) {
            this.tagAdapter.clear();
            this.tagAdapter.addAll(stats.orderedTagList);
            this.tagListView.setAdapter(this.tagAdapter);
            this.pieView.setData(stats.pieHelperArrayList);
            if (GlobalContext.getMainActivity() == null
                    || GlobalContext.getMainActivity().getCurrentTag() == null) {
                this.pieView.selectIndex(-1, false);
            } else {
                int position = this.tagAdapter.findPosition(GlobalContext
                        .getMainActivity().getCurrentTag());
                pieView.selectIndex(position, false);
            }
            this.tagEmptyLayout.setVisibility(
                    stats.pieHelperArrayList.isEmpty() ? View.VISIBLE
                            : View.GONE);
        }
        // Hiding the progress bar and clearing loading come last, so the next fetchStatistics is
        // accepted only after the views are filled; a request that waited meanwhile runs then.
        this.pieView.postInvalidate();
        this.progressBar.setVisibility(View.GONE);
        loading = false;
        runPendingRequest();
    }

    // Runs the request that waited for the load just shown, if any.
    private void runPendingRequest() {
        // The field is cleared before running, so it holds no request once that request has
        // started; the fetch it runs sees loading false and starts at once.
        Runnable request = pendingRequest;
        pendingRequest = null;
        if (request != null)
            request.run();
    }

    private void showTodoStatDetails(StatTodoObject stats, boolean tagReset) {
        totalTv.setText(String.valueOf(stats.todos.size()));
        averageTv.setText(StatTodoReservoir.getAverage(stats));
        float pct = ((float) stats.todos.size() / stats.totalDays)
                - ((float) stats.lastTodos.size() / stats.lastTotalDays);
        this.setChangeText(dayGoalCompletionRateTv, pct, true);
        this.setChangeText(totalRateTv,
                stats.todos.size() - stats.lastTodos.size(), false);

        lineView.setTextList(stats.lineViewDateList);
        lineView.setDataList(stats.lineDataList);

        lineScrollView.smoothScrollTo(0, 0);

        if (stats.todos.size() == 0) {
            bestWorkDayTv.setText(GlobalContext
                    .getString(R.string.core_stat_na));
        } else {
            bestWorkDayTv
                    .setText(CalendarNames
                            .getWeekdayName(stats.barHighestWeek));
        }

        bestWorkDaySummaryPercentTv
                .setText("+" + stats.barSummaryPercent);
        bestWorkDayBestNumTv.setText(stats.barBestNum);

        barView.setBarData(stats.barDataList,
                stats.barHighestNum);

        beatWorkTimeBarView
                .setDataList(stats.bestTimeBarDataList);
        if (stats.todos.size() == 0) {
            bestWorkTimeTv.setText(GlobalContext
                    .getString(R.string.core_stat_na));
            bestWorkTimeDurationTv.setText("0:00-24:00");
        } else {
            bestWorkTimeTv
                    .setText(CalendarNames
                            .getPeriodName(stats.clockPieHighestDuration));
            bestWorkTimeDurationTv
                    .setText(CalendarNames
                            .getPeriodRange(stats.clockPieHighestDuration));
        }

        this.scrollView.setVisibility(View.VISIBLE);

        if (firstLoad) {
            lineScrollView.post(this::scrollToEnd);
            firstLoad = false;
        }
        if (tagReset) {
            this.tagAdapter.clear();
            this.tagAdapter.addAll(stats.orderedTagList);
            this.tagListView.setAdapter(this.tagAdapter);
            this.pieView.setData(stats.pieHelperArrayList);
            if (GlobalContext.getMainActivity() == null
                    || GlobalContext.getMainActivity().getCurrentTag() == null) {
                this.pieView.selectIndex(-1, false);
            } else {
                int position = this.tagAdapter.findPosition(GlobalContext
                        .getMainActivity().getCurrentTag());
                pieView.selectIndex(position, false);
            }
            this.tagEmptyLayout.setVisibility(
                    stats.pieHelperArrayList.isEmpty() ? View.VISIBLE
                            : View.GONE);
        }
        this.pieView.postInvalidate();
        this.progressBar.setVisibility(View.GONE);
        loading = false;
        runPendingRequest();
    }

    void scrollToEnd() {
        // Scrolls the line chart to its right end.
        this.lineScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * List adapter over the tags of the last result, holding one highlighted row index, -1 for
     * none; tags match by name, or when both are untagged.
     */
    class TagAdapter extends ArrayAdapter<Tag> {
        private int selectedPosition = -1;

        public TagAdapter(Context context, int textViewResourceId,
                          ArrayList<Tag> tags) {
            super(context, textViewResourceId, tags);
        }

        @Override
        public int getPosition(Tag item) {
            return this.findPosition(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = StatisticsFragment.this.getActivity().getLayoutInflater()
                    .inflate(R.layout.tag_list_row, parent, false);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            tv.setText((getItem(position)).getName());
            int tagColor;
            if (getItem(position).isUntagged()) {
                tagColor = Color.parseColor("#999999");
            } else {
                tagColor = ColorUtils
                        .colorFromText(tv.getText().toString());
            }
            if (this.selectedPosition == position) {
                float mRadius = 8;
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{tagColor, tagColor});
                // 统一设置统一弧度
                gradientDrawable.setCornerRadius(mRadius);
                // These radii replace the single radius set above: every corner gets 8 + 14 = 22.
                gradientDrawable.setCornerRadii(new float[]{mRadius + 14,
                        mRadius + 14, mRadius + 14, mRadius + 14,
                        mRadius + 14, mRadius + 14, mRadius + 14, mRadius + 14});
                tv.setTextColor(Color.WHITE);
                // 4.1后有效
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tv.setBackground(gradientDrawable);
                } else {
                    tv.setBackgroundColor(tagColor);
                }
            } else {
                tv.setTextColor(tagColor);
                tv.setBackgroundColor(Color.TRANSPARENT);
            }
            return tv;
        }

        public void setSelectedPosition(int position) {
            // notifyDataSetChanged redraws the rows so the highlight moves; -1 highlights none.
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

        public void clearSelection() {
            this.selectedPosition = -1;
            this.notifyDataSetChanged();
        }

        public int findPosition(Tag item) {
            // The first match wins, so with duplicate names the earlier index is returned; -1 when
            // nothing matches.
            for (int i = 0; i < getCount(); ++i) {
                if (getItem(i).getName()
                        .equals(item.getName())
                        || (getItem(i)).isUntagged() && item.isUntagged()) {
                    return i;
                }
            }
            return -1;
        }
    }
}
