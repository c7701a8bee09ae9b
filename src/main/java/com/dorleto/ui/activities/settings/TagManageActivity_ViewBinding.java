/*
 * Binds TagManageActivity's RecyclerView field from the given root view and clears it on unbind.
 * unbind works once; a second call throws IllegalStateException because target is already null.
 */
package com.dorleto.ui.activities.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.dorleto.android.R;

public class TagManageActivity_ViewBinding<T extends TagManageActivity> implements Unbinder {
    protected T target;

    public TagManageActivity_ViewBinding(T target, View view) {
        this.target = target;

        // The lookup is required, so a missing id or wrong view type stops binding with an error
        // naming "field 'recyclerView'".
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;

        this.target = null;
    }
}
