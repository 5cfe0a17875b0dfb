package app.cache2

/**
 * Entries, metadata and offline view ids are all replaced in a single DAO call.
 */
internal suspend fun replaceEntries(
    dao: CacheDao,
    metadata: CleanupConfig,
    entries: ArrayList<MediaEntity>,
    viewIds: List<String>
) = dao.replaceEntriesAtomically(
    metadata = metadata,
    entries = entries,
    offlineViewIds = viewIds
)

// The call above names its arguments, which Kotlin allows only for Kotlin functions: this takes those
// names and calls the Java DAO.
private suspend fun CacheDao.replaceEntriesAtomically(
    metadata: CleanupConfig,
    entries: List<MediaEntity>,
    offlineViewIds: List<String>
) = replaceEntriesAtomically(metadata, entries, offlineViewIds)
