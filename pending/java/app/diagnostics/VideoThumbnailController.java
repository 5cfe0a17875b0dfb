package app.diagnostics;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import coroutines.CoroutineBuilders;
import coroutines.Job;

import internal.Checks;

import lifecycle.ScopeHandle;

import media.PlayerListener;
import media.SyncContext;

import player.ForcedCleanupContinuation;

import app.tvplayer.tasks.TvCoroutineTask;

public final class VideoThumbnailController implements PlayerListener {
    public Bitmap frameBitmap;
    public Bitmap posterBitmap;
    public boolean hasFrame;
    public boolean wasVisible;
    public long lastUpdateMillis;
    public final ForcedCleanupContinuation player;
    public final PlayerView videoView;
    public final ImageView imageView;
    public int[] sizeBuffer;
    public final Job job;

    /**
     * The image starts hidden (8 is View.GONE). The controller then subscribes to player events
     * and starts its coroutine in the given scope.
     */
    public VideoThumbnailController(ForcedCleanupContinuation player, PlayerView video, ImageView image, ScopeHandle scope) {
        Checks.checkNotNullParameter(video, "video");
        Checks.checkNotNullParameter(image, "image");
        this.player = player;
        this.videoView = video;
        this.imageView = image;
        this.sizeBuffer = new int[0];
        image.setVisibility(8);
        player.eventSource.addListener(this);
        this.job = CoroutineBuilders.launch(scope, null, null, new TvCoroutineTask(this, null, 12), 3);
    }

    /**
     * Hides the image and drops its drawable. wasVisible is reset so the next position change
     * starts from hidden.
     */
    public final void clearImage() {
        ImageView imageView = this.imageView;
        imageView.getVisibility();
        this.wasVisible = false;
        imageView.setVisibility(8);
        imageView.setImageDrawable(null);
    }

    @Override
    public final void onPositionChanged(SyncContext playerContext, int periodIndex) {
        // This records whether the image was showing (0 is View.VISIBLE) when the position jumped,
        // and marks the current frame as stale.
        this.wasVisible = this.imageView.getVisibility() == 0;
        this.lastUpdateMillis = SystemClock.elapsedRealtime();
        this.hasFrame = false;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Only states 1 and 4 clear the image. All other states leave it as it is.
        if (playbackState != 1 && playbackState != 4) {
            return;
        }
        clearImage();
    }
}
