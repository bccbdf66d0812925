/*
 * Checks how request objects get their identity and when device binding data counts as complete.
 * These tests use plain objects and Gson, with no Android runtime. The send-request tests build
 * two instances field by field and compare their equality, keys or ids. They then change one field
 * to show whether that field takes part.
 */
package com.syvotec.wozhuan3.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.device.DeviceBindInfo;
import com.syvotec.wozhuan3.common.domain.device.DeviceTypeUtils;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import org.junit.Test;

public class RequestKeysTest {

    /**
     * Builds a request from only the three fields the tests vary, so every other field stays at
     * its default.
     */
    private static SendWxRequest wx(String smsKey, String wxNumber, String body) {
        SendWxRequest r = new SendWxRequest();
        r.setSmsKey(smsKey);
        r.setWxNumber(wxNumber);
        r.setBody(body);
        return r;
    }

    /**
     * Equality and getKey follow smsKey and wxNumber but not body. a and b differ only in body and
     * are still equal, while changing wxNumber to wx2 breaks equality. MessageKeyUtils.buildKey
     * gives a different key once smsKey goes from k1 to k2.
     */
    @Test
    public void wxRequestsForSameMessageAndNumberAreOne() {
        SendWxRequest a = wx("k1", "wx1", "hello");
        SendWxRequest b = wx("k1", "wx1", "other body");
        assertEquals(a, b);
        assertEquals(a.getKey(), b.getKey());
        assertNotEquals(a, wx("k1", "wx2", "hello"));
        assertEquals(MessageKeyUtils.buildKey(a), MessageKeyUtils.buildKey(b));
        assertNotEquals(MessageKeyUtils.buildKey(a), MessageKeyUtils.buildKey(wx("k2", "wx1", "hello")));
    }

    /**
     * The first try time and the real body are read back exactly as set, so they can be filled in
     * after the request is built.
     */
    @Test
    public void wxRequestKeepsFirstTryTimeAndRealBody() {
        SendWxRequest r = wx("k", "w", "b");
        r.setFirstTryTime(1234L);
        r.setRealBody("real");
        assertEquals(1234L, r.getFirstTryTime());
        assertEquals("real", r.getRealBody());
    }

    /**
     * Ids are computed from the fields rather than assigned. Two requests with equal fields share
     * an id, and changing one field gives a new id: the message content for the webhook, the
     * target username for the bot.
     */
    @Test
    public void webhookAndBotIdsFollowTheirFields() {
        SendWebhookRequest h1 = new SendWebhookRequest();
        SendWebhookRequest h2 = new SendWebhookRequest();
        for (SendWebhookRequest h : new SendWebhookRequest[]{h1, h2}) {
            h.setTaskId("t");
            h.setMessageContent("m");
            h.setTargetWebhookUrl("http://hook");
        }
        assertEquals(h1.getId(), h2.getId());
        h2.setMessageContent("m2");
        assertNotEquals(h1.getId(), h2.getId());

        SendWzBotRequest b1 = new SendWzBotRequest();
        SendWzBotRequest b2 = new SendWzBotRequest();
        for (SendWzBotRequest b : new SendWzBotRequest[]{b1, b2}) {
            b.setMessageContent("m");
            b.setTargetUsername("u");
        }
        assertEquals(b1.getId(), b2.getId());
        b2.setTargetUsername("u2");
        assertNotEquals(b1.getId(), b2.getId());
    }

    /**
     * isNotEmpty needs deviceIdentity, userName and devicePasswd all present and not blank. A
     * single-space userName counts as missing, a missing devicePasswd fails, and a null object
     * gives false rather than an exception.
     */
    @Test
    public void deviceBindingNeedsAllThreeFields() {
        Gson gson = new Gson();
        // Gson's default lenient parsing accepts the unquoted names and single-quoted values in
        // these JSON strings.
        assertTrue(DeviceTypeUtils.isNotEmpty(gson.fromJson(
                "{deviceIdentity:'d',userName:'u',devicePasswd:'p'}", DeviceBindInfo.class)));
        assertFalse(DeviceTypeUtils.isNotEmpty(gson.fromJson(
                "{deviceIdentity:'d',userName:' ',devicePasswd:'p'}", DeviceBindInfo.class)));
        assertFalse(DeviceTypeUtils.isNotEmpty(gson.fromJson(
                "{deviceIdentity:'d',userName:'u'}", DeviceBindInfo.class)));
        assertFalse(DeviceTypeUtils.isNotEmpty(null));
    }
}
