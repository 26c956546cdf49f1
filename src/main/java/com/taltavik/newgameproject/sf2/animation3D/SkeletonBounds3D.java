package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.math.Matrix4;

import e.b.a.v.i;
import e.b.a.y.b0;
import e.b.a.y.j;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;

/**
 * Projects the local 3D bounding polygons of a skeleton into 2D with the skeleton's transform and computes the axis aligned
 * bounding box of the projected polygons.
 */
public class SkeletonBounds3D extends SkeletonBounds {
	public b0<j> polygonPool = new b0<j>() {
		@Override
		public j e () {
			return new j();
		}
	};
	public e.b.a.y.a_2<j> localPolygons= null;
	public e.b.a.y.a_2<j> polygons= null;
	public float minX, minY, maxX, maxY;
	public Matrix4 transform;

	/** Updates the bounding box from the projected polygons. */
	public void updateAabb () {
		e.b.a.y.a_2<j> polys = polygons;
		int count = polys.b;

		// Starting at the extreme values means no polygons leaves minX above maxX, so aabbContainsPoint() then
		// rejects every point.
		float minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -Integer.MAX_VALUE, maxY = -Integer.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			j polygon = polys.get(i);
			float[] vertices = polygon.a;
			int nn = polygon.b;
			// Projected polygons hold x,y pairs, and polygon.b counts floats, not vertices.
			for (int ii = 0; ii < nn; ii += 2) {
				float x = vertices[ii], y = vertices[ii + 1];
				minX = Math.min(minX, x);
				minY = Math.min(minY, y);
				maxX = Math.max(maxX, x);
				maxY = Math.max(maxY, y);
			}
		}
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	/**
	 * Returns true if the axis aligned bounding box contains the point.
	 */
	@Override
	public boolean aabbContainsPoint (float x, float y) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}

	/**
	 * Returns true if the polygon contains the point.
	 */
	@Override
	public boolean containsPoint (j polygon, float x, float y) {
		float[] vertices = polygon.a;
		int nn = polygon.b;

		// Starting at the last vertex makes the first edge close the polygon. With no vertices the
		// loop is skipped and the result is false.
		int prevIndex = nn - 2;
		boolean inside = false;
		for (int ii = 0; ii < nn; ii += 2) {
			float vertexY = vertices[ii + 1];
			float prevY = vertices[prevIndex + 1];
			// Exactly one endpoint is below y, so prevY never equals vertexY and the division is
			// defined.
			if ((vertexY < y && prevY >= y) || (prevY < y && vertexY >= y)) {
				float vertexX = vertices[ii];
				if (vertexX + (y - vertexY) / (prevY - vertexY) * (vertices[prevIndex] - vertexX) < x) inside = !inside;
			}
			prevIndex = ii;
		}
		return inside;
	}

	/**
	 * Height of the box.
	 */
	@Override
	public float getHeight () {
		return maxY - minY;
	}

	/**
	 * The right bound of the axis aligned bounding box.
	 */
	@Override
	public float getMaxX () {
		return maxX;
	}

	/**
	 * The top bound of the axis aligned bounding box.
	 */
	@Override
	public float getMaxY () {
		return maxY;
	}

	/**
	 * The left bound of the axis aligned bounding box.
	 */
	@Override
	public float getMinX () {
		return minX;
	}

	/**
	 * The bottom bound of the axis aligned bounding box.
	 */
	@Override
	public float getMinY () {
		return minY;
	}

	/** The projected bounding polygons. */
	@Override
	public e.b.a.y.a_2<j> getPolygons () {
		return polygons;
	}

	/**
	 * Width of the box.
	 */
	@Override
	public float getWidth () {
		return maxX - minX;
	}

	@Override
	public void update(Skeleton skeleton, boolean updateAabb) {
		if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
		e.b.a.y.a_2<j> polygons = this.polygons;
		int boneCount = this.localPolygons.b;

		// Runs before clear() so polygonPool still gets the previous call's polygons.
		polygonPool.c(polygons);
		polygons.clear();


		// The skeleton must be a Skeleton3D, and transform must be set before this runs.
		Skeleton3D skeleton3D = (Skeleton3D) skeleton;
		transform.p(skeleton3D.modelInstance.a);

		for (int i = 0; i < boneCount; i++) {

			j localPolygon = this.localPolygons.get(i);
			j outputPolygon = polygonPool.f();
			i transformedVector = new i();

			int nn = localPolygon.b;

			// Local polygons hold x,y,z triples and the output keeps x,y pairs; 12 floats (4
			// vertices) give 8.
			outputPolygon.h(nn / 3 * 2);
			int outputIndex = 0;
			for (int index = 0; index < nn; index += 3) {

				transformedVector.a = localPolygon.e(index);
				transformedVector.b = localPolygon.e(index + 1);
				transformedVector.c = localPolygon.e(index + 2);

				transformedVector.l(transform);

				// Only a and b are kept, so c is dropped from each vertex.
				outputPolygon.g(outputIndex, transformedVector.a);
				outputPolygon.g(outputIndex + 1, transformedVector.b);
				outputIndex += 2;
			}

			polygons.a(outputPolygon);
		}

		if (updateAabb)
			updateAabb();
		else {
			// Without an update the box spans about ±2^31, so aabbContainsPoint() accepts practically any point.
			this.minX = -Integer.MAX_VALUE;
			this.minY = -Integer.MAX_VALUE;
			this.maxX = Integer.MAX_VALUE;
			this.maxY = Integer.MAX_VALUE;
		}
	}

	public static class edge{  }
}
