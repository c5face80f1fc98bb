/*
 * Checks that Encoder.encode turns "lng,lat" into a two-part code, that encoding the code again
 * gives "lat,lng", and that input without a comma, or starting with one, gets a fixed message.
 */
package com.ellaza.wireless.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EncoderTest {

    @Test
    public void encodesLonLatAndDecodesToLatLon() {
        String code = Encoder.encode("116.39755,39.907");
        assertFalse(code.matches("[0-9]+.[0-9]+,[0-9]+.[0-9]+"));
        assertEquals(2, code.split(",").length);
        assertEquals("39.907,116.39755", Encoder.encode(code));
    }

    @Test
    public void rejectsInputWithoutComma() {
        assertEquals("输入参数错误", Encoder.encode("116.39755"));
        assertEquals("输入参数错误", Encoder.encode(",39.907"));
    }
}
