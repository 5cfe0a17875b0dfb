package app.diagnostics;

import android.widget.RadioGroup;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.settings.DisplaySettings;

import app.display.VideoRotation;

/**
 * buttonIds holds the radio button ids in the same order as VideoRotation.ALL, so a button's
 * position maps it to a rotation.
 */
public final class RotationSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final List buttonIds;
    public final DisplaySettings prefs;

    public RotationSelectionListener(List buttonIds, DisplaySettings prefs) {
        this.buttonIds = buttonIds;
        this.prefs = prefs;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Intrinsics.checkNotNullParameter(group, "<unused var>");
        int index = buttonIds.indexOf(checkedId);
        // An id not in buttonIds, such as -1 after the check is cleared, is ignored and nothing is
        // saved.
        if (index >= 0) {
            VideoRotation rotation = VideoRotation.ALL.get(index);
            prefs.setVideoRotation(rotation);
        }
    }
}
