/*
 * Hit-tests points against a skeleton's bounding-box attachments and draws their polygons. Both
 * constructors build a SkeletonBounds and fill it at once. After that the polygons and min/max
 * extents change only when updateBounds is called, so callers must call it after the pose changes
 * and before testing or drawing.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class CollisionSpine {

	public SkeletonBounds bounds;
	public Skeleton skeleton;
	
	public CollisionSpine( Skeleton skeleton ) {
		bounds = new SkeletonBounds();
		this.skeleton = skeleton;
		updateBounds();
		
	}
	
	public CollisionSpine( Skeleton skeleton, String cliipingSlotName ) {
		bounds = new SkeletonBounds();
		this.skeleton = skeleton;
		updateBounds();
		
	}

	/**
	 * Passing true also recomputes the axis-aligned box that the min/max getters and
	 * aabbContainsPoint read.
	 */
	public void updateBounds(){
		
		bounds.update(skeleton, true);
	}
	
	public void drawBounds(PolygonSpriteBatch polyBatch, Point offset ){
		
		Array polygons = bounds.getPolygons(); 
		
		// Each polygon is a flat x,y list, so size/2 is its vertex count: 8 floats give 4
		// vertices. Colour channels are scaled from 0..1 to 0..255, and the offset is negated
		// before drawing.
		for( int i = 0; i < polygons.size; i++ ){
			FloatArray polygon = (FloatArray) polygons.get(i); 
			Color color = Color.FOREST;
			Bitmap.drawPolyline(polyBatch, polygon.items, 3, polygon.size/2, (int) (color.r * 255.0F), (int) (color.g * 255.0F), (int) (color.b * 255.0F), (int) (color.a * 255.0F), -offset.x, -offset.y);
		}
				
	}
    
	public float getMaxY() {
		return bounds.getMaxY( );
	}
    
	/**
	 * The cheap box test runs first, and the polygon test runs only inside the box. Returns an
	 * empty string when the point misses the box or every polygon.
	 */
	public String getAttachmentName( float x, float y ) {
		if( bounds.aabbContainsPoint(x, y) ) {
			Attachment attachment = bounds.containsPoint(x, y);
			if( attachment != null ) {
				return attachment.getName();
			}
		}
		
		return "";
	}
	
	public float getMinX() {
		return bounds.getMinX( );
	}

	public float getMaxX() {
		return bounds.getMaxX( );
	}

	public float getMinY() {
		return bounds.getMinY( );
	}

	/**
	 * Same two-step test as getAttachmentName, reduced to a yes or no.
	 */
	public boolean hasAttachmentAt( float x, float y ) {
		return bounds.aabbContainsPoint( x, y ) && bounds.containsPoint( x, y ) != null;
	}

	public void drawDebug(PolygonSpriteBatch polyBatch, Point offset ) {
		// Draws the same polylines as drawBounds, but only while Debug.verbose is set.
		if ( Debug.verbose ) {
			Array polygons = bounds.getPolygons(); 
			for ( int i = 0; i < polygons.size; i++ ) {
				FloatArray polygon = (FloatArray) polygons.get( i );
				Color color = Color.FOREST;
				Bitmap.drawPolyline( polyBatch, polygon.items, 3, polygon.size/2, (int) (color.r * 255.0F), (int) (color.g * 255.0F), (int) (color.b * 255.0F), (int) (color.a * 255.0F), -offset.x, -offset.y);
			}
			
		}
	}

}
