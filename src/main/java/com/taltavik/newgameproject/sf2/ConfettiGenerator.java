/*
 * Animates a screen-wide fall of 120 confetti particles. Each particle has a position, fall speed,
 * sway angle, scale and a frame animation picked at random from the cached confetti bitmaps.
 * getInstance creates one shared instance on first use, and destroy runs reset and clears it.
 * render sets alpha and draws: alpha is held at 255 while stopped is true, and otherwise is passed
 * through Utility.decay each frame. update moves particles only while alpha is above zero, so it
 * relies on the alpha left by the latest render. setStopped(true) sends every particle back above
 * the top edge.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ConfettiGenerator {


    /**
     * Every loop in render, update and setStopped runs to this constant, not to the array lengths,
     * so those calls need initParticles to have run since the last reset.
     */
    private final int PARTICLE_COUNT = 120;
    /**
     * The per-particle arrays below are parallel: index i in each one describes the same particle.
     */
    public float[] scales;

    public Point[] positions;
    public float[] speeds;
    public float[] angles;

    public FrameAnimation[] animations;
    /**
     * A GameObject whose callbacks all do nothing; it is passed as the owner of every particle's
     * FrameAnimation.
     */
    public GameObject dummyObject;


    public boolean stopped;
    public float alpha;

    public static ConfettiGenerator instance;


    /**
     * Bitmaps load first because assignAnimation reads the BitmapCacher confetti fields, and the
     * dummy object must exist before initParticles hands it to each FrameAnimation.
     */
    public ConfettiGenerator() {
        BitmapCacher.loadConfetti();


        createDummyObject();
        initParticles();


        alpha = 0;
    }

    /**
     * An exception from reset is printed and swallowed, so the shared instance is cleared even if
     * teardown fails partway.
     */
    public static void destroy() {

        if (instance != null) {
            try {
                instance.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instance = null;
    }

    public static ConfettiGenerator getInstance() {
        if (instance == null) instance = new ConfettiGenerator();
        return instance;
    }

    public static boolean isDestroyed() {
        return instance == null;
    }

    /**
     * Drops all particle state and clears stopped; the same object cannot render or update again
     * until initParticles rebuilds the arrays.
     */
    public void reset() {
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;
        if (speeds != null) speeds = null;


        if (scales != null) scales = null;


        if (angles != null) angles = null;

        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                animations[i].resetAnimation();
                animations[i] = null;

            }
        }
        animations = null;

        if (dummyObject != null) dummyObject = null;

        stopped = false;
    }


    public final void createDummyObject() {
        EntityMapInfo e = new EntityMapInfo();
        e.initDefaults();
        dummyObject = new GameObject(-1, e) {
            @Override
            public void postUpdate() {

            }

            @Override
            public void onEventId(int eventId) {

            }

            @Override
            public void update() {

            }

            @Override
            public void handleEvent(int eventId, float duration, String animName) {

            }

            @Override
            public boolean onCollision(GameObject o2) {
                return false;
            }

            @Override
            public void drawEntity(PolygonSpriteBatch batch, Point pPos) {

            }

            @Override
            public void updatePhysics() {

            }
        };
    }

    /**
     * The index argument is ignored; x is drawn fresh across the screen width each call.
     */
    public final int randomX(int i) {
        return PlatformService.randomIntRange(0, GameManager.screenWidth);
    }


    public final float randomScale() {
        return PlatformService.randomFloat(0.5f, 1);
    }

    public final float randomSpeed() {
        return PlatformService.randomFloat(3, 6);
    }

    /**
     * Returns a multiple of -100, e.g. a roll of 3 gives -300, so respawned particles begin at or
     * above the top edge in staggered rows.
     */
    public final float randomStartY() {
        return PlatformService.randomInt(5) * -100;
    }

    public final void initParticles() {
        positions = new Point[PARTICLE_COUNT];

        scales = new float[PARTICLE_COUNT];
        speeds = new float[PARTICLE_COUNT];
        angles = new float[PARTICLE_COUNT];

        animations = new FrameAnimation[PARTICLE_COUNT];

        for (int i = 0; i < PARTICLE_COUNT; i++) {
            positions[i] = new Point();
            positions[i].x = randomX(i);
            positions[i].y = randomStartY();

            speeds[i] = randomSpeed();
            // Math.sin reads this angle as radians, and update keeps adding to it.
            angles[i] = PlatformService.randomFloat(90);


            scales[i] = randomScale();

            animations[i] = new FrameAnimation(dummyObject);
            assignAnimation(i);
        }
    }

    public void render(PolygonSpriteBatch batch) {

        // While stopped, alpha is pinned at full opacity. Once stopped is false, it changes only
        // through Utility.decay with factor 0.06.
        if (stopped)
            alpha = 255;
        else
            alpha = Utility.decay(alpha, 0.06f);


        if (alpha > 0) {
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                // Shifts the draw point back by half the frame width times the particle scale on
                // both axes, e.g. width 40 at scale 0.5 shifts by 10.
                float x = positions[i].x - animations[i].getFrameWidth() / 2 * scales[i];
                float y = positions[i].y - animations[i].getFrameWidth() / 2 * scales[i];

                Bitmap.drawFrameAlpha(batch, animations[i].frames[animations[i].currentAnimation][animations[i].currentFrame], x, y, (int) alpha);

            }
        }

    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        {
            // Respawn heights are rerolled only when stopping is switched on, so the fall restarts
            // from above the screen.
            if (stopped) {
                for (int i = 0; i < PARTICLE_COUNT; i++) {
                    positions[i].y = randomStartY();
                }
            }
        }
    }

    /**
     * A roll from randomInt(10) picks the frame set. Rolls 6 and 7 both map to confetti10, giving
     * it two of the ten cases, and it is added with 300 where every other set gets 1200.
     */
    public final void assignAnimation(int i) {
        int random = PlatformService.randomInt(10);
        switch (random) {
            case 0:
                animations[i].addFrames(BitmapCacher.confetti2, 1200);
                break;
            case 1:
                animations[i].addFrames(BitmapCacher.confetti3, 1200);
                break;
            case 2:
                animations[i].addFrames(BitmapCacher.confetti5, 1200);
                break;
            case 3:
                animations[i].addFrames(BitmapCacher.confetti6, 1200);
                break;
            case 4:
                animations[i].addFrames(BitmapCacher.confetti7, 1200);
                break;
            case 5:
                animations[i].addFrames(BitmapCacher.confetti1, 1200);
                break;
            case 6:
            case 7:
                animations[i].addFrames(BitmapCacher.confetti10, 300);
                break;
            case 8:
                animations[i].addFrames(BitmapCacher.confetti8, 1200);
                break;
            case 9:
                animations[i].addFrames(BitmapCacher.confetti4, 1200);
                break;
        }

    }


    public void update() {
        if (alpha > 0) {
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                // Only particles slower than 4 sway sideways, by sin(angle)*speed/2. For example,
                // speed 3 with sin 0.5 moves x by 0.75 per update; faster particles fall straight
                // down.
                float swayFactor = speeds[i] < 4 ? (float) ((Math.sin(angles[i]) * speeds[i]) / 2) : 0;

                positions[i].x += swayFactor;
                positions[i].y += speeds[i];

                // A particle below the screen is recycled with a new x, start height and scale,
                // but it keeps its speed, angle and animation.
                if (positions[i].y > GameManager.screenHeight) {
                    positions[i].x = randomX(i);
                    positions[i].y = randomStartY();
                    scales[i] = randomScale();
                }

                // The sway phase advances in proportion to speed, e.g. 0.03 per update at speed 3.
                angles[i] += 0.01f * speeds[i];
                animations[i].updateFrame();

            }
        }
    }

}
