package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

/*
 * Continuation for CacheDao.replaceAll; keeps its locals and result across suspension.
 */
public final class ProfileLoadContinuation extends ContinuationImpl {
    public final CacheDao owner;

    public CacheDao dao;
    public CleanupConfig profile;
    public List cachedSchedules;
    public List cachedMedia;
    public Object result;
    public int resultFlags;

    public ProfileLoadContinuation(CacheDao owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Integer.MIN_VALUE is only the top bit, so OR-ing it marks a resumed call and keeps the
        // other bits of resultFlags.
        this.resultFlags |= Integer.MIN_VALUE;
        // The null arguments are not used for state; this object's fields carry the locals of
        // replaceAll.
        return CacheDao.replaceAll(owner, null, null, null, this);
    }
}
