/*
 * Each invoke flips the shared expanded flag and then brings the section and the button title into
 * line with it. The flag and the button sit in Ref holders that are read on every call, so the
 * button may be stored after this listener is built.
 */
package br.com.renroza.tvplayer.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * The advanced section's toggle: flips expanded, shows or hides the section and
 * retitles the toggle button held in button.
 */
public final class AdvancedToggleListener implements Function0 {
    public final BooleanRef expanded;
    public final View section;
    public final ObjectRef button;
    public AdvancedToggleListener(BooleanRef expanded, View section, ObjectRef button) {
        this.expanded = expanded;
        this.section = section;
        this.button = button;
    }

    @Override
    public final Object invoke() {
        BooleanRef expanded = this.expanded;
        // The flip comes first so both updates read the new state; from false, the first click
        // expands the section and shows the closing title.
        expanded.element = !expanded.element;
        // GONE, not INVISIBLE, so a collapsed section takes no layout space.
        this.section.setVisibility(expanded.element ? View.VISIBLE : View.GONE);
        ((TextView) this.button.element).setText(expanded.element ? "Fechar configurações avançadas" : "Configurações avançadas");
        return Unit.INSTANCE;
    }
}
