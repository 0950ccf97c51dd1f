/*
 * Flips a card while sliding and resizing it from paramsFrom to paramsTo. Each frame it rewrites
 * the parent view's own FrameLayout params by linear interpolation, then applies the same Y-axis
 * flip and face swap as AnimationFlip. The caller's params are copied into the item at
 * construction, so changes made to them afterwards don't alter the path.
 */
package com.android.game.helper;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class AnimationFlipMove extends AnimationBase {
	public AnimationPlayerItem item;
	private int _difX,
	            _difY,
	            _difW,
		        _difH;
	
	private Camera camera;
	private float centerX,
  	  			  centerY;
	
	public AnimationFlipMove(View parent, View faceFrom, View faceTo, int duration, int delay, FrameLayout.LayoutParams paramsFrom, FrameLayout.LayoutParams paramsTo) {
		item = new AnimationPlayerItem(this, duration, delay, parent, paramsFrom, paramsTo);
		item.viewFrom = faceFrom;
		item.viewTo = faceTo;
		
		setDuration(duration);
		setFillAfter(false);
		
		// Deltas are fixed at construction. Example: leftMargin 20 to 100 gives _difX 80, so at
		// t=0.5 the margin is 20+40=60.
		_difX = paramsTo.leftMargin - paramsFrom.leftMargin;
		_difY = paramsTo.topMargin - paramsFrom.topMargin;
		_difW = paramsTo.width - paramsFrom.width;
		_difH = paramsTo.height - paramsFrom.height;
		
		// The pivot uses the starting size, so it does not follow the card as it grows or shrinks.
		centerX = paramsFrom.width / 2;
		centerY = paramsFrom.height / 2;
		camera = new Camera();
	}
	
	@Override
	public boolean willChangeBounds() { 
	    return true; 
	}
	
	@Override
	public boolean willChangeTransformationMatrix() { 
	    return true; 
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)item.viewParent.getLayoutParams();
        if (params != null) {
        	// The last frame snaps to the exact target because the truncating casts below can
        	// leave it short. For instance, _difX 7 at t=0.999 adds only 6.
        	if (interpolatedTime >= 1.0f) {
        		params.leftMargin = item.paramsTo.leftMargin;
        		params.topMargin = item.paramsTo.topMargin;
        		params.width = item.paramsTo.width;
        		params.height = item.paramsTo.height;
        	} else {
        		params.leftMargin = item.paramsFrom.leftMargin + (int)((_difX) * interpolatedTime);
        		params.topMargin = item.paramsFrom.topMargin + (int)((_difY) * interpolatedTime);
        		params.width = item.paramsFrom.width + (int)((_difW) * interpolatedTime);
        		params.height = item.paramsFrom.height + (int)((_difH) * interpolatedTime);
        	}
        }
        
        double angle = Math.PI * interpolatedTime;
        float rotation = (float)(180.0 * angle / Math.PI);
        if (interpolatedTime >= .5f) {
        	rotation-=180.0f;
        	item.viewFrom.setVisibility(View.GONE);
        	item.viewTo.setVisibility(View.VISIBLE);
        }
        rotation = -rotation;
        Matrix matrix = t.getMatrix();
        
        camera.save();
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        camera.restore();
        
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        
        // The params object is changed in place, which does not by itself trigger layout;
        // requestLayout makes the new margins and size take effect.
        item.viewParent.requestLayout();
	}
}
