package com.nortevan.android.commons.net.volley;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nortevan.android.commons.model.Category;

import java.lang.reflect.Type;

public class CategorySerializer implements JsonSerializer<Category> {
    @Override
    public JsonElement serialize(Category category, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        final JsonObject jsonObject = new JsonObject();
        // Writes an object, not a bare string: category.name() goes under "slug", as
        // {"slug":"<NAME>"}.
        jsonObject.addProperty("slug", category.name());

        return jsonObject;
    }
}
