package app.restore;

import lifecycle.StateOwner;

/**
 * This marker type adds no members to StateOwner.
 */
public interface ComponentObserver extends StateOwner {}
