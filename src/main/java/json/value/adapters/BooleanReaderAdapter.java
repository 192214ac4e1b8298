/*
 * Exposes JsonValues.readBoolean through the JsonValueReader interface, as a stateless singleton,
 * so code can pass this reader around like any other.
 */
package json.value.adapters;

import android.util.JsonReader;

import java.io.IOException;

public final class BooleanReaderAdapter implements JsonValues.JsonValueReader {

    public static final BooleanReaderAdapter INSTANCE = new BooleanReaderAdapter();

    /**
     * Gives back the shared INSTANCE, typed as the interface.
     */
    public static JsonValues.JsonValueReader getInstance() {
        return INSTANCE;
    }

    @Override public final Object read(JsonReader jp) throws IOException {
        return JsonValues.readBoolean(jp);
    }
}
