package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.Point;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

import e.b.a.u.b;
import e.b.a.u.s.h;
import e.b.a.y.a_2;
import e.b.a.y.j;

/**
 * Hit-testing wrapper around a SkeletonBounds built for one Skeleton. The bounds only reflect the
 * pose as of the last updateBounds call.
 */
public class CollisionSpine {

	public SkeletonBounds bounds;
	public Skeleton skeleton;
	
	public CollisionSpine( Skeleton skeleton ) {
		bounds = new SkeletonBounds();
		this.skeleton = skeleton;
		updateBounds();
		
	}
	
	/**
	 * Builds the same state as the single-argument constructor; the slot name argument is not
	 * read.
	 */
	public CollisionSpine( Skeleton skeleton, String cliipingSlotName ) {
		bounds = new SkeletonBounds();
		this.skeleton = skeleton;
		updateBounds();
		
	}

	/**
	 * Call this after the skeleton pose changes, or hit tests and drawing use the previous pose.
	 */
	public void updateBounds(){
		
		bounds.update(skeleton, true);
	}
	
	/**
	 * Draws every bounding polygon in one colour, shifted by the negated offset. Each colour
	 * channel is scaled to 0–255 and truncated, so 0.5 becomes 127.
	 */
	public void drawBounds(h polyBatch, Point offset ){
		
		a_2 polygons = bounds.getPolygons(); 
		
		for( int i = 0; i < polygons.b; i++ ){
			j polygon = (j) polygons.get(i); 
			b color = b.v;
			Bitmap.drawPolyline(polyBatch, polygon.a, 3, polygon.b/2, (int) (color.a * 255.0F), (int) (color.b * 255.0F), (int) (color.c * 255.0F), (int) (color.d * 255.0F), -offset.x, -offset.y);
		}
				
	}
    
	public float getWidth() {
		return bounds.getMaxY( );
	}
    
	/**
	 * Returns "" rather than null when the point misses or no attachment is found, so callers can
	 * compare strings directly.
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
	
	public float getHeight() {
		return bounds.getMinX( );
	}

	public float getMinX() {
		return bounds.getMaxX( );
	}

	public float getMinY() {
		return bounds.getMinY( );
	}

	public boolean hasAttachmentAt( float x, float y ) {
		return bounds.aabbContainsPoint( x, y ) && bounds.containsPoint( x, y ) != null;
	}

	/**
	 * Same drawing as drawBounds, but only when Debug.verbose is set.
	 */
	public void drawDebug(h polyBatch, Point offset ) {
		if ( Debug.verbose ) {
			a_2 polygons = bounds.getPolygons(); 
			for ( int i = 0; i < polygons.b; i++ ) {
				j polygon = (j) polygons.get( i );
				b color = b.v;
				Bitmap.drawPolyline( polyBatch, polygon.a, 3, polygon.b/2, (int) (color.a * 255.0F), (int) (color.b * 255.0F), (int) (color.c * 255.0F), (int) (color.d * 255.0F), -offset.x, -offset.y);
			}
			
		}
	}

}
