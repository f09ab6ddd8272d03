/*
 * Base for work run on one shared RequestQueue, which the first enqueue call by any task starts.
 * Each task can be enqueued once. enqueue stamps it with a global sequence number, and compareTo
 * uses that number so higher priority sorts first and ties go by enqueue order. Subclasses put
 * their work in run and choose a queue through isAsync.
 */
package com.bd.ad.game.union.net;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class QueueTask implements Comparable, Runnable {
    private final AtomicBoolean cancelled;
    private final Priority priority;
    private final String tag;

    private final AtomicBoolean started;
    private int order;

    private static RequestQueue queue = new RequestQueue();
    private static AtomicBoolean queueStarted = new AtomicBoolean(false);
    private static AtomicInteger sequence = new AtomicInteger();

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    @Override
    public int compareTo(Object o) {
        return compareWithPriority((QueueTask) o);
    }

    protected QueueTask(String tag, Priority priority) {
        this.started = new AtomicBoolean(false);
        this.cancelled = new AtomicBoolean(false);
        this.priority = priority;
        // When l.a accepts the given tag, the simple class name becomes the tag. The no-argument
        // constructor passes null here.
        this.tag = com.bytedance.common.utility.l.a(tag) ? getClass().getSimpleName() : tag;
    }

    protected QueueTask() {
        this(null, Priority.NORMAL);
    }

    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public String getTag() {
        return this.tag;
    }

    public final void enqueue() {
        // Later calls on the same task do nothing, so a task cannot be queued twice.
        if (this.started.compareAndSet(false, true)) {
            this.order = sequence.incrementAndGet();

            if (queueStarted.compareAndSet(false, true)) {
                queue.start();
            }

            queue.enqueue(this);
        }
    }

    private Priority getPriority() {
        return this.priority;
    }

    // Higher priority first; equal priorities keep their enqueue order.
    public int compareWithPriority(QueueTask that) {
        Priority thisPriority = getPriority();
        Priority thatPriority = that.getPriority();

        if (thisPriority == null) {
            thisPriority = Priority.NORMAL;
        }

        if (thatPriority == null) {
            thatPriority = Priority.NORMAL;
        }

        // Example: this HIGH (ordinal 2) against that NORMAL (ordinal 1) gives 1 - 2 = -1, so this
        // sorts first.
        return thisPriority == thatPriority ? this.order - that.order : thatPriority.ordinal() - thisPriority.ordinal();
    }

    /**
     * Returning true sends the task to the queue's high queue instead of the normal one.
     */
    public boolean isAsync() {
        return false;
    }

    public boolean isSilent() {
        return false;
    }

    @Override
    public void run() {
    }
}
