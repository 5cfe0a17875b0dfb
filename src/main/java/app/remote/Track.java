/*
 * Represents one media track from the remote API as an immutable value. The constructor takes name
 * last, while the fields declare it third, so callers must pass arguments in constructor order.
 * equals compares all five fields, and hashCode and toString use the same five.
 */
package app.remote;

import kotlin.jvm.internal.Intrinsics;

import util.HashCodes;

public final class Track {
    public final int programId;
    public final int id;
    public final String name;
    public final int order;
    public final long expectedBytes;

    /**
     * Only name is null-checked. When built by the parser, expectedBytes is 0 if no tamanho value
     * is present, and order is 0 if Ordem is missing.
     */
    public Track(int programId, int id, int order, long expectedBytes, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.programId = programId;
        this.id = id;
        this.name = name;
        this.order = order;
        this.expectedBytes = expectedBytes;
    }

    public final long getExpectedBytes() {
        return expectedBytes;
    }

    public final int getOrder() {
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Track)) {
            return false;
        }
        Track track = (Track) o;
        if (programId != track.programId) {
            return false;
        }
        if (id != track.id) {
            return false;
        }
        if (!Intrinsics.areEqual(name, track.name)) {
            return false;
        }
        if (order != track.order) {
            return false;
        }
        return expectedBytes == track.expectedBytes;
    }

    @Override
    public final int hashCode() {
        // Starts from programId times 31 and combines id, name and order in turn with multiplier
        // 31. It then adds the Long.hashCode of expectedBytes, which mixes both halves of the
        // long.
        int hashCode = Integer.hashCode(programId) * 31;
        int withOrder = HashCodes.combine(order, HashCodes.combine(name, HashCodes.combine(id, hashCode, 31), 31), 31);
        return Long.hashCode(expectedBytes) + withOrder;
    }

    @Override
    public final String toString() {
        int programIdValue = programId;
        int idValue = id;
        String nameValue = name;
        int orderValue = order;
        long expectedBytesValue = expectedBytes;
        StringBuilder builder = HashCodes.startToString("Track(programId=", programIdValue, ", id=", idValue, ", name=");
        builder.append(nameValue);
        builder.append(", order=");
        builder.append(orderValue);
        builder.append(", expectedBytes=");
        builder.append(expectedBytesValue);
        builder.append(")");
        return builder.toString();
    }
}
