/*
 * Runs RegisterTask against the stub CloudServer and checks both its success and its error
 * callback.
 */
package com.syvotec.wozhuan3.utils;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import com.syvotec.wozhuan3.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sender.SendersTest;
import app.strings.CipherUtil;
import stubs.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTaskTest {

    @Test
    public void postsEncryptedPayload() throws Exception {
        TestSupport.resetSingletons();
        SendersTest.Rec rec = new SendersTest.Rec();
        CloudServer server = new CloudServer(0);
        String url = server.getBaseUrl() + "/register";
        // rec serves as both listeners. The task posts to /register, and success then holds the
        // empty string.
        new RegisterTask(RuntimeEnvironment.getApplication(), rec, rec).execute(new String[]{url});
        SendersTest.await(() -> rec.success != null);
        assertEquals("", rec.success);
        // The reqJson field of the posted body, passed through CipherUtil.encrypt with key reg3,
        // gives tok1, because that cipher undoes itself.
        String reqJson = JsonParser.parseString(server.received("/register").get(0).body)
                .getAsJsonObject().get("reqJson").getAsString();
        assertEquals("tok1", CipherUtil.encrypt(reqJson, "reg3"));
        server.stop();
        // After server.stop, the same request must end in the error callback.
        new RegisterTask(RuntimeEnvironment.getApplication(), rec, rec).execute(new String[]{url});
        SendersTest.await(() -> rec.error != null);
    }
}
