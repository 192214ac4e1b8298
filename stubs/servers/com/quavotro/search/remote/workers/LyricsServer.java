// Stand-in for the lyrics server that WebSocketLyricsGetter connects to (for tests). It
// answers the WebSocket query "<url>?method=lyrics3&q=<query>" from a lyrics file it is given: a
// JSON array of songs in the reply's item shape ({"lyrics", "artist", "title", "album", "year",
// "album_cover": {"image", "thumbnail"}, "track_cover": {...}, "media_providers": [{"provider",
// "url", "start"}]}). The reply is one text frame {"method":"lyrics3","response":[...]} with the
// songs whose artist and title hold every word of the query, in file order (an empty array when
// none does). The file is read for each query. Point the app at it with
// -Dquavotro.lyrics.url=<url()>. Built on okhttp's MockWebServer (test dependency
// com.squareup.okhttp3:mockwebserver:3.14.9).
package com.quavotro.search.remote.workers;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class LyricsServer implements Closeable {
    private final MockWebServer server = new MockWebServer();
    private final File lyricsFile;
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free loopback port. */
    public LyricsServer(File lyricsFile) throws IOException {
        this.lyricsFile = lyricsFile;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String query = url.queryParameter("q");
        if (!"/api".equals(url.encodedPath()) || !"lyrics3".equals(url.queryParameter("method")) || query == null) {
            return new MockResponse().setResponseCode(404);
        }
        queries.add(query);
        final String reply;
        try {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("method", "lyrics3");
            message.put("response", find(query));
            reply = json.toJson(message);
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(reply);
                webSocket.close(1000, null);
            }
        });
    }

    /** The songs of the lyrics file whose artist and title hold every word of the query. */
    private List<Object> find(String query) throws IOException {
        Object songs = json.fromJson(new String(Files.readAllBytes(lyricsFile.toPath()), StandardCharsets.UTF_8));
        List<Object> found = new ArrayList<>();
        if (!(songs instanceof List)) {
            return found;
        }
        List<String> wanted = words(query);
        for (Object song : (List<?>) songs) {
            if (!(song instanceof Map)) {
                continue;
            }
            Map<?, ?> fields = (Map<?, ?>) song;
            List<String> have = words(text(fields.get("artist")) + " " + text(fields.get("title")));
            if (!wanted.isEmpty() && have.containsAll(wanted)) {
                found.add(song);
            }
        }
        return found;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.removeIf(String::isEmpty);
        return words;
    }

    /** The URL to pass as quavotro.lyrics.url. */
    public String url() {
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/api";
    }

    /** The queries received so far, oldest first. */
    public List<String> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
