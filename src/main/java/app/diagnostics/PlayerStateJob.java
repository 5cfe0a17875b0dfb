package app.diagnostics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

/**
 * Variant 0 collects the repository's sync status and variant 1 its stored snapshot, each into
 * the StateUpdater of the same variant, for as long as the view model's scope lives.
 */
public final class PlayerStateJob implements Function2 {
    public final PlayerViewModel viewModel;
    public final int variant;

    public PlayerStateJob(PlayerViewModel viewModel, int variant) {
        this.viewModel = viewModel;
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Flow flow = this.variant == 0 ? viewModel.repository.getState() : viewModel.repository.getChanges();
        return flow.collect(new StateUpdater(this.variant, viewModel), (Continuation) continuation);
    }
}
