package app.restore;

import android.os.Bundle;

import activity.CacheSession;
import activity.ComponentHost;
import activity.RegistryOwner;

import core.CacheSnapshot;

import internal.Checks;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import lifecycle.CoroutineLauncher;
import lifecycle.InvalidationHandler;
import lifecycle.ProviderEntry;
import lifecycle.StateEvent;
import lifecycle.StateOwner;

/**
 * Type 0 recreates the saved classes on the first ON_CREATE. Every other type fills host.store
 * once.
 */
public final class RestoreObserver implements ProviderEntry {

    public final int type;
    public final ComponentHost host;

    public RestoreObserver(ComponentHost host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onStateChanged(StateOwner source, StateEvent event) {
        switch (this.type) {
            case 0:
                {
                    ComponentHost host = this.host;
                    RegistryOwner registryOwner = host.registryOwner;
                    // The observer expects ON_CREATE as its first event. Any other event means it
                    // was registered at the wrong time.
                    if (event != StateEvent.ON_CREATE) {
                        throw new AssertionError("Next event must be ON_CREATE");
                    }
                    // Removing itself first means the restore runs at most once per observer.
                    source.getLifecycle().removeObserver(this);
                    Bundle bundle = ((RegistryOwner) registryOwner.registry).consumeRestoredState("androidx.savedstate.Restarter");
                    // A null bundle means nothing was saved under this key, so there is nothing to
                    // recreate.
                    if (bundle != null) {
                        ArrayList<String> stringArrayList = bundle.getStringArrayList("classes_to_restore");
                        // A bundle that was saved without the list is treated as corrupt rather
                        // than as empty.
                        if (stringArrayList == null) {
                            throw new IllegalStateException("SavedState with restored state for the component \"androidx.savedstate.Restarter\" must contain list of strings by the key \"classes_to_restore\"");
                        }
                        int size = stringArrayList.size();
                        int index = 0;
                        while (index < size) {
                            Object item = stringArrayList.get(index);
                            index++;
                            String className = (String) item;
                            Class restoredClass;
                            try {
                                // Passing false loads the class without running its static
                                // initializers. asSubclass throws if the class is not a
                                // CleanupResult.
                                restoredClass = Class.forName(className, false, RestoreObserver.class.getClassLoader()).asSubclass(CleanupResult.class);
                                Checks.checkNotNull(restoredClass);
                            } catch (ClassNotFoundException e) {
                                throw new RuntimeException("Class " + className + " wasn't found", e);
                            }
                            Constructor declaredConstructor;
                            try {
                                declaredConstructor = restoredClass.getDeclaredConstructor(null);
                            } catch (NoSuchMethodException e) {
                                throw new IllegalStateException("Class " + restoredClass.getSimpleName()
                                        + " must have default constructor in order to be automatically recreated", e);
                            }
                            // Private no-argument constructors are allowed, too.
                            declaredConstructor.setAccessible(true);
                            try {
                                Object instance = declaredConstructor.newInstance(null);
                                Checks.checkNotNull(instance);
                                CleanupResult restored = (CleanupResult) instance;
                            } catch (Exception e) {
                                throw new RuntimeException("Failed to instantiate " + className, e);
                            }
                            LinkedHashMap<String, InvalidationHandler> entries = host.getStore().entries;
                            RegistryOwner registry = (RegistryOwner) registryOwner.registry;
                            // Reattach the saved handles of every retained model to the registry.
                            for (String key : new HashSet<>(entries.keySet())) {
                                Checks.checkNotNullParameter(key, "key");
                                InvalidationHandler handler = (InvalidationHandler) entries.get(key);
                                if (handler == null) {
                                    continue;
                                }
                                CoroutineLauncher.attachHandle(handler, registry, host.lifecycle);
                            }
                            // performRestore runs only when at least one retained entry exists.
                            if (!new HashSet<>(entries.keySet()).isEmpty()) {
                                registry.performRestore();
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    ComponentHost host = this.host;
                    // The store is reused from the last non-configuration instance, so retained
                    // entries survive a configuration change. A new one is made only when none was
                    // kept.
                    if (host.store == null) {
                        CacheSession lastNonConfigurationInstance = (CacheSession) host.getLastNonConfigurationInstance();
                        if (lastNonConfigurationInstance != null) {
                            host.store = lastNonConfigurationInstance.store;
                        }
                        if (host.store == null) {
                            host.store = new CacheSnapshot(5);
                        }
                    }
                    // Only the first event is handled.
                    host.lifecycle.removeObserver(this);
                    return;
                }
        }
    }
}
