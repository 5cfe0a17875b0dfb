package app.diagnostics;

import android.widget.ProgressBar;
import android.widget.TextView;

import base.Unit;

import br.com.renroza.tvplayer.TvApplication;
import br.com.renroza.tvplayer.ui.DiagnosticsActivity;

import coroutines.CoroutineBuilders;

import functions.Action;

import internal.DispatcherHolder;
import internal.ScopeHolder;

import lifecycle.CoroutineLauncher;

/**
 * Type 0 launches StorageCheckTask and type 1 launches StorageCleanupTask. The two constructors
 * differ only in the order of app and statusText, and that order picks the type.
 */
public final class StorageCheckAction implements Action {
    public final int type;
    public final ScopeHolder state;
    public final DiagnosticsActivity activity;
    public final TextView statusText;
    public final TvApplication app;
    public final DispatcherHolder apiRef;
    public final DispatcherHolder cdnRef;
    public final ProgressBar progressBar;

    public StorageCheckAction(ScopeHolder state, DiagnosticsActivity activity, TextView statusText, TvApplication app,
            DispatcherHolder apiRef, DispatcherHolder cdnRef, ProgressBar progressBar) {
        this.type = 0;
        this.state = state;
        this.activity = activity;
        this.statusText = statusText;
        this.app = app;
        this.apiRef = apiRef;
        this.cdnRef = cdnRef;
        this.progressBar = progressBar;
    }

    public StorageCheckAction(ScopeHolder state, DiagnosticsActivity activity, TvApplication app, TextView statusText,
            DispatcherHolder apiRef, DispatcherHolder cdnRef, ProgressBar progressBar) {
        this.type = 1;
        this.state = state;
        this.activity = activity;
        this.app = app;
        this.statusText = statusText;
        this.apiRef = apiRef;
        this.cdnRef = cdnRef;
        this.progressBar = progressBar;
    }

    @Override
    public final Object invoke() {
        int type = this.type;
        Unit unit = Unit.INSTANCE;
        switch (type) {
            case 0:
                {
                    int screenId = DiagnosticsActivity.screenId;
                    ScopeHolder state = this.state;
                    // Nothing is launched while state.running is set, so repeated clicks cannot
                    // start a second task during that time.
                    if (!state.running) {
                        DiagnosticsActivity activity = this.activity;
                        // The task runs in the activity's lifecycle scope, so it is cancelled with
                        // the activity.
                        CoroutineBuilders.launch(CoroutineLauncher.lifecycleScope(activity), null, null,
                                new StorageCheckTask(progressBar, statusText, app, activity, null, state, apiRef, cdnRef), 3);
                    }
                    return unit;
                }
            default:
                {
                    int screenId = DiagnosticsActivity.screenId;
                    ScopeHolder state = this.state;
                    // The same running guard applies to cleanup, and it shares the same state as
                    // the check.
                    if (!state.running) {
                        DiagnosticsActivity activity = this.activity;
                        CoroutineBuilders.launch(CoroutineLauncher.lifecycleScope(activity), null, null,
                                new StorageCleanupTask(progressBar, statusText, app, activity, null, state, apiRef, cdnRef), 3);
                    }
                    return unit;
                }
        }
    }
}
