package t;

import java.lang.reflect.Field;

/**
 * Stand-in for a library internal that no public API reaches: the screens' onCreate reads a private
 * static Field of androidx.core.view.ViewCompat here, a class-init trigger left by the shrinker. Only
 * the member that is read stands here, and it holds nothing.
 */
public final class CacheDao {
    public static Field field;
}
