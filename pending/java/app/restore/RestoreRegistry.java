package app.restore;

import android.os.Bundle;

import activity.RegistryOwner;

import base.Pair;

import collections.CollectionUtils;

import core.BundleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps the class names to recreate after restore, in insertion order with duplicates dropped, and
 * saves them under "classes_to_restore".
 */
public final class RestoreRegistry implements StateProvider {

    public final LinkedHashSet classNames = new LinkedHashSet<>();

    public RestoreRegistry(RegistryOwner registryOwner) {
        // This key must match the one RestoreObserver consumes, or the saved list is never read
        // back.
        registryOwner.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = BundleFactory.createBundle(Arrays.copyOf(new Pair[0], 0));
        List list = CollectionUtils.toList(classNames);
        // putStringArrayList takes only an ArrayList, so any other list type is copied first.
        bundle.putStringArrayList("classes_to_restore",
                list instanceof ArrayList ? (ArrayList) list : new ArrayList<>(list));
        return bundle;
    }
}
