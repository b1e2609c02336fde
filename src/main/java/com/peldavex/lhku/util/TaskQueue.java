/*
 * Runs posted runnables one at a time, in post order, on the looper of the thread that constructs
 * the queue. Only the head of pendingTasks is ever scheduled. An IdleTask waits for the message
 * queue to go idle, any other runnable is sent as a delayed message, and after the head runs the
 * next head is scheduled. Posting to an empty queue starts the chain, while posting to a non-empty
 * one only appends.
 */
package com.peldavex.lhku.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TaskQueue {
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Both come from the constructing thread, which must have a looper.
     */
    private MessageQueue messageQueue = Looper.myQueue();
    private QueueHandler handler = new QueueHandler(Looper.myLooper());
    /**
     * Holds the delay in milliseconds for each runnable. post stores 0 for its IdleTask wrapper,
     * and dispatchNext does not read that value.
     */
    private Map<Runnable, Long> delays = new HashMap<>();

    private void dispatchNext() {
        if (pendingTasks.size() > 0) {
            Runnable next = this.pendingTasks.getFirst();
            if (next instanceof IdleTask) {
                messageQueue.addIdleHandler(handler);
            } else {
                // The delay counts from when the runnable reaches the head: after postDelayed(r,
                // 500), r runs about 500 ms after the task before it has finished.
                handler.sendEmptyMessageDelayed(1, delays.get(next));
            }
        }
    }

    public void post(Runnable r) {
        // Wraps the runnable in a new IdleTask, so it runs when the looper goes idle; each wrapper
        // is a separate key in delays.
        postDelayed(new IdleTask(r), 0);
    }

    public void postDelayed(Runnable r, long delay) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.add(r);
            delays.put(r, delay);
            // Only the first task starts dispatch; later tasks are picked up by handleMessage once
            // the head finishes.
            if (this.pendingTasks.size() == 1) {
                dispatchNext();
            }
        }
    }

    class QueueHandler extends Handler implements MessageQueue.IdleHandler {
        QueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Runnable run;
            synchronized (pendingTasks) {
                if (pendingTasks.size() == 0) {
                    return;
                }

                run = pendingTasks.getFirst();
            }

            // Runs outside the lock, so other threads can post while the task runs. The task stays
            // at the head until it has run, so a task it posts waits for the dispatch below.
            run.run();

            synchronized (pendingTasks) {
                pendingTasks.removeFirst();
                // A runnable posted again keeps its entry until its last copy has run.
                if (!pendingTasks.contains(run)) {
                    delays.remove(run);
                }
                dispatchNext();
            }
        }

        @Override
        public boolean queueIdle() {
            handleMessage(null);
            // Returning false removes the idle handler after one run; dispatchNext adds it again
            // for the next idle task.
            return false;
        }
    }

    /**
     * dispatchNext tells idle tasks apart from delayed ones by this type.
     */
    class IdleTask implements Runnable {
        private Runnable task;

        IdleTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            this.task.run();
        }
    }
}
