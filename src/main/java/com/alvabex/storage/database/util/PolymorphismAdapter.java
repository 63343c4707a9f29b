/*
 * A Gson adapter that writes a value as an object with two members: the concrete class name under
 * "class" and the value's own fields under "data". Reading loads the named class and deserialises
 * "data" into it. For example, a Dog held as an Animal becomes {"class": "pkg.Dog", "data": {...}}
 * and is read back as a Dog.
 */
package com.alvabex.storage.database.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Stores a value of an abstract or interface type together with the name of its concrete class,
 * and reads it back as that class.
 */
public class PolymorphismAdapter<P> implements JsonSerializer<P>, JsonDeserializer<P> {
    private static final String KEY_CLASS = "class";
    private static final String KEY_DATA = "data";

    @Override
    public JsonElement serialize(P src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty(KEY_CLASS, src.getClass().getName());
        // Serialised as its concrete class, so this adapter is not entered again.
        object.add(KEY_DATA, context.serialize(src, src.getClass()));
        return object;
    }

    @Override
    public P deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // The class is looked up by name through Class.forName; an unknown name becomes a
        // JsonParseException.
        String className = object.get(KEY_CLASS).getAsString();
        try {
            return context.deserialize(object.get(KEY_DATA), Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }
}
