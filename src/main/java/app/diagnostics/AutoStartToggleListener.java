/*
 * Saves a toggle's checked state under the auto_start_enabled preference, then reruns the
 * activity's screenController so the screen shows the new setting.
 */
package app.diagnostics;

import android.widget.CompoundButton;

import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import app.settings.DisplaySettings;

public final class AutoStartToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DisplaySettings prefs;
    public final MainActivity activity;

    public AutoStartToggleListener(DisplaySettings prefs, MainActivity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the refresh that follows already reads the new value.
        prefs.prefs.edit().putBoolean("auto_start_enabled", isChecked).apply();
        activity.screenController.invoke();
    }
}
