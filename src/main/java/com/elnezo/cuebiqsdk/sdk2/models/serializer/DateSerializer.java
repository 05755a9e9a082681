/*
 * Converts dates to and from JSON strings for Gson, using one fixed UTC pattern with milliseconds
 * and a literal Z. Each instance builds its own formatter and switches it to UTC in the
 * constructor before any use. Deserializing parses the string into a Date. It then rewraps the
 * millisecond value as whichever of the four supported date types Gson requested.
 */
package com.elnezo.cuebiqsdk.sdk2.models.serializer;

import kotlin.jvm.internal.Intrinsics;

import com.elnezo.cuebiqsdk.sdk2.extension.TimeExtensionKt;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serializer for [java.util.Date]
 */
public final class DateSerializer implements JsonDeserializer<Date>, JsonSerializer<Date> {
  /**
   * The pattern quotes T and Z as literal text, so the zone comes only from setTimeZone and never
   * from the input. Locale.US keeps digits and symbols independent of the device locale.
   */
  private final SimpleDateFormat formatter = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
      Locale.US);

  public DateSerializer() {
    formatter.setTimeZone(TimeExtensionKt.getUTC());
  }

  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    // JSON objects, arrays and JSON null yield no string, and that path ends in the
    // JsonParseException below.
    String dateString = json instanceof JsonPrimitive ? json.getAsString() : null;

    Date parsedDate = null;
    Date date;
    try {
      date = dateString != null ? this.formatter.parse(dateString) : null;
    } catch (ParseException e) {
      // A malformed string escapes as the raw ParseException rather than as a JsonParseException.
      throw sneakyThrow(e);
    }
    if (date != null) {
      if (Intrinsics.areEqual(typeOfT, Date.class)) {
        parsedDate = date;
      } else if (Intrinsics.areEqual(typeOfT, java.sql.Date.class)) {
        parsedDate = new java.sql.Date(date.getTime());
      } else if (Intrinsics.areEqual(typeOfT, Timestamp.class)) {
        parsedDate = new Timestamp(date.getTime());
      } else {
        if (!Intrinsics.areEqual(typeOfT, Time.class)) {
          throw new IllegalArgumentException("The type of Date is not correct: " + typeOfT);
        }

        parsedDate = new Time(date.getTime());
      }
    }

    if (parsedDate == null) {
      throw new JsonParseException("Failed to parsing Date object");
    } else {
      return parsedDate;
    }
  }

  @Override
  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
    // A null date is written as JsonNull rather than as a string.
    String formatted = src != null ? this.formatter.format(src) : null;
    return formatted != null ? new JsonPrimitive(formatted) : JsonNull.INSTANCE;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
