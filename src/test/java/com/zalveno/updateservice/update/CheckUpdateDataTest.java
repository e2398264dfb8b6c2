/*
 * Parses check replies with CheckUpdateData: a reply built by checkReply must keep its code and
 * fields as given, and truncated JSON must leave the checked fields at their defaults of null and
 * 0.
 */
package com.zalveno.updateservice.update;

import static com.zalveno.updateservice.LoopbackServer.checkReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateDataTest {

    @Test
    public void aReplyWithAFailureCodeKeepsThatCode() {
        CheckUpdateData data = new CheckUpdateData(checkReply("3", 1, "http://h/a.apk", "ab"));
        assertEquals("3", data.getCode());
        // The plat is not a checkReply argument here; "p" is the value this test expects that
        // helper to write into the reply header.
        assertEquals("p", data.plat);
        assertEquals(1, data.needUpdate);
        assertEquals("http://h/a.apk", data.updateUrl);
        assertEquals("ab", data.md5);
    }

    @Test
    public void brokenJsonLeavesNothingSet() {
        CheckUpdateData data = new CheckUpdateData("{\"response\":");
        assertNull(data.getCode());
        assertEquals(0, data.needUpdate);
        assertNull(data.updateUrl);
    }
}
