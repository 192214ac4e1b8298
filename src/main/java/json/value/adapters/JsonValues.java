/*
 * Turns a JsonReader stream into plain Java values. readValue peeks at the next token and hands it
 * to the matching reader, and readList and readObject call back into readValue for each element,
 * so nested JSON becomes nested ArrayList and LinkedHashMap values. Each reader consumes one whole
 * value from the stream.
 */
package json.value.adapters;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads plain JSON values from a JsonReader: objects as maps, arrays as lists or Object[], numbers
 * as Long when they are whole and Double otherwise.
 */
public final class JsonValues {

    /**
     * Every public static reader here has this signature, so any of them fits as a method
     * reference.
     */
    public interface JsonValueReader {
        Object read(JsonReader jp) throws IOException;
    }

    private JsonValues() {
    }

    private static Object readValue(JsonReader jp) throws IOException {
        switch (jp.peek()) {
            case BEGIN_ARRAY:
                return readList(jp);
            case BEGIN_OBJECT:
                return readObject(jp);
            case NUMBER:
                return readNumber(jp);
            case BOOLEAN:
                return readBoolean(jp);
            case NULL:
                return readNull(jp);
            default:
                return readString(jp);
        }
    }

    public static Object readArray(JsonReader jp) throws IOException {
        // Only the outer array becomes an Object[]; arrays nested inside it stay lists.
        return readList(jp).toArray();
    }

    public static Object readBoolean(JsonReader jp) throws IOException {
        return jp.nextBoolean();
    }

    public static List<Object> readList(JsonReader jp) throws IOException {
        List<Object> list = new ArrayList<>();
        jp.beginArray();
        while (jp.hasNext()) {
            list.add(readValue(jp));
        }
        jp.endArray();
        return list;
    }

    public static Object readNull(JsonReader jp) throws IOException {
        jp.nextNull();
        return null;
    }

    public static Object readNumber(JsonReader jp) throws IOException {
        // nextString returns the number's text, so "42" becomes Long 42, while "4.2", "1e3" or a
        // value past Long's range fails parseLong and becomes a Double.
        String number = jp.nextString();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return Double.parseDouble(number);
        }
    }

    public static Map<String, Object> readObject(JsonReader jp) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        jp.beginObject();
        while (jp.hasNext()) {
            // A repeated name keeps its first position but takes the later value.
            map.put(jp.nextName(), readValue(jp));
        }
        jp.endObject();
        return map;
    }

    public static Object readString(JsonReader jp) throws IOException {
        return jp.nextString();
    }
}
