// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.flow;

/** The element type of the flow array that MainActivityProvider's default branch sizes. */
public final class FlowSlot {
}
