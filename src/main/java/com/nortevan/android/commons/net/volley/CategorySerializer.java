/*
 * Gson serializer that writes a Category as a single JSON string primitive of its slug, the form
 * CategoryDeserializer resolves back through Category.findBySlug.
 */
package com.nortevan.android.commons.net.volley;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nortevan.android.commons.model.Category;

import java.lang.reflect.Type;

public class CategorySerializer implements JsonSerializer<Category> {
    @Override
    public JsonElement serialize(Category category, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // Writes the bare slug string that CategoryDeserializer reads, e.g. "rest".
        return new JsonPrimitive(category.getSlug());
    }
}
