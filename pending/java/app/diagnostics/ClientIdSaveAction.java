package app.diagnostics;

import android.widget.EditText;
import android.widget.TextView;

import base.Unit;

import br.com.renroza.tvplayer.ui.MainActivity;

import coroutines.CoroutineBuilders;

import app.flow.ChannelRef;

import functions.Action;

import internal.Checks;
import internal.DispatcherHolder;

import lifecycle.CoroutineLauncher;

import text.NumberUtils;
import text.TextUtils;

import app.worker.WorkerCoroutine;

/**
 * Checks the typed client id, then starts the schedule download with the typed API and CDN
 * addresses.
 */
public final class ClientIdSaveAction implements Action {
    public final EditText clientIdInput;
    public final TextView hintText;
    public final MainActivity activity;
    public final DispatcherHolder apiRef;
    public final DispatcherHolder cdnRef;

    public ClientIdSaveAction(EditText clientIdInput, TextView hintText, MainActivity activity, DispatcherHolder apiRef,
            DispatcherHolder cdnRef) {
        this.clientIdInput = clientIdInput;
        this.hintText = hintText;
        this.activity = activity;
        this.apiRef = apiRef;
        this.cdnRef = cdnRef;
    }

    @Override
    public final Object invoke() {
        int screenId = MainActivity.screenId;
        EditText clientIdInput = this.clientIdInput;
        Integer numParseIntOrNull = NumberUtils.parseIntOrNull(TextUtils.trim(clientIdInput.getText().toString()).toString());
        // An unparsable id counts as 0, so empty, non-numeric, zero and negative input are all
        // rejected, and focus moves back to the field.
        if ((numParseIntOrNull != null ? numParseIntOrNull.intValue() : 0) <= 0) {
            clientIdInput.setError("Digite um código válido, somente com números.");
            this.hintText.setText("Você encontra o código com a equipe responsável pela sua programação.");
            clientIdInput.requestFocus();
        } else {
            clientIdInput.setError(null);
            PlayerViewModel playerViewModel = (PlayerViewModel) this.activity.viewModel.getValue();
            Object apiView = this.apiRef.view;
            if (apiView == null) {
                Checks.throwUninitialized("api");
                throw null;
            }
            String string = ((EditText) apiView).getText().toString();
            Object cdnView = this.cdnRef.view;
            if (cdnView == null) {
                Checks.throwUninitialized("cdn");
                throw null;
            }
            String string2 = ((EditText) cdnView).getText().toString();
            // The client id is passed on as trimmed text, not as the parsed number.
            String string3 = TextUtils.trim(clientIdInput.getText().toString()).toString();
            Checks.checkNotNullParameter(string, "api");
            Checks.checkNotNullParameter(string2, "cdn");
            Checks.checkNotNullParameter(string3, "clientId");
            ChannelRef channelRef = playerViewModel.state;
            // No second download starts while one is refreshing. The compare-and-set loop retries
            // until the state is swapped to refreshing. copy$default keeps the other fields as
            // they are.
            if (!((PlayerState) channelRef.get()).refreshing) {
                Object value;
                // Mark the state as refreshing before the download starts.
                while (!channelRef.compareAndSet(value = channelRef.get(),
                        PlayerState.copy$default((PlayerState) value, null, true, null, false, false, 21))) {}
                // The download runs in viewModelScope, so it outlives a recreated activity.
                CoroutineBuilders.launch(CoroutineLauncher.viewModelScope(playerViewModel), null, null,
                        new WorkerCoroutine(playerViewModel, string, string2, string3, null, 3), 3);
            }
        }
        return Unit.INSTANCE;
    }
}
