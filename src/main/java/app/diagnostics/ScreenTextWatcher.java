/*
 * Reruns the activity's screenController after each text change in the field it is attached to, so
 * the screen follows what the user types.
 */
package app.diagnostics;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.renroza.tvplayer.ui.MainActivity;

public final class ScreenTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public ScreenTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.screenController.invoke();
    }

    /**
     * Only the after-change callback does any work, and the other two callbacks are empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
