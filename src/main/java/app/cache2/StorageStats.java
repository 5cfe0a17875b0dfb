/*
 * Immutable snapshot of storage figures: free and total bytes, the size and count of finished
 * media and of partial files, removable bytes and the number of protected files. The 128 MiB
 * reserve used by MediaCache.checkSpace is not a field. It appears in hashCode and toString as the
 * constant 134217728, and equals leaves it out since it never varies.
 */
package app.cache2;

import util.HashCodes;

public final class StorageStats {

    public final long availableBytes;

    public final long totalBytes;

    public final long mediaBytes;

    public final int mediaFiles;

    public final long partialBytes;

    public final int partialFiles;

    public final long removableBytes;

    public final int protectedFiles;

    public StorageStats(long availableBytes, long totalBytes, long mediaBytes, int mediaFiles, long partialBytes, int partialFiles, long removableBytes, int protectedFiles) {
        this.availableBytes = availableBytes;
        this.totalBytes = totalBytes;
        this.mediaBytes = mediaBytes;
        this.mediaFiles = mediaFiles;
        this.partialBytes = partialBytes;
        this.partialFiles = partialFiles;
        this.removableBytes = removableBytes;
        this.protectedFiles = protectedFiles;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StorageStats)) {
            return false;
        }
        StorageStats storageStats = (StorageStats) other;
        return this.availableBytes == storageStats.availableBytes && this.totalBytes == storageStats.totalBytes && this.mediaBytes == storageStats.mediaBytes && this.mediaFiles == storageStats.mediaFiles && this.partialBytes == storageStats.partialBytes && this.partialFiles == storageStats.partialFiles && this.removableBytes == storageStats.removableBytes && this.protectedFiles == storageStats.protectedFiles;
    }

    public final int hashCode() {
        // 134217728 stands in the chain where a reserve field would be, in step with the printed
        // reserveBytes. It is the same in every instance, so it never tells two objects apart.
        return Integer.hashCode(this.protectedFiles) + HashCodes.combine(HashCodes.combine(this.partialFiles, HashCodes.combine(HashCodes.combine(this.mediaFiles, HashCodes.combine(HashCodes.combine(HashCodes.combine(Long.hashCode(this.availableBytes) * 31, 31, this.totalBytes), 31, 134217728L), 31, this.mediaBytes), 31), 31, this.partialBytes), 31), 31, this.removableBytes);
    }

    public final String toString() {
        // The printed reserveBytes is a fixed number, not read from the device.
        return "StorageStats(availableBytes=" + this.availableBytes + ", totalBytes=" + this.totalBytes + ", reserveBytes=134217728, mediaBytes=" + this.mediaBytes + ", mediaFiles=" + this.mediaFiles + ", partialBytes=" + this.partialBytes + ", partialFiles=" + this.partialFiles + ", removableBytes=" + this.removableBytes + ", protectedFiles=" + this.protectedFiles + ")";
    }
}
