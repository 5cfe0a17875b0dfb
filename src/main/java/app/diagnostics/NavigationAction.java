/*
 * Opens one of three screens from the main activity, chosen by the type given to the constructor.
 */
package app.diagnostics;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;

import br.com.renroza.tvplayer.ui.DiagnosticsActivity;
import br.com.renroza.tvplayer.ui.MainActivity;
import br.com.renroza.tvplayer.ui.PlaybackActivity;
import br.com.renroza.tvplayer.ui.PrivacyActivity;

import kotlin.jvm.functions.Function0;

public final class NavigationAction implements Function0 {
    public final int type;
    public final MainActivity activity;

    /**
     * The activity comes first and the type second here, the reverse of the field order.
     */
    public NavigationAction(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int type = this.type;
        Unit unit = Unit.INSTANCE;
        Context context = this.activity;
        // Type 0 opens playback, 1 opens diagnostics, and any other value falls through to the
        // privacy screen. Each start uses an explicit intent with the activity as context and
        // returns Unit.
        switch (type) {
            case 0:
                {
                    context.startActivity(new Intent(context, PlaybackActivity.class));
                    return unit;
                }
            case 1:
                {
                    context.startActivity(new Intent(context, DiagnosticsActivity.class));
                    return unit;
                }
            default:
                {
                    context.startActivity(new Intent(context, PrivacyActivity.class));
                    return unit;
                }
        }
    }
}
