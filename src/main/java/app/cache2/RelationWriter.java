package app.cache2;

import androidx.collection.LongSparseArray;
import androidx.sqlite.SQLiteConnection;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/*
 * Fills schedule or media relations into a map keyed by profile id.
 */
public final class RelationWriter implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final CacheDao owner;
    /**
     * The connection is captured here because the call argument carries the map instead.
     */
    public final SQLiteConnection connection;

    @Override
    public final Object invoke(Object value) {
        // Mode 0 fills schedule relations. Any other value fills media relations into the same map.
        int selected = this.mode;
        LongSparseArray map = (LongSparseArray) value;
        switch (selected) {
        case 0: {
            Intrinsics.checkNotNullParameter(map, "_tmpMap");
            this.owner.fillSchedules(connection, map);
            break;
        }
        default: {
            Intrinsics.checkNotNullParameter(map, "_tmpMap");
            this.owner.fillMedia(connection, map);
        }
        }
        return Unit.INSTANCE;
    }

    public RelationWriter(CacheDao dao, SQLiteConnection connection, int mode) {
        this.mode = mode;
        this.owner = dao;
        this.connection = connection;
    }
}
