package util;

/**
 * The helpers R8 outlined from the Kotlin data classes' hashCode and toString: each combine folds
 * one field into the running hash as (acc + hash(v)) * m.
 */
public final class HashCodes {
    private HashCodes() {
    }

    public static int combine(String v, int acc, int m) {
        return (acc + v.hashCode()) * m;
    }

    public static int combine(int v, int acc, int m) {
        return (acc + Integer.hashCode(v)) * m;
    }

    public static int combine(int acc, int m, boolean v) {
        return (acc + Boolean.hashCode(v)) * m;
    }

    public static int combine(int acc, int m, long v) {
        return (acc + Long.hashCode(v)) * m;
    }

    public static StringBuilder startToString(String a, int x, String b, int y, String c) {
        StringBuilder builder = new StringBuilder(a);
        builder.append(x);
        builder.append(b);
        builder.append(y);
        builder.append(c);
        return builder;
    }
}
