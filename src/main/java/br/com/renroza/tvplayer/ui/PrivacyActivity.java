package br.com.renroza.tvplayer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import br.com.renroza.tvplayer.R;

import kotlin.io.CloseableKt;

import androidx.core.view.WindowCompat;

import br.com.renroza.tvplayer.ui.PrivacyBackClickListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import br.com.renroza.tvplayer.ui.InsetsListener;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.view.ViewCompat;

import kotlin.text.Charsets;

/**
 * Shows the bundled privacy notice as plain text with a button back to the setup screen.
 */
public final class PrivacyActivity extends ComponentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The whole body is wrapped so checked IOExceptions from reading or closing the resource
        // propagate unchanged through sneakyThrow.
        try {
            super.onCreate(savedInstanceState);
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            int horizontal = dpToPx(this, root.getResources().getConfiguration().screenWidthDp >= 600 ? 48 : 20);
            root.setPadding(horizontal, dpToPx(this, 24), horizontal, dpToPx(this, 24));
            TextView text = new TextView(this);
            InputStream stream = text.getResources().openRawResource(R.raw.privacy_notice);
            Intrinsics.checkNotNullExpressionValue(stream, "openRawResource(...)");
            // Decoded as UTF-8 regardless of the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(stream, Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputReader, 8192);
            String notice;
            try {
                StringWriter writer = new StringWriter();
                char[] chunk = new char[8192];
                // read returns -1 at end of stream; an empty resource leaves the notice as "".
                for (int read = bufferedReader.read(chunk); read >= 0; read = bufferedReader.read(chunk)) {
                    writer.write(chunk, 0, read);
                }
                notice = writer.toString();
                Intrinsics.checkNotNullExpressionValue(notice, "toString(...)");
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(bufferedReader, th);
                }
            }
            // The success path closes the reader here, so both paths release the stream.
            bufferedReader.close();
            text.setText(notice);
            text.setTextSize(17.0f);
            text.setTextColor(Color.WHITE);
            root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button backButton = new Button(this);
            backButton.setText("Voltar à configuração");
            backButton.setAllCaps(false);
            backButton.setMinHeight(dpToPx(this, 56));
            backButton.setOnClickListener(new PrivacyBackClickListener(this));
            root.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ScrollView scrollView = new ScrollView(this);
            scrollView.addView(root);
            // A focusable ScrollView can receive D-pad keys, so the long notice can be scrolled.
            scrollView.setFocusable(true);
            setContentView(scrollView);
            InsetsListener insetsListener = new InsetsListener();
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, insetsListener);
            ViewCompat.requestApplyInsets(scrollView);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Truncates like MainActivity.dpToPx: 20dp at density 1.5 gives 30px.
     */
    public static final int dpToPx(PrivacyActivity activity, int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    // Rethrows checked exceptions from reading the raw resource without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
