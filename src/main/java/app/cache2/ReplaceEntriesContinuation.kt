package app.cache2

import app.cache2.CleanupConfig as CacheMetadata
import app.cache2.MediaEntity as CachedEntry

/**
 * Entries, metadata and offline view ids are all replaced in a single DAO call.
 */
internal suspend fun replaceEntries(
    dao: CacheDao,
    metadata: CacheMetadata,
    entries: ArrayList<CachedEntry>,
    viewIds: List<String>
) = dao.replaceEntriesAtomically(
    metadata,
    entries,
    viewIds
)
