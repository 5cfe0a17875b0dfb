package app.diagnostics;

import app.flow.FlowSlot;

import kotlinx.coroutines.flow.Flow;

import br.com.renroza.tvplayer.ui.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * One supplier class whose result depends on variant. Variants 0 to 2 need a MainActivity in
 * this$0; any other value needs a Flow array.
 */
public final class MainActivityProvider implements Function0 {
    public final int variant;
    public final Object this$0;

    public MainActivityProvider(int i, Object obj) {
        this.variant = i;
        this.this$0 = obj;
    }

    @Override
    public final Object invoke() {
        int i = this.variant;
        Object obj = this.this$0;
        switch (i) {
            case 0:
                return ((MainActivity) obj).getDefaultViewModelProviderFactory();
            case 1:
                return ((MainActivity) obj).getViewModelStore();
            case 2:
                return ((MainActivity) obj).getDefaultViewModelCreationExtras();
            default:
                // Makes one slot per flow. Every entry starts as null.
                return new FlowSlot[((Flow[]) obj).length];
        }
    }
}
