/*
 * Immutable bundle of a cleanup profile with its schedule and media lists. Equality compares all
 * three, and the lists are compared element by element in order, so the same rows in another order
 * are unequal.
 */
package app.cache2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LocalSnapshot {

    public final CleanupConfig profile;

    public final List<ScheduleEntity> schedules;

    public final List<MediaEntity> media;

    public LocalSnapshot(CleanupConfig profile, List schedules, List media) {
        this.profile = profile;
        this.schedules = schedules;
        this.media = media;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalSnapshot)) {
            return false;
        }
        LocalSnapshot localSnapshot = (LocalSnapshot) other;
        return Intrinsics.areEqual(this.profile, localSnapshot.profile) && Intrinsics.areEqual(this.schedules, localSnapshot.schedules) && Intrinsics.areEqual(this.media, localSnapshot.media);
    }

    public final int hashCode() {
        // Combines profile, schedules and media with a factor of 31. profile must be non-null
        // here, or hashCode throws.
        return this.media.hashCode() + ((this.schedules.hashCode() + (this.profile.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "LocalSnapshot(profile=" + this.profile + ", schedules=" + this.schedules + ", media=" + this.media + ")";
    }
}
