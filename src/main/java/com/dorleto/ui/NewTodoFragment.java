package com.dorleto.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorleto.android.R;
import com.dorleto.sync.object.TodoCategory;
import com.dorleto.tag.Tag;
import com.dorleto.todo.Todo;
import com.dorleto.todo.list.TodoListItem;
import com.dorleto.todo.adapter.TodoAdapter;
import com.dorleto.todo.adapter.callback.TodoDragCallback;
import com.dorleto.ui.TodoTouchHandler;
import com.dorleto.utils.GlobalContext;
import com.dorleto.views.FakeListView;

import java.util.ArrayList;
import java.util.UUID;

public class NewTodoFragment extends Fragment {

    private ViewGroup rootView;
    @BindView(R.id.todo_recycler_view)
    RecyclerView todoRecyclerView;
    @BindView(R.id.new_todo_layout)
    View addNewTodoLayout;
    private FakeListView fakeList;
    private Tag todoListState;
    private TodoAdapter todoAdapter;
    private TodoTouchHandler presenter;
    private CustomLayoutManager layoutManager;
    private long pendingScrollPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_todo_new, container, false);
        ButterKnife.bind(this, rootView);

        // setUpTodos needs the recycler view that ButterKnife.bind has just filled in.
        setUpTodos();
        buildAnimView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The home activity may be absent, so it is told the page is ready only when present.
        if (GlobalContext.getHomeActivity() != null) {
            GlobalContext.getHomeActivity().onTodoPageReady();
        }
    }

    /**
     * The overlay is added to the activity's content view, not this fragment's, so it can cover
     * the whole screen. It is removed there with this fragment's view.
     */
    private void buildAnimView() {
        fakeList = new FakeListView(getActivity());
        ViewGroup parentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        parentView.addView(fakeList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).removeView(fakeList);
    }


    @OnClick(R.id.view_for_new_todo_layout_touch)
    void onClickNewTodo() {
        int[] location = new int[2];
        // Screen coordinates are used because the overlay sits in the activity content view, not
        // inside this fragment; only the y value is passed on.
        addNewTodoLayout.getLocationOnScreen(location);
        fakeList.show(
                null,
                location[1],
                todoListState == null ? null : todoListState.getName() + " "
        );
        fakeList.setOnFakeListFinishListener(this::scrollToTodo);
    }

    void scrollToTodo(boolean isFloatTodo, final Todo todo, boolean isFromTodoDetail) {
        pendingScrollPos = 0;
        if (todo == null) {
            return;
        }
        final int scrollPos = todoAdapter.indexOf(new TodoListItem(todo));
        todoRecyclerView.postDelayed(() -> smoothScrollTo(scrollPos), 500);
    }

    void smoothScrollTo(int scrollPos) {
        layoutManager.smoothScrollToPosition(todoRecyclerView, null, scrollPos);
    }

    public class CustomLayoutManager extends LinearLayoutManager {
        private Context context;

        public CustomLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(context) {

                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // Delegates to the layout manager so the scroller knows in which
                            // direction the target lies.
                            return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        // Scrolls at 80 ms per inch
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Example: at 480 dpi this gives 80 / 480, about 0.17 ms per pixel, so
                            // a 1000-pixel scroll takes about 167 ms.
                            return 80f / displayMetrics.densityDpi;
                        }
                    };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    private ArrayList<com.d.a.a.a.b.c_2> buildCategoryItems(
            ArrayList<Todo> todoList,
            ArrayList<TodoCategory> categoryList
    ) {
        ArrayList<com.d.a.a.a.b.c_2> formattedList = new ArrayList<>();
        for (TodoCategory tdc : categoryList) {
            ArrayList<String> uuidOrder = tdc.getTodoUuidOrder();
            if (uuidOrder == null) {
                break;
            }
            boolean isPrePtn = true;
            for (String uuid : uuidOrder) {
                for (Todo todo : todoList) {
                    if (todo.getUuid().equals(uuid) && belongsToCategory(todo, tdc)) {
                        if (!isPrePtn && todo.isPinned()) {
                            tdc.addSubItem(0, new TodoListItem(todo));
                        } else {
                            tdc.addSubItem(new TodoListItem(todo).setInPinCategory(tdc.isPinCat()));
                            isPrePtn = todo.isPinned();
                        }
                        break;
                    }
                }
            }
            formattedList.add(tdc);
        }
        return formattedList;
    }

    private boolean belongsToCategory(Todo todo, TodoCategory cat) {
        return cat.isPinCat() ? todo.isPinned()
                : cat.getTodoUuidOrder() != null && cat.getTodoUuidOrder().contains(todo.getUuid());
    }

    private void setUpTodos() {
        ArrayList<Todo> todoList = new ArrayList<>();
        todoList.add(new Todo("INBOX 0", false));
        todoList.add(new Todo("INBOX 1", false));
        todoList.add(new Todo("INBOX 2 PIN", false, true));
        todoList.add(new Todo("INBOX 3 PIN", false, true));
        todoList.add(new Todo("CUSTOM 4", false, false));
        todoList.add(new Todo("CUSTOM 5", false, false));
        todoList.add(new Todo("CUSTOM 6 PIN", false, true));
        todoList.add(new Todo("CUSTOM 7 PIN", false, true));
        todoList.add(new Todo("OTHERS 8", false, false));
        todoList.add(new Todo("OTHERS 9", false, false));

        TodoCategory inbox1 = new TodoCategory(
                "00000000-0000-0000-0000-000000000001", com.f.a.a_2.b(), "PINNED",
                new String[]{
                        todoList.get(1).getUuid(),
                        todoList.get(2).getUuid(),
                        todoList.get(3).getUuid(),
                        todoList.get(7).getUuid(),
                        todoList.get(6).getUuid()
                }
        );
        TodoCategory inbox2 = new TodoCategory(
                "00000000-0000-0000-0000-000000000002", com.f.a.a_2.b(), "Inbox",
                new String[]{
                        todoList.get(2).getUuid(),
                        todoList.get(1).getUuid(),
                        todoList.get(3).getUuid(),
                        todoList.get(0).getUuid()
                }
        );
        TodoCategory inbox3 = new TodoCategory(UUID.randomUUID().toString(), com.f.a.a_2.b(), "Custom",
                new String[]{
                        todoList.get(4).getUuid(),
                        todoList.get(5).getUuid(),
                        todoList.get(6).getUuid(),
                        todoList.get(7).getUuid()
                }
        );
        TodoCategory inbox4 = new TodoCategory(UUID.randomUUID().toString(), com.f.a.a_2.b(), "Others",
                new String[]{
                        todoList.get(8).getUuid(),
                        todoList.get(9).getUuid()
                }
        );
        ArrayList<TodoCategory> categoryList = new ArrayList<>();
        categoryList.add(inbox1);
        categoryList.add(inbox2);
        categoryList.add(inbox3);
        categoryList.add(inbox4);

        todoAdapter = new TodoAdapter();
        layoutManager = new CustomLayoutManager(getActivity());
        todoRecyclerView.setLayoutManager(layoutManager);
        todoRecyclerView.setAdapter(todoAdapter);

        TodoDragCallback callback = new TodoDragCallback(todoAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(todoRecyclerView);

        todoAdapter.enableDragItem(helper, R.id.todo_layout_row, true);
        todoAdapter.setItems(buildCategoryItems(todoList, categoryList));

        // Created last, once the recycler view has its layout manager, adapter and items.
        presenter = new TodoTouchHandler(getActivity(), this.todoRecyclerView, todoAdapter);
    }
}
