/*
 * Runs a five-page onboarding pager whose images slide and fade as the user swipes, then sends the
 * user to login or a tutorial. IntroPagerAdapter supplies the page views: real layouts for pages
 * 0, 1 and 4, and blank views for 2 and 3. A SparkleMotion director ties translation and alpha
 * animations to page indices, both to views inside pages (by id) and to Decor views inflated here
 * and layered over or behind the pager. onCreate computes the screen size and locale flag first,
 * because the scene builders and the adapter read those fields.
 */
package com.dorleto.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Decor;
import com.ifttt.sparklemotion.Page;
import com.ifttt.sparklemotion.SparkleMotion;
import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ifttt.sparklemotion.animations.AlphaAnimation;
import com.ifttt.sparklemotion.animations.TranslationAnimation;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.views.CirPageIndicator;

public class IntroActivity extends BaseActivity2 {

    private int screenWidth;
    private int screenHeight;
    private boolean isChinese;
    private IntroPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        String country = getResources().getConfiguration().locale.getCountry();
        // Only the country code is compared, not the language, so any other country uses the
        // default images.
        isChinese = country.equals("CN");
        ImageView topSpaceV = (ImageView) findViewById(R.id.intro_top);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TextView tutorialBtn = (TextView) findViewById(R.id.tutorial_btn);
        TextView registerBtn = (TextView) findViewById(R.id.register_btn);
        pagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        CirPageIndicator indicator = (CirPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // The fields must be set before the scene builders below run, since they size their
        // movements from the screen dimensions.
        screenWidth = getScreenSize(this)[0];
        screenHeight = getScreenSize(this)[1];

        SparkleViewPagerLayout layout = (SparkleViewPagerLayout) findViewById(R.id.view_pager_layout);

        SparkleMotion director = SparkleMotion.with(layout);

        registerBtn.setOnClickListener(this::onRegisterClick);

        tutorialBtn.setOnClickListener(this::onTutorialClick);


        // During the page 0 range, the tablet image moves up 100dp and the web image moves down
        // 70dp, so the two pictures separate as the first page is swiped.
        final Page pageZero = Page.pageRange(0, 1);
        final TranslationAnimation tabletEnter1 = new TranslationAnimation(
                pageZero,
                0f, 0f,
                0f, -DimensionUtils.dpToPx(this, 100f),
                false);
        director.animate(
                new Animation[]{tabletEnter1}
        ).on(
                new int[]{R.id.iv_intro_welcome_tablet}
        );

        final TranslationAnimation webEnter1 = new TranslationAnimation(
                Page.pageRange(0, 1),
                0f, 0f,
                0f, DimensionUtils.dpToPx(this, 70f),
                false);
        director.animate(
                new Animation[]{webEnter1}
        ).on(
                new int[]{R.id.iv_intro_welcome_web}
        );

        //mobile
        addMobileScene(layout, director);

        //todo
        setupTodoPage(director);

        //clock
        addClockScene(layout, director);

        //history
        addHistoryScene(layout, director);

        // Fade out the report views on the last page.
        final AlphaAnimation reportFadeAnimation = new AlphaAnimation(Page.singlePage(4), 1f, 0f);
        // Only the first pair of alpha animations here is decelerated. Page index 4 is the last of
        // the adapter's five pages.
        reportFadeAnimation.setInterpolator(new DecelerateInterpolator());
        // One animation instance is bound to both ids, so the two views fade together.
        director.animate(new Animation[]{reportFadeAnimation}).on(new int[]{R.id.iv_intro_stat_report});
        director.animate(new Animation[]{reportFadeAnimation}).on(new int[]{R.id.layout_intro_4_summary});

        // On small screens, the top spacer is removed and the indicator's padding shrunk to save
        // vertical space.
        if (GlobalContext.isSmallScreen(this)) {
            topSpaceV.setVisibility(View.GONE);
            indicator.setPaddingTop(2);
            indicator.setPaddingBottom(5);
        }

        // These flags are written as soon as the screen is created, before either button is
        // pressed.
        AppSettings.setShowIntro(false);
        AccountSettings.setIntroFinished(true);
    }

