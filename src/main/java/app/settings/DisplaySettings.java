/*
 * Stores the video rotation as a degree count in private preferences; reading it back scans
 * VideoRotation.ALL for the matching degrees.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import app.display.VideoRotation;

/** The display settings kept in the "display_settings" preferences: video rotation and auto-start. */
public final class DisplaySettings {
    public final SharedPreferences prefs;

    public DisplaySettings(Context context) {
        this.prefs = context.getSharedPreferences("display_settings", Context.MODE_PRIVATE);
    }

    public final VideoRotation getVideoRotation() {
        int degrees = this.prefs.getInt("video_rotation_degrees", 0);
        for (VideoRotation rotation : VideoRotation.ALL) {
            if (rotation.degrees == degrees) {
                return rotation;
            }
        }
        // A missing key reads as 0, and stored degrees that match no rotation, such as 45, fall
        // back to NORMAL.
        return VideoRotation.NORMAL;
    }

    public final void setVideoRotation(VideoRotation value) {
        this.prefs.edit().putInt("video_rotation_degrees", value.degrees).apply();
    }
}
