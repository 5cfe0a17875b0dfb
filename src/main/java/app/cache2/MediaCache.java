/*
 * Manages a flat directory of media files named by 64 hex characters plus ".media", with ".part"
 * added while a download is in progress. toManagedPath turns each file into its canonical path
 * without ".part", and leases protect that key and replace checks it. Leases live in the leases
 * map and release stamps in releasedAt, both guarded by lock. acquire registers a lease, and
 * CacheLease changes or closes it. isProtected and replace consult both maps and allow a 30-second
 * grace after a playback release.
 */
package app.cache2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.Result.Failure;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

public final class MediaCache {

    /**
     * Matches lowercase hex only, so uppercase names or extra characters do not match.
     */
    public final Regex namePattern;

    public final LinkedHashMap<String, Protection> leases;

    /**
     * Guards leases and releasedAt; acquire, replace and CacheLease hold it while touching them.
     */
    public final Object lock;

    /** Time at which a path stopped being protected by a playback lease. */
    public final LinkedHashMap<String, Long> releasedAt;

    public final File root;

    public final Function0<Long> freeSpace;

    public final Function0<Long> clock;

    public MediaCache(File file) {
        try {
            Function0<Long> usableSpace = file::getUsableSpace;
            Function0<Long> currentTime = System::currentTimeMillis;
            this.freeSpace = usableSpace;
            this.clock = currentTime;
            // The root is kept canonical so that the parent comparison in toManagedPath matches
            // however the directory was given. An IOException here is rethrown unchecked.
            File canonicalFile = file.getCanonicalFile();
            Intrinsics.checkNotNullExpressionValue(canonicalFile, "getCanonicalFile(...)");
            this.root = canonicalFile;
            this.lock = new Object();
            this.leases = new LinkedHashMap();
            this.releasedAt = new LinkedHashMap();
            this.namePattern = new Regex("[0-9a-f]{64}\\.media(?:\\.part)?");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void ensureRoot() {
        try {
            File file = this.root;
            // An existing directory passes without mkdirs. A plain file at the root path fails
            // both checks and raises the IOException.
            if (!file.isDirectory() && !file.mkdirs()) {
                throw new IOException("Não foi possível preparar o armazenamento do player.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Fails unless the requested bytes fit while keeping a 128 MiB reserve free. */
    public final void checkSpace(long bytes) {
        try {
            if (bytes < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            long available = this.freeSpace.invoke();
            // A negative reading counts as no space, which always fails the check below.
            if (available < 0) {
                available = 0;
            }
            // 134217728 bytes is the 128 MiB reserve. Example: 200 MiB free allows at most 72 MiB,
            // while 100 MiB free fails even for 0 bytes. available is already known to be at least
            // the reserve when the subtraction runs, so the comparison does not overflow for very
            // large requests.
            if (available < 134217728 || bytes > available - 134217728) {
                throw new InsufficientStorageException("Espaço insuficiente para atualizar. A programação salva foi preservada. Libere espaço no aparelho e tente novamente.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final CacheLease acquire(boolean playback) {
        CacheLease cacheLease;
        synchronized (this.lock) {
            // A random UUID keeps lease keys distinct. The new Protection has no paths until
            // updatePaths sets them.
            String leaseId = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(leaseId, "toString(...)");
            this.leases.put(leaseId, new Protection(playback));
            cacheLease = new CacheLease(this, leaseId);
        }
        return cacheLease;
    }

    public static CacheLease acquireNonPlayback(MediaCache cache) {
        return cache.acquire(false);
    }

    /**
     * With {@code nonPlaybackOnly}, only non-playback leases count. Otherwise the path is protected
     * by the given set, by any lease, or for 30 seconds after a playback lease released it.
     */
    public final boolean isProtected(String path, Set keep, boolean nonPlaybackOnly) {
        // Reads both maps without taking lock itself.
        LinkedHashMap leases = this.leases;
        // This branch ignores keep, playback leases and release stamps.
        if (nonPlaybackOnly) {
            Iterator it = leases.values().iterator();
            while (it.hasNext()) {
                Protection protection = (Protection) it.next();
                if (!protection.playback && protection.paths.contains(path)) {
                    return true;
                }
            }
        } else {
            if (keep.contains(path)) {
                return true;
            }
            Iterator it = leases.values().iterator();
            while (it.hasNext()) {
                if (((Protection) it.next()).paths.contains(path)) {
                    return true;
                }
            }
            Long released = this.releasedAt.get(path);
            // Example: a path released at 1000 ms and checked at 25000 ms gives 24000 < 30000, so
            // it is still protected; at 31000 ms the gap is 30000 and it is not.
            if (released != null && this.clock.invoke() - released.longValue() < 30000L) {
                return true;
            }
        }
        return false;
    }

    /** Moves a downloaded file over its target unless the target is in use by playback. */
    public final void replace(File source, File target) throws IOException {
        synchronized (this.lock) {
            String managedPath = toManagedPath(target);
            if (managedPath == null) {
                throw new IllegalArgumentException("Destino fora do cache gerenciado.");
            }
            // The source must resolve to the same key as the target. For "<hash>.media" that means
            // a source such as "<hash>.media.part" in the cache directory; a source elsewhere or
            // under another name is rejected.
            if (!Intrinsics.areEqual(toManagedPath(source), managedPath)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // A missing target can always be written, and only an existing one is checked.
            // Non-playback leases do not block replacement.
            if (target.exists()) {
                boolean inUse = false;
                Iterator it = this.leases.values().iterator();
                while (it.hasNext()) {
                    Protection protection = (Protection) it.next();
                    if (protection.playback && protection.paths.contains(managedPath)) {
                        inUse = true;
                        break;
                    }
                }
                if (!inUse) {
                    Long released = this.releasedAt.get(managedPath);
                    inUse = released != null && this.clock.invoke() - released.longValue() < 30000L;
                }
                if (inUse) {
                    throw new IOException("Arquivo em reprodução não pode ser substituído. Uma nova tentativa será feita depois.");
                }
            }
            // The move happens while lock is still held, so no lease update can add the target
            // between the check and the move.
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Returns the canonical path without ".part" for a media file directly inside the cache
     * directory, or null for other names, symbolic links and files elsewhere.
     */
    public final String toManagedPath(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        Regex regex = this.namePattern;
        // The cheap name match comes first, and symbolic links are refused before the path is
        // resolved.
        if (regex.matches(name) && !Files.isSymbolicLink(file.toPath())) {
            Object canonicalFile;
            try {
                canonicalFile = file.getCanonicalFile();
            } catch (Throwable th) {
                canonicalFile = ResultKt.createFailure(th);
            }
            // A failed canonicalization becomes null, and the method then returns null.
            File resolved = (File) (canonicalFile instanceof Failure ? null : canonicalFile);
            // Only direct children of root qualify, because files in subdirectories have another
            // parent.
            if (resolved != null && Intrinsics.areEqual(resolved.getParentFile(), this.root)) {
                String path = resolved.getPath();
                Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                // Dropping ".part" gives a partial download and its finished file the same key.
                return StringsKt.removeSuffix(path, ".part");
            }
        }
        return null;
    }

    public final Set managedPaths(ArrayList paths) {
        ArrayList managed = new ArrayList();
        int size = paths.size();
        int i = 0;
        while (i < size) {
            Object path = paths.get(i);
            i++;
            String managedPath = toManagedPath(new File((String) path));
            if (managedPath != null) {
                managed.add(managedPath);
            }
        }
        // Paths that are not managed are skipped, and duplicates collapse into one entry.
        return CollectionsKt.toSet(managed);
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping. The cast to T is erased at
     * runtime, so callers see the original exception.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
