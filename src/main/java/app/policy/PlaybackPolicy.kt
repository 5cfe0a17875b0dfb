package app.policy

import app.cache2.LocalSnapshot
import rules.ContentRules
import scheduling.isValidOn
import java.time.LocalDate

object PlaybackPolicy {
    /**
     * Playback may open by itself only with playable content and a licence valid today.
     */
    @JvmStatic
    fun isEligible(snapshot: LocalSnapshot?): Boolean =
        snapshot != null &&
            ContentRules.hasPlayableContent(snapshot) &&
            snapshot.profile.toLicense().isValidOn(LocalDate.now())
}
