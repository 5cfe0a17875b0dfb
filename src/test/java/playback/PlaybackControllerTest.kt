/*
 * Tests on a real ExoPlayer under Robolectric. They check that PlaybackController holds a new
 * playlist until the player moves to the next item or ends. They also check that
 * VideoThumbnailController shows a cover image during item changes and hides it on a rendered
 * frame, a time-out or the end of playback. Time-outs are driven by advancing the main looper
 * clock rather than waiting in real time.
 */
package playback

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.diagnostics.VideoThumbnailController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
	private val context = RuntimeEnvironment.getApplication()
	/**
	 * A new player is made for each test and released in `release`.
	 */
	private val exo = ExoPlayer.Builder(context).build()

	@After
	fun release() = exo.release()

	private fun items(vararg names: String) = names.map { MediaItem.fromUri("file:///m/$it.media") }

	@Test
	fun newListWaitsWhileContentLoadsAndIsAppliedAtTheNextItemOrTheEnd() {
		val installed = mutableListOf<List<MediaItem>>()
		// The callback records each list in the order it is put into the player.
		val controller = PlaybackController(exo) { installed += it }
		val first = items("a", "b")
		val second = items("c")
		controller.setPlaylist(first)
		// The first list is installed at once, and the player starts buffering it.
		assertEquals(Player.STATE_BUFFERING, exo.playbackState)

		// A list that arrives while content is loading is held as pending, and the player keeps
		// its two items.
		controller.setPlaylist(second)
		assertEquals(listOf(first, second), listOf(controller.currentItems, controller.pendingItems))
		assertEquals(2, exo.mediaItemCount)
		// Moving to the next item applies the pending list: the player now has one item and
		// nothing is pending.
		exo.seekToNextMediaItem()
		assertEquals(listOf(second, null), listOf(controller.currentItems, controller.pendingItems))
		assertEquals(1, exo.mediaItemCount)

		controller.setPlaylist(first)
		// Reaching the end also applies the pending list, giving three installs in order.
		controller.onPlaybackStateChanged(Player.STATE_ENDED)
		assertEquals(listOf(first, second, first), installed)
		assertNull(controller.pendingItems)
	}

	@Test
	fun coverShowsAfterAnItemChangeUntilTheItemIsOnScreenTimesOutOrPlaybackEnds() {
		val image = ImageView(context)
		// The scope runs on the main looper, which `after` advances.
		val thumbnails = VideoThumbnailController(exo, PlayerView(context), image, CoroutineScope(Dispatchers.Main))
		val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
		// A preset frame gives the cover a bitmap to show.
		thumbnails.frameBitmap = frame
		fun after(millis: Long): Int {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
			return image.visibility
		}
		thumbnails.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO)
		assertEquals(View.VISIBLE, after(300))
		assertEquals(frame, (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap)
		thumbnails.onRenderedFirstFrame()
		assertEquals(View.GONE, after(300))

		thumbnails.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO)
		// With no rendered frame, the cover is still shown at 300 ms and hidden by 3,300 ms
		// through the time-out.
		assertEquals(listOf(View.VISIBLE, View.GONE), listOf(after(300), after(3_000)))

		thumbnails.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_AUTO)
		assertEquals(View.VISIBLE, after(300))
		thumbnails.onPlaybackStateChanged(Player.STATE_ENDED)
		// The end of playback hides the cover at once, without advancing the clock.
		assertEquals(View.GONE, image.visibility)

		// An empty playlist drops the frame, so nothing covers the next change.
		thumbnails.updatePlaylist(emptyList())
		thumbnails.onMediaItemTransition(null, Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED)
		assertEquals(View.GONE, after(300))
		// Cancelling stops the controller's pending work from outliving the test.
		thumbnails.job.cancel()
	}
}
