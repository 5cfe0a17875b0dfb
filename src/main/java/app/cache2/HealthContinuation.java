package app.cache2;

/*
 * Continuation for CacheRepository.cleanupDeferred.
 */
public final class HealthContinuation extends j4.c_2 {
    public final CacheRepository owner;

    public Object result;
    public int resultFlags;

    public HealthContinuation(CacheRepository repository, j4.c_2 completion) {
        super(completion);
        this.owner = repository;
    }

    public final Object o(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // cleanupDeferred is static, so the repository is passed explicitly as owner.
        return CacheRepository.cleanupDeferred(owner, this);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return o(result);
    }
}
