// lifecycle.StateOwner is androidx.lifecycle.LifecycleOwner under the first commit's name: it adds nothing to it.
package lifecycle;

import androidx.lifecycle.LifecycleOwner;

public interface StateOwner extends LifecycleOwner {
}
