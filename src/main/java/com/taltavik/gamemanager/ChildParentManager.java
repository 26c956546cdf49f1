/*
 * Links entities to their parents by name once a level's entities exist. linkChildren stores the
 * name map statically, then links the physics-body entities, the foreground entities and every
 * object in objectsByName, in that order, each to the entity named by its parentName. clear
 * releases every mapped entity and drops the map, while deallocate only drops the reference.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

public class ChildParentManager {

    public static DictionaryKeyValue<String, Entity> entitiesByName;

    public static void clear() {
        if (ChildParentManager.entitiesByName != null) {
            for (Iterator<String> it = entitiesByName.keys(); it.hasNext(); ) {
                Entity entity = entitiesByName.get(it.next());
                if (entity != null)
                    entity.release();
            }
            ChildParentManager.entitiesByName.clear();
        }
        // Set to null even when the map was already null, so linkToParent needs linkChildren to
        // run again first.
        ChildParentManager.entitiesByName = null;
    }

    public static void linkChildren(LinkedList<Entity> entitiesUsingPhysicsBody, DictionaryKeyValue<String, Entity> entitiesByName, ArrayList<Entity> forgroundEntities, DictionaryKeyValue<String, GameObject> objectsByName) {
        ChildParentManager.entitiesByName = entitiesByName;
        for (int i = 0; i < entitiesUsingPhysicsBody.size(); i++) {
            Entity entity = entitiesUsingPhysicsBody.get(i);
            if (entity != null) {
                linkToParent(entity);
            }
        }
        for (int i = 0; i < forgroundEntities.size(); i++) {
            Entity entity = forgroundEntities.get(i);
            if (entity != null) {
                linkToParent(entity);
            }
        }

        for (Iterator<String> it = objectsByName.keys(); it.hasNext(); ) {
            Entity entity = objectsByName.get(it.next());

            linkToParent(entity);
        }
    }

    /**
     * Needs entitiesByName to have been set by linkChildren; an entity without a parentName is
     * left alone.
     */
    public static void linkToParent(Entity entity) {
        if (entity.parentName != null) {
            Entity parent = entitiesByName.get(entity.parentName);
            // An entity whose parentName resolves to an entity with its own name is not added as
            // its own child.
            if (parent != null && parent.name.equals(entity.name))
                return;
            // A parent with typeId -1 counts as missing, and the failure is logged at level 2.
            if (parent != null && parent.typeId != -1) {
                parent.addChild(entity);
                Debug.log(entity + " added as child for " + entity.parent);
            } else {
                Debug.logWithLevel("NO PARENT FOUND WITH NAME " + entity.parentName, (short) 2);
            }
        }
    }

    public static void deallocate() {
        entitiesByName = null;
    }
}
