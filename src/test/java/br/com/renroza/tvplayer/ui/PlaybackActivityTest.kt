/*
 * Robolectric tests that build PlaybackActivity and check what its status overlay says, how it
 * releases its player and media cache lease on stop, how the menu rotation choice is stored and
 * applied, where the back key leads, and how a player error is logged. The overlay text is set
 * after background work, so `status` keeps idling the main looper until the expected text appears.
 * Each test reads results from the shared `app` object: its repository, `mediaCache` leases and
 * `healthStore` events.
 */
package br.com.renroza.tvplayer.ui

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import apistub.ApiStub
import app.diagnostics.PlaybackErrorLogger
import app.display.VideoRotation
import app.settings.DisplaySettings
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {
	private val app = RuntimeEnvironment.getApplication() as TvApplication

	/** Runs the main looper until the status overlay starts with [prefix]; returns it. */
	private fun status(activity: PlaybackActivity, prefix: String): String {
		// The overlay is child 2 of the viewport content, and the PlayerView is child 0.
		val view = activity.viewport.content.getChildAt(2) as TextView
		// Polls at most 200 times with 20 ms sleeps. If the prefix never shows up, it returns the
		// current text so the failing assertion prints what was actually shown.
		repeat(200) {
			shadowOf(Looper.getMainLooper()).idle()
			if (view.text.startsWith(prefix)) return view.text.toString()
			// Sleeping gives background work time to post its result to the main looper before the
			// next idle.
			Thread.sleep(20)
		}
		return view.text.toString()
	}

	@Test
	fun withoutLocalScheduleShowsMessageAndStopReleasesPlayerAndLease() {
		val controller = Robolectric.buildActivity(PlaybackActivity::class.java).setup()
		val activity = controller.get()
		// No sync has run in this test, so there is no local schedule to play.
		assertEquals("Nenhuma programação local. Volte e sincronize o conteúdo.", status(activity, "Nenhuma"))

		val video = activity.viewport.content.getChildAt(0) as PlayerView
		val exo = video.player as ExoPlayer
		// While running, the activity holds exactly one lease on the media cache.
		assertEquals(1, app.mediaCache.value.leases.size)
		// Stop must release the ExoPlayer, detach it from the view and return the lease.
		controller.pause().stop()
		assertTrue(exo.isReleased)
		assertNull(video.player)
		assertTrue(app.mediaCache.value.leases.isEmpty())
	}

	@Test
	fun refusedLicenceAfterSyncShowsMessageAndPlaysNothing() {
		val stub = ApiStub.start(0)
		try {
			// The sync finishes inside runBlocking before the activity is built, and the stub is
			// stopped even if update throws. The stub's reply marks the player as blocked and sets
			// the licence date to yesterday.
			runBlocking(Dispatchers.IO) { app.repository.update(stub.baseUrl(), "http://127.0.0.1:9/", 1234) {} }
		} finally {
			stub.stop()
		}
		val activity = Robolectric.buildActivity(PlaybackActivity::class.java).setup().get()
		assertTrue(status(activity, "Licença").startsWith("Licença bloqueada ou vencida."))
		// A player is attached but was given no media items.
		assertEquals(0, (activity.viewport.content.getChildAt(0) as PlayerView).player!!.mediaItemCount)
	}

	@Test
	fun menuStoresRotationAndTurnsContentAndBackOpensSettings() {
		val activity = Robolectric.buildActivity(PlaybackActivity::class.java).setup().get()
		// Returning true means the menu key was consumed, and it opens an alert dialog.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)))
		val dialog = ShadowAlertDialog.getLatestAlertDialog()
		// Item 1 corresponds to VideoRotation.RIGHT, which is stored in DisplaySettings and turns
		// the content 90 degrees.
		shadowOf(dialog).clickOnItem(1)
		// Runs the work posted by the click before the dialog and the rotation are checked.
		shadowOf(Looper.getMainLooper()).idle()
		assertFalse(dialog.isShowing)
		assertEquals(VideoRotation.RIGHT, DisplaySettings(activity).videoRotation)
		assertEquals(90f, activity.viewport.content.rotation)

		// Back finishes this activity and opens MainActivity on its settings view.
		activity.onBackPressedDispatcher.onBackPressed()
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(MainActivity::class.java.name, intent.component!!.className)
		assertTrue(intent.getBooleanExtra("br.com.renroza.tvplayer.SHOW_SETTINGS", false))
		// Exact equality rules out extra flags. CLEAR_TOP with SINGLE_TOP reuses an existing
		// MainActivity instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
		assertTrue(activity.isFinishing)
	}

	@Test
	fun playerErrorIsLoggedWithMediaNameAndCodeName() {
		// Only the error code reaches the log message; the "x" text and the null cause do not.
		val error = PlaybackException("x", null, PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED)
		// Launched as PlaybackActivity's onPlayerError launches it.
		runBlocking { launch(Dispatchers.IO, block = PlaybackErrorLogger(app, "a.mp4", error, null) as suspend CoroutineScope.() -> Unit) }
		// The logger appends to the health store, so the newest event is the one this test
		// produced.
		val event = app.healthStore.value.state.events.last()
		assertEquals(listOf("ERROR", "PLAYBACK", "Mídia a.mp4: ERROR_CODE_PARSING_CONTAINER_MALFORMED"), listOf(event.level, event.category, event.message))
	}
}
