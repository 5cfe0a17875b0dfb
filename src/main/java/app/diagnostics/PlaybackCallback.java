/*
 * Handles two callbacks for the playback screen, chosen by variant. Variant 0 is a back-press
 * handler that opens MainActivity with a settings flag and closes the playback screen. Any other
 * variant receives the current media item list and passes the file paths of those items to the
 * activity's localStore lease.
 */
package app.diagnostics;

import android.content.Intent;
import android.net.Uri;

import app.cache2.CacheLease;

import androidx.activity.OnBackPressedCallback;

import br.com.renroza.tvplayer.ui.MainActivity;
import br.com.renroza.tvplayer.ui.PlaybackActivity;

import androidx.media3.common.MediaItem;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaybackCallback implements Function1 {
    public final int variant;
    public final PlaybackActivity activity;

    public PlaybackCallback(PlaybackActivity playbackActivity, int variant) {
        this.variant = variant;
        this.activity = playbackActivity;
    }

    /**
     * Returns Unit for both variants. The argument's type must match the variant, or the cast
     * throws a ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        String path;
        Uri uri;
        switch (this.variant) {
            case 0:
                OnBackPressedCallback onBackPressedCallback = (OnBackPressedCallback) obj;
                Intrinsics.checkNotNullParameter(onBackPressedCallback, "$this$addCallback");
                PlaybackActivity playbackActivity = this.activity;
                Intent intent = new Intent(playbackActivity, MainActivity.class);
                intent.putExtra("br.com.renroza.tvplayer.SHOW_SETTINGS", true);
                // An existing MainActivity is brought forward instead of a new one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                playbackActivity.startActivity(intent);
                // Finishing after the launch keeps the playback screen from staying in the back
                // stack under MainActivity.
                playbackActivity.finish();
                return Unit.INSTANCE;
            default:
                List items = (List) obj;
                PlaybackActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(items, "items");
                CacheLease cacheLease = activity.localStore;
                // If no lease is set, the list is ignored and nothing is updated.
                if (cacheLease != null) {
                    ArrayList paths = new ArrayList();
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        MediaItem.LocalConfiguration fileLocation = ((MediaItem) it.next()).localConfiguration;
                        // Items with no local configuration or URI, and URIs with no path, are
                        // skipped. Three items where one lacks a URI yield two paths.
                        if (fileLocation != null && (uri = fileLocation.uri) != null) {
                            path = uri.getPath();
                        } else {
                            path = null;
                        }
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                    // updatePaths gets the list even when it is empty, for example when items is
                    // empty or no item has a path.
                    cacheLease.updatePaths(paths);
                }
                return Unit.INSTANCE;
        }
    }
}
