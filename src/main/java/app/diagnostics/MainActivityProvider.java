package app.diagnostics;

import app.flow.FlowSlot;

import kotlinx.coroutines.flow.Flow;

import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * One supplier class whose result depends on variant. Variants 0 to 2 need a MainActivity in
 * target; any other value needs a Flow array.
 */
public final class MainActivityProvider implements Function0 {
    public final int variant;
    public final Object target;

    public MainActivityProvider(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ((MainActivity) this.target).getDefaultViewModelProviderFactory();
            case 1:
                return ((MainActivity) this.target).getViewModelStore();
            case 2:
                return ((MainActivity) this.target).getDefaultViewModelCreationExtras();
            default:
                // Makes one slot per flow. Every entry starts as null.
                return new FlowSlot[((Flow[]) this.target).length];
        }
    }
}
