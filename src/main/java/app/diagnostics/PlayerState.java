package app.diagnostics;

import app.cache2.LocalSnapshot;

import java.util.Objects;

/**
 * The setup screen's state: the stored snapshot, whether a sync runs, the last sync message,
 * whether it failed, whether the first snapshot has arrived and whether storage ran out.
 */
public final class PlayerState {

    public final LocalSnapshot snapshot;

    public final boolean refreshing;

    public final String message;

    public final boolean failed;

    public final boolean loaded;

    public final boolean storageFull;

    public PlayerState(LocalSnapshot snapshot, boolean refreshing, String message, boolean failed, boolean loaded, boolean storageFull) {
        this.snapshot = snapshot;
        this.refreshing = refreshing;
        this.message = message;
        this.failed = failed;
        this.loaded = loaded;
        this.storageFull = storageFull;
    }

    /**
     * Bit n of keep takes component n (snapshot, refreshing, message, failed, loaded, storageFull)
     * from state instead of the given value. For example, keep 59 changes only the message.
     */
    public static PlayerState copy(PlayerState state, LocalSnapshot snapshot, boolean refreshing, String message, boolean failed, boolean loaded, boolean storageFull, int keep) {
        return new PlayerState((keep & 1) != 0 ? state.snapshot : snapshot, (keep & 2) != 0 ? state.refreshing : refreshing,
                (keep & 4) != 0 ? state.message : message, (keep & 8) != 0 ? state.failed : failed,
                (keep & 16) != 0 ? state.loaded : loaded, (keep & 32) != 0 ? state.storageFull : storageFull);
    }

    /**
     * The same keep bits without a loaded value: loaded is kept when bit 16 is set and otherwise
     * becomes true, as only the arrival of a snapshot changes it.
     */
    public static PlayerState copy(PlayerState state, LocalSnapshot snapshot, boolean refreshing, String message, boolean failed, boolean storageFull, int keep) {
        return copy(state, snapshot, refreshing, message, failed, true, storageFull, keep);
    }

    public static PlayerState copy$default(PlayerState state, LocalSnapshot snapshot, boolean refreshing, String message, boolean failed, boolean storageFull, int keep) {
        return copy(state, snapshot, refreshing, message, failed, storageFull, keep);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlayerState)) {
            return false;
        }
        PlayerState playerState = (PlayerState) other;
        return Objects.equals(this.snapshot, playerState.snapshot) && this.refreshing == playerState.refreshing && Objects.equals(this.message, playerState.message) && this.failed == playerState.failed && this.loaded == playerState.loaded && this.storageFull == playerState.storageFull;
    }

    public final int hashCode() {
        return Objects.hash(this.snapshot, this.refreshing, this.message, this.failed, this.loaded, this.storageFull);
    }
}
