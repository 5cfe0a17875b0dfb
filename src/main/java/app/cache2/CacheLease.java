/*
 * Ties one holder's protected cache paths to a MediaCache. A lease is an entry in the cache's
 * leases map keyed by leaseId, and every change to it happens under the cache's lock. updatePaths
 * replaces the entry's path set, and close removes the entry. For playback leases, both methods
 * stamp releasedAt, which MediaCache.isProtected and replace treat as a further 30-second hold on
 * the released paths. After close, updatePaths finds no entry and does nothing.
 */
package app.cache2;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class CacheLease implements Closeable {

    public final MediaCache cache;

    public final String leaseId;

    public CacheLease(MediaCache cache, String leaseId) {
        this.cache = cache;
        this.leaseId = leaseId;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        MediaCache mediaCache = this.cache;
        synchronized (mediaCache.lock) {
            // Removing first means a second close finds null and stamps nothing again.
            Protection removed = mediaCache.leases.remove(this.leaseId);
            if (removed != null && removed.playback) {
                Iterator it = removed.paths.iterator();
                while (it.hasNext()) {
                    // Each path is stamped with the clock at release, so its protection ends 30
                    // seconds later.
                    mediaCache.releasedAt.put((String) it.next(), mediaCache.clock.invoke());
                }
            }
        }
    }

    /**
     * Replaces the protected paths. For playback leases, paths that are no longer protected get a
     * release time and newly protected paths lose theirs.
     */
    public final void updatePaths(ArrayList paths) {
        MediaCache mediaCache = this.cache;
        synchronized (mediaCache.lock) {
            Protection protection = mediaCache.leases.get(this.leaseId);
            if (protection != null) {
                // Paths outside the managed cache are dropped, and a ".part" path and its finished
                // file map to one key. The set built below then removes duplicates.
                ArrayList managedPaths = new ArrayList();
                for (Object path : paths) {
                    String managedPath = mediaCache.toManagedPath(new File((String) path));
                    if (managedPath != null) {
                        managedPaths.add(managedPath);
                    }
                }
                Set current = CollectionsKt.toSet(managedPaths);
                if (protection.playback) {
                    Set previous = protection.paths;
                    Iterable released;
                    // Example: previous {a, b} and new {b, c} release only a; an empty new list
                    // releases both a and b.
                    if (current.isEmpty()) {
                        released = CollectionsKt.toSet(previous);
                    } else {
                        LinkedHashSet dropped = new LinkedHashSet();
                        for (Object path : previous) {
                            if (!current.contains(path)) {
                                dropped.add(path);
                            }
                        }
                        released = dropped;
                    }
                    Iterator it = released.iterator();
                    while (it.hasNext()) {
                        mediaCache.releasedAt.put((String) it.next(), mediaCache.clock.invoke());
                    }
                }
                // Clearing the stamps of the current paths ends any earlier 30-second window for
                // them. In the example, b and c lose any stamp while a keeps its new one.
                if (protection.playback) {
                    Iterator it = current.iterator();
                    while (it.hasNext()) {
                        mediaCache.releasedAt.remove((String) it.next());
                    }
                }
                protection.paths = current;
            }
        }
    }
}
