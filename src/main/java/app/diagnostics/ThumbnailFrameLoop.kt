package app.diagnostics

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * VideoThumbnailController's coroutine. After an item change it covers the video with the last
 * captured frame (or the playlist's poster) until the new item is on screen or [COVER_MILLIS]
 * pass; while an item is on screen it captures its frame every [TICK_MILLIS].
 */
class ThumbnailFrameLoop(private val controller: VideoThumbnailController) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val c = controller
		while (true) {
			// Besides onRenderedFirstFrame, an item that plays past SHOWN_MILLIS is on screen.
			if (!c.hasFrame && c.player.isPlaying && c.player.currentPosition >= SHOWN_MILLIS) c.hasFrame = true
			if (c.hasFrame) {
				if (c.wasVisible) c.clearImage()
				if (c.player.isPlaying) c.frameBitmap = capture(c.videoView.videoSurfaceView as? SurfaceView, c.frameBitmap)
			} else if (SystemClock.elapsedRealtime() - c.lastUpdateMillis < COVER_MILLIS) {
				val cover = c.frameBitmap ?: c.posterBitmap
				// An image already showing at the item change stays.
				if (!c.wasVisible && cover != null) {
					c.imageView.setImageBitmap(cover)
					c.imageView.visibility = View.VISIBLE
					c.wasVisible = true
				}
			} else if (c.wasVisible) {
				c.clearImage()
			}
			delay(TICK_MILLIS)
		}
	}

	/** Copies the surface into [reuse] when the size still fits; null when the copy fails. */
	private suspend fun capture(view: SurfaceView?, reuse: Bitmap?): Bitmap? {
		if (view == null || view.width == 0 || view.height == 0 || !view.holder.surface.isValid) return reuse
		val bitmap = reuse?.takeIf { it.width == view.width && it.height == view.height }
			?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
		val result = suspendCancellableCoroutine { cont ->
			PixelCopy.request(view, bitmap, { cont.resume(it) }, Handler(Looper.getMainLooper()))
		}
		return if (result == PixelCopy.SUCCESS) bitmap else null
	}

	companion object {
		const val TICK_MILLIS = 250L
		const val SHOWN_MILLIS = 500L
		const val COVER_MILLIS = 3_000L
	}
}
