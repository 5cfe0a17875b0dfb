package app.diagnostics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** MainActivity's initial screen controller: does nothing until onCreate replaces it. */
public final class IdleScreenController implements Function0 {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
