/*
 * Binds EditTodoActivity's delete button by id so that clicks call deleteTodo through a debouncing
 * listener. unbind detaches that listener and clears the view and the target; a second call throws
 * because target is already null.
 */
package com.dorleto.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class EditTodoActivity_ViewBinding<T extends EditTodoActivity> implements Unbinder {
    protected T target;

    private View deleteButtonView;

    public EditTodoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The quoted text is what findRequiredView reports if R.id.delete_btn is missing from
        // source, naming the method the click is meant to call.
        view = Utils.findRequiredView(source, R.id.delete_btn, "method 'deleteTodo'");
        deleteButtonView = view;
        deleteButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteTodo();
            }
        });
    }

    @Override
    public void unbind() {
        // The target field is checked directly, and because it is cleared last, a repeated unbind
        // stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
        target = null;
    }
}
