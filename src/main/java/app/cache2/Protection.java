/*
 * Per-lease record in MediaCache.leases: a fixed playback flag and a path set that starts empty
 * and that CacheLease.updatePaths replaces as a whole. equals and hashCode read the current set,
 * so their results change when the set is replaced.
 */
package app.cache2;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class Protection {

    public final boolean playback;

    public Set<String> paths = SetsKt.emptySet();

    public Protection(boolean playback) {
        this.playback = playback;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Protection)) {
            return false;
        }
        Protection protection = (Protection) other;
        return this.playback == protection.playback && this.paths.equals(protection.paths);
    }

    public final int hashCode() {
        return this.paths.hashCode() + (Boolean.hashCode(this.playback) * 31);
    }

    public final String toString() {
        return "Protection(playback=" + this.playback + ", paths=" + this.paths + ")";
    }
}
