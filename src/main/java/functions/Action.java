// functions.Action is kotlin.jvm.functions.Function0 under the first commit's name: it adds nothing to it.
package functions;

import kotlin.jvm.functions.Function0;

public interface Action<R> extends Function0<R> {
}
