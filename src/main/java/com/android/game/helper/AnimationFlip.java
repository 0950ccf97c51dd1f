/*
 * Turns a card over in place with a Y-axis camera rotation, swapping the visible face halfway
 * through. The AnimationPlayerItem it builds carries both faces and the parent view so
 * AnimationPlayer can start it; position and size are left alone.
 */
package com.android.game.helper;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class AnimationFlip extends AnimationBase {
	public AnimationPlayerItem item;		
	private Camera camera;
	private float centerX,
				  centerY;
	
	public AnimationFlip(View parent, View faceFrom, View faceTo, int duration, int delay, FrameLayout.LayoutParams paramsFrom, FrameLayout.LayoutParams paramsTo) {
		item = new AnimationPlayerItem(this, duration, delay, parent, paramsFrom, paramsTo);
		item.viewFrom = faceFrom;
		item.viewTo = faceTo;
		
		setDuration(duration);
		setFillAfter(false);
		
		centerX = paramsTo.width / 2;
		centerY = paramsTo.height / 2;
		camera = new Camera();
	}
	
	@Override
	public boolean willChangeTransformationMatrix() { 
	    return true; 
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle round-trip reduces to 180 * interpolatedTime degrees. From halfway on, 180 is
		// subtracted and the sign is flipped. So t=0.25 gives -45 and t=0.75 gives +45: the first
		// face turns to edge-on, then the second turns back from edge-on.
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
        
        // Translating by the center before the camera matrix and back after makes the turn pivot
        // on the card's middle, not its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
	}
}
