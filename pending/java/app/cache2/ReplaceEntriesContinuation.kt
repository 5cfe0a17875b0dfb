package app.cache2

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
