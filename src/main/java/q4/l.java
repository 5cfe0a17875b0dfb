package q4;

public interface l extends kotlin.jvm.functions.Function1<Object, Object> {
    /**
     * One-argument call used by ProfileQuery, RelationWriter and CollectionWriter.
     */
    Object a(Object p0);

    @Override
    default Object invoke(Object p0) {
        return a(p0);
    }
}
