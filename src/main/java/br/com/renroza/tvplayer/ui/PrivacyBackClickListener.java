package br.com.renroza.tvplayer.ui;

import android.view.View;

/**
 * "Voltar à configuração": closes the privacy screen, which returns to the setup
 * screen that opened it.
 */
public final class PrivacyBackClickListener implements View.OnClickListener {
    public final PrivacyActivity activity;

    public PrivacyBackClickListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
