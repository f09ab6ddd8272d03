/*
 * Runs one background thread that drains a shared priority queue. take blocks until a task arrives
 * and hands out the head by the queue's own ordering. Each task runs to its end before the next is
 * taken. quit sets the flag and then interrupts, so a take that is blocked wakes up and the loop
 * sees the flag.
 */
package com.bd.ad.game.union.net;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs queued tasks one at a time until quit. Cancelled tasks are skipped, and a task that throws
 * is logged without stopping the worker.
 */
class Worker extends Thread {
    private final PriorityBlockingQueue<QueueTask> queue;
    private volatile boolean quit;

    Worker(PriorityBlockingQueue<QueueTask> queue) {
        this("ApiWorker", queue);
    }

    Worker(String name, PriorityBlockingQueue<QueueTask> queue) {
        super(name);
        this.queue = queue;
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            QueueTask task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit just goes back to waiting on take.
                continue;
            }
            if (!task.isCancelled()) {
                handle(task);
            }
        }
    }

    void handle(QueueTask task) {
        try {
            task.run();
        } catch (Throwable th) {
            com.bytedance.common.utility.g.d("ApiQueue", "task " + task.getTag() + " failed: " + th);
        }
    }
}
