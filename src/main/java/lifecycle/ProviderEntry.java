// lifecycle.ProviderEntry is androidx.lifecycle.LifecycleEventObserver under the first commit's name: it adds nothing to it.
package lifecycle;

import androidx.lifecycle.LifecycleEventObserver;

public interface ProviderEntry extends LifecycleEventObserver {
}
