package app.storage

import app.cache2.MediaCache

/** The on-disk storage CacheRepository works with. */
class StorageBundle(val mediaCache: MediaCache)
