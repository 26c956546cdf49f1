/*
 * A game entity that flies from a spawn point toward a target point and speeds up each physics
 * step until it reaches maxSpeed. Once within one step of the target it marks itself removed.
 * create builds the orb, runs init, which sets position, speed, target and a bitmap trail, and
 * then adds it to the PolygonMap. Drawing goes through the map's deferred draw pass, and when the
 * lifecycle ends the player is told the orb was collected.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HealthOrb extends GameObject {

	public float speed;
	public Point target = new Point();
	/**
	 * init sets this to the duration and activates it; nothing else in this class reads it.
	 */
	public Timer timer = new Timer(0.01f);

	public String particlePath = "particleEffect/hpTrail/hpTrail.p";
	public GdxParticleVFX trailEffect;
	public BitmapTrail trail;

	/**
	 * Ceiling for the per-step speed increase in updatePhysics.
	 */
	public float maxSpeed = 50;

	public HealthOrb() {
		super(368);
		// Any particle effect already registered under particlePath is removed before the orb
		// bitmap is loaded.
		GdxParticleVFXManager.removeEffect(particlePath);
		BitmapCacher.loadHealthOrb();
	}

	/**
	 * init runs before addEntity so the map never sees an orb without a position, target or trail.
	 */
	public static HealthOrb create(Point position,Point target,float speed,float duration) {
		HealthOrb healthOrb = new HealthOrb();
		healthOrb.init(position,target,speed,duration);
		PolygonMap.getInstance().addEntity(healthOrb);
		return healthOrb;
	}

	public static HealthOrb spawn(Point position,Point target,float speed,float duration) {
		return create(position, target, speed, duration);
	}

	public final void init(Point position,Point target,float speed,float duration) {
		timer.setTime(duration);
		timer.activate();

		this.position.x = position.x;
		this.position.y = position.y;

		this.speed = speed;
		// The target is stored by reference, so moving that Point later redirects the orb in
		// flight.
		this.target = target;
		trail = new BitmapTrail();
		trail.init(new BulletTrailMetaData("t2",5,null,25,160),this);
	}

	@Override
	public void postUpdate() {
	}

	@Override
	public void onLifecycleEnd() {
		super.onLifecycleEnd();
		if (trailEffect != null) trailEffect.stopEffect();
		trailEffect = null;
		ViewGameplay.playerQuery.getPlayer().onHealthOrbCollected();
	}

	@Override
	public void onEventId(int eventId) {

	}

	@Override
	public void update() {

	}

	@Override
	public void handleEvent(int eventID, float frameID, String event) {

	}

	@Override
	public boolean onCollision(GameObject otherGameObject) {
		return false;
	}

	@Override
	public boolean isRenderable(Rect cameraRect) {
		return true;
	}

	@Override
	public boolean isVisibleIn(Rect cameraRect) {
		return true;
	}

	@Override
	public void drawEntity(PolygonSpriteBatch batch, Point cameraPosition) {
		// The first call queues a deferred draw; the orb is drawn on that deferred call.
		if (!paintDeferred) {
			PolygonMap.getInstance().addToDeferredDraw(this);
			paintDeferred = true;
		} else {
			paintDeferred = false;
			if(!hidden) {
				if(trail != null)	trail.draw(batch,cameraPosition);
				// The bitmap is centred on the orb by subtracting half its width and height plus
				// the camera offset, and it is drawn unrotated at scale 1.
				Bitmap.drawBitmapRotated(batch, BitmapCacher.healthOrb, this.position.x - BitmapCacher.healthOrb.getWidth()/2f - cameraPosition.x, this.position.y - BitmapCacher.healthOrb.getHeight()/2f - cameraPosition.y, BitmapCacher.healthOrb.getWidth()/2f, BitmapCacher.healthOrb.getHeight()/2f, 0, 1, 1);
			}
		}
	}

	@Override
	public void updatePhysics() {
		// The orb moves a full speed step along the direction only while farther away than that
		// step, so it never passes the target.
		velocity = Utility.getDirection(position, target);
		float dist = Utility.getDistance(position, target);
		if (dist > speed) {
			position.x += velocity.x * speed;
			position.y += velocity.y * speed;
			if(trailEffect != null) {
				trailEffect.rotation = Utility.atanDegrees(velocity.y / velocity.x);
			}
		}

		// Speed grows by 0.2 per step, e.g. from 10 it reaches the cap of 50 after 200 steps.
		speed += 0.2f;
		if (speed > maxSpeed) speed = maxSpeed;

		if (trailEffect != null) {
			trailEffect.position.x = position.x;
			trailEffect.position.y = position.y;
		}

		// Removal is tested against the increased speed. An orb 10 away at speed 10 does not move,
		// but it is removed once speed becomes 10.2.
		if (Utility.getDistance(position, target) <= speed) {
			setRemoved(true);
		}

		if(trail != null)	trail.update();
	}
}
