/*
 * Adds a tie-break to another comparator. Kind 0 wraps an ItemIdComparator and, on equal
 * programId, compares mediaId. Any other kind wraps a TieBreakComparator and, on a tie, compares
 * spot with false first. Nesting a kind-0 instance inside another instance gives programId, then
 * mediaId, then spot order.
 */
package app.cache2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TieBreakComparator implements Comparator {

    public final int kind;

    public final Comparator base;

    public TieBreakComparator(Comparator base, int kind) {
        this.kind = kind;
        this.base = base;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0:
                // The base must be an ItemIdComparator here and a TieBreakComparator in the other
                // branch; any other type throws ClassCastException.
                int result = ((ItemIdComparator) this.base).compare(left, right);
                return result == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((MediaEntity) left).mediaId), Integer.valueOf(((MediaEntity) right).mediaId)) : result;
            default:
                int baseResult = ((TieBreakComparator) this.base).compare(left, right);
                return baseResult == 0 ? ComparisonsKt.compareValues(Boolean.valueOf(((MediaEntity) left).spot), Boolean.valueOf(((MediaEntity) right).spot)) : baseResult;
        }
    }
}
