/*
 * Static helpers for running work on or off the main thread. They offer a cached thread pool for
 * runnables, one-off threads tracked by tag, a TaskQueue for serial tasks, a main-looper handler,
 * and a background HandlerThread started in the static initializer. The class also keeps a list of
 * handlers that notifyTargets sends copies of a message to. All state is static and is created
 * when the class first loads, so the TaskQueue binds to the looper of whichever thread first
 * touches this class.
 */
package com.peldavex.lhku.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.peldavex.lhku.util.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handler utils.
 */
public class AsyncUtils {
    private final static String logTag = "h";

    private final static ExecutorService executor = Executors.newCachedThreadPool();
    private static final Map<String, ExecutorService> executorsByName = new HashMap<>();
    private static final Map<String, Thread> threadsByName = new HashMap<>();
    private static final TaskQueue taskQueue = new TaskQueue();

    /**
     * Each handler appears once; notifyTargets walks this list while holding a lock on it.
     */
    private static List<Handler> targetHandlers = new ArrayList<>();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workerHandler;

    private static HandlerThread workerThread;

    public static void registerTarget(Handler h) {
        // Duplicates are ignored, so a handler gets one copy per notifyTargets call.
        if (!targetHandlers.contains(h)) {
            targetHandlers.add(h);
        }
    }

    public static void notifyTargets(Message msg) {
        AppLog.d(logTag, "notifyTargets(): " + msg);
        synchronized (targetHandlers) {
            for (Handler target : targetHandlers) {

                // Builds a fresh Message for each target because a Message can be sent only once.
                // Only what, arg1, arg2 and obj are copied, not the data bundle.
                Message m = Message.obtain(target, msg.what, msg.arg1, msg.arg2, msg.obj);
                m.sendToTarget();
            }
        }
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 顺序执行任务 (这个接口使用慎重)
     */
    public static void enqueueSerial(Runnable r) {
        taskQueue.post(r);
    }

    /**
     * 启动一个线程执行
     */
    public static void runAsync(final String tag, final ResultTask task) {
        runAsyncDelayed(tag, task, 0);
    }

    /**
     * 启动一个线程执行
     */
    public static void runAsyncDelayed(final String tag, final ResultTask task, final long delay) {
        // Looks up the last thread started under this tag. A new thread starts only if there is
        // none or it has finished, so a call made while the old thread is alive is dropped, not
        // queued.
        final Thread t = getThread(tag);

        if (t == null || !t.isAlive()) {
            Thread w = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // delay is in milliseconds; 0 or less runs the task at once.
                        if (delay > 0) Thread.sleep(delay);
                        task.call();
                    } catch (Exception e) {
                        // Exceptions from the task, and an interrupt during the delay, end the
                        // thread after printing the trace.
                        e.printStackTrace();
                    }
                }
            });

            w.start();
            // From here the tag maps to the new thread. The entry stays after the thread ends,
            // until a later start replaces it.
            threadsByName.put(tag, w);
        }
    }

    public static void cancelThread(String tag) {
        Thread t = getThread(tag);
        // Only interrupts the thread, so a task that ignores interrupts keeps running. A thread
        // that has already finished keeps its map entry.
        if (t != null && t.isAlive()) {
            t.interrupt();
            threadsByName.remove(tag);
        }
    }

    private static Thread getThread(String tag) {
        synchronized (threadsByName) {
            return threadsByName.get(tag);
        }
    }

    /**
     * 主线程执行
     */
    public static void postToMain(Runnable r) {
        postToMainDelayed(r, 0);
    }

    /**
     * 主线程执行
     */
    public static void postToMainDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    /**
     * 工作线程执行
     */
    public static void postToWorker(Runnable r) {
        postToWorkerDelayed(r, 0);
    }

    /**
     * 工作线程执行
     */
    public static void postToWorkerDelayed(Runnable r, long delay) {
        // Runs the runnable on the background-worker thread, at background priority, after delay
        // milliseconds.
        workerHandler.postDelayed(r, delay);
    }

    public static void removeFromMain(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    public static void removeFromWorker(Runnable r) {
        workerHandler.removeCallbacks(r);
    }

    public interface ResultTask<V> {
        V call();
    }

    /**
     * Handles no message codes and returns false, so every message falls through to the Handler's
     * own handleMessage.
     */
    static Handler.Callback emptyCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
            default:
                break;
            }
            return false;
        }
    };

    static class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper, Handler.Callback callback) {
            super(looper, callback);
        }
    }

    static {
        workerThread = new HandlerThread("background-worker", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper(), emptyCallback);
    }
}
