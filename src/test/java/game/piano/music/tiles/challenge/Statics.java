package game.piano.music.tiles.challenge;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.robolectric.internal.bytecode.RobolectricInternals;

/**
 * Robolectric keeps one class loader for all tests, so the program's singletons and static
 * bridges would carry one test's activity into the next: this puts them back as at first load.
 */
public final class Statics {
    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (Modifier.isFinal(mod)) {
                    if (value instanceof Collection) ((Collection<?>) value).clear();
                    if (value instanceof Map) ((Map<?, ?>) value).clear();
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else {
                    field.set(null, field.getType() == long.class ? (Object) 0L
                            : field.getType() == float.class ? (Object) 0f
                            : field.getType() == double.class ? (Object) 0d : (Object) 0);
                }
            }
            // Robolectric drops `final` from the fields of the classes it instruments and keeps
            // their static initializer under another name: running it again sets what it sets.
            if (Arrays.stream(type.getDeclaredMethods()).anyMatch(m -> m.getName().equals("__staticInitializer__"))) {
                RobolectricInternals.performStaticInitialization(type);
            }
        }
    }
}
