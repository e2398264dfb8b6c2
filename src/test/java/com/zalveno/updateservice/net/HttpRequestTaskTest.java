/*
 * Robolectric tests of the network layer. The first test runs HttpRequestTask against a
 * LoopbackServer, and the second checks the keys that HttpRequester.addParam accepts.
 */
package com.zalveno.updateservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalveno.updateservice.LoopbackServer;
import com.zalveno.updateservice.update.UpdateRequester;
import com.zalveno.updateservice.update.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {

    @Test
    public void aNon200ReplyIsTriedTwiceThenReportedAs404() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.statuses.add(500);
        // The first two POSTs get 500 and 503, and any later POST would get 200.
        server.statuses.add(503);
        List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler copies each message, because the looper recycles the Message once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        try {
            HttpRequestTask.send(server.url("/x"), "<request/>",
                    UpdateRequester.getInstance().new Callback(UpdateType.TVCheckUpdate, handler));
            LoopbackServer.waitFor(() -> !messages.isEmpty(), 10000);
        } finally {
            server.stop();
        }
        // Two requests mean one retry after the 500. The second failure, a 503, is still reported
        // to the handler as 404 with no object.
        assertEquals(2, server.requests.size());
        assertEquals(404, messages.get(0).what);
        assertNull(messages.get(0).obj);
    }

    @Test
    public void aBlankParameterKeyIsRejected() {
        HttpRequester requester = new HttpRequester();
        // Null, empty and whitespace-only keys must each throw IllegalArgumentException.
        for (String key : new String[] {null, "", " \t"}) {
            try {
                requester.addParam(key, "v");
                fail("key \"" + key + "\" was taken");
            } catch (IllegalArgumentException expected) {
            }
        }
        // A key with text inside surrounding spaces is accepted, and the test fails if this call
        // throws.
        requester.addParam(" k ", "v");
    }
}
