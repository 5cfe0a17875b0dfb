/*
 * Continuation with no saved locals; resuming records the value and calls the static
 * CacheRepository.cleanupDeferred with the owning repository.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/*
 * Continuation for CacheRepository.cleanupDeferred.
 */
public final class HealthContinuation extends ContinuationImpl {
    public final CacheRepository owner;

    public Object result;
    public int resultFlags;

    public HealthContinuation(CacheRepository repository, ContinuationImpl completion) {
        super(completion);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the continuation as resumed by setting the top bit of resultFlags.
        this.resultFlags |= Integer.MIN_VALUE;
        return CacheRepository.cleanupDeferred(owner, this);
    }
}
