/*
 * Routes each task it is handed: an async task gets a new thread named by its tag, and any other
 * task goes into normalQueue.
 */
package com.bd.ad.game.union.net;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Takes tasks from the high queue: async ones run on a thread of their own, any other goes on to
 * the workers' queue. Cancelled tasks are dropped.
 */
class Dispatcher extends Worker {
    private final PriorityBlockingQueue<QueueTask> normalQueue;

    Dispatcher(PriorityBlockingQueue<QueueTask> highQueue, PriorityBlockingQueue<QueueTask> normalQueue) {
        super("ApiDispatcher", highQueue);
        this.normalQueue = normalQueue;
    }

    @Override
    void handle(QueueTask task) {
        if (task.isAsync()) {
            new Thread(task, task.getTag()).start();
        } else {
            // PriorityBlockingQueue is unbounded, so add never blocks the dispatcher.
            normalQueue.add(task);
        }
    }
}
