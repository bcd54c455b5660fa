// Stand-in for the app's remote content server (api.php JSON API and its media files).
// Every reply is computed from data.json and the request; media is served from media/.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the api.php JSON replies and the media files from a local folder (data.json and media/),
 * so nothing here shows how the remote content server stores its data or answers a request.
 */
public class ContentServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File mediaDir;
    private final JSONObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ContentServer(int port, File dir) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data.json: " + e.getMessage(), e);
        }
        mediaDir = new File(dir, "media").getCanonicalFile();
        // Binds only the loopback address, so unlike the remote server it answers only clients on
        // the same machine, and port 0 asks the system for any free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on the given port (0 = any free port) serving stubs/contentserver. */
    public static ContentServer start(int port) throws IOException {
        return new ContentServer(port, new File(System.getProperty("karaoke.content", "stubs/contentserver")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Stored karaoke requests as raw query strings, newest last. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring(7));
            } else if (path.equals("/api.php")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "localhost:" + port();
                JSONArray items = api(ex.getRequestURI().getRawQuery(), "http://" + host + "/media/");
                byte[] body = new JSONObject().put("ONLINE_MP3", items).toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        File f = new File(mediaDir, name).getCanonicalFile();
        if (name.isEmpty() || !mediaDir.equals(f.getParentFile()) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Computes the ONLINE_MP3 array for one api.php query; media URLs start with base. */
    private JSONArray api(String rawQuery, String base) throws JSONException, UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
                q.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        JSONArray out = new JSONArray();
        JSONArray songs = data.getJSONArray("songs");
        if (q.containsKey("karaoke_request")) {
            String song = q.get("song_name");
            boolean ok = song != null && !song.trim().isEmpty();
            if (ok) requests.add(rawQuery);
            out.put(new JSONObject().put("success", ok ? "1" : "0").put("msg", ok
                    ? "Thank you! Your karaoke request for \"" + song.trim() + "\" has been received."
                    : "Please enter the song name."));
        } else if (q.containsKey("app_details")) {
            JSONObject app = new JSONObject(data.getJSONObject("app").toString());
            out.put(app.put("app_logo", base + app.getString("app_logo")));
        } else if (q.containsKey("latest")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < songs.length(); i++) list.add(songs.getJSONObject(i));
            Collections.sort(list, (a, b) -> Long.compare(num(b.optString("id")), num(a.optString("id"))));
            for (JSONObject s : list) out.put(song(s, base));
        } else if (q.containsKey("cat_list")) {
            copy(data.getJSONArray("categories"), out, null, "cid", "category_name");
        } else if (q.containsKey("cat_id")) {
            songsWhere("cat_id", q.get("cat_id"), base, out);
        } else if (q.containsKey("movie_index")) {
            copy(data.getJSONArray("movies"), out, null, "mid", "movie_index_name");
        } else if (q.containsKey("movie_index_id")) {
            copy(subsOf("movies", "mid", q.get("movie_index_id")), out, null, "msid", "movie_index_sub_name");
        } else if (q.containsKey("movie_index_sub_id")) {
            songsWhere("msid", q.get("movie_index_sub_id"), base, out);
        } else if (q.containsKey("semi_vocal")) {
            copy(data.getJSONArray("semi_vocal"), out, base, "sid", "semi_vocal_name", "semi_vocal_image");
        } else if (q.containsKey("semi_vocal_id")) {
            copy(subsOf("semi_vocal", "sid", q.get("semi_vocal_id")), out, null, "svs_id", "semi_vocal_sub_name");
        } else if (q.containsKey("semi_vocal_sub_id")) {
            songsWhere("svs_id", q.get("semi_vocal_sub_id"), base, out);
        } else if (q.containsKey("artist_list")) {
            JSONArray artists = data.getJSONArray("artists");
            for (int i = 0; i < artists.length(); i++) {
                JSONObject a = artists.getJSONObject(i);
                String img = base + a.getString("artist_image");
                out.put(new JSONObject().put("id", a.getString("id")).put("artist_name", a.getString("artist_name"))
                        .put("artist_image", img).put("artist_image_thumb", img));
            }
        } else if (q.containsKey("artist_name")) {
            String name = q.get("artist_name").trim();
            for (int i = 0; i < songs.length(); i++) {
                JSONObject s = songs.getJSONObject(i);
                if (s.getString("mp3_artist").equalsIgnoreCase(name)) out.put(song(s, base));
            }
        } else if (q.containsKey("mp3_id")) {
            songsWhere("id", q.get("mp3_id"), base, out);
        }
        return out;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Adds the songs whose field key equals value. */
    private void songsWhere(String key, String value, String base, JSONArray out) throws JSONException {
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject s = songs.getJSONObject(i);
            if (s.has(key) && s.getString(key).equals(value.trim())) out.put(song(s, base));
        }
    }

    /** The "subs" array of the entry of section whose idKey equals id (empty if none). */
    private JSONArray subsOf(String section, String idKey, String id) throws JSONException {
        JSONArray arr = data.getJSONArray(section);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (o.getString(idKey).equals(id.trim())) return o.getJSONArray("subs");
        }
        return new JSONArray();
    }

    /** Copies the given keys of each item; with a base, the last key is a media file made absolute. */
    private static void copy(JSONArray in, JSONArray out, String base, String... keys) throws JSONException {
        for (int i = 0; i < in.length(); i++) {
            JSONObject src = in.getJSONObject(i), o = new JSONObject();
            for (String k : keys) o.put(k, src.getString(k));
            if (base != null) o.put(keys[keys.length - 1], base + src.getString(keys[keys.length - 1]));
            out.put(o);
        }
    }

    /** Builds the song item the app reads. */
    private JSONObject song(JSONObject s, String base) throws JSONException {
        String catName = "";
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).getString("cid").equals(s.getString("cat_id"))) {
                catName = cats.getJSONObject(i).getString("category_name");
            }
        }
        String img = base + s.getString("image");
        return new JSONObject().put("id", s.getString("id")).put("cat_id", s.getString("cat_id"))
                .put("category_name", catName).put("mp3_artist", s.getString("mp3_artist"))
                .put("mp3_title", s.getString("mp3_title")).put("mp3_url", base + s.getString("mp3_file"))
                .put("mp3_description", s.getString("mp3_description"))
                .put("mp3_duration", s.getString("mp3_duration")).put("mp3_lyrics", s.getString("mp3_lyrics"))
                .put("mp3_thumbnail_b", img).put("mp3_thumbnail_s", img);
    }

    public static void main(String[] args) throws IOException {
        ContentServer cs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("http://localhost:" + cs.port() + "/");
    }
}
