/*
 * Runs queued card animations one after another. play takes the first item, waits its delay, shows
 * the view, brings it to the front and starts its animation. When that animation ends, play is
 * called again for the next item, and the listener's onFinish runs once the queue is empty.
 * Playing consumes the queue, so items must be added again to replay them.
 */
package com.android.game.helper;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

public class AnimationPlayer {
	public interface AnimationPlayerListener {
		void onFinish();
	}
	
	private ArrayList<AnimationPlayerItem> _items = new ArrayList<AnimationPlayerItem>();
	
	public void add(AnimationPlayerItem item) {
		_items.add(item);
	}
	
	public void clear() {
		_items.clear();
	}
	
	public void play(final AnimationPlayerListener listener) {
		// An empty queue calls onFinish straight away, so listener must not be null.
		if (_items.size() < 1) {
			listener.onFinish();
			return;
		}
		final AnimationPlayerItem item = _items.remove(0);
		item.animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				item.viewParent.requestLayout();
				play(listener);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		// new Handler() binds to the calling thread's Looper, so play must be called on a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				item.viewParent.setVisibility(View.VISIBLE);
				item.viewParent.bringToFront();
				item.viewParent.startAnimation(item.animation);
			}
        }, item.delay);
	}
}
