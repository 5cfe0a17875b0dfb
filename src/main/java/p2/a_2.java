// p2.a_2 is app.migration.Migration, the Room migration base, under the first commit's name: it adds nothing to it.
package p2;

public abstract class a_2 extends app.migration.Migration {
    public a_2(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
