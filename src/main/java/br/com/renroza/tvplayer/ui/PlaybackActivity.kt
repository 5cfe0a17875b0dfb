/*
 * Plays the locally cached schedule full screen on a TV inside a rotatable container. It decides
 * again what to play each time the repository emits a snapshot, the player is rebuilt in onStart,
 * or a file fails. playSchedule is the single decision path: it checks the snapshot, the license
 * and the active schedule, then filters the cached files and hands them to the PlaybackController
 * only when the plan key changes. The player, controller, thumbnail controller and cache lease
 * exist only between onStart and onStop. A status overlay covers the video whenever nothing plays,
 * and the menu key opens a rotation picker stored in DisplaySettings.
 */
package br.com.renroza.tvplayer.ui

import android.app.AlertDialog
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import br.com.renroza.tvplayer.R
import br.com.renroza.tvplayer.TvApplication
import app.cache2.CacheLease
import app.cache2.LocalSnapshot
import app.remote.Schedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import playback.PlaybackController
import app.diagnostics.PlaybackCallback
import app.diagnostics.PlaybackErrorLogger
import app.diagnostics.RotatableContainer
import app.diagnostics.VideoThumbnailController
import scheduling.findActiveSchedule
import scheduling.isValidOn
import app.settings.DisplaySettings
import app.display.VideoRotation
import java.io.File
import java.time.LocalDateTime

class PlaybackActivity : ComponentActivity() {
	private lateinit var video: PlayerView
	private lateinit var status: TextView
	lateinit var viewport: RotatableContainer
	lateinit var displaySettings: DisplaySettings
	private lateinit var transitionImage: ImageView
	private var rotationDialog: AlertDialog? = null

	private var player: ExoPlayer? = null
	private var playbackController: PlaybackController? = null
	private var thumbnailTransition: VideoThumbnailController? = null
	@JvmField var localStore: CacheLease? = null
	@JvmField var currentSchedule: LocalSnapshot? = null
	/**
	 * Key of the plan last handed to the controller. A built key always contains colons, so
	 * resetting this to an empty string makes the next playSchedule rebuild the playlist even for
	 * the same items.
	 */
	private var currentPlaylistKey = ""
	/**
	 * Last message given to showStatus. The controller callback in onStart shows it once an empty
	 * playlist is applied.
	 */
	private var statusMessage = "Aguardando programação…"

	// Caminho do arquivo -> instante (ms) a partir do qual ele pode voltar a ser usado.
	private val failedFiles = mutableMapOf<String, Long>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		WindowCompat.setDecorFitsSystemWindows(window, false)

		val root = window.decorView
		WindowCompat.getInsetsController(window, root).apply {
			hide(WindowInsetsCompat.Type.systemBars())
			systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
		}

		displaySettings = DisplaySettings(this)

		viewport = RotatableContainer(this)
		viewport.setVideoRotation(displaySettings.videoRotation)
		// The view is inflated with viewport.content for layout params but left unattached;
		// addContentView attaches it below.
		val content = layoutInflater.inflate(R.layout.view_video_player, viewport.content, false)
		video = content as PlayerView

		video.setBackgroundColor(Color.BLACK)
		video.isFocusable = true
		video.setShowNextButton(true)
		video.setShowPreviousButton(true)
		video.setKeepContentOnPlayerReset(true)

		status = TextView(this).apply {
			text = "Carregando programação…"
			textSize = 22f
			gravity = Gravity.CENTER
			setTextColor(Color.WHITE)
			setBackgroundColor(Color.BLACK)
			setPadding(48, 32, 48, 32)
			importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES
		}

		viewport.addContentView(video)

		transitionImage = ImageView(this).apply {
			visibility = android.view.View.GONE
			scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
			setBackgroundColor(Color.BLACK)
			importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
			isFocusable = false
			isClickable = false
		}
		viewport.addContentView(transitionImage)
		viewport.addContentView(status)

		setContentView(viewport)

		onBackPressedDispatcher.addCallback(this) {
			PlaybackCallback(this@PlaybackActivity, 0).invoke(this)
		}

