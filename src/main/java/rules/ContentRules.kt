package rules

import app.cache2.LocalSnapshot
import app.cache2.MediaEntity
import java.io.File

object ContentRules {
    /** True when the snapshot holds at least one program (non-spot) media whose file is complete. */
    @JvmStatic
    fun hasPlayableContent(snapshot: LocalSnapshot?): Boolean =
        snapshot != null && snapshot.media.any { !it.spot && isComplete(it) }

    /**
     * The media's file is present, not empty and of its expected size (0 means no size check), as
     * PlaybackActivity checks it; the sync downloads the files for which this is false.
     */
    fun isComplete(item: MediaEntity): Boolean {
        val file = File(item.localPath)
        return file.isFile && file.length() > 0L && (item.expectedBytes == 0L || file.length() == item.expectedBytes)
    }
}
