package q4;

public interface p extends kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Same untyped call shape as l, but taking two arguments.
     */
    Object h(Object p0, Object p1);

    @Override
    default Object invoke(Object p0, Object p1) {
        return h(p0, p1);
    }
}
