/*
 * Invisible map entity that watches its children and, once its trigger condition holds, activates
 * the Switch_v2 named by its triggerSwitch attribute, then removes itself. The triggerCondition
 * property picks the rule. zeroChildren fires when no children remain, and reduceChildren fires
 * when the count drops below the value recorded at the last refreshChildren. onSceneReady must
 * resolve the switch before the condition first holds; otherwise an error is shown instead. The
 * entity can follow a Spine bone or a moving parent, carrying its children along.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class RewardBasket extends GameObject {

    public Point offset;
    public Switch_v2 triggerSwitch;
    /**
     * Any triggerCondition other than the two known strings leaves this at 0.
     */
    public int triggerMode;                //0: Never 1: 0 children . 2: lesser children
    /**
     * Baseline for the reduceChildren rule, reset on each refreshChildren.
     */
    public int lastChildCount;
    /**
     * Defaults to true; when false, detachChildren leaves the children attached.
     */
    public boolean removeChildrenOnDie;
    public boolean disposing  = false;

    public RewardBasket(int _typeId, EntityMapInfo mapInfo) {
        super(_typeId, mapInfo);
        initHook();
        loadTrigger(mapInfo);
        setBounds(mapInfo);
    }

    @Override
    public void release() {
        // Guards against re-entry while the switch and offset are released; cleared at the end so
        // a later release runs again.
        if (disposing) return;
        disposing = true;
        if (triggerSwitch != null) triggerSwitch.release();
        triggerSwitch = null;
        if (offset != null) offset.release();
        offset = null;
        super.release();
        disposing = false;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraOffset) {
    }

    @Override
    public void detachChildren() {
        if (removeChildrenOnDie) {
            super.detachChildren();
        }
    }

    public final void setBounds(EntityMapInfo mapInfo) {
        // Bounds are offsets from the position in the order left, top, right, bottom. Example: x
        // 100 with bounds[0] of -20 gives boundLeft 80.
        boundLeft = position.x + mapInfo.bounds[0];
        boundRight = position.x + mapInfo.bounds[2];
        boundTop = position.y + mapInfo.bounds[1];
        boundBottom = position.y + mapInfo.bounds[3];
    }

    public final void loadTrigger(EntityMapInfo mapInfo) {
        String triggerElement = mapInfo.properties.getOrDefault("triggerCondition", "zeroChildren");

        if (triggerElement.equals("zeroChildren")) {
            triggerMode = 1;
        } else if (triggerElement.equals("reduceChildren")) {
            triggerMode = 2;
        }

        // Boolean.parseBoolean treats anything other than "true" (ignoring case) as false.
        removeChildrenOnDie = Boolean.parseBoolean(mapInfo.properties.getOrDefault("removeChildrenOnDie", "true"));

    }

    public final boolean isTriggered() {
        // Example for mode 2: a baseline of 3 with 2 children left returns true; 3 or more
        // children return false.
        if (triggerMode == 1 && children.size() == 0)
            return true;
        else if (triggerMode == 2 && children.size() < lastChildCount) {
            return true;
        }
        return false;
    }

    @Override
    public void refreshChildren() {
        super.refreshChildren();
        lastChildCount = children.size();
    }

    /** The switch it activates: the one its "triggerSwitch" attribute names. */
    @Override
    public void onSceneReady() {
        // The cast throws ClassCastException if the named entity is not a Switch_v2.
        triggerSwitch = (Switch_v2) PolygonMap.entityMap.get(mapInfo.attributes.get("triggerSwitch"));
    }

    @Override
    public void updateLogic() {
        // When attached to a bone, the bone's world position, rotation and scale overwrite the
        // entity's own each tick.
        if (parentBone != null) {
            Bone bone = parentBone;
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
            this.rotation = bone.getRotation();
            setScale(bone.getScaleX(), bone.getScaleY());
        }
        if (isTriggered()) {
            // A missing switch logs the player's state and shows an error instead of activating;
            // the basket is removed in either case.
            if (triggerSwitch == null) {
                ViewGameplay.playerManager.getPlayer().logState();
                GameError.show(name + ": Switch Missing", 1);
            } else {
                triggerSwitch.activate();
            }
            setRemoved(true);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void handleEvent(int id, float time, String data) {

    }

    @Override
    public void onStateChanged(int newState) {

    }

    public void onFlagChanged() {

    }

    public void initHook(){

    }


    @Override
    public void moveWithParent(float movementX, float movementY, float angleChange, float rotatePointX, float rotatePointY) {

        // Does nothing when the parent neither moved nor turned. Otherwise it translates by the
        // movement, then rotates the new position about the given pivot with Utility.rotateX and
        // rotateY and adds the angle change. Finally it refreshes its collision-grid cell when a
        // map exists and propagates the transform to its children.
        if (angleChange == 0 && movementY == 0 && movementX == 0)
            return;
        saveLastPosition();

        float newPositionX = position.x += movementX;
        float newPositionY = position.y += movementY;

        float posX = Utility.rotateX(parent.position.x, parent.position.y, newPositionX, newPositionY, rotatePointX, rotatePointY);
        float posY = Utility.rotateY(parent.position.x, parent.position.y, position.x,
                position.y,
                rotatePointX,
                rotatePointY);
        position.x = position.x + (posX - position.x);
        position.y = position.y + (posY - position.y);
        rotation += angleChange;

        if (PolygonMap.getInstance() != null) {
            if (gameObject != null) {
                PolygonMap.getInstance().collisionGrid.update(this);
            }
        }

        updateChildrenTransform();

    }

    @Override
    public void deallocate() {

    }

    public void onLeaveScreen() {

    }
}
