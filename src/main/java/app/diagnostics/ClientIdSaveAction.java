/*
 * Checks the client code typed on the main screen and, when it is a positive number, starts a
 * schedule download through the player view model with the typed API and CDN addresses. The
 * address fields are reached through ObjectRef holders that must be filled before the action runs,
 * because an empty holder throws. A download is launched only when the current state is not
 * already marked as refreshing. Invalid input only shows an error and a hint, and leaves the state
 * untouched.
 */
package app.diagnostics;

import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;

import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import androidx.lifecycle.ViewModelKt;

import kotlin.text.StringsKt;

import app.worker.WorkerCoroutine;

public final class ClientIdSaveAction implements Function0 {
    public final EditText clientIdInput;
    public final TextView hintText;
    public final MainActivity activity;
    public final ObjectRef apiInputHolder;
    public final ObjectRef cdnInputHolder;

    public ClientIdSaveAction(EditText clientIdInput, TextView hintText, MainActivity activity, ObjectRef apiInputHolder,
            ObjectRef cdnInputHolder) {
        this.clientIdInput = clientIdInput;
        this.hintText = hintText;
        this.activity = activity;
        this.apiInputHolder = apiInputHolder;
        this.cdnInputHolder = cdnInputHolder;
    }

    @Override
    public final Object invoke() {
        // Trimmed text that is not a valid int, such as "12a" or a number too large for an int,
        // gives null. Null counts as 0 and is rejected just like "0" or "-5".
        Integer parsedId = StringsKt.toIntOrNull(StringsKt.trim(clientIdInput.getText().toString()).toString());
        if ((parsedId != null ? parsedId.intValue() : 0) <= 0) {
            clientIdInput.setError("Digite um código válido, somente com números.");
            this.hintText.setText("Você encontra o código com a equipe responsável pela sua programação.");
            clientIdInput.requestFocus();
        } else {
            // Any earlier error is cleared once the code parses to a positive number. For example,
            // " 42 " trims to 42 and is accepted.
            clientIdInput.setError(null);
            PlayerViewModel playerViewModel = this.activity.viewModel.getValue();
            Object apiView = this.apiInputHolder.element;
            if (apiView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            }
            String apiUrl = ((EditText) apiView).getText().toString();
            Object cdnView = this.cdnInputHolder.element;
            if (cdnView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cdn");
                throw null;
            }
            String cdnUrl = ((EditText) cdnView).getText().toString();
            // The trimmed text itself is sent, not parsedId, so an input like "007" reaches the
            // worker as "007" rather than 7.
            String clientId = StringsKt.trim(clientIdInput.getText().toString()).toString();
            Intrinsics.checkNotNullParameter(apiUrl, "api");
            Intrinsics.checkNotNullParameter(cdnUrl, "cdn");
            Intrinsics.checkNotNullParameter(clientId, "clientId");
            MutableStateFlow state = playerViewModel.state;
            // When a refresh is already marked, the click does nothing beyond clearing the input
            // error.
            if (!((PlayerState) state.getValue()).refreshing) {
                Object value;
                // Mark the state as refreshing before the download starts.
                while (!state.compareAndSet(value = state.getValue(),
                        PlayerState.copy$default((PlayerState) value, null, true, null, false, false, 21))) {}
                // The coroutine runs in viewModelScope, so it is cancelled when the view model is
                // cleared. The click returns at once while the download goes on.
                BuildersKt.launch(ViewModelKt.getViewModelScope(playerViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (Function2) new WorkerCoroutine(3, playerViewModel, apiUrl, cdnUrl, clientId));
            }
        }
        return Unit.INSTANCE;
    }
}
