// j4.c_2 is kotlin.coroutines.jvm.internal.ContinuationImpl under the first commit's name: it adds nothing to it.
package j4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class c_2 extends ContinuationImpl {
    public c_2(Continuation completion) {
        super(completion);
    }
}
