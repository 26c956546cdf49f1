package com.taltavik.newgameproject.sf2.particleSystem;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;

import e.b.a.i;
import e.b.a.u.s.c_2;
import e.b.a.u.s.e_2;
import e.b.a.u.s.h;

public class GdxParticleEffect {


    public c_2 particleEffect;
    public float lastTime;
    public int loopCount = 1;
    public ObjectPool pool;
    public boolean finished = false;
    public Point position = new Point();

    /**
     * Does nothing when pool is null, so an effect with no pool is never handed back.
     */
    public void free() {
        if (pool != null) {
            particleEffect.H();
            particleEffect.W(-9999, -9999);
            pool.freeObject(this);
        }
    }

    public void start(boolean looping, float scale) {
        particleEffect.Q();
        particleEffect.H();
        particleEffect.V(looping, false);
        particleEffect.S(scale);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The count is decremented before testing, so loopCount 3 plays three times. -1 repeats
     * forever, and 0 or any other negative ends at once.
     */
    public final void updateLoop() {
        if (loopCount > 0) {
            loopCount--;
        }

        if (loopCount > 0) {
            particleEffect.R(false);
        } else if (loopCount == -1) { //-1 == infinite
            particleEffect.R(false);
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

    public void draw(h batch, Point cameraPanOffset) {
        particleEffect.W(position.x - cameraPanOffset.x, position.y - cameraPanOffset.y);
        particleEffect.r(batch);
    }


    public void adjustTime(float currentTime) {
        // The net shift is currentTime - lastTime; lastTime 10 and currentTime 30 add 20 to both
        // ranges. lastTime starts at 0, so the first call shifts by the whole value.
        final float offset = (lastTime - currentTime);

        for (int idx = 0; idx < particleEffect.I().b; ++idx) {
            final e_2.g lifeParameter = particleEffect.I().get(idx).i();

            lifeParameter.s(lifeParameter.m() - offset, lifeParameter.l() - offset);
            lifeParameter.k(lifeParameter.f() - offset, lifeParameter.e() - offset);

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
        // Clears finished so a reused effect is not reported as done.
        finished = false;
        particleEffect.X();

    }

    public void stop() {
        // A loop count of 0 makes any later updateLoop mark the effect finished.
        this.loopCount = 0;
        particleEffect.o();
    }

    public void update() {
        particleEffect.Y(i.b.i());
        if (particleEffect.J()) {
            updateLoop();
        }
    }
}
