package app.cache2;

/*
 * Fills page or storage relations into a map keyed by profile id.
 */
public final class RelationWriter implements q4.l {
    public final int mode;
    public final CacheDao owner;
    /**
     * The connection is captured here because the call argument carries the map instead.
     */
    public final u2.a_2 connection;

    @Override
    public final Object a(Object value) {
        // Mode 0 fills page relations. Any other value fills storage relations into the same map.
        int selected = this.mode;
        h.g_2 map = (h.g_2) value;
        switch (selected) {
        case 0: {
            r4.g_2.e(map, "_tmpMap");
            this.owner.fillPages(connection, map);
            break;
        }
        default: {
            r4.g_2.e(map, "_tmpMap");
            this.owner.fillStorage(connection, map);
        }
        }
        return d4.n_2.a;
    }

    public RelationWriter(CacheDao dao, u2.a_2 connection, int mode) {
        this.mode = mode;
        this.owner = dao;
        this.connection = connection;
    }
}
