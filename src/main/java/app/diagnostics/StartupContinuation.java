/*
 * Reacts to each PlayerState emitted to the main screen. The first loaded state fills the API, CDN
 * and client id fields from the snapshot's profile. When the activity still needs setup, it also
 * decides whether to open playback at once. Every state, loaded or not, then refreshes the screen
 * through screenController. loadHandled is shared with the caller, so the one-time part stays done
 * across emissions.
 */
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

public final class StartupContinuation implements FlowCollector {
    /**
     * The two ObjectRef holders are read at emit time, so the caller may set their EditText after
     * building the collector. On a fresh start, they must be set before the first loaded state
     * arrives.
     */
    public final BooleanRef loadHandled;
    public final Bundle savedInstanceState;
    public final ObjectRef apiInputHolder;
    public final ObjectRef cdnInputHolder;
    public final EditText clientIdInput;
    public final MainActivity activity;
    public final DisplaySettings settings;

    public StartupContinuation(BooleanRef loadHandled, Bundle savedInstanceState, ObjectRef apiInputHolder, ObjectRef cdnInputHolder, EditText clientIdInput, MainActivity activity, DisplaySettings settings) {
        this.loadHandled = loadHandled;
        this.savedInstanceState = savedInstanceState;
        this.apiInputHolder = apiInputHolder;
        this.cdnInputHolder = cdnInputHolder;
        this.clientIdInput = clientIdInput;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        PlayerState playerState = (PlayerState) value;
        boolean startPlayback = false;
        // loadHandled is set before anything else, so this block runs only once. Later loaded states
        // skip filling the fields and skip the auto-start decision.
        if (!this.loadHandled.element && playerState.loaded) {
            boolean canStart = true;
            this.loadHandled.element = true;
            LocalSnapshot localSnapshot = playerState.snapshot;
            // A loaded state with no snapshot leaves the fields as they are but still goes through
            // the auto-start check below.
            if (localSnapshot != null) {
                CleanupConfig cleanupConfig = localSnapshot.profile;
                // The fields are only filled on a fresh start, not when state is being restored
                if (this.savedInstanceState == null) {
                    if (this.apiInputHolder.element == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    ((EditText) this.apiInputHolder.element).setText(cleanupConfig.apiUrl);
                    if (this.cdnInputHolder.element == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cdn");
                        throw null;
                    }
                    ((EditText) this.cdnInputHolder.element).setText(cleanupConfig.cdnUrl);
                    this.clientIdInput.setText(String.valueOf(cleanupConfig.clientId));
                }
            }
            if (this.activity.setupRequired) {
                // Auto-start needs two things: the preference, which defaults to true when never
                // saved, and the policy's approval of the snapshot. If either is false,
                // startPlayback stays false.
                boolean autoStartEnabled = this.settings.prefs.getBoolean("auto_start_enabled", true);
                if (!autoStartEnabled || !PlaybackPolicy.isEligible(localSnapshot)) {
                    canStart = false;
                }
                startPlayback = canStart;
            }
            // setupRequired is cleared on the first loaded state whether or not playback starts.
            this.activity.setupRequired = false;
        }
        this.activity.screenController.invoke();
        // PlaybackActivity is started only after screenController has run for this state.
        if (startPlayback) {
            this.activity.startActivity(new Intent(this.activity, PlaybackActivity.class));
        }
        return Unit.INSTANCE;
    }
}
