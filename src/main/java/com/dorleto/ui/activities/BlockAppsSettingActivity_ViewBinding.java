/*
 * Connects BlockAppsSettingActivity's app list RecyclerView and WaveSideBarView fields to the
 * views with those ids inside the given source view. unbind clears both fields and then the target
 * reference.
 */
package com.dorleto.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.solart.wave.WaveSideBarView;

import com.dorleto.android.R;

public class BlockAppsSettingActivity_ViewBinding<T extends BlockAppsSettingActivity> implements Unbinder {
    protected T target;

    public BlockAppsSettingActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, if the id is absent from source
        // or the view is not of the requested class.
        target.appRecyclerView = Utils.findRequiredViewAsType(source, R.id.app_list_view, "field 'appRecyclerView'", RecyclerView.class);
        target.mSideBarView = Utils.findRequiredViewAsType(source, R.id.side_view, "field 'mSideBarView'", WaveSideBarView.class);
    }

    @Override
    public void unbind() {
        target.appRecyclerView = null;
        target.mSideBarView = null;
        target = null;
    }
}
