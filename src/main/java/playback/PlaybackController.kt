package playback

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Installs playlists in the player. A list set while content plays or buffers waits in
 * [pendingItems] and replaces the playlist at the next item change or at the end, so the item on
 * screen is not cut; otherwise it is installed at once. [onPlaylistChanged] gets each installed list.
 */
class PlaybackController(
	val player: ExoPlayer,
	val onPlaylistChanged: (List<MediaItem>) -> Unit
) : Player.Listener {
	var currentItems: List<MediaItem>? = null
	var pendingItems: List<MediaItem>? = null

	init {
		player.addListener(this)
	}

	fun setPlaylist(items: List<MediaItem>) {
		if (player.isPlaying || player.playbackState == Player.STATE_BUFFERING) {
			pendingItems = items
		} else {
			pendingItems = null
			install(items)
		}
	}

	override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
		applyPending()
	}

	override fun onPlaybackStateChanged(playbackState: Int) {
		if (playbackState == Player.STATE_ENDED) applyPending()
	}

	private fun applyPending() {
		val items = pendingItems ?: return
		pendingItems = null
		install(items)
	}

	private fun install(items: List<MediaItem>) {
		currentItems = items
		player.setMediaItems(items)
		player.prepare()
		player.play()
		onPlaylistChanged(items)
	}
}
