/*
 * Immutable status of a sync: whether it is running, a message, and flags for failure and for lack
 * of storage. stopped derives a finished copy that keeps the message and both flags.
 */
package app.cache2;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class SyncStatus {

    public final boolean running;

    public final String message;

    public final boolean failed;

    public final boolean insufficientStorage;

    /** The idle status (false, "", false, false) a repository starts with. */
    public SyncStatus() {
        this(false, "", false, false);
    }

    public SyncStatus(boolean running, String message, int defaults) {
        // Bit 1 of defaults forces running to false and bit 2 forces the message to "", whatever
        // was passed. Example: defaults 2 with (true, "x") gives running true and an empty
        // message. failed and insufficientStorage are always false from this constructor.
        this((defaults & 1) != 0 ? false : running, (defaults & 2) != 0 ? "" : message, false, false);
    }

    /** Returns a copy of the status that is no longer running. */
    public static SyncStatus stopped(SyncStatus status) {
        // Only running changes, so a failed or out-of-storage status stays that way after
        // stopping.
        String message = status.message;
        boolean failed = status.failed;
        boolean insufficientStorage = status.insufficientStorage;
        return new SyncStatus(false, message, failed, insufficientStorage);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyncStatus)) {
            return false;
        }
        SyncStatus syncStatus = (SyncStatus) other;
        return this.running == syncStatus.running && Intrinsics.areEqual(this.message, syncStatus.message) && this.failed == syncStatus.failed && this.insufficientStorage == syncStatus.insufficientStorage;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.insufficientStorage) + HashCodes.combine(HashCodes.combine(this.message, Boolean.hashCode(this.running) * 31, 31), 31, this.failed);
    }

    public final String toString() {
        return "SyncStatus(running=" + this.running + ", message=" + this.message + ", failed=" + this.failed + ", insufficientStorage=" + this.insufficientStorage + ")";
    }

    public SyncStatus(boolean running, String message, boolean failed, boolean insufficientStorage) {
        // message must be non-null; the idle status uses "" instead.
        Intrinsics.checkNotNullParameter(message, "message");
        this.running = running;
        this.message = message;
        this.failed = failed;
        this.insufficientStorage = insufficientStorage;
    }
}
