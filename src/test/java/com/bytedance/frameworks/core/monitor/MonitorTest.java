/*
 * Tests the monitor pipeline: MonitorReporter stores count and timer reports through MonitorCore's
 * database, groups stored rows into a JSON batch with the MonitorConfig header and one array per
 * type, and offers each batch to the LogFilter rule. The rule installed in setUp records every
 * batch in seen and returns accept, so a test decides whether a batch is accepted; rows stay
 * stored until one is. The config provider and rule are set before the core and reporter are made,
 * and tearDown restores the defaults because both are static settings shared by all tests.
 */
package com.bytedance.frameworks.core.monitor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Filled during the reporter's background work and read by the test thread, so it must be a
     * thread-safe list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * volatile so a value the test sets is seen by the filter running on another thread.
     */
    private volatile boolean accept;
    private MonitorCore core;
    private MonitorReporter reporter;

    @Before
    public void setUp() throws Exception {
        final JSONObject header = new JSONObject().put("aid", "1");
        MonitorConfig.setProvider(new MonitorConfig.DefaultMonitorConfig() {
            @Override
            public JSONObject getHeader() {
                return header;
            }
        });
        LogFilter.setRule(new LogFilter.FilterRule() {
            @Override
            public boolean isForceUpload() {
                return false;
            }

            @Override
            public boolean matches(String value) {
                seen.add(value);
                return accept;
            }
        });
        // Created only after the provider and rule are in place.
        core = new MonitorCore(RuntimeEnvironment.getApplication());
        reporter = new MonitorReporter(core);
    }

    @After
    public void tearDown() {
        LogFilter.setRule(null);
        MonitorConfig.setProvider(new MonitorConfig.DefaultMonitorConfig());
        MonitorReporter.setReportCallback(null);
    }

    private long rows() {
        return core.getDbHelper().countLogs(null);
    }

    /**
     * Polls every 50 ms, at most 100 times (about five seconds), then returns the condition's
     * final value, so a success on the last check still passes.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void reportsAreStoredAndSentInTypedBatchesThatStayUntilTheFilterAccepts() throws Exception {
        reporter.reportCount("launch", "app");
        reporter.reportTimer("load", "app", 12.5f);
        // An empty metric name is not stored, so only two rows exist and the count array holds one
        // entry.
        reporter.reportCount("", "app");
        // Waits for one batch holding both a timer and a count entry, which shows both reports
        // were stored before it was built.
        assertTrue(waitFor(() -> seen.stream().anyMatch(s -> s.contains("\"timer\"") && s.contains("\"count\""))));

        JSONObject batch = null;
        // Keeps the last batch with a timer entry, the latest attempt.
        for (String s : seen) {
            if (s.contains("\"timer\"")) {
                batch = new JSONObject(s);
            }
        }
        assertEquals("1", batch.getJSONObject("header").getString("aid"));
        assertEquals(1, batch.getJSONArray("count").length());
        assertEquals("launch", batch.getJSONArray("count").getJSONObject(0).getString("metric"));
        assertEquals(12.5, batch.getJSONArray("timer").getJSONObject(0).getDouble("value"), 0.001);
        // The filter refused the batch, so both rows are still stored.
        assertEquals(2, rows());

        accept = true;
        reporter.flush();
        // Once the filter accepts, a flush must empty the store.
        assertTrue(waitFor(() -> rows() == 0));
    }

    @Test
    public void aBatchWithNoReadableRowIsDroppedSoLaterReportsAreSent() throws Exception {
        accept = true;
        // Fills the store with unparsable count rows ahead of the real report; a batch with no
        // readable row must be dropped rather than retried, or launch would never reach the
        // filter.
        for (int i = 0; i < 100; i++) {
            core.getDbHelper().insertLog("count", "not json");
        }
        reporter.reportCount("launch", "app");
        assertTrue(waitFor(() -> seen.stream().anyMatch(s -> s.contains("launch"))));
        assertTrue(waitFor(() -> rows() == 0));
    }

    @Test
    public void disabledDropsReportsAndClearsStoredOnes() throws Exception {
        reporter.reportCount("launch", "app");
        assertTrue(waitFor(() -> rows() == 1));

        // Disabling must clear the stored row and drop the click report.
        reporter.setEnabled(false);
        reporter.reportCount("click", "app");
        assertTrue(waitFor(() -> rows() == 0));
        // The extra wait checks that the click report does not show up late.
        Thread.sleep(200);
        assertEquals(0, rows());

        reporter.setEnabled(true);
        reporter.reportTimer("load", "app", 3f);
        // After re-enabling, reports are stored again.
        assertTrue(waitFor(() -> rows() == 1));
    }

    @Test
    public void flushTellsTheReportCallback() throws Exception {
        AtomicInteger reports = new AtomicInteger();
        // Compared with the count taken before flush, because the callback may already have been
        // called by earlier work.
        MonitorReporter.setReportCallback(reports::incrementAndGet);
        int before = reports.get();
        reporter.flush();
        assertTrue(waitFor(() -> reports.get() > before));
    }
}
