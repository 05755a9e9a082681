/*
 * Checks the Gson adapter from SealedSerializer.Companion.forCategory. It writes a Category as an
 * object holding a "subtype" name and a "body", and reads that back into the same subclass. An
 * unknown subtype must fail when Gson is called directly, and also through JsonParser, which turns
 * the exception into a failure value.
 */
package com.elnezo.cuebiqsdk.sdk2.models.serializer;

import static org.junit.Assert.*;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.models.Category;
import com.elnezo.cuebiqsdk.sdk2.models.InfoKt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

public class CategoriesTest {
    /**
     * The adapter is registered for Category.class only, so every toJson call passes
     * Category.class to send subclass instances through it.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Category.class, SealedSerializer.Companion.forCategory()).create();

    private Category roundTrip(Category c) {
        return gson.fromJson(gson.toJson(c, Category.class), Category.class);
    }

    @Test
    public void roundTripsEachCategory() {
        Category.Location loc = new Category.Location();
        // Both nests its Location inside the body under "location", and an empty Location is
        // written as {}.
        assertEquals("{\"subtype\":\"both\",\"body\":{\"location\":{}}}", gson.toJson(new Category.Both(loc), Category.class));
        Category both = roundTrip(new Category.Both(loc));
        assertTrue(both instanceof Category.Both);
        assertNotNull(InfoKt.getLocation(both));
        assertTrue(roundTrip(loc) instanceof Category.Location);
        // getLocation on a Location returns that same instance, on Both it returns the nested one,
        // and on Event it returns null.
        assertSame(loc, InfoKt.getLocation(loc));
        Category event = roundTrip(new Category.Event());
        assertTrue(event instanceof Category.Event);
        assertNull(InfoKt.getLocation(event));
    }

    @Test
    public void unknownSubtypeFails() {
        String json = "{\"subtype\":\"place\",\"body\":{}}";
        // With Gson called directly, the unknown subtype "place" surfaces as a thrown
        // JsonParseException.
        assertThrows(JsonParseException.class, () -> gson.fromJson(json, Category.class));
        // JsonParser catches the same exception, so the result is a QTry.Failure whose
        // GenericError holds the JsonParseException.
        QTry<Category, ElnezoError> r = new com.elnezo.cuebiqsdk.sdk2.JsonParser(gson).fromJsonToObject(json, Category.class);
        ElnezoError.GenericError e = (ElnezoError.GenericError) ((QTry.Failure<Category, ElnezoError>) r).getError();
        assertTrue(e.getThrowable() instanceof JsonParseException);
    }
}
