package q4;

public interface q_2 extends d4.a_2 {
    /**
     * Same untyped call shape as l, but taking three arguments.
     */
    Object g(Object p0, Object p1, Object p2);
}
