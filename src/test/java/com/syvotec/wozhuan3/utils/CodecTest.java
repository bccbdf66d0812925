/*
 * Round-trip checks for two string codecs and a bounds check for RandomUtils.randomInRange, run
 * under Robolectric.
 */
package com.syvotec.wozhuan3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.strings.CipherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void numberFormatterGivesTextBack() {
        // Text with separators, digits and non-ASCII characters must encode to letters, digits, _
        // and - only, and decode back exactly.
        String text = "device-1@@@1700000000000@@@12 短信";
        String encoded = NumberFormatter.getInstance().encode(text);
        assertTrue(encoded.matches("[A-Za-z0-9_-]+"));
        assertEquals(text, NumberFormatter.getInstance().decode(encoded));
    }

    @Test
    public void cipherTwiceWithSameKeyGivesTextBack() {
        // Encrypting twice with the same key gives the text back, so one call both encrypts and
        // decrypts.
        String text = "abc@@@true@@@7 短信";
        String once = CipherUtil.encrypt(text, "lcInfo");
        assertNotEquals(text, once);
        assertEquals(text, CipherUtil.encrypt(once, "lcInfo"));
        // The licence request's path: cipher, then the URL-safe codec, and back.
        assertEquals(text, CipherUtil.encrypt(PayloadCodec.decode(PayloadCodec.encode(once)), "lcInfo"));
    }

    @Test
    public void randomStaysInRange() {
        for (int i = 0; i < 200; i++) {
            // The upper bound is exclusive: draws between 3 and 6 give 3, 4 or 5. Equal bounds of
            // 4 and 4 return 4.
            int r = RandomUtils.randomInRange(3, 6);
            assertTrue(r >= 3 && r < 6);
        }
        assertEquals(4, RandomUtils.randomInRange(4, 4));
    }
}
