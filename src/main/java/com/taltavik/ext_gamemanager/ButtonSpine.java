/*
 * Spine-animated button: builds a skeleton and a collision helper from the given resources, loops
 * an idle animation and plays a one-shot click animation on request. When onAnimationComplete
 * reports the click animation, the button returns to idle. Each frame, update should run before
 * draw: it places the skeleton at x and a fixed y of 650, refreshes it and resets the collision
 * helper. hitTest asks that helper for a name at a point.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Point;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ButtonSpine  implements AnimationEventListener
{

    public float x;
    public int clickAnimID;
    public int idleAnimID;
    public CollisionSpineRI collision;

    public SpineSkeletonRI skeleton;

    public ButtonSpine(float x, String name, SkeletonResourcesRI spineResources)
    {
        this.skeleton = new SpineSkeletonRI(this, spineResources);
        this.collision = new CollisionSpineRI(this.skeleton.skeleton);
        this.x = x;

        // The IDs are hashes of "anim_click_" and "anim_idle_" plus name; e.g. name "play" hashes
        // "anim_click_play" and "anim_idle_play".
        this.clickAnimID = PlatformService.hashString("anim_click_" + name);
        this.idleAnimID = PlatformService.hashString("anim_idle_" + name);
        this.playIdle();

    }

    public boolean hitTest(float x, float y)
    {
        // A point hits when the collision helper returns any non-empty name there.
        return !collision.getCollisionNameAt(x, y).equals("");
    }

    public void playClick()
    {
        // A click starts only while the idle track is current, so clicks during a running click
        // animation are ignored.
        if(skeleton.getCurrentTrack() == this.idleAnimID)
        {
            skeleton.setTrack(clickAnimID, false);
        }
    }

    @Override
    public void onAnimationComplete(int animID)
    {
        if (animID == clickAnimID)
        {
            playIdle();
        }
    }

    @Override
    public void onAnimationLoop(int a_track)
    {

    }

    @Override
    public void onAnimationStart(int a_track, int toTrack)
    {

    }

    @Override
    public void onAnimationEvent(int a_track, float time, String event)
    {

    }

    public final void playIdle()
    {
        this.skeleton.setTrack(this.idleAnimID, true);
    }

    public void update()
    {
        this.skeleton.skeleton.setX(this.x);
        this.skeleton.skeleton.setY(650.0f);
        skeleton.refresh();
        this.collision.reset();
    }

    public void draw(PolygonSpriteBatch spriteBatch)
    {
        SpineSkeletonRI.render(spriteBatch, this.skeleton.skeleton);
        this.collision.renderDebug(spriteBatch, Point.ZERO);
    }
}
