/*
 * Holds what AnimationPlayer needs to run one animation: the animation, its delay, the view to
 * animate and the face views. It also keeps private copies of the start and end FrameLayout
 * params.
 */
package com.android.game.helper;

import android.view.View;
import android.widget.FrameLayout;

public class AnimationPlayerItem {
	public long duration;
	public int delay;
	public AnimationBase animation;
	public View viewParent,
				viewFrom,
				viewTo;
	public FrameLayout.LayoutParams   paramsFrom,
					      paramsTo;
	public AnimationPlayerItem(AnimationBase animation, int duration, int delay, View parent, FrameLayout.LayoutParams paramsFrom, FrameLayout.LayoutParams paramsTo) {
		this.animation = animation;
		viewParent = parent;
		this.duration = duration;
		this.delay = delay;
		// Copying only width, height, gravity, leftMargin and topMargin keeps later changes to the
		// caller's params from moving the animation. Right and bottom margins are not carried
		// over.
		this.paramsFrom = new FrameLayout.LayoutParams(paramsFrom.width, paramsFrom.height);
		this.paramsFrom.gravity = paramsFrom.gravity;
		this.paramsFrom.leftMargin = paramsFrom.leftMargin;
		this.paramsFrom.topMargin = paramsFrom.topMargin;
		this.paramsTo = new FrameLayout.LayoutParams(paramsTo.width, paramsTo.height);
		this.paramsTo.gravity = paramsTo.gravity;
		this.paramsTo.leftMargin = paramsTo.leftMargin;
		this.paramsTo.topMargin = paramsTo.topMargin;
	}
}
