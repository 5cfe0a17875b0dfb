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
    metadata = metadata,
    entries = entries,
    offlineViewIds = viewIds
)

// The call above names its arguments, which Kotlin allows only for Kotlin functions: this takes those
// names and calls the Java DAO.
private suspend fun CacheDao.replaceEntriesAtomically(
    metadata: CacheMetadata,
    entries: List<CachedEntry>,
    offlineViewIds: List<String>
) = replaceEntriesAtomically(metadata, entries, offlineViewIds)
