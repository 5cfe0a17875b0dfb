/*
 * Holds one row of the profile table: the ten columns that CacheDao binds, in the order its insert
 * uses. toLicense hands the licence part over as a ClientConfig. equals and hashCode compare by
 * value, so two rows read at different times are equal when nothing changed.
 */
package app.cache2;

import java.util.Objects;

import app.remote.ClientConfig;

/**
 * The single row of the profile table (id 1): where the client syncs from, its licence and when it
 * last synced.
 */
public final class CleanupConfig {

    public final int id;

    public final String apiUrl;

    public final String cdnUrl;

    public final int clientId;

    public final String title;

    public final boolean blocked;

    public final String licenseUntil;

    public final boolean streaming;

    public final long syncedAt;

    public final int updateIntervalMinutes;

    public CleanupConfig(int id, String apiUrl, String cdnUrl, int clientId, String title, boolean blocked, String licenseUntil, boolean streaming, long syncedAt, int updateIntervalMinutes) {
        this.id = id;
        this.apiUrl = apiUrl;
        this.cdnUrl = cdnUrl;
        this.clientId = clientId;
        this.title = title;
        this.blocked = blocked;
        this.licenseUntil = licenseUntil;
        this.streaming = streaming;
        this.syncedAt = syncedAt;
        this.updateIntervalMinutes = updateIntervalMinutes;
    }

    /**
     * Keeps clientId, title, blocked, licenseUntil, streaming and updateIntervalMinutes, and
     * leaves out id, both URLs and syncedAt.
     */
    public final ClientConfig toLicense() {
        return new ClientConfig(this.clientId, this.title, this.blocked, this.licenseUntil, this.streaming, this.updateIntervalMinutes);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CleanupConfig)) {
            return false;
        }
        CleanupConfig config = (CleanupConfig) other;
        // All ten fields take part, so a different syncedAt alone makes two otherwise identical
        // profiles unequal.
        return this.id == config.id && this.apiUrl.equals(config.apiUrl) && this.cdnUrl.equals(config.cdnUrl) && this.clientId == config.clientId && this.title.equals(config.title) && this.blocked == config.blocked && this.licenseUntil.equals(config.licenseUntil) && this.streaming == config.streaming && this.syncedAt == config.syncedAt && this.updateIntervalMinutes == config.updateIntervalMinutes;
    }

    public final int hashCode() {
        // Hashes the same ten fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(this.id, this.apiUrl, this.cdnUrl, this.clientId, this.title, this.blocked, this.licenseUntil, this.streaming, this.syncedAt, this.updateIntervalMinutes);
    }
}
