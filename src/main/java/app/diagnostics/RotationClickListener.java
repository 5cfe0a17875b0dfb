/*
 * Applies the rotation picked in a dialog. which indexes VideoRotation.ALL, and the choice is
 * saved in the activity's display settings, applied to its viewport, and then the dialog is
 * closed.
 */
package app.diagnostics;

import android.content.DialogInterface;

import app.display.VideoRotation;
import app.settings.DisplaySettings;

import br.com.renroza.tvplayer.ui.PlaybackActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RotationClickListener implements DialogInterface.OnClickListener {
    public final PlaybackActivity activity;

    public RotationClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into ALL, so the dialog's items must be listed in the same
        // order.
        VideoRotation videoRotation = VideoRotation.ALL.get(which);
        PlaybackActivity playbackActivity = this.activity;
        DisplaySettings displaySettings = playbackActivity.displaySettings;
        if (displaySettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("displaySettings");
            throw null;
        }
        // Saving comes first. If viewport is not yet set, the setting is already stored when the
        // exception is thrown, and the dialog stays open.
        displaySettings.setVideoRotation(videoRotation);
        RotatableContainer rotatableContainer = playbackActivity.viewport;
        if (rotatableContainer != null) {
            rotatableContainer.setVideoRotation(videoRotation);
            dialog.dismiss();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewport");
        throw null;
    }
}
