package br.com.renroza.tvplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import apistub.ApiStub;
import app.diagnostics.PlayerState;
import app.display.VideoRotation;
import app.settings.DisplaySettings;
import br.com.renroza.tvplayer.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String BLOCKED = "Confira a libera\u00e7\u00e3o do cliente";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The default view model factory keeps the first Application in a static; each test has its own. */
    @Before
    public void forgetEarlierApplication() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "_instance", null);
    }

    private ActivityController<MainActivity> launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs main-looper work, with the sync's background work in between, until done (at most 10 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherShowsSetupAndRefusesInvalidCodes() throws Exception {
        MainActivity activity = launch().get();
        assertEquals("Vamos preparar a tela", text(activity, R.id.setup_status));
        EditText code = activity.findViewById(1003);
        for (String typed : new String[] {"", "abc", " 0 "}) {
            code.setText(typed);
            activity.findViewById(R.id.setup_sync).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Digite um c\u00f3digo v\u00e1lido, somente com n\u00fameros.", String.valueOf(code.getError()));
            assertFalse(activity.viewModel.getValue().state.getValue().refreshing);
            assertEquals("Vamos preparar a tela", text(activity, R.id.setup_status));
        }
    }

    @Test
    public void syncWithRefusedLicenceShowsBlockedClientAndNeverAutoOpens() throws Exception {
        ApiStub stub = ApiStub.start(0);
        try {
            MainActivity activity = launch().get();
            ((EditText) activity.findViewById(1001)).setText(stub.baseUrl());
            ((EditText) activity.findViewById(1003)).setText("1234");
            activity.findViewById(R.id.setup_sync).performClick();
            assertTrue(activity.viewModel.getValue().state.getValue().refreshing);
            await(() -> {
                PlayerState state = activity.viewModel.getValue().state.getValue();
                return !state.refreshing && state.snapshot != null;
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(BLOCKED, text(activity, R.id.setup_status));
            assertTrue(detailsText(activity).startsWith("Loja Centro \u00b7 cliente 1234\n"));
            assertFalse(activity.findViewById(R.id.setup_play).isEnabled());

            // A blocked client outranks the pending edit in the status line.
            ((EditText) activity.findViewById(1003)).setText("77");
            assertEquals(BLOCKED, text(activity, R.id.setup_status));

            // A fresh launch fills the fields from the stored client and, with auto-start on,
            // still does not open playback for a refused licence.
            MainActivity again = launch().get();
            await(() -> "1234".equals(((EditText) again.findViewById(1003)).getText().toString()));
            assertEquals(stub.baseUrl(), ((EditText) again.findViewById(1001)).getText().toString());
            assertEquals(BLOCKED, text(again, R.id.setup_status));
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            stub.stop();
        }
    }

    /** The status card holds the status, the hint, then the details. */
    private static String detailsText(MainActivity activity) {
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.setup_status).getParent();
        return ((TextView) card.getChildAt(2)).getText().toString();
    }

    @Test
    public void rotationIsStoredAndShownByANewScreen() {
        MainActivity activity = launch().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rotation_normal)).isChecked());
        activity.findViewById(R.id.rotation_left).performClick();
        assertEquals(VideoRotation.LEFT, new DisplaySettings(context).getVideoRotation());
        MainActivity again = launch().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rotation_left)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.rotation_normal)).isChecked());
    }

    @Test
    public void autoStartSwitchStoresChoiceAndShowsPermissionStep() {
        MainActivity activity = launch().get();
        Button permission = activity.findViewById(R.id.setup_startup_permission);
        assertEquals(View.VISIBLE, permission.getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) permission.getParent()).getChildAt(4).getVisibility());
        permission.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), opened.getData());

        activity.findViewById(R.id.auto_start_switch).performClick();
        assertFalse(new DisplaySettings(context).prefs.getBoolean("auto_start_enabled", true));
        assertEquals(View.GONE, permission.getVisibility());
        // The startup card holds the title, the switch, the status text, the button and its instruction.
        ViewGroup card = (ViewGroup) permission.getParent();
        assertTrue(((TextView) card.getChildAt(2)).getText().toString().startsWith("Desativado."));
        assertEquals(View.GONE, card.getChildAt(4).getVisibility());
    }

    @Test
    public void advancedSectionTogglesAndKeepsStateAcrossRecreation() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View section = activity.findViewById(R.id.setup_advanced_content);
        Button toggle = activity.findViewById(R.id.setup_advanced_toggle);
        assertEquals(View.GONE, section.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals("Fechar configura\u00e7\u00f5es avan\u00e7adas", toggle.getText().toString());
        ((EditText) activity.findViewById(1001)).setText("https://outra.example/api/");
        ((EditText) activity.findViewById(1002)).setText("https://outra.example/cdn/");

        MainActivity recreated = controller.recreate().get();
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.setup_advanced_content).getVisibility());
        assertEquals("Fechar configura\u00e7\u00f5es avan\u00e7adas", text(recreated, R.id.setup_advanced_toggle));
        assertEquals("https://outra.example/api/", text(recreated, 1001));
        assertEquals("https://outra.example/cdn/", text(recreated, 1002));
        recreated.findViewById(R.id.setup_advanced_toggle).performClick();
        assertEquals(View.GONE, recreated.findViewById(R.id.setup_advanced_content).getVisibility());
        assertEquals("Configura\u00e7\u00f5es avan\u00e7adas", text(recreated, R.id.setup_advanced_toggle));
    }
}
