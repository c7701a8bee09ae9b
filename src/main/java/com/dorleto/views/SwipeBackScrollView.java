/*
 * A ScrollView that tells a SwipeBackLayout when a swipe back may begin: only after the content is
 * at its top and the finger moves down. A touch listener compares each move's Y with the previous
 * one. On upward moves it keeps the parent from intercepting. On a downward move at scroll
 * position 0, it sets pullingDown, which canSwipeBack reports, and clears interceptable so later
 * downward moves stop blocking the parent. The end of a gesture and onSwipeFinished reset the
 * flags.
 */
package com.dorleto.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackScrollView extends ScrollView implements SwipeBackLayout.SwipeBackHandler {
    private boolean interceptable = true;
    /**
     * At 9990, the first move of a gesture takes the upward branch for any Y below that value.
     */
    private float lastY = 9990;

    public SwipeBackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_MOVE: {
                                final float currentY = event.getY();
                                if (lastY > currentY) {
                                    //Finger moving up: keep the parent from intercepting the scroll
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                } else {
                                    //Finger moving down: the parent may intercept once interceptable is cleared
                                    v.getParent().requestDisallowInterceptTouchEvent(interceptable);

                                    if (SwipeBackScrollView.this.getScrollY() == 0) {
                                        //At the top: mark the pull-down and let the parent take over from the next move
                                        pullingDown = true;
                                        interceptable = false;
                                    }
                                }
                                lastY = currentY;
                                break;
                            }
                            // Both flags and lastY reset at the end of every gesture.
                            case MotionEvent.ACTION_UP:
                            // Both flags and lastY are reset together so the next gesture starts
                            // fresh.
                            case MotionEvent.ACTION_CANCEL:
                                interceptable = true;
                                pullingDown = false;
                                lastY = 9990;
                                break;
                            default:
                                break;
                        }
                        // Returning false lets ScrollView's own onTouchEvent still receive the
                        // event and scroll.
                        return false;
                    }
                }
        );
    }

    /**
     * Written by the touch listener and reported by canSwipeBack.
     */
    private boolean pullingDown = false;

    @Override
    public boolean canSwipeBack() {
        return pullingDown;
    }

    @Override
    public void onSwipeFinished() {
        interceptable = true;
        pullingDown = false;
    }

}
