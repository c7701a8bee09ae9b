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

import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.ifttt.sparklemotion.a_2;
import com.ifttt.sparklemotion.c_2;
import com.ifttt.sparklemotion.h_2;
import com.ifttt.sparklemotion.a.b_2;
import com.dorleto.android.R;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.AppSettings;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.views.CirPageIndicator;

/**
 * Five-page onboarding pager whose scenes are all wired up in onCreate. Opening it marks the intro
 * as done.
 */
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
        // The _cn images are chosen by country code, not language, so only a CN-region locale gets
        // them.
        isChinese = country.equals("CN");
        ImageView topSpaceV = (ImageView) findViewById(R.id.intro_top);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        TextView tutorialBtn = (TextView) findViewById(R.id.tutorial_btn);
        TextView registerBtn = (TextView) findViewById(R.id.register_btn);
        pagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        CirPageIndicator indicator = (CirPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // Index 0 is width and index 1 is height, in pixels. Both must be set before the scene
        // methods below, which read them.
        screenWidth = getScreenSize(this)[0];
        screenHeight = getScreenSize(this)[1];

        SparkleViewPagerLayout layout = (SparkleViewPagerLayout) findViewById(R.id.view_pager_layout);

        // Every animation below is registered on this one director.
        h_2 director = h_2.a(layout);

        registerBtn.setOnClickListener(this::onRegisterClick);

        tutorialBtn.setOnClickListener(this::onTutorialClick);


        final com.ifttt.sparklemotion.c_2 pageZero = com.ifttt.sparklemotion.c_2.a(0, 1);
        final b_2 tabletEnter1 = new b_2(
                pageZero,
                0f, 0f,
                0f, -DimensionUtils.dpToPx(this, 100f),
                false);
        director.a(
                new a_2[]{tabletEnter1}
        ).a(
                new int[]{R.id.iv_intro_welcome_tablet}
        );

        final b_2 webEnter1 = new b_2(
                com.ifttt.sparklemotion.c_2.a(0, 1),
                0f, 0f,
                0f, DimensionUtils.dpToPx(this, 70f),
                false);
        director.a(
                new a_2[]{webEnter1}
        ).a(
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
        final com.ifttt.sparklemotion.a.a_2 toolbarAlphaAnimation = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(4), 1f, 0f);
        toolbarAlphaAnimation.a(new DecelerateInterpolator());
        // The same instance is used for both views below, so changing it or its interpolator
        // affects the report image and the summary layout together.
        director.a(new a_2[]{toolbarAlphaAnimation}).a(new int[]{R.id.iv_intro_stat_report});
        director.a(new a_2[]{toolbarAlphaAnimation}).a(new int[]{R.id.layout_intro_4_summary});

        // Small screens drop the top spacer and tighten the indicator padding.
        if (GlobalContext.isSmallScreen(this)) {
            topSpaceV.setVisibility(View.GONE);
            indicator.setPaddingTop(2);
            indicator.setPaddingBottom(5);
        }

        // Both flags are written as soon as the intro opens, whichever button, if any, is then
        // tapped.
        AppSettings.setShowIntro(false);
        AccountSettings.setIntroFinished(true);
    }

    void onRegisterClick(View view) {
        openLogin(false);
    }

    /**
     * Finishing removes the intro from the back stack, so Back from the tutorial does not return
     * here.
     */
    void onTutorialClick(View view) {
        startActivity(new Intent(this, TutorialWebViewActivity.class));
        finish();
    }

    private void addMobileScene(SparkleViewPagerLayout layout, h_2 director) {
        final View tomatoView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_0_mobile, layout, false);
        com.ifttt.sparklemotion.b_2 immutableScene = new com.ifttt.sparklemotion.b_2.a_2(tomatoView)
                .a(com.ifttt.sparklemotion.c_2.a(0, 1))
                .b()
                .c();

        // screenWidth / 2 is integer division; for example, 1080 gives 540.
        final b_2 mobileZoom = new b_2(
                c_2.a(0),
                0f, 0f,
                screenWidth / 2,
                -DimensionUtils.dpToPx(this, 100f),
                true);
        director.a(new a_2[]{mobileZoom}).a(
                new com.ifttt.sparklemotion.b_2[]{immutableScene}
        );
    }

    private void setupTodoPage(h_2 director) {
        final com.ifttt.sparklemotion.a.a_2 contentAlphaAnimation = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(1), 1f, 0f);
        // One instance is applied to all six ids.
        director.a(new a_2[]{contentAlphaAnimation})
                .a(new int[]{
                        R.id.iv_intro_todo_1,
                        R.id.iv_intro_todo_2,
                        R.id.iv_intro_todo_3,
                        R.id.iv_intro_todo_4,
                        R.id.iv_intro_todo_5,
                        R.id.layout_intro_todo_summary

                });

        final b_2 todo1Enter = new b_2(
                c_2.a(1),
                0f, 0f,
                0f, -DimensionUtils.dpToPx(this, 70f),
                false);
        director.a(
                new a_2[]{todo1Enter}
        ).a(
                new int[]{R.id.iv_intro_todo_1}
        );

        final b_2 todo2Enter = new b_2(
                c_2.a(1),
                0f, 0f,
                0f, -DimensionUtils.dpToPx(this, 40f),
                false);
        director.a(
                new a_2[]{todo2Enter}
        ).a(
                new int[]{R.id.iv_intro_todo_2}
        );

        final b_2 todo4Enter = new b_2(
                c_2.a(1),
                0f, 0f,
                0f, DimensionUtils.dpToPx(this, 40f),
                false);
        director.a(
                new a_2[]{todo4Enter}
        ).a(
                new int[]{R.id.iv_intro_todo_4}
        );

        final b_2 todo5Enter = new b_2(
                c_2.a(1),
                0f, 0f,
                0f, DimensionUtils.dpToPx(this, 70f),
                false);
        director.a(
                new a_2[]{todo5Enter}
        ).a(
                new int[]{R.id.iv_intro_todo_5}
        );

    }

    private void addClockScene(SparkleViewPagerLayout layout, h_2 director) {
        // headerAlphaAnimation is shared by clockScene and pinScene. clockAlphaAnimation is a
        // separate instance with a decelerate interpolator, used only by summaryScene.
        final com.ifttt.sparklemotion.a.a_2 headerAlphaAnimation = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(2), 1f, 0f);

        final com.ifttt.sparklemotion.a.a_2 clockAlphaAnimation = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(2), 1f, 0f);
        clockAlphaAnimation.a(new DecelerateInterpolator());

        final View clockView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_1_clock, layout, false);
        com.ifttt.sparklemotion.b_2 clockScene = new com.ifttt.sparklemotion.b_2.a_2(clockView)
                .a(com.ifttt.sparklemotion.c_2.a(1, 3))
                .b()
                .c();

        final b_2 clockEnter = new b_2(
                c_2.a(1),
                screenWidth, DimensionUtils.dpToPx(this, 50f),
                0f, 0f,
                false);

        final b_2 clockMove = new b_2(
                c_2.a(2),
                0f, 0f,
                0f, screenHeight,
                false);
        director.a(new a_2[]{clockEnter, clockMove, headerAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{clockScene}
        );

        final View summaryView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_1_summary, layout, false);
        com.ifttt.sparklemotion.b_2 summaryScene = new com.ifttt.sparklemotion.b_2.a_2(summaryView)
                .a(com.ifttt.sparklemotion.c_2.a(1, 3))
                .b()
                .c();

        final b_2 summaryEnter = new b_2(
                c_2.a(1),
                screenWidth, 0f,
                0f, 0f,
                false);

        final b_2 summaryMove = new b_2(
                c_2.a(2),
                0f, 0f,
                0f, screenHeight,
                false);
        director.a(new a_2[]{summaryEnter, summaryMove, clockAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{summaryScene}
        );


        final View pinView = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_1_pin, layout, false);
        com.ifttt.sparklemotion.b_2 pinScene = new com.ifttt.sparklemotion.b_2.a_2(pinView)
                .a(com.ifttt.sparklemotion.c_2.a(1, 3))
                .b()
                .c();

        final b_2 pinEnter = new b_2(
                c_2.a(1),
                screenWidth, -DimensionUtils.dpToPx(this, 50f),
                0f, 0f,
                false);

        // Unary minus applies before the division, which truncates toward zero; a height of 1921
        // gives -960.
        final b_2 pinMove = new b_2(
                c_2.a(2),
                0f, 0f,
                0f, -screenHeight / 2,
                false);
        director.a(new a_2[]{pinEnter, pinMove, headerAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{pinScene}
        );
    }

    private void addHistoryScene(SparkleViewPagerLayout layout, h_2 director) {
        // reportAlphaAnimation is shared by report scenes 1 to 4. The summary scene gets its own
        // decelerated instance, so that interpolator does not reach the others.
        final com.ifttt.sparklemotion.a.a_2 reportAlphaAnimation = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(3), 1f, 0f);

        final com.ifttt.sparklemotion.a.a_2 reportAlphaAnimationStatic = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(3), 1f, 0f);
        reportAlphaAnimationStatic.a(new DecelerateInterpolator());

        // This is the only instance here built with 0f, 1f rather than 1f, 0f. It is shared by all
        // five report scenes.
        final com.ifttt.sparklemotion.a.a_2 pageIndicatorShow = new com.ifttt.sparklemotion.a.a_2(com.ifttt.sparklemotion.c_2.a(2), 0f, 1f);

        final View reportView1 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_1, layout, false);
        final View reportView2 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_2, layout, false);
        final View reportView3 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_3, layout, false);
        final View reportView4 = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_4, layout, false);

        final View reportViewSummary = LayoutInflater.from(layout.getContext()).inflate(R.layout.fragment_intro_3_pomo_summary, layout, false);

        // Only reportView1 has the title image. All four views use the id intro_3_row, so each
        // lookup must go through its own view.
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

        com.ifttt.sparklemotion.b_2 reportPomoScene1 = new com.ifttt.sparklemotion.b_2.a_2(reportView1)
                .a(com.ifttt.sparklemotion.c_2.a(2, 4))
                .a()
                .c();

        com.ifttt.sparklemotion.b_2 reportPomoScene2 = new com.ifttt.sparklemotion.b_2.a_2(reportView2)
                .a(com.ifttt.sparklemotion.c_2.a(2, 4))
                .a()
                .c();

        com.ifttt.sparklemotion.b_2 reportPomoScene3 = new com.ifttt.sparklemotion.b_2.a_2(reportView3)
                .a(com.ifttt.sparklemotion.c_2.a(2, 4))
                .a()
                .c();

        com.ifttt.sparklemotion.b_2 reportPomoScene4 = new com.ifttt.sparklemotion.b_2.a_2(reportView4)
                .a(com.ifttt.sparklemotion.c_2.a(2, 4))
                .a()
                .c();

        com.ifttt.sparklemotion.b_2 reportPomoSceneSummary = new com.ifttt.sparklemotion.b_2.a_2(reportViewSummary)
                .a(com.ifttt.sparklemotion.c_2.a(2, 4))
                .a()
                .c();

        // This instance is shared by scene 1 and the summary scene.
        final b_2 reportPomoEnter = new b_2(
                c_2.a(2),
                screenWidth, 0f,
                0f, 0f,
                false);

        final b_2 reportPomoMove1 = new b_2(
                c_2.a(3),
                0f, 0f,
                0f, -screenHeight,
                false);
        reportPomoMove1.a(new AccelerateInterpolator());
        director.a(new a_2[]{reportPomoEnter, reportPomoMove1, pageIndicatorShow, reportAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{reportPomoScene1}
        );

        // Integer division; for example, a height of 1920 gives 960.
        final b_2 reportPomoMove4 = new b_2(
                c_2.a(3),
                0f, 0f,
                0f, screenHeight / 2,
                false);
        director.a(new a_2[]{reportPomoEnter, reportPomoMove4, pageIndicatorShow, reportAlphaAnimationStatic}).a(
                new com.ifttt.sparklemotion.b_2[]{reportPomoSceneSummary}
        );


        // Scenes 2 to 4 are staggered by 20, 40 and 60 dp, with the same step used in their enter
        // and leave values.
        final b_2 reportPomoEnter1 = new b_2(
                c_2.a(2),
                screenWidth, DimensionUtils.dpToPx(this, 20f),
                0f, 0f,
                false);

        final b_2 reportPomoEnter2 = new b_2(
                c_2.a(2),
                screenWidth, DimensionUtils.dpToPx(this, 40f),
                0f, 0f,
                false);

        final b_2 reportPomoEnter3 = new b_2(
                c_2.a(2),
                screenWidth, DimensionUtils.dpToPx(this, 60f),
                0f, 0f,
                false);

        // The value is -screenHeight plus the scene's step. For example, a height of 1920 with a
        // step converting to 60 px gives -1860.
        final b_2 reportPomoLeave1 = new b_2(
                c_2.a(3),
                0f, 0f,
                0f, -screenHeight + DimensionUtils.dpToPx(this, 20f),
                false);

        final b_2 reportPomoLeave2 = new b_2(
                c_2.a(3),
                0f, 0f,
                0f, -screenHeight + DimensionUtils.dpToPx(this, 40f),
                false);

        final b_2 reportPomoLeave3 = new b_2(
                c_2.a(3),
                0f, 0f,
                0f, -screenHeight + DimensionUtils.dpToPx(this, 60f),
                false);

        // All three leave instances use an accelerate interpolator, like reportPomoMove1.
        reportPomoLeave1.a(new AccelerateInterpolator());
        reportPomoLeave2.a(new AccelerateInterpolator());
        reportPomoLeave3.a(new AccelerateInterpolator());

        director.a(new a_2[]{reportPomoEnter1, reportPomoLeave1, pageIndicatorShow, reportAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{reportPomoScene2}
        );
        director.a(new a_2[]{reportPomoEnter2, reportPomoLeave2, pageIndicatorShow, reportAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{reportPomoScene3}
        );
        director.a(new a_2[]{reportPomoEnter3, reportPomoLeave3, pageIndicatorShow, reportAlphaAnimation}).a(
                new com.ifttt.sparklemotion.b_2[]{reportPomoScene4}
        );

    }

    /**
     * Finishes before starting login, so the intro is not left on the back stack. The register
     * button passes false for "choose_login_default".
     */
    private void openLogin(boolean chooseDefault) {
        finish();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("choose_login_default", chooseDefault);
        startActivity(intent);
    }

    /**
     * 获取屏幕尺寸
     */
    public static int[] getScreenSize(Context context) {
        // Returns {width, height} in pixels of the default display. API 17 and up reads it through
        // getSize; older versions use getWidth and getHeight.
        int screenWidth;
        int screenHeight;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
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
     * Supplies the five page bodies; positions 2 and 3 are blank views.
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
            // createPage never returns null, so the check always passes. The view itself is the
            // key handed back to the ViewPager.
            View content = createPage(position, parent);
            if (content != null) {
                parent.addView(content);
            }
            return content;
        }

        @Override
        public final void destroyItem(ViewGroup parent, int position, Object object) {
            // The cast holds because instantiateItem returns the page view as its key.
            parent.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Must stay 5 to match the positions createPage handles: 0, 1 and 4 are inflated, and
            // the others are blank.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because the key is the view itself.
            return view == object;
        }
    }
}
