/*
 * Continuation saving cleanupLocked's step, flag and mutex across suspension; on resumption it
 * stores the value, sets the resumed bit and re-enters cleanupLocked.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/*
 * Continuation for CacheRepository.cleanupLocked; keeps step, flag and lock across suspension.
 */
public final class StateContinuation extends ContinuationImpl {
    public final CacheRepository owner;

    public int step;
    public boolean flag;
    public kotlinx.coroutines.sync.Mutex lock;
    public Object result;
    public int resultFlags;

    public StateContinuation(CacheRepository repository, ContinuationImpl completion) {
        super(completion);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // The false argument is a literal; the flag field keeps the saved boolean separately.
        return owner.cleanupLocked(false, this);
    }
}
