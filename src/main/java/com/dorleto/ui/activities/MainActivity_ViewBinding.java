/*
 * Connects MainActivity's view fields to the views of its layout and releases them again, in the
 * form used by Butter Knife. The constructor looks up each id in the given root view and assigns
 * the typed view to the matching field of the target. Utils.findRequiredViewAsType fails with the
 * quoted field name when a view is absent or of another type. unbind sets every bound field and
 * the stored target to null, so the activity no longer holds these views, and it may be called
 * only once.
 */
package com.dorleto.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorleto.android.R;
import com.dorleto.views.actionbar.MainBottomBar;
import com.dorleto.views.actionbar.ProcessActionBar;
import com.dorleto.views.calendar.CustomMainViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    /**
     * All ten fields are assigned in this one pass, so every one of them can be used as soon as
     * the constructor returns.
     */
    public MainActivity_ViewBinding(T target, View view) {
        this.target = target;
        target.processActionBar = Utils.findRequiredViewAsType(view, R.id.my_toolbar_layout, "field 'processActionBar'", ProcessActionBar.class);
        target.mViewPager = Utils.findRequiredViewAsType(view, R.id.pager, "field 'mViewPager'", CustomMainViewPager.class);
        target.smoothProgressBar = Utils.findRequiredViewAsType(view, R.id.top_progressBar, "field 'smoothProgressBar'", SmoothProgressBar.class);
        target.blockErrorLayout = Utils.findRequiredViewAsType(view, R.id.block_error_msg_layout, "field 'blockErrorLayout'", LinearLayout.class);
        target.bottomTagTv = Utils.findRequiredViewAsType(view, R.id.bottom_tag_tv, "field 'bottomTagTv'", TextView.class);
        target.tagBottomLayout = Utils.findRequiredViewAsType(view, R.id.tag_bottom_layout, "field 'tagBottomLayout'", ViewGroup.class);
        target.tagBottomCloseIv = Utils.findRequiredViewAsType(view, R.id.iv_tag_close, "field 'tagBottomCloseIv'", ImageView.class);
        target.forceUpdateLayout = Utils.findRequiredViewAsType(view, R.id.force_update_layout, "field 'forceUpdateLayout'", LinearLayout.class);
        target.forceUpdateTextView = Utils.findRequiredViewAsType(view, R.id.force_update_text_view, "field 'forceUpdateTextView'", TextView.class);
        target.mainBottomBar = Utils.findRequiredViewAsType(view, R.id.main_bottom_bar, "field 'mainBottomBar'", MainBottomBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.processActionBar = null;
        target.mViewPager = null;
        target.smoothProgressBar = null;
        target.blockErrorLayout = null;
        target.bottomTagTv = null;
        target.tagBottomLayout = null;
        target.tagBottomCloseIv = null;
        target.forceUpdateLayout = null;
        target.forceUpdateTextView = null;
        target.mainBottomBar = null;
        this.target = null;
    }
}
