package app.diagnostics;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.cache2.CleanupConfig;
import app.cache2.LocalSnapshot;
import app.policy.PlaybackPolicy;
import app.settings.DisplaySettings;

import kotlinx.coroutines.flow.FlowCollector;

import br.com.renroza.tvplayer.ui.MainActivity;
import br.com.renroza.tvplayer.ui.PlaybackActivity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Collects PlayerState updates for MainActivity. The first loaded state fills the settings fields
 * and may start playback once; every update refreshes the screen.
 */
public final class StartupContinuation implements FlowCollector {
    public final BooleanRef $loaded;
    public final Bundle $savedInstanceState;
    public final ObjectRef $api;
    public final ObjectRef $cdn;
    public final EditText $limitField;
    public final MainActivity this$0;
    public final DisplaySettings this$1;

    public StartupContinuation(BooleanRef booleanRef, Bundle bundle, ObjectRef objectRef, ObjectRef objectRef2, EditText editText, MainActivity mainActivity, DisplaySettings displaySettings) {
        this.$loaded = booleanRef;
        this.$savedInstanceState = bundle;
        this.$api = objectRef;
        this.$cdn = objectRef2;
        this.$limitField = editText;
        this.this$0 = mainActivity;
        this.this$1 = displaySettings;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        PlayerState playerState = (PlayerState) obj;
        boolean z = false;
        // $loaded is set before anything else, so this block runs only once. Later loaded states
        // skip filling the fields and skip the auto-start decision.
        if (!this.$loaded.element && playerState.loaded) {
            boolean z2 = true;
            this.$loaded.element = true;
            LocalSnapshot localSnapshot = playerState.snapshot;
            if (localSnapshot != null) {
                CleanupConfig cleanupConfig = localSnapshot.profile;
                // The fields are only filled on a fresh start, not when state is being restored
                if (this.$savedInstanceState == null) {
                    ObjectRef objectRef = this.$api;
                    if (objectRef.element == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    ((EditText) objectRef.element).setText(cleanupConfig.apiUrl);
                    ObjectRef objectRef2 = this.$cdn;
                    if (objectRef2.element == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cdn");
                        throw null;
                    }
                    ((EditText) objectRef2.element).setText(cleanupConfig.cdnUrl);
                    this.$limitField.setText(String.valueOf(cleanupConfig.limit));
                }
            }
            // Auto-start needs three things: setup was still required, "auto_start_enabled" is on
            // (it defaults to true when never saved), and the snapshot is eligible. setupRequired
            // is cleared afterwards, so the decision is made once.
            if (this.this$0.setupRequired) {
                boolean z3 = this.this$1.prefs.getBoolean("auto_start_enabled", true);
                if (!z3 || !PlaybackPolicy.isEligible(localSnapshot)) {
                    z2 = false;
                }
                z = z2;
            }
            this.this$0.setupRequired = false;
        }
        // The screen refreshes on every update, including before loading finishes and before
        // PlaybackActivity is started.
        this.this$0.screenController.invoke();
        if (z) {
            this.this$0.startActivity(new Intent(this.this$0, PlaybackActivity.class));
        }
        return Unit.INSTANCE;
    }
}
