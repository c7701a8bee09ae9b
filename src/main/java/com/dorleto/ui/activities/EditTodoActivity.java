package com.dorleto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.common.util.DateUtils2;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListViewForScrollView;
import com.dorleto.android.R;
import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.model.adapter.SubTodoAdapter;
import com.dorleto.setting.AccountSettings;
import com.dorleto.setting.SyncFlagSettings;
import com.dorleto.tag.Tag;
import com.dorleto.tag.TagManager;
import com.dorleto.ui.activities.base.BaseActivity2;
import com.dorleto.utils.DimensionUtils;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.TodoAlarmHelper;
import com.dorleto.utils.ActionSheetUtils;
import com.dorleto.utils.ActivityHelper;
import com.dorleto.utils.prefs.ResourceStrings;
import com.dorleto.views.ActivityStyler;
import com.dorleto.views.AutoCompleteEditText;
import com.dorleto.views.CustomScrollView;
import com.dorleto.views.calendar.DatePickerDialog;
import com.dorleto.widget.WidgetUpdater;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EditTodoActivity extends BaseActivity2 implements AdapterView.OnItemClickListener,
        NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {
    /**
     * loadTodo sets this, and saveTodo uses it to choose between repository add and update.
     */
    private boolean isNewTodo = false;
    private TextView dueDateTv;
    private TextView expectedNumTv;
    private TextView repeatTv;
    private AutoCompleteEditText todoEt;
    private AutoCompleteEditText newSubTodoEt;
    private EditText noteEt;
    private DynamicListViewForScrollView subTodoList;
    private SubTodoAdapter subTodoAdapter;
    private CheckBox pinCheckBox;
    private CheckBox todoCirCheckBox;
    private CheckBox subTodoCirCheckBox;
    private CheckBox enableRemindCheckBox;
    private Todo editedTodo;
    private Todo originalTodo;
    private View subTodoDivider;
    private LinearLayout remindDetailLayout;
    /**
     * The three disable layouts are overlays whose visibility onResume sets from pro status;
     * updateViews sends their clicks to the pro handlers.
     */
    private View disableEditViewLayout;
    private View disableRemindTimeLayout;
    private View disableNoteLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_todo);
        ActivityStyler.apply(this);
        ButterKnife.bind(this);
        SyncFlagSettings.setFlag("pref_tip_has_show_edit_tip");

        View dueDateLayout = findViewById(R.id.due_date_layout);
        View expectedPomoLayout = findViewById(R.id.expected_pomo_count_layout);
        View repeatLayout = findViewById(R.id.repeat_layout);
        CustomScrollView customScrollView = (CustomScrollView) findViewById(R.id.custom_scrollView);
        dueDateTv = (TextView) findViewById(R.id.due_date_tv);
        expectedNumTv = (TextView) findViewById(R.id.expected_num_tv);
        repeatTv = (TextView) findViewById(R.id.repeat_tv);
        todoEt = (AutoCompleteEditText) findViewById(R.id.todo_et);
        newSubTodoEt = (AutoCompleteEditText) findViewById(R.id.new_subtodo_et);
        subTodoList = (DynamicListViewForScrollView) findViewById(R.id.subtodo_list);
        noteEt = (EditText) findViewById(R.id.et_note);
        pinCheckBox = (CheckBox) findViewById(R.id.checkBox_pin);
        subTodoCirCheckBox = (CheckBox) findViewById(R.id.sub_todo_cir_cb);
        subTodoAdapter = new SubTodoAdapter(this, R.layout.list_row_sub_todolist_item, new ArrayList<Todo>());
        subTodoDivider = findViewById(R.id.sub_todo_divider);
        enableRemindCheckBox = (CheckBox) findViewById(R.id.enable_remind);
        ImageButton subTodoAddButton = (ImageButton) findViewById(R.id.btn_subtodo_input);
        remindDetailLayout = (LinearLayout) findViewById(R.id.remind_detail_layout);
        todoCirCheckBox = (CheckBox) findViewById(R.id.todo_cir_cb);
        disableEditViewLayout = findViewById(R.id.disable_layout_for_edit_view);
        disableRemindTimeLayout = findViewById(R.id.disable_layout_for_remind_time_layout);
        disableNoteLayout = findViewById(R.id.disable_layout_for_note_layout);

        // loadTodo must run before the adapter, the listeners and updateViews, because all of them
        // read editedTodo; it also fills the autocomplete lists of the two edit fields found
        // above.
        loadTodo();

        // Edit mode is turned on before the list is attached, and deletes from a row come back to
        // deleteSubTodo.
        subTodoAdapter.setEditMode(true);
        subTodoAdapter.setOnDeleteListener(this::deleteSubTodo);
        subTodoList.setAdapter(subTodoAdapter);
        subTodoList.setOnItemClickListener(this);
        subTodoList.enableDragAndDrop();
        // A long press turns off the scroll view's touch interception and starts dragging that
        // row; onSubTodoMoved turns interception back on when the move ends.
        subTodoList.setOnItemLongClickListener((parent, view, position, id) ->
                onSubTodoLongClick(customScrollView, parent, view, position, id));
        subTodoList.setOnItemMovedListener((originalPosition, newPosition) ->
                onSubTodoMoved(customScrollView, originalPosition, newPosition));
        // This listener is attached before updateViews sets the box, so that setChecked runs
        // onRemindCheckedChanged whenever it changes the box's state.
        enableRemindCheckBox.setOnCheckedChangeListener(this::onRemindCheckedChanged);

        assert dueDateLayout != null;
        dueDateLayout.setOnClickListener(this::showDatePicker);
        assert expectedPomoLayout != null;
        expectedPomoLayout.setOnClickListener(this::showNumberPicker);
        assert repeatLayout != null;
        repeatLayout.setOnClickListener(this::onRepeatClick);
        newSubTodoEt.setOnEditorActionListener(this::onTodoEditorAction);
        assert subTodoAddButton != null;
        subTodoAddButton.setOnClickListener(this::onSubTodoAddClick);

        updateViews();
    }



    DatePickerDialog.DatePickerListener dateSetListener = new DatePickerDialog.DatePickerListener() {
        @Override
        public void onDateTimeSet(
                int year,
                int monthOfYear,
                int dayOfMonth,
                int hour,
                int minute
        ) {

            // Starts from the current moment and then overwrites year, month, day, hour and
            // minute, with seconds set to 0; monthOfYear is passed straight to Calendar, whose
            // months start at 0.
            Calendar targetDate = Calendar.getInstance();
            targetDate.set(
                    year,
                    monthOfYear,
                    dayOfMonth,
                    hour,
                    minute,
                    0);
            editedTodo.setRemindTime(DateUtils2.fromCalendar(targetDate));
            if (editedTodo.getRemindCalendar() != null) {
                dueDateTv.setText(editedTodo.getRemindTimeText());
            }
        }
    };
    /**
     * These method references are held in fields so that updateViews attaches the same listener
     * instances to the overlays.
     */
    private View.OnClickListener remindClickListener = this::onRemindClick;
    private View.OnClickListener noteClickListener = this::onNoteClick;
    private View.OnClickListener editViewClickListener = this::onEditViewClick;

    void deleteSubTodo(
            final Todo subTodo,
            final int position
    ) {
        TodoRepository.getInstance().delete(subTodo, true);
        subTodoAdapter.removeAt(position);
        ActionSheetUtils.showUndo(this, subTodo, view -> restoreSubTodo(subTodo, position, view));

    }

    void restoreSubTodo(
            Todo subTodo,
            int position,
            View view
    ) {
        TodoRepository.getInstance().restore(subTodo, true);
        subTodoAdapter.insertTodo(subTodo, position);
    }

    boolean onSubTodoLongClick(
            CustomScrollView view,
            AdapterView<?> parent,
            View view1,
            int position,
            long id
    ) {
        // Returning true consumes the long press, so no item click and no rename dialog follow it.
        view.setShouldIntercept(false);
        subTodoList.startDragging(position);
        return true;
    }

    // Dragging has finished, so the scroll view may intercept touches again
    static void onSubTodoMoved(
            CustomScrollView view,
            int originalPosition,
            int newPosition
    ) {
        view.setShouldIntercept(true);
    }

    void onRemindCheckedChanged(
            CompoundButton buttonView,
            boolean isChecked
    ) {
        // Unchecking clears both the reminder time and the repeat index (set to 0), so a repeat is
        // never kept without a reminder.
        if (!isChecked) {
            remindDetailLayout.setVisibility(View.GONE);
            if (editedTodo != null) {
                editedTodo.setRemindTime(null);
                editedTodo.setRepeat(0);
            }
        } else {
            remindDetailLayout.setVisibility(View.VISIBLE);

            // A default is filled in only when no time is stored, so re-checking keeps an existing
            // time. The default is five minutes from now.
            if (editedTodo != null && editedTodo.getRemindTimeValue() == null) {
                editedTodo.setRemindTime(DateUtils2.fromMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5)));
                if (editedTodo.getRemindCalendar() != null) {
                    dueDateTv.setText(editedTodo.getRemindTimeText());
                }
            }
        }

    }

    void showDatePicker(View view) {
        Calendar now = Calendar.getInstance();
        // The picker opens on the current time when no reminder is stored or the stored one is at
        // epoch zero, and on the stored reminder otherwise.
        if (editedTodo.getRemindCalendar() == null || editedTodo.getRemindCalendar().getTimeInMillis() == 0) {
        } else {
            now = editedTodo.getRemindCalendar();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.setListener(dateSetListener);
        // Only the SublimeOptions half of the pair is used; it reaches the dialog as the
        // "SUBLIME_OPTIONS" argument, and the result comes back through dateSetListener.
        Pair<Boolean, SublimeOptions> optionsPair = buildDatePickerOptions(now);
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        datePickerDialog.setArguments(bundle);
        datePickerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        datePickerDialog.show(getSupportFragmentManager(), "SUBLIME_PICKER");
    }

    void showNumberPicker(View view) {
        // The picker accepts whole numbers up to 1000000 with no decimal point or sign controls,
        // and the chosen value arrives in onDialogNumberSet.
        new NumberPickerBuilder()
                .setFragmentManager(getSupportFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment)
                .setMaxNumber(new BigDecimal(1000000))
                .setDecimalVisibility(View.INVISIBLE)
                .setPlusMinusVisibility(View.INVISIBLE)
                .addNumberPickerDialogHandler(this)
                .show();
    }

    void onRepeatClick(View view) {
        showRepeatPicker();
    }

    boolean onTodoEditorAction(
            TextView v,
            int actionId,
            KeyEvent event
    ) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            addSubTodo();
            return true;
        }
        return false;
    }

    void onSubTodoAddClick(View view) {
        addSubTodo();
    }

    /**
     * Opens on the date page with both date and time pickers active, allows a single date only,
     * and seeds it with calendar; the Boolean in the returned pair is always true.
     */
    private Pair<Boolean, SublimeOptions> buildDatePickerOptions(Calendar calendar) {
        SublimeOptions
                options = new SublimeOptions();
        SublimeOptions.Picker displayMode = SublimeOptions.Picker.DATE_PICKER;
        options.setPickerToShow(displayMode);
        int displayOptions = SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER;
        options.setDisplayOptions(displayOptions);
        options.setCanPickDateRange(false);
        options.setDateParams(calendar);
        return new Pair<Boolean, SublimeOptions>(true, options);
    }

    @OnClick(R.id.delete_btn)
    void deleteTodo() {
        startActivity(new Intent(this, MainActivity.class)
                .putExtra("delete_todo_uuid", editedTodo.getUuid()));
        finish();
    }

    private void addSubTodo() {
        if (TextUtils.isEmpty(newSubTodoEt.getText())) {
            Toast.makeText(getBaseContext(), ResourceStrings.getString(R.string.android_todo_content_of_todo), Toast.LENGTH_LONG).show();
        } else {
            saveSubTodo();
            newSubTodoEt.setText("");
            subTodoCirCheckBox.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DimensionUtils.focusEditText(this, todoEt);
        // The overlays are recomputed on every resume rather than once in onCreate, so a change in
        // pro status shows when the screen comes back.
        disableEditViewLayout.setVisibility(AccountSettings.isPro() ? View.GONE : View.VISIBLE);
        disableRemindTimeLayout.setVisibility(AccountSettings.isPro() ? View.GONE : View.VISIBLE);
        disableNoteLayout.setVisibility(AccountSettings.isPro() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Widgets are refreshed each time the screen stops, whether or not anything was saved.
        WidgetUpdater.update(this);
    }

    @Override
    public void onItemClick(
            AdapterView<?> adapterView,
            View view,
            final int position,
            long id
    ) {
        // A rename writes the new description straight to the repository with markUpdated and
        // replaces the row; cancelling leaves both unchanged.
        final Todo todo = subTodoAdapter.getTodo(position);
        ActivityHelper.showInputDialog(this, todo.getDescription(),
                new ActivityHelper.InputCallback() {

            @Override
            public void onInput(String text) {
                todo.setDescription(text);
                TodoRepository.getInstance().update(todo.markUpdated());
                subTodoAdapter.setTodo(position, todo);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void loadTodo() {
        String todoUuid = this.getIntent().getStringExtra("init_pomo_uuid");
        editedTodo = TodoRepository.getInstance().find(todoUuid);

        if (editedTodo == null) {
            isNewTodo = true;
            editedTodo = new Todo(UUID.randomUUID().toString());
            editedTodo.setDescription(getIntent().getStringExtra("init_pomo_description"));
        } else {
            isNewTodo = false;
            editedTodo.refresh();
            if (getIntent().getStringExtra("init_pomo_description") != null) {
                editedTodo.setDescription(getIntent().getStringExtra("init_pomo_description"));
            }
        }
        TagManager tagManager = TagManager.getInstance();
        ArrayList<String> tagArray = new ArrayList<>();
        for (Tag tag : tagManager.getTags()) {
            tagArray.add(tag.getName());
        }
        setAutoCompleteTexts(tagArray);
        // originalTodo is built after the description override, so a prefilled description alone
        // does not count as a change when leaving.
        originalTodo = new Todo(editedTodo);
    }

    private void setAutoCompleteTexts(ArrayList<String> tagArray) {
        // Both edit fields offer the names of all current tags as completions.
        newSubTodoEt.setAutoCompleteList(tagArray.toArray(new String[tagArray.size()]));
        todoEt.setAutoCompleteList(tagArray.toArray(new String[tagArray.size()]));
    }

    private void saveSubTodo() {

        Todo todo = new Todo(newSubTodoEt.getText().toString(), subTodoCirCheckBox.isChecked());
        todo.setParentUuid(editedTodo.getUuid());
        subTodoAdapter.addTodo(todo);
        TodoRepository.getInstance().add(todo);

        subTodoDivider.setVisibility(subTodoAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void updateViews() {
        if (editedTodo != null) {
            Calendar dueTime = editedTodo.getRemindCalendar();
            // A reminder at epoch zero counts as none: the label shows "-", the box is unchecked
            // and the details are hidden.
            if (dueTime != null && dueTime.getTimeInMillis() != 0) {
                dueDateTv.setText(editedTodo.getRemindTimeText());
                enableRemindCheckBox.setChecked(true);
                remindDetailLayout.setVisibility(View.VISIBLE);
            } else {
                dueDateTv.setText("-");
                enableRemindCheckBox.setChecked(false);
                remindDetailLayout.setVisibility(View.GONE);
            }
            pinCheckBox.setChecked(editedTodo.isPinned());
            expectedNumTv.setText(String.valueOf(editedTodo.getExpectedPomoCount()));
            todoEt.setText(editedTodo.getDescription());
            // The cursor is placed after the last character of the loaded description.
            todoEt.setSelection(todoEt.getText().length());
            noteEt.setText(editedTodo.getNote());

            subTodoAdapter.setTodos(editedTodo.getSubTodos());
            subTodoDivider.setVisibility(subTodoAdapter.isEmpty() ?
                    View.GONE :
                    View.VISIBLE);

            repeatTv.setText(editedTodo.getRepeatText(this));
            todoCirCheckBox.setChecked(editedTodo.isCircular());
        }

        // The overlay click handlers are set even when editedTodo is null; they act only for non-pro
        // users.
        disableEditViewLayout.setOnClickListener(editViewClickListener);
        disableRemindTimeLayout.setOnClickListener(remindClickListener);
        disableNoteLayout.setOnClickListener(noteClickListener);
    }

    void onRemindClick(View v) {
        if (!AccountSettings.isPro()) {
            // With a reminder set, a non-pro user gets a dialog whose callback unchecks the box,
            // and that uncheck clears the time and repeat through onRemindCheckedChanged; with no
            // reminder set, only the plain pro dialog is shown.
            if (enableRemindCheckBox.isChecked()) {
                ActivityHelper.showProDialogWithCallback(this, this::onRemindDialogNegative);
            } else {
                ActivityHelper.showProDialog(this, false);
            }
        }
    }

    void onRemindDialogNegative(
            MaterialDialog dialog,
            DialogAction which
    ) {
        enableRemindCheckBox.setChecked(false);
    }

    void onNoteClick(View v) {
        if (!AccountSettings.isPro()) {
            // Notes follow the same pattern: if the note has text, the dialog callback empties it;
            // otherwise the plain pro dialog is shown.
            if (!TextUtils.isEmpty(noteEt.getText().toString())) {
                ActivityHelper.showProDialogWithCallback(this, this::onNoteDialogNegative);
            } else {
                ActivityHelper.showProDialog(this, false);
            }

        }
    }

    void onNoteDialogNegative(
            MaterialDialog dialog,
            DialogAction which
    ) {
        noteEt.setText("");
    }

    void onEditViewClick(View v) {
        if (!AccountSettings.isPro()) {
            ActivityHelper.showProDialog(this, false);
        }
    }

    @Override
    public void onDialogNumberSet(
            int referenceId,
            BigInteger number,
            double decimal,
            boolean isNegative,
            BigDecimal fullNumber
    ) {
        // The picker caps input at 1000000, so the value fits in an int when intValue converts it.
        editedTodo.setExpectedPomoCount(number.intValue());
        expectedNumTv.setText(String.valueOf(editedTodo.getExpectedPomoCount()));
    }


    private Todo collectTodo() {
        editedTodo.setDescription(todoEt.getText().toString());
        editedTodo.setNote(noteEt.getText().toString());
        editedTodo.setPinned(pinCheckBox.isChecked());
        editedTodo.setCircular(todoCirCheckBox.isChecked());
        ArrayList<String> uuids = new ArrayList<>();
        for (Todo subTodo : subTodoAdapter.getTodos()) {
            uuids.add(subTodo.getUuid());
        }
        editedTodo.setSubTodoUuids(uuids);
        editedTodo.markUpdated();

        return editedTodo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Submit saves and home runs the exit check; both return true, and any other item goes to
        // the superclass.
        if (id == R.id.submit) {
            saveTodo();
        } else if (id == android.R.id.home) {
            confirmExit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void saveTodo() {
        if (TextUtils.isEmpty(todoEt.getText())) {
            Toast.makeText(getBaseContext(), ResourceStrings.getString(R.string.android_todo_content_of_todo), Toast.LENGTH_LONG).show();
        } else {
            if (!TextUtils.isEmpty(newSubTodoEt.getText())) {
                saveSubTodo();
            }
            if (originalTodo.hasReminder()) {
                TodoAlarmHelper.cancelAlarm(this, originalTodo);
            }
            TodoRepository repository = TodoRepository.getInstance();
            Todo editedTodo = collectTodo();
            TodoAlarmHelper.setReminder(this, editedTodo);
            if (isNewTodo) {
                repository.add(editedTodo);
            } else {
                repository.update(editedTodo);
            }
            if (todoCirCheckBox.isChecked()) {
                GlobalContext.addCircularTodo(editedTodo.getUuid());
            } else {
                GlobalContext.removeCircularTodo(editedTodo.getUuid());
            }

            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same unsaved-change check as the home button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            confirmExit();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_todo_activity_menu, menu);
        return true;
    }



    private void confirmExit() {
        Todo newTodo = collectTodo();
        if (newTodo.contentEquals(originalTodo) && newSubTodoEt.getText().toString().equals("")) {
            finish();
        } else {
            new MaterialDialog.Builder(this)
                    .content(R.string.android_todo_do_you_want_to_save_changes)
                    .positiveText(R.string.core_common_save)
                    .onPositive(this::onSaveDialogPositive)
                    .neutralText(R.string.core_common_discard)
                    .onNeutral(this::onDiscardDialogPositive)
                    .negativeText(R.string.cancel)
                    .show();
        }
    }

    void onSaveDialogPositive(
            MaterialDialog dialog,
            DialogAction which
    ) {
        saveTodo();
    }

    void onDiscardDialogPositive(
            MaterialDialog dialog,
            DialogAction which
    ) {
        finish();
    }

    private void showRepeatPicker() {
        // The current repeat index preselects one option, and a choice is written to editedTodo at
        // once; returning true in onRepeatSelected accepts it.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.core_todo_repeat))
                .items(Todo.getRepeatOptions(this))
                .itemsCallbackSingleChoice(editedTodo.getRepeat(), this::onRepeatSelected)
                .positiveText(android.R.string.ok)
                .show();
    }

    boolean onRepeatSelected(
            MaterialDialog dialog,
            View view,
            int which,
            CharSequence text
    ) {
        editedTodo.setRepeat(which);
        repeatTv.setText(editedTodo.getRepeatText(this));
        return true;
    }
}
