/*
 * Runs one lookup at a time on a new thread and delivers its result on the main thread to the
 * Callback. submit drops any task still waiting, so while a task runs only the newest submission
 * is kept, and it starts once the previous result has been delivered. The running flag and the
 * task stack are changed in submit and in the posted result step.
 */
package com.ixvivik.qihua.contacts.names;

import android.os.Handler;
import android.os.Looper;

import java.util.Stack;

public class SerialTaskRunner {

    private Callback callback;
    private boolean running;
    private Handler mainHandler;
    private Stack<Runnable> tasks = new Stack<>();

    public SerialTaskRunner() {
        running = false;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void submit(Object arg) {
        tasks.clear();
        Runnable task = createTask(arg);
        tasks.push(task);
        runNext();
    }

    private Runnable createTask(final Object arg) {
        return new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    // setCallback must be called before submit; otherwise the worker thread
                    // throws.
                    throw new RuntimeException("QihuaThreadCallBack is null");
                }
                final Object result = callback.compute(arg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // running is cleared before onResult, so the runNext that follows can
                        // start the waiting task.
                        running = false;
                        callback.onResult(result);
                        runNext();
                    }
                });
            }
        };
    }

    private void runNext() {
        if (tasks.size() > 0 && !running) {
            Runnable task = tasks.pop();
            // The task is popped only when none is running, so a submission made during a
            // run is kept for later.
            running = true;
            new Thread(task).start();
        }
    }


    public interface Callback<T> {
        T compute(Object arg);
        void onResult(T t);
    }
}
