/*
 * Exposes JsonValues.readNumber through the JsonValueReader interface, as a stateless singleton,
 * so callers can select this reader as a value.
 */
package json.value.adapters;

import android.util.JsonReader;

import java.io.IOException;

public final class NumberReaderAdapter implements JsonValues.JsonValueReader {

    public static final NumberReaderAdapter INSTANCE = new NumberReaderAdapter();

    public static JsonValues.JsonValueReader getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the caller's reader straight through, and any IOException reaches the caller
     * unchanged.
     */
    @Override public final Object read(JsonReader jp) throws IOException {
        return JsonValues.readNumber(jp);
    }
}
