/*
 * Checks that the protocol models CODEVALID and PRICE_RANGE read their fields from JSON and write
 * them back, and that fromJson turns a null object into null instead of throwing.
 */
package com.braneza.mfjshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braneza.mfjshop.protocol.CODEVALID;
import com.braneza.mfjshop.protocol.PRICE_RANGE;

import org.json.JSONObject;
import org.junit.Test;

public class ProtocolTest {

    @Test
    public void modelsComeFromJsonAndGoBack() throws Exception {
        CODEVALID code = CODEVALID.fromJson(new JSONObject("{\"code\":\"a7\"}"));
        assertEquals("a7", code.code);
        // Compared as a whole string, so toJson must write the code key and nothing else.
        assertEquals("{\"code\":\"a7\"}", code.toJson().toString());

        PRICE_RANGE range = PRICE_RANGE.fromJson(new JSONObject("{\"price_min\":10,\"price_max\":99}"));
        assertEquals(10, range.price_min);
        assertEquals(99, range.price_max);
        JSONObject back = range.toJson();
        assertEquals(10, back.getInt("price_min"));
        assertEquals(99, back.getInt("price_max"));
    }

    @Test
    public void nullJsonGivesNull() throws Exception {
        assertNull(CODEVALID.fromJson(null));
        assertNull(PRICE_RANGE.fromJson(null));
    }
}
