/*
 * Continuation saving a boolean flag and the resumed value while suspended; resuming re-enters
 * cleanupLocked with this object.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/*
 * Continuation for CacheRepository.cleanupFiles; keeps its flag and result across suspension.
 */
public final class FlagContinuation extends ContinuationImpl {
    public final CacheRepository owner;

    public boolean flag;
    public Object result;
    public int resultFlags;

    public FlagContinuation(CacheRepository repository, ContinuationImpl completion) {
        super(completion);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit records that this continuation is resuming; cleanupLocked then receives
        // false and this object.
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.cleanupLocked(false, this);
    }
}
