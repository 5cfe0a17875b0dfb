/*
 * Adapts a Kotlin no-argument function into a view click listener, so each click runs the stored
 * action and ignores the clicked view.
 */
package app.diagnostics;

import android.view.View;

import br.com.renroza.tvplayer.ui.DiagnosticsActivity;
import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Forwards every click to action. Type 0 serves DiagnosticsActivity and type 1 MainActivity; both do the same.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Function0 action;

    public ActionClickListener(int type, Function0 action) {
        this.type = type;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        int type = this.type;
        Function0 action = this.action;
        // Both branches invoke action and return, so the type value has no effect on what happens,
        // and the action's result is discarded.
        switch (type) {
            case 0:
                {
                    action.invoke();
                    return;
                }
            default:
                {
                    action.invoke();
                    return;
                }
        }
    }
}
