/*
 * Exposes JsonValues.readNull through the JsonValueReader interface, as a stateless singleton, so
 * callers can select this reader as a value.
 */
package json.value.adapters;

import android.util.JsonReader;

import java.io.IOException;

public final class NullReaderAdapter implements JsonValues.JsonValueReader {

    public static final NullReaderAdapter INSTANCE = new NullReaderAdapter();

    /**
     * Gives back the shared INSTANCE, typed as the interface.
     */
    public static JsonValues.JsonValueReader getInstance() {
        return INSTANCE;
    }

    @Override public final Object read(JsonReader jp) throws IOException {
        return JsonValues.readNull(jp);
    }
}
