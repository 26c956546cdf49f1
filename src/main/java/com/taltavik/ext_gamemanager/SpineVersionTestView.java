/*
 * A test screen that shows four Spine skeletons and four ButtonSpine buttons. The constructor
 * loads each skeleton from its resource path, starts an animation on it and wraps it in a
 * CollisionSpineRI. On every frame, update places each skeleton at a fixed position with y 300,
 * refreshes it and resets its collision, then updates the buttons. paint renders each skeleton,
 * draws its collision debug shapes and writes its resources' version at the root bone's world X
 * and world Y plus 100, then draws the buttons. A touch that hits a button plays that button's
 * click.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.Point;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SpineVersionTestView extends GameView implements AnimationEventListener {

	/**
	 * Each skeleton is paired with a CollisionSpineRI built from its skeleton; update resets the
	 * pair's collision after each refresh.
	 */
	public SpineSkeletonRI hudSkeleton;
	public CollisionSpineRI hudCollision;
	public SpineSkeletonRI chestSkeleton;
	public CollisionSpineRI chestCollision;
	public SpineSkeletonRI driverSkeleton;
	public CollisionSpineRI driverCollision;
	public SpineSkeletonRI kartSkeleton;
	public CollisionSpineRI kartCollision;

	/**
	 * Four buttons built in the constructor; paint, update and onTouchDown walk them in index
	 * order.
	 */
	public ButtonSpine[] buttons;
	public SpineVersionTestView() {
		super("TestView", -1);
		SkeletonResourcesRI resources = new SkeletonResourcesRI("spineTest/skeleton_addu_hud",.22f);
		hudSkeleton = new SpineSkeletonRI(null, resources);
		hudSkeleton.setAnimation("swing2", true);
		// Built over the skeleton object itself; update calls reset on it each frame after the
		// skeleton is repositioned and refreshed.
		hudCollision = new CollisionSpineRI(hudSkeleton.skeleton);

		resources = new SkeletonResourcesRI("spineTest/treasureChest_skeleton",.4f);
		chestSkeleton = new SpineSkeletonRI(null, resources);
		chestSkeleton.setAnimation("small_Chest_idle", true);
		chestCollision = new CollisionSpineRI(chestSkeleton.skeleton);


		resources = new SkeletonResourcesRI("spineTest/SKIN_9",.35f);
		driverSkeleton = new SpineSkeletonRI(null, resources);
		driverSkeleton.setAnimation("Driving", true);
		driverCollision = new CollisionSpineRI(driverSkeleton.skeleton);

		resources = new SkeletonResourcesRI("spineTest/ja_kart",.35f);
		kartSkeleton = new SpineSkeletonRI(null, resources);
		kartSkeleton.setAnimation("gui_idle", true);
		kartCollision = new CollisionSpineRI(kartSkeleton.skeleton);

		// The first button arguments, 100, 400, 700 and 1100, match the X positions set in
		// `ButtonSpine.update`.
		buttons=new ButtonSpine[4];

		buttons[0] = new ButtonSpine(100,"3.2", new SkeletonResourcesRI("spineTest/soundTest/3.2.01_skeleton",.5f));
		buttons[1] = new ButtonSpine(400,"3.5", new SkeletonResourcesRI("spineTest/soundTest/3.5.51_skeleton",.5f));
		buttons[2] = new ButtonSpine(700,"3.8", new SkeletonResourcesRI("spineTest/soundTest/3.8.95_skeleton",.5f));
		buttons[3] = new ButtonSpine(1100,"4.1", new SkeletonResourcesRI("spineTest/soundTest/4.1.19_skeleton",.5f));
	}

	@Override
	public void deallocate() {

	}

	@Override
	public void paint(PolygonSpriteBatch gl) {

		// The root bone is read after rendering, so the label uses the world position that
		// update's refresh produced.
		SpineSkeletonRI.render(gl,hudSkeleton.skeleton);
		hudCollision.renderDebug(gl, Point.ZERO);
		BoneRI root = hudSkeleton.skeleton.getRootBone();
		// Concatenating with "" turns the version into the label text.
		Bitmap.drawTextCentered(gl, "" + hudSkeleton.resources.version, root.getWorldX(), root.getWorldY()+100, Point.ZERO);

		SpineSkeletonRI.render(gl,chestSkeleton.skeleton);
		chestCollision.renderDebug(gl, Point.ZERO);
		root = chestSkeleton.skeleton.getRootBone();
		Bitmap.drawTextCentered(gl, "" + chestSkeleton.resources.version, root.getWorldX(), root.getWorldY()+100, Point.ZERO);

		SpineSkeletonRI.render(gl,driverSkeleton.skeleton);
		driverCollision.renderDebug(gl, Point.ZERO);
		root = driverSkeleton.skeleton.getRootBone();
		Bitmap.drawTextCentered(gl, "" + driverSkeleton.resources.version, root.getWorldX(), root.getWorldY()+100, Point.ZERO);

		SpineSkeletonRI.render(gl,kartSkeleton.skeleton);
		kartCollision.renderDebug(gl, Point.ZERO);
		root = kartSkeleton.skeleton.getRootBone();
		Bitmap.drawTextCentered(gl, "" + kartSkeleton.resources.version, root.getWorldX(), root.getWorldY()+100, Point.ZERO);

		// Buttons are drawn after all skeletons, so they come later in the batch.
		for (int i = 0; i<buttons.length; i++){
			buttons[i].draw(gl);
		}
	}

	@Override
	public boolean onTouchDown(int pointerId, float x, float y) {


		// The first button whose hitTest passes plays its click and consumes the touch, so a later
		// button overlapping the same point is never tested.
		for (int i = 0; buttons!=null && i<buttons.length; i++) {
			final ButtonSpine button = buttons[i];
			if(button.hitTest(x,y)) {
				button.playClick();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchUp(int pointerId, float x, float y) {
		// Touch-up and key events are not handled and return false, leaving them to other
		// handlers.
		return false;
	}

	@Override
	public boolean onKeyDown(int code) {
		return false;
	}

	@Override
	public boolean onKeyUp(int code) {
		return false;
	}
	@Override
	public void update() {
		// Positions are set every frame before refresh (hud at x 1100, chest 700, driver 100, kart
		// 400), and each collision reset comes after its refresh.
		hudSkeleton.skeleton.setX(1100);
		hudSkeleton.skeleton.setY(300);
		hudSkeleton.refresh();
		hudCollision.reset();

		chestSkeleton.skeleton.setX(700);
		chestSkeleton.skeleton.setY(300);
		chestSkeleton.refresh();
		chestCollision.reset();

		driverSkeleton.skeleton.setX(100);
		driverSkeleton.skeleton.setY(300);
		driverSkeleton.refresh();
		driverCollision.reset();


		kartSkeleton.skeleton.setX(400);
		kartSkeleton.skeleton.setY(300);
		kartSkeleton.refresh();
		kartCollision.reset();

		// Buttons are updated only after all four skeletons have been refreshed.
		for (int i = 0; i<buttons.length; i++){
			buttons[i].update();
		}
	}

	@Override
	public void onAnimationStart(int trackIndex, int toIndex) {

	}

	@Override
	public void onAnimationLoop(int trackIndex) {

	}

	@Override
	public void onAnimationComplete(int trackIndex) {

	}

	@Override
	public void onAnimationEvent(int trackIndex, float time, String name) {

	}
}
