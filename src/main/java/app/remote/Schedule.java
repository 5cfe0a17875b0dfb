/*
 * Represents one schedule entry as an immutable value with value-based equality. Ten public final
 * fields are set once in the constructor and exposed through plain getters. equals compares all
 * ten in declaration order, hashCode folds the same ten through HashCodes.combine, and toString
 * prints them in that order. startDate and endDate are kept as raw strings and compared as text,
 * so any difference in how they are written makes two entries unequal.
 */
package app.remote;

import kotlin.jvm.internal.Intrinsics;

import util.HashCodes;

public final class Schedule {
    public final int id;
    public final int weekday;
    public final int startMinute;
    public final String startDate;
    public final String endDate;
    public final boolean playlist;
    public final int programId;
    public final int spotId;
    public final int priority;
    public final int mode;

    /**
     * Only startDate and endDate are null-checked. The int and boolean fields accept any value,
     * with no range check on weekday, startMinute, priority or mode.
     */
    public Schedule(int id, int weekday, int startMinute, String startDate, String endDate, boolean playlist, int programId, int spotId, int priority, int mode) {
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        this.id = id;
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

    public final String getEndDate() {
        return endDate;
    }

    public final int getId() {
        return id;
    }

    public final int getMode() {
        return mode;
    }

    public final boolean isPlaylist() {
        return playlist;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getProgramId() {
        return programId;
    }

    public final int getSpotId() {
        return spotId;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final int getStartMinute() {
        return startMinute;
    }

    public final int getWeekday() {
        return weekday;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Schedule)) {
            return false;
        }
        Schedule schedule = (Schedule) o;
        // Checks run in declaration order and stop at the first field that differs.
        if (id != schedule.id) {
            return false;
        }
        if (weekday != schedule.weekday) {
            return false;
        }
        if (startMinute != schedule.startMinute) {
            return false;
        }
        // Intrinsics.areEqual would treat two nulls as equal, but the constructor already rejects
        // null dates, so here it compares two non-null strings.
        if (!Intrinsics.areEqual(startDate, schedule.startDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(endDate, schedule.endDate)) {
            return false;
        }
        if (playlist != schedule.playlist) {
            return false;
        }
        if (programId != schedule.programId) {
            return false;
        }
        if (spotId != schedule.spotId) {
            return false;
        }
        if (priority != schedule.priority) {
            return false;
        }
        return mode == schedule.mode;
    }

    @Override
    public final int hashCode() {
        // The running hash starts as id times 31. Each following field is combined with it using
        // the multiplier 31.
        int hashCode = Integer.hashCode(id) * 31;
        int withStartMinute = HashCodes.combine(startMinute, HashCodes.combine(weekday, hashCode, 31), 31);
        int withEndDate = HashCodes.combine(endDate, HashCodes.combine(startDate, withStartMinute, 31), 31);
        // Combines from the inside out: playlist first, then programId, spotId and priority in
        // turn. The hash of mode is added last instead of being combined.
        return Integer.hashCode(mode) + HashCodes.combine(priority, HashCodes.combine(spotId, HashCodes.combine(programId, HashCodes.combine(withEndDate, 31, playlist), 31), 31), 31);
    }

    @Override
    public final String toString() {
        int idValue = id;
        int weekdayValue = weekday;
        int startMinuteValue = startMinute;
        String startDateValue = startDate;
        String endDateValue = endDate;
        boolean playlistValue = playlist;
        int programIdValue = programId;
        int spotIdValue = spotId;
        int priorityValue = priority;
        int modeValue = mode;
        StringBuilder builder = HashCodes.startToString("Schedule(id=", idValue, ", weekday=", weekdayValue, ", startMinute=");
        builder.append(startMinuteValue);
        builder.append(", startDate=");
        builder.append(startDateValue);
        builder.append(", endDate=");
        builder.append(endDateValue);
        builder.append(", playlist=");
        builder.append(playlistValue);
        builder.append(", programId=");
        builder.append(programIdValue);
        builder.append(", spotId=");
        builder.append(spotIdValue);
        builder.append(", priority=");
        builder.append(priorityValue);
        builder.append(", mode=");
        return builder.append(modeValue).append(")").toString();
    }
}
