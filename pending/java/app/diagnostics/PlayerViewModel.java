package app.diagnostics;

import android.app.Application;

import app.cache2.CacheRepository;

import app.flow.StateFlowImpl;
import app.flow.r_2;

import br.com.renroza.tvplayer.TvApplication;

import r4.Intrinsics;

import y4.w_2;

import z.ViewModel;
import z.e0_2;

/**
 * Holds the player screen state as a StateFlowImpl. effects is built on that same flow.
 */
public final class PlayerViewModel extends ViewModel {
    public final CacheRepository repository;
    public final StateFlowImpl state;
    public final r_2 effects;

    public PlayerViewModel(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // The cast requires the Application to be a TvApplication; any other class throws
        // ClassCastException.
        this.repository = ((TvApplication) application).getDatabase();
        // Starts with no snapshot, an empty title and every flag false.
        PlayerState playerState = new PlayerState(null, false, "", false, false, false);
        StateFlowImpl stateFlow = new StateFlowImpl(playerState);
        this.state = stateFlow;
        this.effects = new r_2(stateFlow);
        // Both PlayerStateJob variants are launched from the constructor, so state starts changing
        // as soon as the model exists.
        w_2.n(e0_2.f(this), null, null, new PlayerStateJob(this, null, 0), 3);
        w_2.n(e0_2.f(this), null, null, new PlayerStateJob(this, null, 1), 3);
    }
}
