package app.cache2;

import java.util.List;

/*
 * Writes the given collection of page or storage rows.
 */
public final class CollectionWriter implements q4.l {
    public final int mode;
    public final CacheDao owner;
    /**
     * The list is kept by reference, so it holds whatever the list contains when a() runs.
     */
    public final List items;

    @Override
    public final Object a(Object value) {
        // Mode 0 writes through pageWriter. Any other value writes through storageWriter.
        int selected = this.mode;
        u2.a_2 connection = (u2.a_2) value;
        switch (selected) {
        case 0: {
            r4.g_2.e(connection, "_connection");
            this.owner.pageWriter.write(connection, this.items);
            break;
        }
        default: {
            r4.g_2.e(connection, "_connection");
            this.owner.storageWriter.write(connection, this.items);
        }
        }
        return d4.n_2.a;
    }

    public CollectionWriter(CacheDao dao, List list, int mode) {
        this.mode = mode;
        this.owner = dao;
        this.items = list;
    }
}
