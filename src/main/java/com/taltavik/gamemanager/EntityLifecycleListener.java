package com.taltavik.gamemanager;

/**
 * Told when an entity it was added to (Entity.addLifecycleListener) has been created and when it
 * is destroyed.
 */
public interface EntityLifecycleListener {
    void onEntityCreated(Entity entity);

    void onEntityDestroyed(Entity entity);
}
