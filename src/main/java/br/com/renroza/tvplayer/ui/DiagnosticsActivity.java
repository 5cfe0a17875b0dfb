/*
 * Builds the diagnostics screen in code: one vertical LinearLayout inside a ScrollView, holding
 * report labels, a hidden progress bar, a status line and two action buttons. onCreate hands these
 * views to one StorageCheckAction per button and to a StartStatsRefresh coroutine on the lifecycle
 * scope. renderState fills the labels from each PlayerDiagnosticReport, and setBusy marks when an
 * action starts and ends. The running flag and the two button holders are Ref objects that all of
 * these share, so an action and a render see the same busy state and the same buttons.
 */
package br.com.renroza.tvplayer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import app.cache2.HealthState;
import app.cache2.LogEntry;
import app.cache2.PlayerDiagnosticReport;
import app.cache2.StorageStats;
import app.diagnostics.ActionClickListener;
import app.diagnostics.StartStatsRefresh;
import app.diagnostics.StorageCheckAction;

import br.com.renroza.tvplayer.R;
import br.com.renroza.tvplayer.TvApplication;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Diagnostics screen built in code: the last sync, the cache, the network and the device settings,
 * refreshed every 2 s while visible, with buttons to share the report and to free unused files.
 */
public final class DiagnosticsActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvApplication app = (TvApplication) getApplication();
        // The busy flag and the two buttons are shared with the actions, which disable the buttons
        // while one of them runs.
        Ref.BooleanRef running = new Ref.BooleanRef();
        // Each action is built before the buttons exist, so it gets the holders instead; they are
        // filled as createButton returns and are read only later.
        Ref.ObjectRef shareButton = new Ref.ObjectRef();
        Ref.ObjectRef cleanButton = new Ref.ObjectRef();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Screens 600 dp wide or more get 48 dp of side padding and others 16 dp; at density 2.0
        // that is 96 or 32 px.
        int horizontal = dpToPx(this, getResources().getConfiguration().screenWidthDp >= 600 ? 48 : 16);
        content.setPadding(horizontal, dpToPx(this, 24), horizontal, dpToPx(this, 32));
        createLabel(this, content, 0, "Diagnóstico e armazenamento", 26.0f, Color.WHITE);
        // This placeholder stays until renderState writes the sync summary into it.
        TextView titleView = createLabel(this, content, R.id.diagnostics_title, "Lendo os dados do aparelho…", 17.0f, Color.WHITE);
        TextView cacheSizeView = createLabel(this, content, R.id.diagnostics_cache_size, "", 15.0f, Color.WHITE);
        TextView fileCountView = createLabel(this, content, R.id.diagnostics_file_count, "", 15.0f, Color.WHITE);
        TextView pendingView = createLabel(this, content, R.id.diagnostics_pending, "", 15.0f, Color.WHITE);
        TextView networkView = createLabel(this, content, R.id.diagnostics_network, "", 15.0f, Color.WHITE);
        TextView deviceView = createLabel(this, content, R.id.diagnostics_device, "", 15.0f, Color.WHITE);
        // A horizontal bar set to indeterminate animates without a value, and it is added with a
        // fixed height of 6 dp.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.diagnostics_progress);
        progressBar.setIndeterminate(true);
        // setBusy shows it while an action runs.
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 6)));
        TextView statusText = createLabel(this, content, R.id.diagnostics_status, "", 15.0f, Color.rgb(88, 220, 197));
        // The action results are announced without interrupting.
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // The share and cleanup actions get the activity, the status view and the application in
        // different orders, which selects different StorageCheckAction constructors.
        shareButton.element = createButton(this, content, R.id.diagnostics_share, "Compartilhar diagnóstico",
                new StorageCheckAction(running, this, statusText, app, shareButton, cleanButton, progressBar));
        cleanButton.element = createButton(this, content, R.id.diagnostics_clean, "Liberar arquivos sem uso",
                new StorageCheckAction(running, this, app, statusText, shareButton, cleanButton, progressBar));
        createLabel(this, content, 0, "Eventos recentes", 18.0f, Color.WHITE);
        TextView footerView = createLabel(this, content, R.id.diagnostics_footer, "", 13.0f, Color.rgb(188, 204, 216));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        // The ScrollView is the root, so the report and the event list can scroll past the screen
        // height.
        setContentView(scrollView);
        // StartStatsRefresh runs the refresh loop while the screen is started and stops it in the
        // background.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new StartStatsRefresh(titleView, cacheSizeView, fileCountView, networkView,
                        deviceView, pendingView, footerView, app, this, running, cleanButton).invoke(continuation));
        ((Button) shareButton.element).requestFocus();
    }

    /**
     * Shows or hides the progress bar and disables both buttons while an action runs. The flag
     * keeps a second action from starting.
     */
    public static final void setBusy(Ref.BooleanRef running, Ref.ObjectRef shareButton, Ref.ObjectRef cleanButton,
            ProgressBar progressBar, boolean busy) {
        // While running is true, renderState also keeps the cleanup button disabled, so a periodic
        // render cannot enable it in the middle of an action.
        running.element = busy;
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        ((Button) shareButton.element).setEnabled(!busy);
        ((Button) cleanButton.element).setEnabled(!busy);
    }

    /**
     * Fills the report texts. The cleanup button is enabled only when there is something to
     * remove and no action runs.
     */
    public static final void renderState(TextView titleView, Ref.ObjectRef cleanButton, Ref.BooleanRef running,
            TextView cacheSizeView, TextView fileCountView, DiagnosticsActivity activity, TextView networkView,
            TextView deviceView, TextView pendingView, TextView footerView, PlayerDiagnosticReport report) {
        HealthState health = report.health;
        StorageStats storage = report.storage;
        // For example, outcome ERROR with endAt 0 gives "Última atualização: com erro." with no
        // time, and an outcome that outcomeText does not know is shown as it is.
        String sync = "Última atualização: " + outcomeText(health.outcome)
                + (health.endAt > 0 ? " em " + formatTime(health.endAt) : "") + ".";
        // The last successful time is added only when the latest outcome is not SUCCESS and a
        // success was recorded (successAt above 0).
        if (health.successAt > 0 && !"SUCCESS".equals(health.outcome)) {
            sync += "\nÚltima atualização concluída: " + formatTime(health.successAt) + ".";
        }
        // During a sync this reports the files and bytes done, for example 3 of 10 files and 1.2
        // MB of 5 MB, with byte counts formatted for the locale.
        if (health.running) {
            sync += "\nAtualizando agora: " + health.doneFiles + " de " + health.totalFiles + " arquivo(s), "
                    + Formatter.formatShortFileSize(activity, health.doneBytes) + " de "
                    + Formatter.formatShortFileSize(activity, health.totalBytes) + ".";
        }
        // A time of 0 means no error was recorded, so the error line is left out.
        if (health.errorAt > 0) {
            sync += "\nÚltimo erro (" + formatTime(health.errorAt) + "): " + health.error;
        }
        titleView.setText(sync);
        cacheSizeView.setText("Vídeos no aparelho: " + Formatter.formatShortFileSize(activity, storage.mediaBytes)
                + " em " + storage.mediaFiles + " arquivo(s). Espaço livre: "
                + Formatter.formatShortFileSize(activity, storage.availableBytes) + " de "
                + Formatter.formatShortFileSize(activity, storage.totalBytes) + ".");
        // A null local snapshot means no saved schedule; otherwise validFiles is shown against the
        // snapshot's media count.
        fileCountView.setText(report.local == null ? "Nenhuma programação salva neste aparelho."
                : "Mídias da programação prontas: " + report.validFiles + " de " + report.local.media.size() + ".");
        pendingView.setText("Downloads incompletos: " + Formatter.formatShortFileSize(activity, storage.partialBytes)
                + " em " + storage.partialFiles + " arquivo(s). Sem uso, pode ser liberado: "
                + Formatter.formatShortFileSize(activity, storage.removableBytes) + ". Protegidos pela reprodução: "
                + storage.protectedFiles + " arquivo(s).");
        // Only VALIDATED and CONNECTED get their own text. Any other value, null included, reads
        // as no connection, since equals is called on the constant.
        networkView.setText("Rede: " + ("VALIDATED".equals(report.network) ? "conectada à internet."
                : "CONNECTED".equals(report.network) ? "conectada, sem acesso confirmado à internet." : "sem conexão."));
        deviceView.setText("Rotação do vídeo: " + report.rotation + "°. Abrir ao ligar: "
                + (report.autoStart ? "ativado" : "desativado") + ". Permissão para abrir sobre outros apps: "
                + (report.overlayAllowed ? "concedida" : "pendente") + ".");
        StringBuilder footer = new StringBuilder();
        // A database read error leads the footer and is set apart from the events by a blank line.
        if (report.databaseError != null) {
            footer.append("Erro ao ler o banco local: ").append(report.databaseError).append("\n\n");
        }
        // The newest 20 events, newest first.
        List<LogEntry> events = health.events;
        // With 25 events, i runs from 24 down to 5, which is twenty entries; with 3 events it runs
        // from 2 down to 0; with none the loop body never runs.
        for (int i = events.size() - 1; i >= Math.max(0, events.size() - 20); i--) {
            LogEntry event = events.get(i);
            footer.append(formatTime(event.at)).append(" · ").append(event.level).append(" · ")
                    .append(event.category).append(" · ").append(event.message).append('\n');
        }
        // The placeholder is added only when there are no events, after any database error already
        // in the footer.
        footerView.setText(events.isEmpty() ? footer.append("Nenhum evento registrado.") : footer);
        ((Button) cleanButton.element).setEnabled(!running.element && storage.removableBytes > 0);
    }

    /**
     * Maps stored outcome codes to the shown labels, with CANCELLED and INTERRUPTED sharing one. A
     * null outcome throws NullPointerException at the String switch.
     */
    public static final String outcomeText(String outcome) {
        switch (outcome) {
            case "SUCCESS":
                return "concluída";
            case "ERROR":
                return "com erro";
            case "CANCELLED":
            case "INTERRUPTED":
                return "interrompida";
            case "NONE":
                return "nenhuma ainda";
            default:
                return outcome;
        }
    }

    /**
     * at is milliseconds since the epoch, printed with a short date and a medium time in the
     * default locale; a new formatter is made on each call.
     */
    public static final String formatTime(long at) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(at));
    }

    public static final TextView createLabel(DiagnosticsActivity activity, LinearLayout parent, int id, String text,
            float textSize, int color) {
        TextView view = new TextView(activity);
        // An id of 0 leaves the view without an id, which is what the two headings pass.
        if (id != 0) {
            view.setId(id);
        }
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(color);
        view.setPadding(0, dpToPx(activity, 4), 0, dpToPx(activity, 8));
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public static final Button createButton(DiagnosticsActivity activity, LinearLayout parent, int id, String text,
            StorageCheckAction action) {
        Button button = new Button(activity);
        button.setId(id);
        button.setText(text);
        button.setTextSize(16.0f);
        button.setAllCaps(false);
        // Being focusable lets key navigation land on the button, and the 56 dp minimum height
        // sets its smallest size; setAllCaps(false) keeps the text as written.
        button.setFocusable(true);
        button.setMinHeight(dpToPx(activity, 56));
        // Each click reaches its action through ActionClickListener with variant 0.
        button.setOnClickListener(new ActionClickListener(0, action));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(activity, 8);
        parent.addView(button, params);
        return button;
    }

    /**
     * Truncates like MainActivity.dpToPx.
     */
    public static final int dpToPx(DiagnosticsActivity activity, int dp) {
        // The cast drops the fraction: 6 dp at density 1.33 is 7.98 and becomes 7 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
