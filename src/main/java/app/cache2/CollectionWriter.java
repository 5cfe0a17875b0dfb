package app.cache2;

import java.util.List;

import androidx.sqlite.SQLiteConnection;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/*
 * Writes the given collection of schedule or media rows.
 */
public final class CollectionWriter implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final CacheDao owner;
    /**
     * The list is kept by reference, so it holds whatever the list contains when invoke() runs.
     */
    public final List items;

    @Override
    public final Object invoke(Object value) {
        // Mode 0 writes through scheduleWriter. Any other value writes through mediaWriter.
        int selected = this.mode;
        SQLiteConnection connection = (SQLiteConnection) value;
        switch (selected) {
        case 0: {
            Intrinsics.checkNotNullParameter(connection, "_connection");
            this.owner.scheduleWriter.insert(connection, this.items);
            break;
        }
        default: {
            Intrinsics.checkNotNullParameter(connection, "_connection");
            this.owner.mediaWriter.insert(connection, this.items);
        }
        }
        return Unit.INSTANCE;
    }

    public CollectionWriter(CacheDao dao, List list, int mode) {
        this.mode = mode;
        this.owner = dao;
        this.items = list;
    }
}
