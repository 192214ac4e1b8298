/*
 * Exposes JsonValues.readObject through the JsonValueReader interface, as a stateless singleton,
 * so callers can select this reader as a value.
 */
package json.value.adapters;

import android.util.JsonReader;

import java.io.IOException;

public final class ObjectReaderAdapter implements JsonValues.JsonValueReader {

    /**
     * Holds no state, so this one shared instance serves every caller.
     */
    public static final ObjectReaderAdapter INSTANCE = new ObjectReaderAdapter();

    public static JsonValues.JsonValueReader getInstance() {
        return INSTANCE;
    }

    @Override public final Object read(JsonReader jp) throws IOException {
        return JsonValues.readObject(jp);
    }
}
