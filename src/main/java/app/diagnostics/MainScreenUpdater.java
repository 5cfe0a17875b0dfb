/*
 * Rebuilds the whole main setup screen from the view model's current player state, the saved
 * preferences and the text now in the input fields. It first derives flags (license blocked,
 * pending edits, waiting for a schedule slot), then picks the status, hint, button labels and
 * enabled states from them in a fixed priority order. Each call rewrites every view it holds, so
 * calling it again is harmless and the order of calls does not matter. The api and cdn holders
 * must be filled before it runs, otherwise it throws.
 */
package app.diagnostics;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;

import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.collections.CollectionsKt;

import app.cache2.CleanupConfig;
import app.cache2.LocalSnapshot;
import app.cache2.ScheduleEntity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;

import app.settings.DisplaySettings;

import app.remote.ClientConfig;
import app.remote.Schedule;

import rules.ContentRules;

import scheduling.ScheduleRules;

import kotlin.text.StringsKt;

public final class MainScreenUpdater implements Function0 {
    public final MainActivity activity;
    public final EditText clientIdInput;
    public final ObjectRef apiInput;
    public final ObjectRef cdnInput;
    public final TextView statusText;
    public final TextView hintText;
    public final TextView detailText;
    public final Button playButton;
    public final Button refreshButton;
    public final ProgressBar progressBar;
    public final TextView verifyText;
    public final Button permissionButton;
    public final DisplaySettings settings;
    public final TextView permissionHint;
    public final TextView autoStartText;

    public MainScreenUpdater(MainActivity activity, EditText clientIdInput, ObjectRef apiInput,
            ObjectRef cdnInput, TextView statusText, TextView hintText, TextView detailText,
            Button playButton, Button refreshButton, ProgressBar progressBar, TextView verifyText,
            Button permissionButton, DisplaySettings settings, TextView permissionHint, TextView autoStartText) {
        this.activity = activity;
        this.clientIdInput = clientIdInput;
        this.apiInput = apiInput;
        this.cdnInput = cdnInput;
        this.statusText = statusText;
        this.hintText = hintText;
        this.detailText = detailText;
        this.playButton = playButton;
        this.refreshButton = refreshButton;
        this.progressBar = progressBar;
        this.verifyText = verifyText;
        this.permissionButton = permissionButton;
        this.settings = settings;
        this.permissionHint = permissionHint;
        this.autoStartText = autoStartText;
    }

