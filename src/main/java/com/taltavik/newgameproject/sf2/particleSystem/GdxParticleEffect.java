/*
 * Wraps a libGDX ParticleEffect with a world position, a loop counter and a finished flag. start()
 * and restart() begin a play. Each frame, update() advances by the frame delta, and on completion
 * updateLoop() either replays or marks the effect finished. draw() places the effect relative to
 * the camera offset, and free() hands it back to its ObjectPool when one is set.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GdxParticleEffect {


    public ParticleEffect particleEffect;
    public float lastTime;
    /**
     * Remaining plays: a positive count drops by one at each completion, -1 replays forever, and 0
     * or any other value ends the effect at the next completion.
     */
    public int loopCount = 1;
    public ObjectPool pool;
    public boolean finished = false;
    public Point position = new Point();

    public void free() {
        if (pool != null) {
            // Reverses the flipY applied in start(), and the far-off position keeps a freed effect
            // out of view.
            particleEffect.flipY();
            particleEffect.setPosition(-9999, -9999);
            pool.freeObject(this);
        }
    }

    public void start(boolean looping, float scale) {
        particleEffect.reset();
        particleEffect.flipY();
        particleEffect.setFlip(looping, false);
        particleEffect.scaleEffect(scale);
    }

    public boolean isFinished() {
        return finished;
    }

    public final void updateLoop() {
        // Example: loopCount 2 drops to 1 at the first completion and replays, then drops to 0 and
        // finishes. reset(false) replays without undoing scaleEffect.
        if (loopCount > 0) {
            loopCount--;
        }

        if (loopCount > 0) {
            particleEffect.reset(false);
        } else if (loopCount == -1) { //-1 == infinite
            particleEffect.reset(false);
        } else { //0 == no more loops, this effect is over
            finished = true;
            stop();
        }
    }

    public void dispose() {
        if (particleEffect != null) {
            particleEffect.dispose();
        }
    }

    public void draw(PolygonSpriteBatch batch, Point cameraPanOffset) {
        // position stays in world coordinates; the pan offset is subtracted only when drawing.
        particleEffect.setPosition(position.x - cameraPanOffset.x, position.y - cameraPanOffset.y);
        particleEffect.draw(batch);
    }


    public void adjustTime(float currentTime) {
        // Life ranges move by currentTime minus lastTime. For example, lastTime 10 and currentTime
        // 25 give offset -15, which raises every life bound by 15, and a repeat call with 25
        // changes nothing.
        final float offset = (lastTime - currentTime);

        for (int idx = 0; idx < particleEffect.getEmitters().size; ++idx) {
            final ParticleEmitter.ScaledNumericValue lifeParameter = particleEffect.getEmitters().get(idx).getLife();

            lifeParameter.setLow(lifeParameter.getLowMin() - offset, lifeParameter.getLowMax() - offset);
            lifeParameter.setHigh(lifeParameter.getHighMin() - offset, lifeParameter.getHighMax() - offset);

        }

        lastTime = currentTime;

    }


    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public void setLooping(int loopCount) {
        this.loopCount = loopCount;
    }

    public void restart() {
        finished = false;
        particleEffect.start();

    }

    public void stop() {
        this.loopCount = 0;
        // Emitters stop spawning but let live particles finish, so update() later reaches
        // updateLoop() with loopCount 0 and marks the effect finished.
        particleEffect.allowCompletion();
    }

    public void update() {
        particleEffect.update(Gdx.graphics.getDeltaTime());
        if (particleEffect.isComplete()) {
            updateLoop();
        }
    }
}
