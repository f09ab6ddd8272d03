/*
 * Checks ScreenRecord.Builder: context arguments are read as key/value pairs, an unpaired trailing
 * key is dropped, a later value replaces an earlier one for the same key, and each build gets a
 * new screenId unless one is given to the constructor. It ends by passing the record's context to
 * a ScreenEventHandler, only to show that both handler calls return without throwing.
 */
package com.bytedance.frameworks.core.event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    @Test
    public void builderMakesPageRecordsThatHandlersTake() {
        // Trace: the pairs give tab=main and from=push; "odd" alone has no value and is not added;
        // from=launch then replaces push, leaving {tab=main, from=launch}.
        ScreenRecord record = new ScreenRecord.Builder().screenName("main_tab")
                .addContext("tab", "main", "from", "push")
                .addContext("odd")
                .addContext("from", "launch")
                .build();
        Map<String, String> context = new HashMap<>();
        context.put("tab", "main");
        context.put("from", "launch");
        assertEquals("main_tab", record.screenName);
        assertEquals(context, record.context);
        assertNotNull(record.screenId);
        // Two builds with the same name must get different ids.
        assertNotEquals(record.screenId, new ScreenRecord.Builder().screenName("main_tab").build().screenId);
        assertEquals("given", new ScreenRecord("my_tab", "given").screenId);

        EventHandler handler = new ScreenEventHandler(record);
        handler.handleEvent(record.context);
        handler.handleRecord(record.context);
    }
}
