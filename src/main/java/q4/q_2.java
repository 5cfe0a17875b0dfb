package q4;

public interface q_2 extends kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    /**
     * Same untyped call shape as l, but taking three arguments.
     */
    Object g(Object p0, Object p1, Object p2);

    @Override
    default Object invoke(Object p0, Object p1, Object p2) {
        return g(p0, p1, p2);
    }
}
