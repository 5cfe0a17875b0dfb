package app.diagnostics;

import android.view.View;

import br.com.renroza.tvplayer.ui.DiagnosticsActivity;
import br.com.renroza.tvplayer.ui.MainActivity;

import functions.Action;

/**
 * Forwards every click to action. The two types differ only in which screenId they read.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Action action;

    public ActionClickListener(int type, Action action) {
        this.type = type;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        int type = this.type;
        Action action = this.action;
        switch (type) {
            case 0:
                {
                    int screenId = DiagnosticsActivity.screenId;
                    action.invoke();
                    return;
                }
            default:
                {
                    int screenId = MainActivity.screenId;
                    action.invoke();
                    return;
                }
        }
    }
}
