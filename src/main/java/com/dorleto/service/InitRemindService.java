package com.dorleto.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.dorleto.data.TodoRepository;
import com.dorleto.todo.Todo;
import com.dorleto.utils.TodoAlarmHelper;

import java.util.List;

// 设置提醒
public class InitRemindService extends IntentService {

    public InitRemindService() {
        // The name given here names the worker thread.
        super("InitRemindService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Todo> todos = TodoRepository.getInstance().getAllTodos();
        for (Todo todo : todos) {
            if (todo.hasReminder()) {
                // The application context outlives this service, which stops itself after
                // onHandleIntent returns.
                TodoAlarmHelper.setReminder(getApplicationContext(), todo);
            }
        }
    }

}
