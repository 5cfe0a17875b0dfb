package app.diagnostics;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class VideoThumbnailController implements Player.Listener {
    public Bitmap frameBitmap;
    public Bitmap posterBitmap;
    public boolean hasFrame;
    public boolean wasVisible;
    public long lastUpdateMillis;
    public final ExoPlayer player;
    public final PlayerView videoView;
    public final ImageView imageView;
    public int[] sizeBuffer;
    public final Job job;

    /**
     * The image starts hidden. The controller then subscribes to player events
     * and starts its coroutine in the given scope.
     */
    public VideoThumbnailController(ExoPlayer player, PlayerView video, ImageView image, CoroutineScope scope) {
        Intrinsics.checkNotNullParameter(video, "video");
        Intrinsics.checkNotNullParameter(image, "image");
        this.player = player;
        this.videoView = video;
        this.imageView = image;
        this.sizeBuffer = new int[0];
        image.setVisibility(View.GONE);
        player.addListener(this);
        this.job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ThumbnailFrameLoop(this));
    }

    /**
     * Hides the image and drops its drawable. wasVisible is reset so the next position change
     * starts from hidden.
     */
    public final void clearImage() {
        this.wasVisible = false;
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // This records whether the image was showing when the item changed, and marks the current
        // frame as stale.
        this.wasVisible = this.imageView.getVisibility() == View.VISIBLE;
        this.lastUpdateMillis = SystemClock.elapsedRealtime();
        this.hasFrame = false;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Only the idle and ended states clear the image. All other states leave it as it is.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            return;
        }
        clearImage();
    }

    @Override
    public final void onRenderedFirstFrame() {
        // The current item is on screen: the loop hides the cover and captures its frames again.
        this.hasFrame = true;
    }

    /**
     * Takes the poster from the first item of a newly installed playlist. It covers the start when
     * no frame was captured yet. An empty playlist drops both images.
     */
    public final void updatePlaylist(List<MediaItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        MediaItem.LocalConfiguration first = items.isEmpty() ? null : items.get(0).localConfiguration;
        String path = first != null ? first.uri.getPath() : null;
        if (path == null) {
            this.frameBitmap = null;
        }
        this.posterBitmap = path != null ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND) : null;
    }
}
