/*
 * Bundles a client config with three lists fetched together into one immutable value. The lists
 * are stored in Object fields and cast back to List by the getters. equals and hashCode cover all
 * four fields and delegate to each list's own equality.
 */
package app.remote;

import java.util.List;

public final class RemoteSnapshot {
    public final ClientConfig config;
    public final Object schedules;
    public final Object tracks;
    public final Object spots;

    /**
     * Nothing is null-checked here. Because equals and hashCode call methods on every field, all
     * four must be non-null for them to work.
     */
    public RemoteSnapshot(ClientConfig config, List schedules, List tracks, List spots) {
        this.config = config;
        this.schedules = schedules;
        this.tracks = tracks;
        this.spots = spots;
    }

    public final ClientConfig getConfig() {
        return config;
    }

    public final List getSchedules() {
        return (List) schedules;
    }

    public final List getSpots() {
        return (List) spots;
    }

    public final List getTracks() {
        return (List) tracks;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoteSnapshot)) {
            return false;
        }
        RemoteSnapshot remoteSnapshot = (RemoteSnapshot) o;
        return config.equals(remoteSnapshot.config) && schedules.equals(remoteSnapshot.schedules) && tracks.equals(remoteSnapshot.tracks) && spots.equals(remoteSnapshot.spots);
    }

    @Override
    public final int hashCode() {
        // Folds config, schedules, tracks and spots in that order, with multiplier 31.
        return spots.hashCode() + ((tracks.hashCode() + ((schedules.hashCode() + (config.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "RemoteSnapshot(config=" + config + ", schedules=" + schedules + ", tracks=" + tracks + ", spots=" + spots + ")";
    }
}
