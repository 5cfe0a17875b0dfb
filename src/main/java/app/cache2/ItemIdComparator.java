/*
 * Orders entities by an integer id chosen by kind, in ascending order. Kind 0 compares
 * MediaEntity.programId, and every other kind compares ScheduleEntity.id. Passing the other entity
 * type throws ClassCastException.
 */
package app.cache2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ItemIdComparator implements Comparator {

    public final int kind;

    public ItemIdComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0:
                // The fields are primitive, so neither boxed side is null and compareValues gives
                // a plain ascending order.
                return ComparisonsKt.compareValues(Integer.valueOf(((MediaEntity) left).programId), Integer.valueOf(((MediaEntity) right).programId));
            case 1:
                return ComparisonsKt.compareValues(Integer.valueOf(((ScheduleEntity) left).id), Integer.valueOf(((ScheduleEntity) right).id));
            default:
                return ComparisonsKt.compareValues(Integer.valueOf(((ScheduleEntity) left).id), Integer.valueOf(((ScheduleEntity) right).id));
        }
    }
}
