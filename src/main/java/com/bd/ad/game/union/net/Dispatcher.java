package com.bd.ad.game.union.net;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Takes tasks from the high queue: async ones run on a thread of their own, any other goes on to
 * the workers' queue. Cancelled tasks are dropped.
 */
class Dispatcher extends Thread {
    private final PriorityBlockingQueue<QueueTask> highQueue;
    private final PriorityBlockingQueue<QueueTask> normalQueue;
    private volatile boolean quit;

    Dispatcher(PriorityBlockingQueue<QueueTask> highQueue, PriorityBlockingQueue<QueueTask> normalQueue) {
        super("ApiDispatcher");
        this.highQueue = highQueue;
        this.normalQueue = normalQueue;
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
                task = highQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            if (task.isCancelled()) {
                continue;
            }
            if (task.isAsync()) {
                new Thread(task, task.getTag()).start();
            } else {
                normalQueue.add(task);
            }
        }
    }
}
