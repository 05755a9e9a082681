/*
 * Checks DateSerializer. It writes a Date as ISO-8601 text in UTC with milliseconds and a Z
 * suffix, and reads that text back into whichever Date subclass was requested. Text in another
 * format, non-string JSON and unsupported target types are rejected.
 */
package com.elnezo.cuebiqsdk.sdk2.models.serializer;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DatesTest {
    private static final long T = 1234567890123L;

    @Test
    public void roundTripsEachDateTypeInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone moves to Tokyo, so a serializer that used the local zone would give
        // different text; the finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            DateSerializer s = new DateSerializer();
            GsonBuilder b = new GsonBuilder();
            Date[] dates = {new Date(T), new java.sql.Date(T), new Timestamp(T), new Time(T)};
            for (Date d : dates) {
                // One serializer instance is registered for all four classes, so it must pick the
                // result class from the requested type.
                b.registerTypeAdapter(d.getClass(), s);
            }
            Gson gson = b.create();
            // T is 1234567890123 ms after the epoch, which in UTC is 2009-02-13 23:31:30.123.
            assertEquals("\"2009-02-13T23:31:30.123Z\"", gson.toJson(new Date(T)));
            for (Date d : dates) {
                Date back = gson.fromJson(gson.toJson(d), d.getClass());
                assertEquals(d.getClass(), back.getClass());
                assertEquals(T, back.getTime());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void badTextFails() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create();
        // Text in another format surfaces as ParseException, and a JSON object surfaces as
        // JsonParseException.
        assertThrows(ParseException.class, () -> gson.fromJson("\"13/02/2009\"", Date.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("{}", Date.class));
        // A target type outside the date classes, here Object, gives IllegalArgumentException even
        // with well-formed text and a null context.
        assertThrows(IllegalArgumentException.class,
                () -> new DateSerializer().deserialize(new JsonPrimitive("2009-02-13T23:31:30.123Z"), Object.class, null));
    }
}
