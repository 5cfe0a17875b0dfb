package app.restore;

import androidx.lifecycle.LifecycleOwner;

/**
 * This marker type adds no members to LifecycleOwner.
 */
public interface ComponentObserver extends LifecycleOwner {}
