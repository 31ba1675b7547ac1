/*
 * Gson hook that writes a Category as a JSON string holding its slug, so a Category field appears
 * as a plain string value instead of a nested object.
 */
package com.nortevan.android.apps.nortevan.net.volley;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nortevan.android.apps.nortevan.model.Category;

import java.lang.reflect.Type;

public class CategorySerializer implements JsonSerializer<Category> {
    @Override
    public JsonElement serialize(Category src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the bare slug string that CategoryDeserializer reads.
        return new JsonPrimitive(src.getSlug());
    }
}
