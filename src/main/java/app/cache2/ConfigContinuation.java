/*
 * Continuation holding updateLocked's step counter, index, strings, mutex and configuration
 * function while that method is suspended, and re-entering it on resumption.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/*
 * Continuation for CacheRepository.updateLocked; keeps its locals across suspension.
 */
public final class ConfigContinuation extends ContinuationImpl {
    public final CacheRepository owner;

    public int step;
    public int index;
    public String name;
    public String title;
    public kotlinx.coroutines.sync.Mutex lock;
    public kotlin.jvm.functions.Function1 config;
    public Object result;
    public int resultFlags;

    public ConfigContinuation(CacheRepository repository, ContinuationImpl completion) {
        super(completion);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks resultFlags as resumed before updateLocked is re-entered with
        // this object; the resumed value is stored in result first.
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.updateLocked(null, null, 0, null, this);
    }
}
