/*
 * Gson deserializer that turns a JSON string holding an ISO 8601 timestamp into a java.util.Date
 * through Dates.parseIso8601.
 */
package com.nortevan.android.commons.net.volley;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.nortevan.android.commons.utils.Dates;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {

        // The returned Date and any parse failure come straight from Dates.parseIso8601; nothing
        // here catches or rewraps them.
        return Dates.parseIso8601(jsonElement.getAsString());
    }
}
