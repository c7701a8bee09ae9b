package com.dorleto.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorleto.android.R;

public class NewTodoFragment_ViewBinding<T extends NewTodoFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the click listener from the same view.
     */
    private View clickView;

    public NewTodoFragment_ViewBinding(final T target, View view) {
        this.target = target;

        target.addNewTodoLayout = Utils.findRequiredView(view, R.id.new_todo_layout, "field 'addNewTodoLayout'");
        target.todoRecyclerView = Utils.findRequiredViewAsType(view, R.id.todo_recycler_view, "field 'todoRecyclerView'", RecyclerView.class);

        View touchView = Utils.findRequiredView(view, R.id.view_for_new_todo_layout_touch, "method 'onClickNewTodo'");
        clickView = touchView;
        // The debouncing listener collapses rapid repeated clicks into a single call.
        touchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNewTodo();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            return;
        }
        target.addNewTodoLayout = null;
        target.todoRecyclerView = null;
        clickView.setOnClickListener(null);
        clickView = null;
        this.target = null;
    }
}
