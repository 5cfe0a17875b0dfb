package q4;

public interface p extends d4.a_2 {
    /**
     * Same untyped call shape as l, but taking two arguments.
     */
    Object h(Object p0, Object p1);
}
