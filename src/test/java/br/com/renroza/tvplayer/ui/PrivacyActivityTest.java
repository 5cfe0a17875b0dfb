/*
 * A Robolectric test follows the setup screen's privacy button into PrivacyActivity, reads the
 * notice and checks that the back button closes the screen. PrivacyActivity is built from the
 * intent the button actually fired, so both ends of the navigation are tested together.
 */
package br.com.renroza.tvplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.renroza.tvplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void opensFromSetupShowsNoticeAndGoesBack() {
        MainActivity setup = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started intent instead of launching the activity.
        setup.findViewById(R.id.setup_privacy).performClick();
        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), opened.getComponent().getClassName());

        // Passing the captured intent builds the activity exactly as the button would open it.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, opened).setup().get();
        // The screen is a scroll view around the notice text and the back button.
        ScrollView scroll = (ScrollView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout root = (LinearLayout) scroll.getChildAt(0);
        String notice = ((TextView) root.getChildAt(0)).getText().toString();
        // The Unicode escapes keep the Portuguese phrases exact regardless of source encoding.
        assertTrue(notice.contains("c\u00f3digo do cliente"));
        assertTrue(notice.contains("quando voc\u00ea o compartilha"));
        Button back = (Button) root.getChildAt(1);
        assertEquals("Voltar \u00e0 configura\u00e7\u00e3o", back.getText().toString());
        back.performClick();
        // Back only finishes the screen, which returns the user to setup.
        assertTrue(privacy.isFinishing());
    }
}
