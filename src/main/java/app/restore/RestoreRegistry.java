/*
 * Registers itself under the Restarter key when constructed. Whenever the registry saves state, it
 * writes its collected class names as the classes_to_restore list, which RestoreObserver type 0
 * reads back on the next creation.
 */
package app.restore;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import androidx.core.os.BundleKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class RestoreRegistry implements SavedStateRegistry.SavedStateProvider {

    /**
     * Insertion-ordered and free of duplicates, so each name is saved once, in the order it was
     * added.
     */
    public final LinkedHashSet classNames = new LinkedHashSet<>();

    public RestoreRegistry(SavedStateRegistry registry) {
        // Registering a second provider under the same key throws, so only one instance can exist
        // per registry.
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = BundleKt.bundleOf(Arrays.copyOf(new Pair[0], 0));
        List list = CollectionsKt.toList(classNames);
        // putStringArrayList needs an ArrayList, so the list is copied whenever toList returns
        // another kind of list.
        bundle.putStringArrayList("classes_to_restore",
                list instanceof ArrayList ? (ArrayList) list : new ArrayList<>(list));
        return bundle;
    }
}
