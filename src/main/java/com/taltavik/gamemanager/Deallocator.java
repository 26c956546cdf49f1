package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Frees what a screen or entity holds once it is done: every object field of its class and the
 * classes above it is cleared, and the bitmaps among them disposed first. Fields named in keep
 * stay; static fields are cleared only with includeStatics.
 */
public class Deallocator {

    public static void deallocate(Object target, String[] keep, boolean includeStatics) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getType().isPrimitive() || Modifier.isFinal(modifiers) || (Modifier.isStatic(modifiers) && !includeStatics) || isKept(field.getName(), keep))
                    continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value instanceof Bitmap)
                        ((Bitmap) value).dispose();
                    field.set(target, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void dispose(Object target, String[] keep, boolean includeStatics) {
        deallocate(target, keep, includeStatics);
    }

    public static boolean isKept(String name, String[] keep) {
        if (keep == null) return false;
        for (String kept : keep)
            if (kept.equals(name)) return true;
        return false;
    }
}
