// app.restore.StateProvider is androidx.savedstate.SavedStateRegistry.SavedStateProvider under the first commit's name: it adds nothing to it.
package app.restore;

import androidx.savedstate.SavedStateRegistry;

public interface StateProvider extends SavedStateRegistry.SavedStateProvider {
}
