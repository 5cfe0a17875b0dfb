/*
 * Immutable value for one schedule row. It holds an id, a profile id, a weekday, a start minute,
 * start and end date strings, a playlist flag, program and spot ids, a priority and a mode.
 * Equality, hashing and toString use all eleven fields, so rows that differ in any one of them are
 * distinct. The ten-argument constructor supplies profileId 1. ItemIdComparator kinds other than 0
 * sort these rows by id, ascending.
 */
package app.cache2;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class ScheduleEntity {

    public final int id;

    public final int profileId;

    public final int weekday;

    public final int startMinute;

    public final String startDate;

    public final String endDate;

    public final boolean playlist;

    public final int programId;

    public final int spotId;

    public final int priority;

    public final int mode;

    public ScheduleEntity(int id, int weekday, int startMinute, String startDate, String endDate, boolean playlist, int programId, int spotId, int priority, int mode) {
        // Delegates with profileId 1 in second place; the other values keep their order.
        this(id, 1, weekday, startMinute, startDate, endDate, playlist, programId, spotId, priority, mode);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScheduleEntity)) {
            return false;
        }
        ScheduleEntity scheduleEntity = (ScheduleEntity) other;
        // Dates are compared by string content through Intrinsics.areEqual, so the same date
        // written differently counts as a different row.
        return this.id == scheduleEntity.id && this.profileId == scheduleEntity.profileId && this.weekday == scheduleEntity.weekday && this.startMinute == scheduleEntity.startMinute && Intrinsics.areEqual(this.startDate, scheduleEntity.startDate) && Intrinsics.areEqual(this.endDate, scheduleEntity.endDate) && this.playlist == scheduleEntity.playlist && this.programId == scheduleEntity.programId && this.spotId == scheduleEntity.spotId && this.priority == scheduleEntity.priority && this.mode == scheduleEntity.mode;
    }

    public final int hashCode() {
        // Combines the fields with a factor of 31, with mode added last without a multiplier. It
        // uses exactly the fields equals compares, so equal rows hash alike.
        return Integer.hashCode(this.mode) + HashCodes.combine(this.priority, HashCodes.combine(this.spotId, HashCodes.combine(this.programId, HashCodes.combine(HashCodes.combine(this.endDate, HashCodes.combine(this.startDate, HashCodes.combine(this.startMinute, HashCodes.combine(this.weekday, HashCodes.combine(this.profileId, Integer.hashCode(this.id) * 31, 31), 31), 31), 31), 31), 31, this.playlist), 31), 31), 31);
    }

    public final String toString() {
        int id = this.id;
        int profileId = this.profileId;
        int weekday = this.weekday;
        int startMinute = this.startMinute;
        String startDate = this.startDate;
        String endDate = this.endDate;
        boolean playlist = this.playlist;
        int programId = this.programId;
        int spotId = this.spotId;
        int priority = this.priority;
        int mode = this.mode;
        StringBuilder sb = new StringBuilder("ScheduleEntity(id=");
        sb.append(id);
        sb.append(", profileId=");
        sb.append(profileId);
        sb.append(", weekday=");
        sb.append(weekday);
        sb.append(", startMinute=");
        sb.append(startMinute);
        sb.append(", startDate=");
        sb.append(startDate);
        sb.append(", endDate=");
        sb.append(endDate);
        sb.append(", playlist=");
        sb.append(playlist);
        sb.append(", programId=");
        sb.append(programId);
        sb.append(", spotId=");
        sb.append(spotId);
        sb.append(", priority=");
        sb.append(priority);
        sb.append(", mode=");
        sb.append(mode);
        sb.append(")");
        return sb.toString();
    }

    public ScheduleEntity(int id, int profileId, int weekday, int startMinute, String startDate, String endDate, boolean playlist, int programId, int spotId, int priority, int mode) {
        // Both date strings must be non-null; a null throws before any field is assigned.
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        this.id = id;
        this.profileId = profileId;
        this.weekday = weekday;
        this.startMinute = startMinute;
        this.startDate = startDate;
        this.endDate = endDate;
        this.playlist = playlist;
        this.programId = programId;
        this.spotId = spotId;
        this.priority = priority;
        this.mode = mode;
    }
}
