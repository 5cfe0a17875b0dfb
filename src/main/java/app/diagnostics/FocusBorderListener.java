/*
 * Restyles an input field each time its focus changes, using the activity's rounded-background
 * helper with a fixed dark fill.
 */
package app.diagnostics;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;

import br.com.renroza.tvplayer.ui.MainActivity;

public final class FocusBorderListener implements View.OnFocusChangeListener {
    public final EditText field;
    public final MainActivity activity;

    public FocusBorderListener(EditText field, MainActivity activity) {
        this.field = field;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        int fillColor = Color.rgb(15, 29, 41);
        MainActivity activity = this.activity;
        // A focused field gets the activity's accent color with a width argument of 3. An
        // unfocused field gets a fixed muted blue-gray at 1, so the focused one stands out.
        GradientDrawable drawable = activity.createRoundedBackground(fillColor,
                hasFocus ? activity.accentColor : Color.rgb(75, 105, 123), hasFocus ? 3 : 1);
        field.setBackground(drawable);
    }
}
