/*
 * Immutable value object bundling a cached profile snapshot with health, storage, network, file
 * count, collection time, rotation and permission flags, with field-by-field equality, hashing and
 * a readable string.
 */
package app.cache2;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

/*
 * Diagnostic snapshot of the cached profile, health, storage and device state.
 */
public final class PlayerDiagnosticReport {
    public final LocalSnapshot local;
    public final HealthState health;
    public final StorageStats storage;
    public final String network;
    public final int validFiles;
    public final long collectedAt;
    public final int rotation;
    public final boolean autoStart;
    public final boolean overlayAllowed;
    public final String databaseError;

    public PlayerDiagnosticReport(LocalSnapshot local, HealthState health, StorageStats storage, String network, int validFiles,
            long collectedAt, int rotation, boolean autoStart, boolean overlayAllowed, String databaseError) {
        // Only health is checked for null here; local and databaseError may be null and are
        // handled as such by equals and hashCode.
        Intrinsics.checkNotNullParameter(health, "health");
        this.local = local;
        this.health = health;
        this.storage = storage;
        this.network = network;
        this.validFiles = validFiles;
        this.collectedAt = collectedAt;
        this.rotation = rotation;
        this.autoStart = autoStart;
        this.overlayAllowed = overlayAllowed;
        this.databaseError = databaseError;
    }

    /**
     * Identity short-circuits to true; otherwise every field must match, with local, health and
     * databaseError compared null-tolerantly through Intrinsics.areEqual and storage and network
     * through their own equals.
     */
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PlayerDiagnosticReport) {
                PlayerDiagnosticReport other = (PlayerDiagnosticReport) o;
                if (Intrinsics.areEqual(local, other.local) && Intrinsics.areEqual(health, other.health) && storage.equals(other.storage)
                        && network.equals(other.network) && validFiles == other.validFiles && collectedAt == other.collectedAt
                        && rotation == other.rotation && autoStart == other.autoStart && overlayAllowed == other.overlayAllowed
                        && Intrinsics.areEqual(databaseError, other.databaseError)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded into a running hash with multiplier 31; a null local contributes 0,
        // so localHash is 0 and healthHash becomes health.hashCode() * 31.
        LocalSnapshot local = this.local;
        int localHash = (local == null ? 0 : local.hashCode()) * 31;
        int healthHash = (this.health.hashCode() + localHash) * 31;
        int storageHash = (this.storage.hashCode() + healthHash) * 31;
        int networkHash = HashCodes.combine(this.network, storageHash, 31);
        int timeHash = HashCodes.combine(HashCodes.combine(validFiles, networkHash, 31), 31, collectedAt);
        int flagsHash = HashCodes.combine(HashCodes.combine(HashCodes.combine(rotation, timeHash, 31), 31, autoStart), 31, overlayAllowed);
        String databaseError = this.databaseError;
        // databaseError is added last without a further multiply, and a null one adds 0.
        return flagsHash + (databaseError != null ? databaseError.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order; null fields print as null through string
        // concatenation.
        return "PlayerDiagnosticReport(local=" + local + ", health=" + health + ", storage=" + storage + ", network=" + network
                + ", validFiles=" + validFiles + ", collectedAt=" + collectedAt + ", rotation=" + rotation + ", autoStart=" + autoStart
                + ", overlayAllowed=" + overlayAllowed + ", databaseError=" + databaseError + ")";
    }
}
