/*
 * Checks the order in which the QueueTask queue runs tasks: a higher priority goes first, and
 * equal priorities run in the order they were enqueued. Task wraps a Runnable as a QueueTask so
 * each test body can record when it runs, and await parks a worker on a latch. The test fills all
 * four workers with IMMEDIATE holders before queuing the real tasks, so those tasks wait in the
 * queue and are taken in queue order by the one worker released. It assumes the pool has four
 * workers; a fifth free worker would take tasks as they arrive and the order would not be tested.
 */
package com.bd.ad.game.union.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private static class Task extends QueueTask {
        private final Runnable body;

        Task(String tag, Priority priority, Runnable body) {
            super(tag, priority);
            this.body = body;
        }

        @Override
        public void run() {
            body.run();
        }
    }

    /**
     * Waits at most ten seconds and swallows interruption, so a held worker always returns even if
     * the test fails before opening its gate.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Test
    public void higherPriorityRunsFirstAndEqualOnesInTheirOrder() throws Exception {
        // Hold all four workers, queue the tasks, then let one worker go on alone.
        CountDownLatch held = new CountDownLatch(4);
        CountDownLatch releaseOne = new CountDownLatch(1);
        CountDownLatch releaseRest = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            // Only the first holder waits on releaseOne; the other three stay blocked on
            // releaseRest, so exactly one worker drains the five tasks.
            CountDownLatch gate = i == 0 ? releaseOne : releaseRest;
            new Task("hold", QueueTask.Priority.IMMEDIATE, () -> {
                held.countDown();
                await(gate);
            }).enqueue();
        }
        // All four holders must be running before the real tasks are queued, or an idle worker
        // could take one the moment it is enqueued.
        assertTrue(held.await(10, TimeUnit.SECONDS));

        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        String[][] tasks = {{"low", "LOW"}, {"normal1", "NORMAL"}, {"high", "HIGH"}, {"normal2", "NORMAL"}, {"normal3", "NORMAL"}};
        CountDownLatch done = new CountDownLatch(tasks.length);
        for (String[] task : tasks) {
            new Task(task[0], QueueTask.Priority.valueOf(task[1]), () -> {
                ran.add(task[0]);
                done.countDown();
            }).enqueue();
        }
        // Opens only the first gate, so the single freed worker runs the queued tasks one after
        // another in the queue's order.
        releaseOne.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The other holders are released only after all five tasks ran, so they cannot take a task
        // and mix up the order; releasing them also leaves no pool worker blocked.
        releaseRest.countDown();
        // LOW was enqueued first but runs last; HIGH jumps ahead, and the three NORMAL tasks keep
        // their enqueue order 1, 2, 3.
        assertEquals(Arrays.asList("high", "normal1", "normal2", "normal3", "low"), ran);
    }
}
