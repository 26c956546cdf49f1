/*
 * Tests run in name order (a, b, c) on one shared game from GameplayHost: only the first starts
 * mission 1 with playFromTitle, and the later ones work on the entities it loaded, including
 * drone1's state after the cinematic. Each test changes entities, steps frames, then checks the
 * outcome.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The links between the first mission's entities: a cinematic linked to another entity, parents
 * and children, and a drone drawn flipped that dashes at the player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EntityLinksTest extends GameplayHost {

    @Test
    public void aLinkedCinematicsActionsAndItsEndGoToTheLinkedEntity() {
        playFromTitle(1);
        // The cinematic is linked to drone2, but its "hide" key at time 0 targets drone1; the
        // assertions expect the hidden state to land on drone2 instead.
        PolygonMap.getInstance().readCinematics(new JsonReader().parse(
                "[{\"name\": \"scene\", \"linkedEntity\": \"drone2\", \"entities\": {\"drone1\": [{\"property\": \"event\", \"keys\": [[0, \"hide\"]]}]}}]"));
        Cinematic scene = Cinematic.find("scene");
        // counted 10 frames towards 30, then lowered to every frame
        scene.setUpdateInterval(30);
        frames(10);
        scene.setUpdateInterval(1);
        scene.activate();
        until("the scene played and ended", 30, () -> !scene.active);
        assertTrue("the linked drone hidden", enemy("drone2").hidden);
        assertFalse("not the one the scene drives", enemy("drone1").hidden);
    }

    @Test
    public void bChildrenDetachedOrReleasedLeaveTheirParentAlive() {
        EnemyCustomAnim drone = enemy("drone2");
        Entity node = PolygonMap.entityMap.get("musicNode1"), tank = PolygonMap.entityMap.get("tank");
        // Both children are attached first, so detachAllChildren has two to unlink; a parent
        // typeId of -1 is what counts as unlinked.
        drone.addChild(node);
        drone.addChild(tank);
        drone.detachAllChildren();
        assertEquals(0, drone.children.size());
        assertTrue("each child unlinked", node.parent.typeId == -1 && tank.parent.typeId == -1);

        EnemyCustomAnim parent = enemy("drone1");
        Entity gun = PolygonMap.entityMap.get("drone1Gun");
        assertTrue(parent.children.contains(gun));
        // The gun leaves the map before it is released, so the five frames that follow update
        // drone1 without it.
        PolygonMap.getInstance().removeEntity(gun);
        gun.release();
        frames(5);
        assertNotNull("the parent lives on", parent.position);
        assertFalse(parent.children.contains(gun));
    }

    @Test
    public void cADroneFlippedInTheMapDashesAtThePlayer() {
        EnemyCustomAnim drone = enemy("drone1");
        drone.flipDirection = -1;
        drone.dashPlayer = true;
        // The distance is measured before any frame runs, so the later comparison shows the dash
        // moved drone1 closer to the player.
        float distance = Utility.distance(drone.position, player().position);
        frames(5);
        assertTrue("the dash started", drone.dashStarted);
        assertTrue("closer to the player", Utility.distance(drone.position, player().position) < distance);
    }
}