    void onRegisterClick(View view) {
        // Passes false as the "choose_login_default" extra.
        openLogin(false);
    }

    void onTutorialClick(View view) {
        startActivity(new Intent(this, TutorialWebViewActivity.class));
        // The tutorial replaces this screen, so going back from it does not return to the intro.
        finish();
    }

    /**
     * Adds the phone image as a Decor over pages 0 to 1 that slides out with them. On page 0 it
     * moves toward x = screenWidth / 2 (integer division, e.g. 1080 gives 540) and 100dp up. It is
     * the only translation here built with its last flag set to true.
     */
    private void addMobileScene(SparkleViewPagerLayout layout, SparkleMotion director) {
        final View mobileView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_0_mobile, layout, false);
        Decor mobileScene = new Decor.Builder(mobileView)
                .setPage(Page.pageRange(0, 1))
                .slideOut()
                .build();

        final TranslationAnimation mobileZoom = new TranslationAnimation(
                Page.singlePage(0),
                0f, 0f,
                screenWidth / 2,
                -DimensionUtils.dpToPx(this, 100f),
                true);
        director.animate(new Animation[]{mobileZoom}).on(
                new Decor[]{mobileScene}
        );
    }

    /**
     * Every animation here targets ids inside the page-1 layout built by the adapter. On page 1,
     * all six views fade from 1 to 0 while items 1 and 2 move up by 70dp and 40dp and items 4 and
     * 5 move down by 40dp and 70dp. Item 3 and the summary only fade, so the list spreads outward
     * from its middle.
     */
    private void setupTodoPage(SparkleMotion director) {
        final AlphaAnimation contentAlphaAnimation = new AlphaAnimation(Page.singlePage(1), 1f, 0f);
        director.animate(new Animation[]{contentAlphaAnimation})
                .on(new int[]{
                        R.id.iv_intro_todo_1,
                        R.id.iv_intro_todo_2,
                        R.id.iv_intro_todo_3,
                        R.id.iv_intro_todo_4,
                        R.id.iv_intro_todo_5,
                        R.id.layout_intro_todo_summary

                });

        final TranslationAnimation todo1Enter = new TranslationAnimation(
                Page.singlePage(1),
                0f, 0f,
                0f, -DimensionUtils.dpToPx(this, 70f),
                false);
        director.animate(
                new Animation[]{todo1Enter}
        ).on(
                new int[]{R.id.iv_intro_todo_1}
        );

        final TranslationAnimation todo2Enter = new TranslationAnimation(
                Page.singlePage(1),
                0f, 0f,
                0f, -DimensionUtils.dpToPx(this, 40f),
                false);
        director.animate(
                new Animation[]{todo2Enter}
        ).on(
                new int[]{R.id.iv_intro_todo_2}
        );

        final TranslationAnimation todo4Enter = new TranslationAnimation(
                Page.singlePage(1),
                0f, 0f,
                0f, DimensionUtils.dpToPx(this, 40f),
                false);
        director.animate(
                new Animation[]{todo4Enter}
        ).on(
                new int[]{R.id.iv_intro_todo_4}
        );

        final TranslationAnimation todo5Enter = new TranslationAnimation(
                Page.singlePage(1),
                0f, 0f,
                0f, DimensionUtils.dpToPx(this, 70f),
                false);
        director.animate(
                new Animation[]{todo5Enter}
        ).on(
                new int[]{R.id.iv_intro_todo_5}
        );

    }

    /**
     * Builds three Decors (clock, summary, pin) that live over pages 1 to 3. On page 1 each starts
     * screenWidth to the right, with a vertical offset of +50dp, 0 and -50dp respectively, so they
     * arrive staggered. On page 2 the clock and summary drop by a full screenHeight while the pin
     * rises by half of it, and each fades. The clock and pin share one plain fade; the summary
     * gets the decelerating one.
     */
    private void addClockScene(SparkleViewPagerLayout layout, SparkleMotion director) {
        final AlphaAnimation headerAlphaAnimation = new AlphaAnimation(Page.singlePage(2), 1f, 0f);

        final AlphaAnimation clockAlphaAnimation = new AlphaAnimation(Page.singlePage(2), 1f, 0f);
        clockAlphaAnimation.setInterpolator(new DecelerateInterpolator());

        final View clockView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_1_clock, layout, false);
        Decor clockScene = new Decor.Builder(clockView)
                .setPage(Page.pageRange(1, 3))
                .slideOut()
                .build();

        // Both dpToPx amounts are converted for the device density; at density 2, 50dp is 100px.
        final TranslationAnimation clockEnter = new TranslationAnimation(
                Page.singlePage(1),
                screenWidth, DimensionUtils.dpToPx(this, 50f),
                0f, 0f,
                false);

        final TranslationAnimation clockMove = new TranslationAnimation(
                Page.singlePage(2),
                0f, 0f,
                0f, screenHeight,
                false);
        director.animate(new Animation[]{clockEnter, clockMove, headerAlphaAnimation}).on(
                new Decor[]{clockScene}
        );

        final View summaryView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_1_summary, layout, false);
        Decor summaryScene = new Decor.Builder(summaryView)
                .setPage(Page.pageRange(1, 3))
                .slideOut()
                .build();

        final TranslationAnimation summaryEnter = new TranslationAnimation(
                Page.singlePage(1),
                screenWidth, 0f,
                0f, 0f,
                false);

        final TranslationAnimation summaryMove = new TranslationAnimation(
                Page.singlePage(2),
                0f, 0f,
                0f, screenHeight,
                false);
        director.animate(new Animation[]{summaryEnter, summaryMove, clockAlphaAnimation}).on(
                new Decor[]{summaryScene}
        );


        final View pinView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_1_pin, layout, false);
        Decor pinScene = new Decor.Builder(pinView)
                .setPage(Page.pageRange(1, 3))
                .slideOut()
                .build();

        final TranslationAnimation pinEnter = new TranslationAnimation(
                Page.singlePage(1),
                screenWidth, -DimensionUtils.dpToPx(this, 50f),
                0f, 0f,
                false);

        final TranslationAnimation pinMove = new TranslationAnimation(
                Page.singlePage(2),
                0f, 0f,
                0f, -screenHeight / 2,
                false);
        // The same headerAlphaAnimation instance is bound to the clock decor and this one.
        director.animate(new Animation[]{pinEnter, pinMove, headerAlphaAnimation}).on(
                new Decor[]{pinScene}
        );
    }

    /**
     * Builds five report Decors placed behind the pager over pages 2 to 4. On page 2 all slide in
     * from screenWidth to the right while pageIndicatorShow fades them from 0 to 1. On page 3 row
     * 1 rises by a full screen, rows 2 to 4 rise by slightly less, and the summary drops by half a
     * screen with a decelerating fade.
     */
    private void addHistoryScene(SparkleViewPagerLayout layout, SparkleMotion director) {
        final AlphaAnimation reportAlphaAnimation = new AlphaAnimation(Page.singlePage(3), 1f, 0f);

        final AlphaAnimation reportAlphaAnimationStatic = new AlphaAnimation(Page.singlePage(3), 1f, 0f);
        reportAlphaAnimationStatic.setInterpolator(new DecelerateInterpolator());

        final AlphaAnimation pageIndicatorShow = new AlphaAnimation(Page.singlePage(2), 0f, 1f);

        final View reportView1 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_1, layout, false);
        final View reportView2 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_2, layout, false);
        final View reportView3 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_3, layout, false);
        final View reportView4 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_4, layout, false);

        final View reportViewSummary = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_summary, layout, false);

        // Only the first report view has a title. All four row views share the id intro_3_row, so
        // each lookup is scoped to its own inflated view.
        ImageView title = (ImageView) reportView1.findViewById(R.id.intro_3_title);
        title.setImageResource(isChinese ? R.drawable.intro_history_title_cn : R.drawable.intro_history_title);
        ImageView report1 = (ImageView) reportView1.findViewById(R.id.intro_3_row);
        report1.setImageResource(isChinese ? R.drawable.intro_history_pomo1_cn : R.drawable.intro_history_pomo1);
        ImageView report2 = (ImageView) reportView2.findViewById(R.id.intro_3_row);
        report2.setImageResource(isChinese ? R.drawable.intro_history_pomo2_cn : R.drawable.intro_history_pomo2);
        ImageView report3 = (ImageView) reportView3.findViewById(R.id.intro_3_row);
        report3.setImageResource(isChinese ? R.drawable.intro_history_pomo3_cn : R.drawable.intro_history_pomo3);
        ImageView report4 = (ImageView) reportView4.findViewById(R.id.intro_3_row);
        report4.setImageResource(isChinese ? R.drawable.intro_history_pomo4_cn : R.drawable.intro_history_pomo4);

        Decor reportPomoScene1 = new Decor.Builder(reportView1)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        Decor reportPomoScene2 = new Decor.Builder(reportView2)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        Decor reportPomoScene3 = new Decor.Builder(reportView3)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        Decor reportPomoScene4 = new Decor.Builder(reportView4)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        Decor reportPomoSceneSummary = new Decor.Builder(reportViewSummary)
                .setPage(Page.pageRange(2, 4))
                .behindViewPage()
                .build();

        final TranslationAnimation reportPomoEnter = new TranslationAnimation(
                Page.singlePage(2),
                screenWidth, 0f,
                0f, 0f,
                false);

        final TranslationAnimation reportPomoMove1 = new TranslationAnimation(
                Page.singlePage(3),
                0f, 0f,
                0f, -screenHeight,
                false);
        reportPomoMove1.setInterpolator(new AccelerateInterpolator());
        director.animate(new Animation[]{reportPomoEnter, reportPomoMove1, pageIndicatorShow, reportAlphaAnimation}).on(
                new Decor[]{reportPomoScene1}
        );

        final TranslationAnimation reportPomoMove4 = new TranslationAnimation(
                Page.singlePage(3),
                0f, 0f,
                0f, screenHeight / 2,
                false);
        director.animate(new Animation[]{reportPomoEnter, reportPomoMove4, pageIndicatorShow, reportAlphaAnimationStatic}).on(
                new Decor[]{reportPomoSceneSummary}
        );


        // Rows 2 to 4 enter 20dp, 40dp and 60dp lower and keep those offsets when leaving, so the
        // stack keeps its spacing as it moves.
        final TranslationAnimation reportPomoEnter1 = new TranslationAnimation(
                Page.singlePage(2),
                screenWidth, DimensionUtils.dpToPx(this, 20f),
                0f, 0f,
                false);

        final TranslationAnimation reportPomoEnter2 = new TranslationAnimation(
                Page.singlePage(2),
                screenWidth, DimensionUtils.dpToPx(this, 40f),
                0f, 0f,
                false);

        final TranslationAnimation reportPomoEnter3 = new TranslationAnimation(
                Page.singlePage(2),
                screenWidth, DimensionUtils.dpToPx(this, 60f),
                0f, 0f,
                false);

        // End y is -screenHeight plus the row's offset. For example, with screenHeight 1920 and
        // density 2, row 3 ends at -1920 + 80 = -1840.
        final TranslationAnimation reportPomoLeave1 = new TranslationAnimation(
                Page.singlePage(3),
                0f, 0f,
                0f, -screenHeight + DimensionUtils.dpToPx(this, 20f),
                false);

        final TranslationAnimation reportPomoLeave2 = new TranslationAnimation(
                Page.singlePage(3),
                0f, 0f,
                0f, -screenHeight + DimensionUtils.dpToPx(this, 40f),
                false);

        final TranslationAnimation reportPomoLeave3 = new TranslationAnimation(
                Page.singlePage(3),
                0f, 0f,
                0f, -screenHeight + DimensionUtils.dpToPx(this, 60f),
                false);

        // Rows speed up as they leave, as row 1 does, so the four rows move with the same easing.
        reportPomoLeave1.setInterpolator(new AccelerateInterpolator());
        reportPomoLeave2.setInterpolator(new AccelerateInterpolator());
        reportPomoLeave3.setInterpolator(new AccelerateInterpolator());

        director.animate(new Animation[]{reportPomoEnter1, reportPomoLeave1, pageIndicatorShow, reportAlphaAnimation}).on(
                new Decor[]{reportPomoScene2}
        );
        director.animate(new Animation[]{reportPomoEnter2, reportPomoLeave2, pageIndicatorShow, reportAlphaAnimation}).on(
                new Decor[]{reportPomoScene3}
        );
        director.animate(new Animation[]{reportPomoEnter3, reportPomoLeave3, pageIndicatorShow, reportAlphaAnimation}).on(
                new Decor[]{reportPomoScene4}
        );

    }

    private void openLogin(boolean chooseDefault) {
        // The intro is finished before login starts, so back from login does not return here.
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("choose_login_default", chooseDefault);
        startActivity(intent);
    }

    /**
     * 获取屏幕尺寸
     */
    public static int[] getScreenSize(Context context) {
        int screenWidth;
        int screenHeight;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // From API 17 the size comes from Display.getSize; older devices use the deprecated
        // getWidth and getHeight. The result is {width, height} in pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        return new int[]{screenWidth, screenHeight};
    }

    /**
     * Non-static inner class so createPage can read isChinese. Page positions 0 to 4 must line up
     * with the Page indices used by the animations in onCreate.
     */
    public class IntroPagerAdapter
            extends PagerAdapter {

        /**
         * Creates the view for the page at the given position.
         *
         * @param position the page position.
         * @param parent   the parent to which the page will be added.
         * @return the view representing the page at this position.
         */
        protected View createPage(int position, ViewGroup parent) {
            View content;
            switch (position) {
                case 0:
                    // Page 0's layout holds the welcome tablet and web image ids that onCreate
                    // animates.
                    content = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_intro_0, parent, false);
                    break;
                case 1:
                    content = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_intro_2, parent, false);
                    ImageView todo1 = (ImageView) content.findViewById(R.id.iv_intro_todo_1);
                    todo1.setImageResource(isChinese ? R.drawable.intro_todo_1_cn : R.drawable.intro_todo_1);
                    ImageView todo2 = (ImageView) content.findViewById(R.id.iv_intro_todo_2);
                    todo2.setImageResource(isChinese ? R.drawable.intro_todo_2_cn : R.drawable.intro_todo_2);
                    ImageView todo3 = (ImageView) content.findViewById(R.id.iv_intro_todo_3);
                    todo3.setImageResource(isChinese ? R.drawable.intro_todo_3_cn : R.drawable.intro_todo_3);
                    ImageView todo4 = (ImageView) content.findViewById(R.id.iv_intro_todo_4);
                    todo4.setImageResource(isChinese ? R.drawable.intro_todo_4_cn : R.drawable.intro_todo_4);
                    ImageView todo5 = (ImageView) content.findViewById(R.id.iv_intro_todo_5);
                    todo5.setImageResource(isChinese ? R.drawable.intro_todo_5_cn : R.drawable.intro_todo_5);
                    break;
                case 4:
                    content = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_intro_4, parent, false);
                    break;
                default:
                    // the other pages are empty; their content comes from the decors
                    content = new View(parent.getContext());
            }
            return content;
        }

        @Override
        public final Object instantiateItem(ViewGroup parent, int position) {
            // The page view itself is returned as the key object, which isViewFromObject compares
            // by identity and destroyItem casts back to remove.
            View content = createPage(position, parent);
            if (content != null) {
                parent.addView(content);
            }
            return content;
        }

        @Override
        public final void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Must stay 5 to match the switch above and the page indices 0 to 4 used by the scene
            // animations.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
