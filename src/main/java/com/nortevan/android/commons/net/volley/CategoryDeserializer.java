/*
 * Gson deserializer that reads a Category from a bare JSON string holding its slug and resolves it
 * with Category.findBySlug.
 */
package com.nortevan.android.commons.net.volley;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.nortevan.android.commons.model.Category;

import java.lang.reflect.Type;

public class CategoryDeserializer implements JsonDeserializer<Category> {
    @Override
    public Category deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        // Whatever findBySlug yields for the text, unknown slugs included, goes back to Gson
        // unchanged.
        return Category.findBySlug(json.getAsString());
    }
}
