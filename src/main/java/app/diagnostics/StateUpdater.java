package app.diagnostics;

import app.cache2.LocalSnapshot;
import app.cache2.SyncStatus;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

import br.com.renroza.tvplayer.ui.PlaybackActivity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.text.StringsKt;

/**
 * Variants 0 and 1 write into PlayerViewModel.state. Any other variant needs a PlaybackActivity
 * and hands it the new schedule.
 */
public final class StateUpdater implements FlowCollector {
    public final int variant;
    public final Object $this_collect;

    public StateUpdater(int i, Object obj) {
        this.variant = i;
        this.$this_collect = obj;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0: {
                SyncStatus syncStatus = (SyncStatus) obj;
                MutableStateFlow stateFlow = ((PlayerViewModel) this.$this_collect).state;
                Object obj2;
                PlayerState playerState;
                boolean z;
                boolean z2;
                boolean z3;
                String str;
                // Retries until the update is applied to the latest state
                do {
                    obj2 = stateFlow.getValue();
                    playerState = (PlayerState) obj2;
                    z = syncStatus.running;
                    z2 = syncStatus.failed;
                    z3 = syncStatus.insufficientStorage;
                    str = syncStatus.message;
                    // When e_2.Q holds for the status message, the current title is kept instead.
                    if (StringsKt.isBlank(str)) {
                        str = playerState.title;
                    }
                } while (!stateFlow.compareAndSet(obj2, PlayerState.copy(playerState, null, z, str, z2, z3, 17)));
                return Unit.INSTANCE;
            }
            case 1: {
                LocalSnapshot localSnapshot = (LocalSnapshot) obj;
                MutableStateFlow stateFlow2 = ((PlayerViewModel) this.$this_collect).state;
                Object obj3;
                // The same compare-and-set retry, here replacing only the snapshot. The loop body
                // is empty because the condition both reads and writes.
                while (!stateFlow2.compareAndSet(obj3 = stateFlow2.getValue(), PlayerState.copy((PlayerState) obj3, localSnapshot, false, null, false, false, 46))) {
                }
                return Unit.INSTANCE;
            }
            default: {
                LocalSnapshot localSnapshot2 = (LocalSnapshot) obj;
                PlaybackActivity playbackActivity = (PlaybackActivity) this.$this_collect;
                // The schedule is stored before playSchedule, so playback uses the new snapshot.
                playbackActivity.currentSchedule = localSnapshot2;
                playbackActivity.playSchedule();
                return Unit.INSTANCE;
            }
        }
    }
}
