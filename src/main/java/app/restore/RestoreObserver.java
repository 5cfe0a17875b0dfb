/*
 * Lifecycle observer with two one-shot roles chosen by type. Type 0 waits for the host's
 * ON_CREATE, reads the class names saved under the Restarter key, and creates each class through
 * its no-argument constructor. It then reattaches the saved-state handles of the retained view
 * models to the registry. Any other type makes sure the host has a ViewModelStore, reusing the one
 * kept across a configuration change when there is one. Both branches remove the observer on the
 * first event they handle.
 */
package app.restore;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import activity.ComponentHost;
import androidx.savedstate.SavedStateRegistry;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import androidx.lifecycle.LegacySavedStateHandleController;
import androidx.lifecycle.ViewModel;import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RestoreObserver implements LifecycleEventObserver {

    public final int type;
    public final ComponentHost host;

    public RestoreObserver(ComponentHost host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (this.type) {
            case 0:
                {
                    ComponentHost host = this.host;
                    SavedStateRegistry registry = host.registry;
                    // The observer must be added before creation finishes. Any other first event
                    // throws AssertionError.
                    if (event != Lifecycle.Event.ON_CREATE) {
                        throw new AssertionError("Next event must be ON_CREATE");
                    }
                    // Removing the observer first means the restore runs at most once, even if
                    // later events arrive.
                    source.getLifecycle().removeObserver(this);
                    // The registry hands out a restored bundle only once. Null means nothing was
                    // saved under this key, so the restore is skipped.
                    Bundle bundle = registry.consumeRestoredStateForKey("androidx.savedstate.Restarter");
                    if (bundle != null) {
                        ArrayList<String> stringArrayList = bundle.getStringArrayList("classes_to_restore");
                        // A bundle that lacks the expected list throws instead of being ignored.
                        if (stringArrayList == null) {
                            throw new IllegalStateException("SavedState with restored state for the component \"androidx.savedstate.Restarter\" must contain list of strings by the key \"classes_to_restore\"");
                        }
                        int size = stringArrayList.size();
                        int index = 0;
                        // Names are handled in saved order, and the first failure throws and stops
                        // the rest.
                        while (index < size) {
                            Object item = stringArrayList.get(index);
                            index++;
                            String className = (String) item;
                            Class restoredClass;
                            try {
                                // Passing false loads the class without running its static
                                // initializers. asSubclass throws if the class is not an
                                // AutoRecreated.
                                restoredClass = Class.forName(className, false, RestoreObserver.class.getClassLoader()).asSubclass(SavedStateRegistry.AutoRecreated.class);
                                Intrinsics.checkNotNull(restoredClass);
                            } catch (ClassNotFoundException e) {
                                throw new RuntimeException("Class " + className + " wasn't found", e);
                            }
                            Constructor declaredConstructor;
                            try {
                                // getDeclaredConstructor also finds non-public constructors, and
                                // setAccessible below allows calling a private one.
                                declaredConstructor = restoredClass.getDeclaredConstructor(null);
                            } catch (NoSuchMethodException e) {
                                throw new IllegalStateException("Class " + restoredClass.getSimpleName()
                                        + " must have default constructor in order to be automatically recreated", e);
                            }
                            declaredConstructor.setAccessible(true);
                            try {
                                Object instance = declaredConstructor.newInstance(null);
                                Intrinsics.checkNotNull(instance);
                                SavedStateRegistry.AutoRecreated restored = (SavedStateRegistry.AutoRecreated) instance;
                            } catch (Exception e) {
                                throw new RuntimeException("Failed to instantiate " + className, e);
                            }
                            // The keys are copied into a HashSet before iterating, so the loop
                            // does not walk the store's live key set. This block sits inside the
                            // class loop and runs once per restored name.
                            ViewModelStore entries = host.getStore();
                            // Reattach the saved handles of every retained model to the registry.
                            for (String key : new HashSet<>(entries.keys())) {
                                Intrinsics.checkNotNullParameter(key, "key");
                                ViewModel handler = entries.get(key);
                                // A key with no model behind it yields null and is skipped.
                                if (handler == null) {
                                    continue;
                                }
                                LegacySavedStateHandleController.attachHandleIfNeeded(handler, registry, host.lifecycle);
                            }
                            // When at least one model is retained, OnRecreation is registered to
                            // run on the next recreation of the registry's owner.
                            if (!new HashSet<>(entries.keys()).isEmpty()) {
                                registry.runOnNextRecreation(LegacySavedStateHandleController.OnRecreation.class);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    ComponentHost host = this.host;
                    // Only a host without a store is filled in, so an existing store is never
                    // replaced.
                    if (host.store == null) {
                        // After a configuration change, the previous instance's store comes back
                        // through the non-configuration instance, which keeps its view models
                        // alive.
                        ComponentActivity.NonConfigurationInstances lastNonConfigurationInstance = (ComponentActivity.NonConfigurationInstances) host.getLastNonConfigurationInstance();
                        if (lastNonConfigurationInstance != null) {
                            host.store = lastNonConfigurationInstance.getViewModelStore();
                        }
                        // A fresh store is the fallback when there is no retained instance or it
                        // carried no store.
                        if (host.store == null) {
                            host.store = new ViewModelStore();
                        }
                    }
                    // The observer is removed from host.lifecycle, so the store setup runs on the
                    // first event only.
                    host.lifecycle.removeObserver(this);
                    return;
                }
        }
    }
}
