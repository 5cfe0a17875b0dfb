package app.flow;

/** The element type of the flow array that MainActivityProvider's default branch sizes. */
public final class FlowSlot {
}
