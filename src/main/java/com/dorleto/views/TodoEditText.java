package com.dorleto.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.dorleto.todo.Todo;
import com.dorleto.todo.list.PomoRecord;
import com.dorleto.views.span.TodoSpan;
import com.dorleto.android.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TodoEditText extends AppCompatEditText implements TextWatcher {
    /**
     * True while this class edits the text itself; afterTextChanged then skips its unselect pass,
     * though the empty-text callback still fires.
     */
    private boolean suppressWatcher = false;
    private PomoDescEmptyListener pomoDescEmptyListener;
    private AutoCompleteEditText.OnClickDisableOtherListener clickDisableOtherListener;
    private TodoUnselectedListener todoUnselectedListener;
    /**
     * Spans in insertion order, which getStrForSubmit follows when placing separators; a span
     * leaves this list when its text is deleted or removeTodo runs.
     */
    private ArrayList<TodoSpan> todoSpans = new ArrayList<>();

    public interface TodoUnselectedListener {
        void onTodoUnselected(Todo todo, PomoRecord pomoRecord);
    }

    public interface PomoDescEmptyListener {
        void onDescEmpty(boolean empty);
    }

    public TodoEditText(Context context) {
        this(context, null);
    }

    public TodoEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public TodoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(LinkMovementMethod.getInstance());
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        // The watcher is attached only after the first layout pass, and the layout listener
        // removes itself so this happens once; text changes before that do not reach
        // afterTextChanged.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addTextChangedListener(TodoEditText.this);
            }
        });


    }

    public String getStrForSubmit() {
        // Works on a spannable copy so the shown text and its spans stay as they are while
        // descriptions are swapped in.
        Editable editable = Editable.Factory.getInstance().newEditable(this.getText());
        int lastSpanEndPostion = -1;
        for (TodoSpan span : todoSpans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            // A separator goes before a span only when an earlier span was seen and did not end
            // exactly where this one starts, so the first span never gets one.
            boolean needSeperatorBefore = lastSpanEndPostion != -1 && lastSpanEndPostion != spanStart;
            // Example: one span followed by typed text " buy milk" gives the description, then " +
            // ", then the typed text; trailing spaces alone add no separator.
            boolean hasTextAfter = spanEnd < editable.length() && (!isBlank(editable.subSequence(spanEnd, editable.length())));
            // A span no longer attached to the copy reports -1 and is left as it is.
            if (spanStart != -1 && spanEnd != -1) {
                editable.replace(spanStart, spanEnd, (needSeperatorBefore ? " + " : "") + span.getTodo().getDescription() + (hasTextAfter ? " + " : ""));
            }
            // Read after the replace, so the next span is compared against this span's end in the
            // edited copy.
            lastSpanEndPostion = editable.getSpanEnd(span);
        }

        return editable.toString();
    }

    private boolean isBlank(CharSequence tx) {
        // Blank means empty, only spaces, or nothing left after trim, which also drops tabs,
        // newlines and other characters up to the space code.
        return TextUtils.isEmpty(tx) || tx.toString().replace(" ", "").isEmpty() || tx.toString().trim().isEmpty();
    }

    public void setOnPomoDescEmptyListener(PomoDescEmptyListener pomoDescEmptyListener) {
        this.pomoDescEmptyListener = pomoDescEmptyListener;
    }


    public void setOnTodoUnselectedListener(TodoUnselectedListener listener) {
        this.todoUnselectedListener = listener;
    }

    public void setOnClickDisableOtherListener(AutoCompleteEditText.OnClickDisableOtherListener clickDisableOtherListener) {
        this.clickDisableOtherListener = clickDisableOtherListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyClickDisableOther() {
        if (clickDisableOtherListener != null)
            clickDisableOtherListener.onClickDisableOther();
    }

    public void addTodo(Todo todo, PomoRecord pomoRecord) {
        TodoSpan span = TodoSpan.create(todo, getContext(), getResources(), getWidth());
        insertTodoSpan(span, pomoRecord, false);
    }

    public void removeTodo(Todo todo) {
        if (this.getText() != null) {
            suppressWatcher = true;
            for (Iterator<TodoSpan> it = todoSpans.iterator(); it.hasNext(); ) {
                TodoSpan span = it.next();
                if (span.getTodo().getId().equals(todo.getId())) {
                    this.getText().replace(this.getText().getSpanStart(span), this.getText().getSpanEnd(span), "");
                    it.remove();
                }
            }
            suppressWatcher = false;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, suppressed ones included, so the empty state stays current.
        if (pomoDescEmptyListener != null) {
            pomoDescEmptyListener.onDescEmpty(isBlank(s));
        }

        if (suppressWatcher) {
            return;
        }

        Iterator<TodoSpan> it = todoSpans.iterator();
        while (it.hasNext()) {
            TodoSpan span = it.next();
            if (s.getSpanStart(span) == -1) {
                it.remove();
                if (todoUnselectedListener != null)
                    todoUnselectedListener.onTodoUnselected(span.getTodo(), span.getPomoRecord());
            }
        }

    }

    public void clearTodos() {
        // setText replaces the text and its spans; if this is called outside setTodos with the
        // watcher attached, afterTextChanged finds every listed span detached and reports each as
        // unselected before the list is cleared.
        setText("");
        todoSpans.clear();
    }

    public void setTodos(ArrayList<Todo> todos, ArrayList<PomoRecord> pomoRecords) {
        suppressWatcher = true;
        clearTodos();
        int iteratePos = 0;
        for (Todo todo : todos) {
            TodoSpan span = TodoSpan.create(todo, getContext(), getResources(), getWidth());
            todoSpans.add(span);
            insertTodoSpan(span, pomoRecords.get(iteratePos), true);
            iteratePos++;
        }


        setMovementMethod(LinkMovementMethod.getInstance());
        suppressWatcher = false;
    }

    private void insertTodoSpan(TodoSpan todoSpan, PomoRecord pomoRecord, boolean lazyLoad) {
        if (this.getText() == null) {
            return;
        }

        // Inserts at the cursor; with no selection (-1) it falls back to the start of the text.
        int start = getSelectionStart();

        if (start == -1) {
            start = 0;
        }

        todoSpan.setPomoRecord(pomoRecord);
        String key = todoSpan.getSource();
        this.getText().insert(start, key);

        int end = start + key.length();
        // Exclusive on both ends, so text typed right before or after the placeholder is not
        // pulled into the span.
        this.getText().setSpan(todoSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Size 22 with dip true, so the placeholder text scales with screen density.
        final AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(22, true);

        this.getText().setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Moving the cursor past the span makes the next insert land after it.
        setSelection(end);

        // When lazyLoad is true the caller has already listed the span.
        if (!lazyLoad) {
            todoSpans.add(todoSpan);
        }
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new TodoInputConnection(super.onCreateInputConnection(outAttrs),
                true);
    }


    private class TodoInputConnection extends InputConnectionWrapper {

        public TodoInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // See if backspace is pressed
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleteSurroundingText(1, 0) is called for backspace
            if (beforeLength == 1 && afterLength == 0) {
                // Each single-character backspace notifies the click-disable listener before the
                // delete goes through.
                if (clickDisableOtherListener != null)
                    clickDisableOtherListener.onClickDisableOther();
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }
}
