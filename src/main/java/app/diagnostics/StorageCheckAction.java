/*
 * Starts one of two diagnostics jobs, a share run or a cache cleanup, in the activity's lifecycle
 * scope when triggered. Both jobs receive the same progress bar, status text, application, button
 * holders and running flag. This class only reads the flag and launches nothing while it is set.
 * Setting and clearing it is left to whichever job receives it. Because the scope is tied to the
 * activity's lifecycle, a launched job is cancelled when the activity is destroyed.
 */
package app.diagnostics;

import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import br.com.renroza.tvplayer.TvApplication;
import br.com.renroza.tvplayer.ui.DiagnosticsActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import androidx.lifecycle.LifecycleOwnerKt;

/**
 * Type 0 launches ShareDiagnosticsAction and type 1 launches ClearCacheAction. The two constructors
 * differ only in the order of app and statusText, and that order picks the type.
 */
public final class StorageCheckAction implements Function0 {
    public final int type;
    /**
     * When two instances are built on the same ref, a job started by one also keeps the other from
     * launching.
     */
    public final BooleanRef running;
    public final DiagnosticsActivity activity;
    public final TextView statusText;
    public final TvApplication app;
    /**
     * The button holders are passed to the job without being read here. Because ObjectRef holds
     * the view by reference, a view assigned to the holder after construction is still seen by the
     * job.
     */
    public final ObjectRef shareButton;
    public final ObjectRef cleanButton;
    public final ProgressBar progressBar;

    public StorageCheckAction(BooleanRef running, DiagnosticsActivity activity, TextView statusText, TvApplication app,
            ObjectRef shareButton, ObjectRef cleanButton, ProgressBar progressBar) {
        this.type = 0;
        this.running = running;
        this.activity = activity;
        this.statusText = statusText;
        this.app = app;
        this.shareButton = shareButton;
        this.cleanButton = cleanButton;
        this.progressBar = progressBar;
    }

    public StorageCheckAction(BooleanRef running, DiagnosticsActivity activity, TvApplication app, TextView statusText,
            ObjectRef shareButton, ObjectRef cleanButton, ProgressBar progressBar) {
        this.type = 1;
        this.running = running;
        this.activity = activity;
        this.app = app;
        this.statusText = statusText;
        this.shareButton = shareButton;
        this.cleanButton = cleanButton;
        this.progressBar = progressBar;
    }

    @Override
    public final Object invoke() {
        int type = this.type;
        Unit unit = Unit.INSTANCE;
        // The default branch covers type 1 and any other value.
        switch (type) {
            case 0:
                {
                    BooleanRef running = this.running;
                    // Nothing is launched while running is set, so repeated clicks cannot
                    // start a second task during that time.
                    if (!running.element) {
                        DiagnosticsActivity activity = this.activity;
                        // The lambda ignores its scope argument and builds a fresh
                        // ShareDiagnosticsAction on each launch, running it with the coroutine's
                        // continuation.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                (scope, continuation) -> new ShareDiagnosticsAction(progressBar, statusText, app, activity, running, shareButton, cleanButton).invoke(continuation));
                    }
                    return unit;
                }
            default:
                {
                    BooleanRef running = this.running;
                    // The same running guard applies to cleanup, and it shares the same flag as
                    // the check.
                    if (!running.element) {
                        DiagnosticsActivity activity = this.activity;
                        // Same pattern with ClearCacheAction: a new instance for each launch,
                        // while the click returns immediately.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                (scope, continuation) -> new ClearCacheAction(progressBar, statusText, app, activity, running, shareButton, cleanButton).invoke(continuation));
                    }
                    return unit;
                }
        }
    }
}
