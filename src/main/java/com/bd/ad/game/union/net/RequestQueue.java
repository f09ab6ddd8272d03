/*
 * Holds the two priority queues that QueueTask fills and the threads that drain them. enqueue puts
 * async tasks in highQueue and the rest in normalQueue, both ordered by QueueTask.compareTo. start
 * builds a Dispatcher over both queues and the workers over normalQueue only.
 */
package com.bd.ad.game.union.net;

import java.util.concurrent.PriorityBlockingQueue;

public class RequestQueue {
    private Dispatcher dispatcher;
    private final PriorityBlockingQueue<QueueTask> highQueue;
    private final PriorityBlockingQueue<QueueTask> normalQueue;
    private volatile boolean running;
    private Worker[] workers;

    public RequestQueue() {
        this(4);
    }

    public RequestQueue(int workerCount) {
        this.running = false;
        this.highQueue = new PriorityBlockingQueue<>();
        this.normalQueue = new PriorityBlockingQueue<>();
        this.workers = new Worker[workerCount];
    }

    public synchronized void enqueue(QueueTask queueTask) {
        if (queueTask == null) {
            return;
        }

        if (queueTask.isAsync()) {
            this.highQueue.add(queueTask);
        } else {
            this.normalQueue.add(queueTask);
        }

        // The task stays queued even while the queue is stopped; this case is only logged.
        if (!this.running) {
            com.bytedance.common.utility.g.d("ApiQueue", "ApiQueue not started " + queueTask.getTag());
        }
    }

    public synchronized void start() {
        // Stopping first quits any dispatcher and workers from an earlier start, so a second start
        // replaces them instead of adding more.
        stop();
        this.dispatcher = new Dispatcher(this.highQueue, this.normalQueue);
        this.dispatcher.start();
        for (int i = 0; i < this.workers.length; i++) {
            Worker worker = new Worker(this.normalQueue);
            this.workers[i] = worker;
            worker.start();
        }
        this.running = true;
    }

    public synchronized void stop() {
        this.running = false;
        if (this.dispatcher != null) {
            this.dispatcher.quit();
        }

        for (int i = 0; i < this.workers.length; i++) {
            if (this.workers[i] != null) {
                this.workers[i].quit();
                this.workers[i] = null;
            }
        }
    }
}
