// Stand-in for the ExoPlayer class SimpleCache.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache in a folder. A resource's id is a hash of its key; its bytes are held in span files
 * named {@code <id>.<position>.<creation time>.v3.exo}; once complete, its length and last use
 * are recorded in the marker file {@code <id>.len}. Nothing is kept in memory: every call looks
 * at the folder, so files deleted behind its back are just missing (a resource with a missing span
 * is no longer cached). As in ExoPlayer, a folder is locked to the first instance that opens it.
 */
public final class SimpleCache implements Cache {
    private static final String SPAN_SUFFIX = ".v3.exo";
    private static long lastTime;
    private static final Set<File> lockedDirs = new HashSet<>();

    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        synchronized (lockedDirs) {
            if (!lockedDirs.add(cacheDir.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    @Override
    public String idOf(DataSpec dataSpec) {
        // ExoPlayer also keys a resource by the DataSpec key, or else by the URI. Its SimpleCache
        // then maps each key to a small integer id kept in an index file. Here the id is the first
        // eight bytes of the key's SHA-1 in hex, so no index is kept.
        String key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%016x", ByteBuffer.wrap(digest).getLong());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File[] getCompleteSpans(String id) {
        long[] marker = readMarker(id);
        if (marker == null) return null;
        List<File> spans = spans(id);
        long end = 0;
        for (int i = 0; i < spans.size() && end >= 0; i++) {
            File span = spans.get(i);
            end = field(span, 1) == end ? end + span.length() : -1;
        }
        if (end != marker[0]) {
            removeResource(id);
            return null;
        }
        try {
            writeMarker(id, marker[0]);
        } catch (IOException e) {
            // Only this use is not recorded.
        }
        return spans.toArray(new File[0]);
    }

    @Override
    public File startFile(String id, long position) {
        cacheDir.mkdirs();
        return new File(cacheDir, id + "." + position + "." + now() + SPAN_SUFFIX);
    }

    @Override
    public void markComplete(String id, long length) throws IOException {
        writeMarker(id, length);
        if (evictor != null) evictor.onResourceAdded(this, id);
    }

    @Override
    public void removeResource(String id) {
        for (File file : files()) {
            if (file.getName().startsWith(id + ".")) file.delete();
        }
    }

    @Override
    public long getCacheSpace() {
        long total = 0;
        for (File file : files()) {
            total += file.getName().contains(".exo") ? file.length() : 0;
        }
        return total;
    }

    @Override
    public List<String> getResourcesByLastUse() {
        Map<String, Long> lastUse = new HashMap<>();
        for (File span : spans(null)) {
            String id = span.getName().substring(0, span.getName().indexOf('.'));
            long[] marker = readMarker(id);
            long use = Math.max(field(span, 2), marker == null ? 0 : marker[1]);
            Long previous = lastUse.get(id);
            lastUse.put(id, previous == null ? use : Math.max(previous, use));
        }
        List<String> ids = new ArrayList<>(lastUse.keySet());
        Collections.sort(ids, (a, b) -> Long.compare(lastUse.get(a), lastUse.get(b)));
        return ids;
    }

    /** Strictly increasing wall-clock milliseconds, so that uses are ordered. */
    private static synchronized long now() {
        // ExoPlayer stamps spans with plain System.currentTimeMillis(). The step of at least one
        // here keeps two stamps taken in the same millisecond distinct.
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private File[] files() {
        File[] files = cacheDir.listFiles();
        return files == null ? new File[0] : files;
    }

    /** The span files of the resource (of all resources if id is null), by position. */
    private List<File> spans(String id) {
        List<File> spans = new ArrayList<>();
        for (File file : files()) {
            String[] parts = file.getName().split("\\.");
            if (file.getName().endsWith(SPAN_SUFFIX) && parts.length == 5
                    && parts[1].matches("\\d+") && parts[2].matches("\\d+")
                    && (id == null || parts[0].equals(id))) {
                spans.add(file);
            }
        }
        Collections.sort(spans, (a, b) -> Long.compare(field(a, 1), field(b, 1)));
        return spans;
    }

    /** A number from a span file's name: 1 = position, 2 = creation time. */
    private static long field(File span, int index) {
        return Long.parseLong(span.getName().split("\\.")[index]);
    }

    /** {length, last use} from the resource's marker file, or null if absent or unreadable. */
    private long[] readMarker(String id) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(marker(id)))) {
            return new long[] {in.readLong(), in.readLong()};
        } catch (IOException e) {
            return null;
        }
    }

    private void writeMarker(String id, long length) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(marker(id)))) {
            out.writeLong(length);
            out.writeLong(now());
        }
    }

    private File marker(String id) {
        return new File(cacheDir, id + ".len");
    }
}
