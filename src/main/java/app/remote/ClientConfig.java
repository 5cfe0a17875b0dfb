/*
 * Holds one client's settings as an immutable value with value-based equality. All six fields are
 * public finals set once in the constructor. equals compares them in declaration order, and
 * hashCode folds the same six through HashCodes.combine, so two configs built from identical
 * values compare and hash alike.
 */
package app.remote;

import kotlin.jvm.internal.Intrinsics;

import util.HashCodes;

public final class ClientConfig {
    public final int clientId;
    public final String title;
    public final boolean blocked;
    public final String licenseUntil;
    public final boolean streaming;
    public final int updateIntervalMinutes;

    /**
     * Only title and licenseUntil are null-checked, and licenseUntil stays a raw string, so
     * nothing here validates it or parses it as a date.
     */
    public ClientConfig(int clientId, String title, boolean blocked, String licenseUntil, boolean streaming, int updateIntervalMinutes) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(licenseUntil, "licenseUntil");
        this.clientId = clientId;
        this.title = title;
        this.blocked = blocked;
        this.licenseUntil = licenseUntil;
        this.streaming = streaming;
        this.updateIntervalMinutes = updateIntervalMinutes;
    }

    public final String getTitle() {
        return title;
    }

    public final int getUpdateIntervalMinutes() {
        return updateIntervalMinutes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientConfig)) {
            return false;
        }
        ClientConfig clientConfig = (ClientConfig) o;
        if (clientId != clientConfig.clientId) {
            return false;
        }
        if (!Intrinsics.areEqual(title, clientConfig.title)) {
            return false;
        }
        if (blocked != clientConfig.blocked) {
            return false;
        }
        if (!Intrinsics.areEqual(licenseUntil, clientConfig.licenseUntil)) {
            return false;
        }
        if (streaming != clientConfig.streaming) {
            return false;
        }
        return updateIntervalMinutes == clientConfig.updateIntervalMinutes;
    }

    @Override
    public final int hashCode() {
        // The running value starts as clientId times 31. Each later field is combined with the
        // multiplier 31 in declaration order, except updateIntervalMinutes, whose hash is added at
        // the end instead of being combined.
        int hashCode = Integer.hashCode(clientId) * 31;
        int withTitle = HashCodes.combine(title, hashCode, 31);
        int withBlocked = HashCodes.combine(withTitle, 31, blocked);
        int withLicense = HashCodes.combine(licenseUntil, withBlocked, 31);
        return Integer.hashCode(updateIntervalMinutes) + HashCodes.combine(withLicense, 31, streaming);
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order, including licenseUntil.
        return "ClientConfig(clientId=" + clientId + ", title=" + title + ", blocked=" + blocked + ", licenseUntil=" + licenseUntil + ", streaming=" + streaming + ", updateIntervalMinutes=" + updateIntervalMinutes + ")";
    }
}
