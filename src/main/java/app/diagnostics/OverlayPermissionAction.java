package app.diagnostics;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * "Autorizar no Android": opens the Android screen where this app may be allowed to
 * draw over other apps, which it needs to open itself when the device starts.
 */
public final class OverlayPermissionAction implements Function0 {
    public final MainActivity activity;
    public final TextView helpText;

    public OverlayPermissionAction(MainActivity activity, TextView helpText) {
        this.activity = activity;
        this.helpText = helpText;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
        return Unit.INSTANCE;
    }
}
