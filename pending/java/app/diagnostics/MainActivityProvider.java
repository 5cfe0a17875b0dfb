package app.diagnostics;

import app.flow.FlowSlot;

import app.flow.Flow;

import br.com.renroza.tvplayer.ui.MainActivity;

import q4.Function0;

import z.m0_2;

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
                return (m0_2) ((MainActivity) obj).syncStatusFlow.getValue();
            case 1:
                return ((MainActivity) obj).remoteSource();
            case 2:
                return ((MainActivity) obj).localSource();
            default:
                // Makes one slot per flow. Every entry starts as null.
                return new FlowSlot[((Flow[]) obj).length];
        }
    }
}