    @Override
    public final Object invoke() {
        // The auto-start checks below read auto_start_enabled with a default of true, so a device
        // where the toggle was never touched counts as enabled.
        SharedPreferences preferences = settings.prefs;
        // The state is read once here, and every flag below comes from this one value, so a single
        // pass shows a consistent picture.
        PlayerState state = activity.viewModel.getValue().effects.getValue();
        LocalSnapshot schedule = state.snapshot;
        boolean storageFull = state.storageFull;
        boolean failed = state.failed;
        boolean refreshing = state.refreshing;
        boolean hasContent = ContentRules.hasPlayableContent(schedule);
        boolean blocked;
        // With no saved snapshot, the blocked and pending-changes flags both fall back to false.
        if (schedule != null) {
            ClientConfig license = schedule.profile.toLicense();
            LocalDate date = LocalDate.now();
            Intrinsics.checkNotNullExpressionValue(date, "now(...)");
            // The license comes from the saved profile and is checked against today's local date.
            // An invalid license sets blocked, which outranks every other status.
            blocked = !ScheduleRules.isLicenseValid(license, date);
        } else {
            blocked = false;
        }
        // Typed values differ from the saved configuration.
        boolean pendingChanges;
        if (schedule != null) {
            CleanupConfig config = schedule.profile;
            Integer clientId = StringsKt.toIntOrNull(StringsKt.trim(clientIdInput.getText().toString()).toString());
            int savedClientId = config.clientId;
            // Any difference counts as a pending change: a code that does not parse, a different
            // number, or an API or CDN address that differs. For example, a saved id of 42 with
            // the input "42 " matches after trimming, and the URL comparisons then decide.
            if (clientId != null && clientId.intValue() == savedClientId) {
                Object apiView = apiInput.element;
                if (apiView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("api");
                    throw null;
                }
                // Both sides pass through MainActivity.normalizeUrl, so a typed and a saved
                // address that normalize to the same string count as unchanged.
                if (Intrinsics.areEqual(MainActivity.normalizeUrl(((EditText) apiView).getText().toString()),
                        MainActivity.normalizeUrl(config.apiUrl))) {
                    Object cdnView = cdnInput.element;
                    if (cdnView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cdn");
                        throw null;
                    }
                    pendingChanges = !Intrinsics.areEqual(MainActivity.normalizeUrl(((EditText) cdnView).getText().toString()),
                            MainActivity.normalizeUrl(config.cdnUrl));
                } else {
                    pendingChanges = true;
                }
            } else {
                pendingChanges = true;
            }
        } else {
            // Without a saved snapshot there is nothing to compare against, so typed values never
            // count as pending edits.
            pendingChanges = false;
        }
        // Content is saved but no slot of the schedule is active right now.
        boolean waitingForSlot;
        // Waiting means saved content exists but findActiveSchedule finds no slot at the current local
        // time.
        if (hasContent && schedule != null) {
            Iterable entries = schedule.schedules;
            // Each saved ScheduleEntity is copied field by field, in order, into a Schedule, the
            // type ScheduleRules works on. The size hint falls back to 10 when the iterable is not
            // a Collection.
            ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (ScheduleEntity entity : (Iterable<ScheduleEntity>) entries) {
                list.add(new Schedule(entity.id, entity.weekday, entity.startMinute, entity.startDate, entity.endDate,
                        entity.playlist, entity.programId, entity.spotId, entity.priority, entity.mode));
            }
            LocalDateTime time = LocalDateTime.now();
            Intrinsics.checkNotNullExpressionValue(time, "now(...)");
            // LocalDateTime.now() uses the device's default time zone, so the slot check follows
            // the device clock.
            waitingForSlot = ScheduleRules.findActiveSchedule(list, time) == null;
        } else {
            waitingForSlot = false;
        }
        // The status follows a strict priority: blocked, storage full, refreshing, failed, pending
        // edits, waiting, ready, and finally the empty-setup text. For example, a refresh running
        // while edits are pending still shows the refreshing text.
        String status = blocked ? "Confira a libera\u00e7\u00e3o do cliente"
                : storageFull ? "Falta espa\u00e7o para novos v\u00eddeos"
                : refreshing ? "Atualizando a programa\u00e7\u00e3o\u2026"
                : failed ? "N\u00e3o foi poss\u00edvel atualizar"
                : pendingChanges ? "H\u00e1 uma altera\u00e7\u00e3o para aplicar"
                : waitingForSlot ? "Programa\u00e7\u00e3o salva \u00b7 aguardando o hor\u00e1rio"
                : hasContent ? "Tudo pronto para reproduzir" : "Vamos preparar a tela";
        statusText.setText(status);
        int statusColor;
        // Only blocked and failed switch the status to the fixed warm warning color. Storage full
        // and every other case keep the accent color.
        if (!blocked && !failed) {
            statusColor = activity.accentColor;
        } else {
            statusColor = Color.rgb(255, 198, 125);
        }
        statusText.setTextColor(statusColor);
        // The hint follows the same priority as the status. Refreshing and failed each split on
        // hasContent, which tells the user whether saved content can still be played.
        String hint = blocked
                ? "O cadastro est\u00e1 bloqueado ou a licen\u00e7a venceu. Fale com a equipe Brisa para liberar a reprodu\u00e7\u00e3o."
                : storageFull
                ? "A programa\u00e7\u00e3o salva foi preservada. Abra Diagn\u00f3stico e armazenamento para liberar arquivos sem uso. Se necess\u00e1rio, libere espa\u00e7o nas configura\u00e7\u00f5es do aparelho e tente novamente."
                : refreshing && hasContent
                ? "O conte\u00fado salvo continua dispon\u00edvel. Os novos v\u00eddeos entram quando o download terminar."
                : refreshing ? "Mantenha a internet conectada e aguarde o primeiro download."
                : failed && hasContent
                ? "Sua programa\u00e7\u00e3o salva continua dispon\u00edvel. Confira a internet e tente atualizar novamente."
                : failed
                ? "Confira o c\u00f3digo do cliente e a conex\u00e3o com a internet. Depois, tente baixar novamente. Se continuar, fale com a equipe Brisa."
                : pendingChanges
                ? "Use o bot\u00e3o de download para aplicar o c\u00f3digo ou os endere\u00e7os que voc\u00ea alterou."
                : waitingForSlot
                ? "O player come\u00e7ar\u00e1 quando chegar o pr\u00f3ximo hor\u00e1rio previsto na programa\u00e7\u00e3o."
                : hasContent
                ? "Voc\u00ea j\u00e1 pode abrir o player. Novos conte\u00fados s\u00e3o verificados automaticamente, sem precisar voltar a esta tela."
                : "Comece pelo c\u00f3digo do cliente no passo 1. Depois, ajuste a imagem e a abertura autom\u00e1tica.";
        hintText.setText(hint);
        String detail;
        if (schedule != null) {
            CleanupConfig config = schedule.profile;
            // syncedAt is read as epoch milliseconds.
            detail = config.title + " \u00b7 cliente " + config.clientId + "\n\u00daltima verifica\u00e7\u00e3o: "
                    + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(config.syncedAt));
        } else {
            // The empty text goes with the detail view being hidden just below.
            detail = "";
        }
        detailText.setText(detail);
        // Details show only when a schedule exists.
        detailText.setVisibility(schedule == null ? View.GONE : View.VISIBLE);
        // Playing needs saved content and no unapplied edits. Changing the code or an address
        // therefore disables play until the download applies it.
        boolean canPlay = hasContent && !pendingChanges;
        playButton.setEnabled(canPlay);
        // While refreshing, the refresh button and all three inputs are disabled, so the values
        // being downloaded cannot change mid-refresh. The same flag shows the progress bar.
        boolean editable = !refreshing;
        refreshButton.setEnabled(editable);
        // The label offers an update when playable content matches the inputs, and otherwise
        // offers a download.
        refreshButton.setText(refreshing ? "Aguarde a atualiza\u00e7\u00e3o\u2026"
                : hasContent && !pendingChanges ? "Atualizar programa\u00e7\u00e3o agora" : "Baixar programa\u00e7\u00e3o");
        clientIdInput.setEnabled(editable);
        Object apiView = apiInput.element;
        if (apiView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("api");
            throw null;
        }
        ((EditText) apiView).setEnabled(editable);
        Object cdnView = cdnInput.element;
        if (cdnView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cdn");
            throw null;
        }
        ((EditText) cdnView).setEnabled(editable);
        int progressVisibility = refreshing ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(progressVisibility);
        String message = state.message;
        // An empty or whitespace-only message is replaced by a note that no check has run since
        // the app was opened.
        String verifyMessage = StringsKt.isBlank(message)
                ? "Ainda n\u00e3o foi feita uma verifica\u00e7\u00e3o nesta abertura do aplicativo." : message;
        verifyText.setText(verifyMessage);
        // canDrawOverlays is only consulted on Android 10 (API 29) and newer. On older versions,
        // overlay permission is treated as not needed.
        boolean needsOverlayPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(activity);
        // The permission button appears only when auto-start is on and the overlay permission is
        // missing.
        int permissionVisibility = preferences.getBoolean("auto_start_enabled", true) && needsOverlayPermission ? View.VISIBLE : View.GONE;
        permissionButton.setVisibility(permissionVisibility);
        // The hint copies the button's visibility, so the two always appear or hide together.
        int visibility = permissionButton.getVisibility();
        permissionHint.setVisibility(visibility);
        // The auto-start text has its own priority: disabled, missing permission, no playable
        // content, ready.
        String autoStartMessage = !preferences.getBoolean("auto_start_enabled", true)
                ? "Desativado. Voc\u00ea precisar\u00e1 abrir o aplicativo pelo \u00edcone."
                : needsOverlayPermission ? "Falta uma autoriza\u00e7\u00e3o do Android. Use o bot\u00e3o abaixo para continuar."
                : !hasContent ? "Autoriza\u00e7\u00e3o pronta. Baixe uma programa\u00e7\u00e3o v\u00e1lida para concluir."
                : "Pronto neste aparelho. A programa\u00e7\u00e3o salva ser\u00e1 usada ao ligar.";
        this.autoStartText.setText(autoStartMessage);
        return Unit.INSTANCE;
    }
}
