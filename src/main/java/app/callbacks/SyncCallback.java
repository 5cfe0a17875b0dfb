package app.callbacks;

import app.diagnostics.PlayerState;
import app.diagnostics.PlayerViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * The sync's progress callback: each progress text becomes the view model's message.
 */
public final class SyncCallback implements Function1<String, Unit> {
    public final PlayerViewModel viewModel;

    public SyncCallback(PlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Unit invoke(String text) {
        MutableStateFlow state = this.viewModel.state;
        Object value;
        // Keep 59 leaves every component but the message as it is.
        while (!state.compareAndSet(value = state.getValue(), PlayerState.copy((PlayerState) value, null, false, text, false, false, false, 59))) {
        }
        return Unit.INSTANCE;
    }
}
