package app.cache2

import java.io.IOException

/** Thrown by MediaCache.checkSpace when a download would eat into the 128 MiB reserve. */
class InsufficientStorageException(message: String) : IOException(message)
