/*
 * Keeps the player screen state and starts two jobs in the ViewModel's own scope that update it as
 * soon as the ViewModel is built.
 */
package app.diagnostics;

import android.app.Application;

import app.cache2.CacheRepository;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import br.com.renroza.tvplayer.TvApplication;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelKt;

/**
 * Holds the player screen state in a MutableStateFlow. effects is a read-only view of that same flow.
 */
public final class PlayerViewModel extends AndroidViewModel {
    public final CacheRepository repository;
    public final MutableStateFlow<PlayerState> state;
    public final StateFlow<PlayerState> effects;

    public PlayerViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        // The cast requires the Application to be a TvApplication; any other subclass throws
        // ClassCastException here.
        this.repository = ((TvApplication) application).getRepository();
        // The state starts with no snapshot, an empty message and every flag false.
        PlayerState playerState = new PlayerState(null, false, "", false, false, false);
        MutableStateFlow<PlayerState> stateFlow = StateFlowKt.MutableStateFlow(playerState);
        this.state = stateFlow;
        this.effects = FlowKt.asStateFlow(stateFlow);
        // Both jobs run in viewModelScope, so they are cancelled when the ViewModel is cleared.
        // They are launched last, so state and repository are already set when the jobs start.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayerStateJob(this, 0));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlayerStateJob(this, 1));
    }
}
