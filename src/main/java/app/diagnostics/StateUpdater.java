/*
 * Collects flow values into one of two kinds of target, chosen by variant. Variants 0 and 1 fold a
 * sync status or a new local snapshot into a PlayerViewModel's state with a compare-and-set loop.
 * Any other variant hands a snapshot to a PlaybackActivity as its schedule and plays it. The
 * target's type must match the variant.
 */
package app.diagnostics;

import app.cache2.LocalSnapshot;
import app.cache2.SyncStatus;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

import br.com.renroza.tvplayer.ui.PlaybackActivity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.text.StringsKt;

public final class StateUpdater implements FlowCollector {
    public final int variant;
    public final Object target;

    public StateUpdater(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.variant) {
            case 0: {
                SyncStatus syncStatus = (SyncStatus) value;
                MutableStateFlow stateFlow = ((PlayerViewModel) this.target).state;
                PlayerState playerState;
                boolean refreshing;
                boolean failed;
                boolean storageFull;
                String message;
                // Retries until the update is applied to the latest state
                do {
                    playerState = (PlayerState) stateFlow.getValue();
                    refreshing = syncStatus.running;
                    failed = syncStatus.failed;
                    storageFull = syncStatus.insufficientStorage;
                    message = syncStatus.message;
                    // A blank status message keeps the current message.
                    if (StringsKt.isBlank(message)) {
                        message = playerState.message;
                    }
                } while (!stateFlow.compareAndSet(playerState, PlayerState.copy(playerState, null, refreshing, message, failed, storageFull, 17)));
                return Unit.INSTANCE;
            }
            case 1: {
                LocalSnapshot localSnapshot = (LocalSnapshot) value;
                MutableStateFlow stateFlow = ((PlayerViewModel) this.target).state;
                // This uses the same retry pattern as above, here storing the new snapshot. The
                // loop body is empty because all the work is in the condition.
                Object current;
                while (!stateFlow.compareAndSet(current = stateFlow.getValue(), PlayerState.copy((PlayerState) current, localSnapshot, false, null, false, false, 46))) {
                }
                return Unit.INSTANCE;
            }
            default: {
                LocalSnapshot localSnapshot = (LocalSnapshot) value;
                PlaybackActivity playbackActivity = (PlaybackActivity) this.target;
                // currentSchedule is assigned before playSchedule is called, and each emitted
                // snapshot replaces the previous one.
                playbackActivity.currentSchedule = localSnapshot;
                playbackActivity.playSchedule();
                return Unit.INSTANCE;
            }
        }
    }
}
