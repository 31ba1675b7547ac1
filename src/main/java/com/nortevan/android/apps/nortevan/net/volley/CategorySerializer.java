package com.nortevan.android.apps.nortevan.net.volley;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nortevan.android.apps.nortevan.model.Category;

import java.lang.reflect.Type;

public class CategorySerializer implements JsonSerializer<Category> {
    @Override
    public JsonElement serialize(Category src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // Writes an object such as {"slug": ...} holding the enum constant's name as-is, not a
        // bare string.
        json.addProperty("slug", src.name());
        return json;
    }
}
