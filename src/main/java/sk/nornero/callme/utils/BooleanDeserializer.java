package sk.nornero.callme.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    public static BooleanDeserializer INSTANCE = new BooleanDeserializer();

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // null, JSON null, arrays and objects all give false. Only primitives are parsed.
        return !(json == null || json.isJsonNull()) && json.isJsonPrimitive() && parseBoolJsonElement(json);
    }

    private boolean parseBoolJsonElement(JsonElement je) {
        // getAsBoolean reads any number as false, so a number goes to parseIntJsonElement, as does
        // a value that getAsBoolean throws on. Then 1 gives true and any other value gives false.
        if (je.getAsJsonPrimitive().isNumber()) {
            return parseIntJsonElement(je);
        }
        try {
            return je.getAsBoolean();
        } catch (Exception e) {
            return parseIntJsonElement(je);
        }
    }

    private boolean parseIntJsonElement(JsonElement je) {
        try {
            return je.getAsInt() == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
