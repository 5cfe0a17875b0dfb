package rules

import app.cache2.LocalSnapshot
import java.io.File

object ContentRules {
    /**
     * True when the snapshot holds at least one program (non-spot) media whose file is complete:
     * present, not empty and of its expected size (0 means no size check), as PlaybackActivity
     * checks it.
     */
    @JvmStatic
    fun hasPlayableContent(snapshot: LocalSnapshot?): Boolean =
        snapshot != null && snapshot.media.any { item ->
            val file = File(item.localPath)
            !item.spot &&
                file.isFile &&
                file.length() > 0L &&
                (item.expectedBytes == 0L || file.length() == item.expectedBytes)
        }
}
