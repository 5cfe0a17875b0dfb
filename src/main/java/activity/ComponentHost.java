// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStore;
import androidx.savedstate.SavedStateRegistry;

/**
 * The activity state that app.restore.RestoreObserver reads and fills: its saved-state registry,
 * view-model store and lifecycle.
 */
public class ComponentHost extends Activity {

    public SavedStateRegistry registry;
    public ViewModelStore store;
    public Lifecycle lifecycle;

    public ViewModelStore getStore() {
        return store;
    }
}
