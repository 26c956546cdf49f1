/*
 * Keeps, per class, a list of the objects it has made and a list of the objects handed back, so
 * obtain can reuse a freed object before making a new one by reflection. register fills the free
 * list ahead of time, and the other named methods only forward to obtain, free and clear.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Reuses objects by class: obtain gives back a freed one or makes a new one (the class needs a
 * constructor without arguments), free puts one back. objects holds, for each class, the list of
 * every object the pool made of it.
 */
public class ObjectPool {
    /**
     * Holds the same lists as objectsByClass, in the order their classes were first made.
     */
    public ArrayList<ArrayList<Object>> objects = new ArrayList<>();
    public DictionaryKeyValue<Class<?>, ArrayList<Object>> objectsByClass = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Class<?>, ArrayList<Object>> freeObjects = new DictionaryKeyValue<>();

    /** Makes count objects of the class ready to be obtained. */
    public void register(Class<?> type, int count) {
        for (int i = 0; i < count; i++)
            free(create(type));
    }

    public void createPool(Class<?> type, int count) {
        register(type, count);
    }

    public Object create(Class<?> type) {
        try {
            // Needs a constructor without arguments that newInstance can reach; any failure here
            // is rethrown below as IllegalArgumentException.
            Object object = type.getDeclaredConstructor().newInstance();
            ArrayList<Object> made = objectsByClass.get(type);
            if (made == null) {
                made = new ArrayList<>();
                objectsByClass.put(type, made);
                objects.add(made);
            }
            made.add(object);
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't make a pooled " + type.getName(), e);
        }
    }

    public synchronized Object obtain(Class<?> type) {
        ArrayList<Object> free = freeObjects.get(type);
        if (free == null || free.isEmpty())
            return create(type);
        // Takes from the end, so the object freed last is handed out first.
        return free.remove(free.size() - 1);
    }

    public Object getObject(Class<?> type) {
        return obtain(type);
    }

    public synchronized void free(Object object) {
        // Keyed by the object's exact class, so obtain finds it only when asked for that same
        // class; objects the pool never made are accepted too.
        ArrayList<Object> free = freeObjects.get(object.getClass());
        if (free == null) {
            free = new ArrayList<>();
            freeObjects.put(object.getClass(), free);
        }
        // Freeing the same object twice still leaves one entry, so it can't be handed out twice.
        if (!free.contains(object))
            free.add(object);
    }

    public void freeObject(Object object) {
        free(object);
    }

    public void returnObject(Object object) {
        free(object);
    }

    public synchronized void clear() {
        objects.clear();
        objectsByClass.clear();
        freeObjects.clear();
    }

    public void dispose() {
        clear();
    }

    public void deallocate() {
        clear();
    }
}
