/*
 * Immutable value for one media item: program and media ids, a spot flag, a profile id, a name, a
 * position, an expected size and a local path. equals, hashCode and toString cover all eight
 * fields, so two items are equal only when every field matches, localPath included. The shorter
 * constructor fills profileId with 1. ItemIdComparator and TieBreakComparator can order these by
 * programId, mediaId and spot.
 */
package app.cache2;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class MediaEntity {

    public final int programId;

    public final int mediaId;

    public final boolean spot;

    public final int profileId;

    public final String name;

    public final int position;

    public final long expectedBytes;

    public final String localPath;

    public MediaEntity(int programId, int mediaId, boolean spot, String name, int position, long expectedBytes, String localPath) {
        // Delegates with profileId 1 and passes every other value through unchanged.
        this(programId, mediaId, spot, 1, name, position, expectedBytes, localPath);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaEntity)) {
            return false;
        }
        MediaEntity mediaEntity = (MediaEntity) other;
        return this.programId == mediaEntity.programId && this.mediaId == mediaEntity.mediaId && this.spot == mediaEntity.spot && this.profileId == mediaEntity.profileId && Intrinsics.areEqual(this.name, mediaEntity.name) && this.position == mediaEntity.position && this.expectedBytes == mediaEntity.expectedBytes && Intrinsics.areEqual(this.localPath, mediaEntity.localPath);
    }

    public final int hashCode() {
        // Folds the fields through HashCodes.combine with a factor of 31, using the same fields
        // equals compares, so equal items hash alike.
        return this.localPath.hashCode() + HashCodes.combine(HashCodes.combine(this.position, HashCodes.combine(this.name, HashCodes.combine(this.profileId, HashCodes.combine(HashCodes.combine(this.mediaId, Integer.hashCode(this.programId) * 31, 31), 31, this.spot), 31), 31), 31), 31, this.expectedBytes);
    }

    public final String toString() {
        int programId = this.programId;
        int mediaId = this.mediaId;
        boolean spot = this.spot;
        int profileId = this.profileId;
        String name = this.name;
        int position = this.position;
        long expectedBytes = this.expectedBytes;
        String localPath = this.localPath;
        StringBuilder sb = new StringBuilder("MediaEntity(programId=");
        sb.append(programId);
        sb.append(", mediaId=");
        sb.append(mediaId);
        sb.append(", spot=");
        sb.append(spot);
        sb.append(", profileId=");
        sb.append(profileId);
        sb.append(", name=");
        sb.append(name);
        sb.append(", position=");
        sb.append(position);
        sb.append(", expectedBytes=");
        sb.append(expectedBytes);
        sb.append(", localPath=");
        sb.append(localPath);
        sb.append(")");
        return sb.toString();
    }

    public MediaEntity(int programId, int mediaId, boolean spot, int profileId, String name, int position, long expectedBytes, String localPath) {
        // name and localPath must be non-null; a null throws before any field is set.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(localPath, "localPath");
        this.programId = programId;
        this.mediaId = mediaId;
        this.spot = spot;
        this.profileId = profileId;
        this.name = name;
        this.position = position;
        this.expectedBytes = expectedBytes;
        this.localPath = localPath;
    }
}
