/*
 * Slides and resizes a view from paramsFrom to paramsTo without rotating it. Each frame it
 * interpolates margins and size into the view's current FrameLayout params and requests a layout.
 * It leaves viewFrom and viewTo of its AnimationPlayerItem unset.
 */
package com.android.game.helper;

import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class AnimationMove extends AnimationBase {
	public AnimationPlayerItem item;
	private int _difX,
	            _difY,
	            _difW,
		        _difH;
	
	public AnimationMove(View view, int duration, int delay, FrameLayout.LayoutParams paramsFrom, FrameLayout.LayoutParams paramsTo) {
		item = new AnimationPlayerItem(this, duration, delay, view, paramsFrom, paramsTo);
		setDuration(duration);
		setFillAfter(false);
		
		_difX = paramsTo.leftMargin - paramsFrom.leftMargin;
		_difY = paramsTo.topMargin - paramsFrom.topMargin;
		_difW = paramsTo.width - paramsFrom.width;
		_difH = paramsTo.height - paramsFrom.height;
	}
	
	@Override
	public boolean willChangeBounds() { 
	    return true; 
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Nothing moves if the view has no layout params yet. The cast requires them to be
		// FrameLayout params, which means the view sits in a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)item.viewParent.getLayoutParams();
        if (params != null) {
        	if (interpolatedTime >= 1.0f) {
        		params.leftMargin = item.paramsTo.leftMargin;
        		params.topMargin = item.paramsTo.topMargin;
        		params.width = item.paramsTo.width;
        		params.height = item.paramsTo.height;
        	} else {
        		// Casting truncates toward zero: a delta of -7 at t=0.5 adds -3. The exact target
        		// is written only once t reaches 1.
        		params.leftMargin = item.paramsFrom.leftMargin + (int)((_difX) * interpolatedTime);
        		params.topMargin = item.paramsFrom.topMargin + (int)((_difY) * interpolatedTime);
        		params.width = item.paramsFrom.width + (int)((_difW) * interpolatedTime);
        		params.height = item.paramsFrom.height + (int)((_difH) * interpolatedTime);
        	}
        }
        // Needed every frame because editing the params fields in place does not relayout the
        // view.
        item.viewParent.requestLayout();
	}
}
