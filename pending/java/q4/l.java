package q4;

public interface l extends d4.a_2 {
    /**
     * One-argument call used by ProfileQuery, RelationWriter and CollectionWriter.
     */
    Object a(Object p0);
}
