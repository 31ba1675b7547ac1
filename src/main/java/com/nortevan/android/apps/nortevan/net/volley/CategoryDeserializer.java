/*
 * Gson hook that turns a JSON value into a Category. It reads the value as a string slug and looks
 * it up with Category.findBySlug, the reverse of CategorySerializer.
 */
package com.nortevan.android.apps.nortevan.net.volley;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.nortevan.android.apps.nortevan.model.Category;

import java.lang.reflect.Type;

public class CategoryDeserializer implements JsonDeserializer<Category> {
    @Override
    public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return Category.findBySlug(json.getAsString());
    }
}