		// The collection runs for the whole activity life. While stopped, playSchedule returns at
		// once because player is null, and onStart replays the latest stored snapshot.
		lifecycleScope.launch {
			(application as TvApplication).repository.changes.collect { snapshot ->
				currentSchedule = snapshot
				playSchedule()
			}
		}
	}

	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// A repeated menu press while the dialog is open does nothing, so only one rotation
			// dialog exists at a time.
			if (rotationDialog?.isShowing == true) return true

			val dialog = AlertDialog.Builder(this)
				.setTitle(R.string.video_rotation_title)
				.setSingleChoiceItems(
					R.array.video_rotation_options,
					displaySettings.videoRotation.ordinal
				) { dialog, which ->
					val rotation = VideoRotation.values()[which]
					displaySettings.videoRotation = rotation
					viewport.setVideoRotation(rotation)
					dialog.dismiss()
				}
				.setNegativeButton(android.R.string.cancel, null)
				.create()

			dialog.show()
			rotationDialog = dialog
			return true
		} else return super.onKeyUp(keyCode, event)
	}

	override fun onStart() {
		super.onStart()
		viewport.setVideoRotation(displaySettings.videoRotation)
		// The fresh player has no items, so clearing the key makes the first playSchedule load a
		// playlist.
		currentPlaylistKey = ""
		localStore = (application as TvApplication).mediaCache.value.acquire(true)
		player = ExoPlayer.Builder(this).build().also { exo ->
			exo.preloadConfiguration = ExoPlayer.PreloadConfiguration(5_000_000L)
			// The lambda receives each applied playlist. The thumbnail controller is updated
			// first, and then an empty list brings the overlay back.
			playbackController = PlaybackController(exo) { items ->
				thumbnailTransition?.updatePlaylist(items)
				// Once an empty list is applied, the message kept by showStatus is shown.
				if (items.isEmpty()) {
					status.text = statusMessage
					status.visibility = android.view.View.VISIBLE
				}
			}
			video.player = exo
			thumbnailTransition = VideoThumbnailController(exo, video, transitionImage, lifecycleScope)
			// The playlist loops until playSchedule replaces it after a key change.
			exo.repeatMode = Player.REPEAT_MODE_ALL
			exo.addListener(object : Player.Listener {
				override fun onIsPlayingChanged(isPlaying: Boolean) {
					if (exo.isPlaying) status.visibility = android.view.View.GONE
				}

				override fun onPlayerError(error: PlaybackException) {
					// The failed file rests for FAILED_FILE_BACKOFF_MS, the error goes to the health log and
					// the playlist is rebuilt without the file.
					val path = exo.currentMediaItem?.localConfiguration?.uri?.path ?: return
					// For example, a failure at t ms keeps the file out of the playlist until t +
					// 60,000 ms.
					failedFiles[path] = System.currentTimeMillis() + FAILED_FILE_BACKOFF_MS
					val logger = PlaybackErrorLogger(application as TvApplication, File(path).name, error, null)
					lifecycleScope.launch(Dispatchers.IO, block = logger as suspend CoroutineScope.() -> Unit)
					// Clearing the key forces the rebuild even when the filtered list produces the
					// same key as before.
					currentPlaylistKey = ""
					playSchedule()
				}
			})
		}
		video.requestFocus()
		playSchedule()
	}

	override fun onStop() {
		// Teardown order: the dialog closes, then the thumbnail controller is detached from the
		// player. After that the player is released and nulled, so later playSchedule calls return
		// early. The cache lease closes after the player is released.
		rotationDialog?.dismiss()
		thumbnailTransition?.let { transition ->
			transition.job.cancel()
			transition.player.removeListener(transition)
			transition.clearImage()
			transition.frameBitmap = null
			transition.posterBitmap = null
			transition.sizeBuffer = IntArray(0)
		}
		thumbnailTransition = null
		video.player = null
		player?.release()
		player = null
		localStore?.close()
		localStore = null
		playbackController = null
		super.onStop()
	}

	fun playSchedule() {
		// This returns early outside the onStart to onStop window.
		val exo = player ?: return
		val snapshot = currentSchedule
		if (snapshot == null) {
			stopWithMessage("Nenhuma programação local. Volte e sincronize o conteúdo.")
			return
		}
		// Informa à sessão de cache os arquivos da programação e os que estão na fila do player.
		localStore?.let { store ->
			val activePaths = snapshot.media.map { it.localPath }
			val queuedPaths = (0 until exo.mediaItemCount).mapNotNull { index ->
				exo.getMediaItemAt(index).localConfiguration?.uri?.path
			}
			store.updatePaths(ArrayList(activePaths + queuedPaths))
		}
		val now = LocalDateTime.now()
		val license = snapshot.profile.toLicense()
		// Only the date part of now is checked against the license.
		if (!license.isValidOn(now.toLocalDate())) {
			stopWithMessage("Licença bloqueada ou vencida. Volte e sincronize para verificar o cadastro.")
			return
		}
		val schedules = snapshot.schedules.map {
			Schedule(
				it.id,
				it.weekday,
				it.startMinute,
				it.startDate,
				it.endDate,
				it.playlist,
				it.programId,
				it.spotId,
				it.priority,
				it.mode
			)
		}
		val selected = findActiveSchedule(schedules, now)
		if (selected == null) {
			showStatus("Nenhuma programação prevista para este horário.\nAguardando o próximo agendamento…")
			return
		}
		// Kept items are non-spot media of the selected program whose file exists and is
		// non-empty. The size must equal expectedBytes unless expectedBytes is 0, so a 900-byte
		// file expected at 1,000 bytes is skipped. The file's rest time must also have passed.
		// Items are then ordered by position.
		val playableItems = snapshot.media
			.filter { !it.spot && it.programId == selected.programId }
			.filter { item ->
				val file = File(item.localPath)
				file.isFile &&
					file.length() > 0L &&
					(item.expectedBytes == 0L || file.length() == item.expectedBytes) &&
					(failedFiles[item.localPath] ?: 0L) <= System.currentTimeMillis()
			}
			.sortedBy { it.position }
		if (playableItems.isEmpty()) {
			showStatus("Nenhuma mídia disponível para esta programação.\nVerifique a sincronização; novas tentativas são automáticas.")
			return
		}

		// Reinicia a lista quando o agendamento ou a ordem dos itens muda.
		val planKey = "${selected.id}:${selected.mode}:${playableItems.joinToString { it.mediaId.toString() }}"
		if (currentPlaylistKey != planKey) {
			currentPlaylistKey = planKey
			val ordered = when (selected.mode) {
				// The key uses position order, so modes 1 and 2 reshuffle only on a rebuild. The
				// player's own shuffle is turned off so the list order is the play order.
				1, 2 -> playableItems.shuffled()
				else -> playableItems
			}
			exo.shuffleModeEnabled = false
			playbackController?.setPlaylist(ordered.map { item ->
				MediaItem.Builder()
					.setMediaId("${item.programId}:${item.mediaId}:${item.localPath}")
					.setUri(Uri.fromFile(File(item.localPath)))
					.build()
			})
			// Until onIsPlayingChanged sees playback start, the overlay stays with the loading text.
			if (exo.isPlaying) status.visibility = android.view.View.GONE else status.text = "Carregando programação…"
			video.requestFocus()
		}
	}

	/**
	 * The controller state is emptied directly, and onPlaylistChanged(emptyList()) lets the
	 * callback show statusMessage. Setting the status afterwards makes this message replace it.
	 */
	private fun stopWithMessage(message: String) {
		thumbnailTransition?.clearImage()
		playbackController?.let { controller ->
			controller.currentItems = null
			controller.pendingItems = null
			controller.player.stop()
			controller.player.clearMediaItems()
			controller.onPlaylistChanged(emptyList())
		}
		currentPlaylistKey = ""
		status.text = message
		status.visibility = android.view.View.VISIBLE
	}

	private fun showStatus(message: String) {
		// The message is stored before setPlaylist, so the controller's empty-list callback shows
		// this text.
		statusMessage = message
		currentPlaylistKey = ""
		playbackController?.setPlaylist(emptyList())
		// While the player is still playing or buffering, the overlay is not forced here and waits
		// for the callback.
		if (player?.isPlaying == true || player?.playbackState == Player.STATE_BUFFERING) return
		status.text = message
		status.visibility = android.view.View.VISIBLE
	}

	companion object {
		/**
		 * Sixty seconds of rest for a file that failed.
		 */
		const val FAILED_FILE_BACKOFF_MS = 60_000L
	}
}
